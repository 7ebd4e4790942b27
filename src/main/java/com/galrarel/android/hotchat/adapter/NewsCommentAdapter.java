/*
 * Shows the comments under one blog post as list rows, each with avatar, display name, relative
 * time, praise count and message text. Each row lets the user praise the comment, open the
 * author's home page, or long-press to remove a comment of their own. Rows are drawn from the
 * items list, which addItems and clear change before redrawing. Praise and delete requests go
 * through NewsApi with callbacks registered on the hosting BaseActivity, and their success
 * handlers update items and the PraiseCollectionStore keys (blogId plus review id), then redraw.
 * The praiseAllowed flag, shared by all rows, lets only one praise request run at a time.
 */
package com.galrarel.android.hotchat.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse.ReviewItem;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentAdapter extends ScrollAwareAdapter {
	/**
	 * Callbacks to the host: a tap on a row, and the new comment count after a deletion succeeds.
	 */
	public interface CommentListener {
		void onItemClicked(ReviewItem item);

		void onCountChanged(int size);
	}

	/**
	 * Cleared when a praise request starts and set again on success or failure, so taps on any
	 * row's praise button are ignored while a request is pending.
	 */
	private boolean praiseAllowed = true;
	/**
	 * Prefix for praise keys: a comment counts as praised when PraiseCollectionStore holds blogId
	 * followed by its review id.
	 */
	private String blogId;
	private List<ReviewItem> items = new ArrayList<ReviewItem>();
	private CommentListener listener;

	public NewsCommentAdapter(Context context, String blogId) {
		super(context);
		this.blogId = blogId;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	public void addItems(List<ReviewItem> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Recycled rows keep their old content, so every field and listener below is set again on
		// each call.
		if (view == null) {
			view = View.inflate(context,
					R.layout.activity_globalnews_comments_item, null);
		}
		final ReviewItem review = items.get(position);
		// Sex "1" picks the women's default picture and any other value picks the men's; both load
		// the photo as a 34dp square.
		if ("1".equals(review.getFromAyaInfo().getSex())) {
			ImageLoader.showImage(view
					.findViewById(R.id.iv_wb_comments_icon), UploadResponse
					.buildUrl(review.getFromAyaInfo().getPhoto()), ScreenUtils.dpToPx(34),
					ScreenUtils.dpToPx(34), R.drawable.icon_women_default);
		} else {
			ImageLoader.showImage(view
					.findViewById(R.id.iv_wb_comments_icon), UploadResponse
					.buildUrl(review.getFromAyaInfo().getPhoto()), ScreenUtils.dpToPx(34),
					ScreenUtils.dpToPx(34), R.drawable.icon_man_default);
		}
		// Opens the author's home page, passing a UserInfo2 built from the comment's sender fields
		// under "key_data".
		view.findViewById(R.id.iv_wb_comments_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfo2 info = new UserInfo2(review.getFromIya());
						info.setNickName(review.getFromAyaInfo().getNickname());
						info.setGender(review.getFromAyaInfo().getPhoto());
						info.setVerified("1");
						Intent ts = new Intent(context,
								FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ts.putExtra("key_data", info);
						context.startActivity(ts);
					}
				});
		String text = null;
		// Prefers the display name from the friend list when the sender is a friend, else the
		// nickname carried by the comment.
		if (FriendManager.getFriendById(review.getFromIya()) == null) {
			text = review.getFromAyaInfo().getNickname();
		} else {
			text = FriendManager.getFriendById(review.getFromIya()).getDisplayName();
		}
		((TextView) view.findViewById(R.id.tv_wb_comments_title)).setText(text);
		TimeUtils
				.setTimeAgo(review.getTime(),
						(TextView) view.findViewById(R.id.tv_wb_comments_date));
		// The selected state marks a comment the user has already praised.
		if (PraiseCollectionStore.contains(blogId + review.getReviewId())) {
			view.findViewById(R.id.tv_comments_praise).setSelected(true);
		} else {
			view.findViewById(R.id.tv_comments_praise).setSelected(false);
		}
		// The count arrives as a string and is parsed as a float, then truncated, so "3.0" shows
		// 3; a count of zero shows a blank space instead of 0.
		if ((int) Float.parseFloat(review.getPraiseCount()) > 0) {
			((TextView) view.findViewById(R.id.tv_comments_praise))
					.setText((int) Float.parseFloat(review.getPraiseCount())
							+ "");
		} else {
			((TextView) view.findViewById(R.id.tv_comments_praise))
					.setText(" ");
		}
		// Captured so the click handler reaches this row's praise view, since its own parameter
		// shadows the name view.
		final View itemView = view;
		view.findViewById(R.id.tv_comments_praise).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Does nothing if this comment is already praised or another praise
						// request is still pending.
						if (!PraiseCollectionStore.contains(blogId
								+ review.getReviewId()) && praiseAllowed) {
							praiseAllowed = false;
							praiseComment(
									CurrentUserManager.getCurrentUser().getUserId(),
									blogId, review.getReviewId(),
									(TextView) itemView
											.findViewById(R.id.tv_comments_praise),
									position);
						}
					}
				});
		String content = review.getMsg();
		// A non-empty recipient id turns the text into a reply of the form "@nick:  message". The
		// spans run from index 1 to nickname length plus 3, so for "Ann" the text "@Ann:  hi" gets
		// 15sp blue on "Ann: ", leaving the @ and the message unstyled.
		if (!review.getToIya().equals("")) {
			String txt = "@" + review.getToAyaInfo().getNickname() + ":  " + content;
			SpannableString spannableString = new SpannableString(txt);
			spannableString.setSpan(
					new AbsoluteSizeSpan(15, true),
					1,
					review.getToAyaInfo().getNickname().length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.friend_circle_blue)),
							1,
							items.get(position).getToAyaInfo().getNickname().length() + 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) view.findViewById(R.id.tv_wb_comments_content))
					.setText(spannableString);
		} else {
			((TextView) view.findViewById(R.id.tv_wb_comments_content))
					.setText(review.getMsg());
		}
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Only the comment's author gets the remove dialog, and that long press is
				// consumed. Any other long press is left unconsumed.
				if (items.get(position).getFromIya()
						.equals(CurrentUserManager.getCurrentUser().getUserId())) {
					// The only listed entry is Remove at index 0, which deletes the comment; index
					// 1 does nothing.
					ChoiceDialog choiceDialog = new ChoiceDialog(context,
							new ItemSelectListener<Object>() {
								@Override
								public void onItemSelected(Dialog dialog,
										PopupWindow popup, int index,
										String item, String actionUrl,
										long itemId, Object data) {
									switch (index) {
									case 0:
										deleteComment(review.getFromIya(),
												blogId, review.getReviewId(),
												position);
										break;
									case 1:
										break;
									}
								}
							});
					choiceDialog.setTitleColor(context.getResources().getColor(
							R.color.black));
					choiceDialog.setTitle(context.getResources().getString(
							R.string.options));
					choiceDialog.getListController().setTexts(
							new String[] { context.getResources().getString(
									R.string.remove) });
					choiceDialog.show();
					return true;
				}
				return false;
			}
		});
		// Requires setListener to have been called before any row is tapped.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemClicked(items.get(position));
			}
		});
		return view;
	}

	/**
	 * Deletes the comment on the server; with no network it only shows a toast and returns.
	 */
	private void deleteComment(String cuserId, final String blogId,
			final String reviewId, final int position) {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.no_network);
			return;
		}
		NewsApi.deleteReview(cuserId,
				blogId, reviewId).execute(
				((BaseActivity) context).addCallback(new RequestCallback<BaseResponse>() {
							@Override
							public void onRequestFailure(BaseResponse res) {
								ToastUtils.showToast(R.string.request_cancelMystore_fail);
								((BaseActivity) context).removeCallback(this);
							}

							@Override
							public void onRequestSuccess(BaseResponse res) {
								// Removes the comment with reviewId, wherever it now sits. The new
								// size is reported before the list is redrawn.
								for (int i = 0; i < items.size(); i++) {
									if (reviewId.equals(items.get(i).getReviewId())) {
										items.remove(i);
										break;
									}
								}
								listener.onCountChanged(items.size());
								// Drops the praise key too, so the store keeps no entry for a
								// comment that no longer exists.
								if (PraiseCollectionStore
										.contains(blogId + reviewId)) {
									PraiseCollectionStore.remove(blogId
											+ reviewId);
								}
								notifyDataSetChanged();
								((BaseActivity) context).removeCallback(this);
							}
		
						}));
	}
	/**
	 * Sends a praise for one comment; on success the server's new count is stored on the item
	 * found by review id and the praise key is recorded.
	 */
	private void praiseComment(String onlyId, final String blogId,
			final String commentId, final TextView praiseView,
			final int position) {
		NewsApi
				.addPraiseReview(onlyId, blogId, commentId)
				.execute(
						((BaseActivity) context)
								.addCallback(new RequestCallback<PraiseCountModel>() {
									@Override
									public void onRequestSuccess(
											PraiseCountModel response) {
										onSuccess(response);
									}

									@Override
									public void onRequestFailure(
											PraiseCountModel response) {
										onFailure(response);
									}

									// Re-enables praising, copies the returned count onto the
									// matching item, records blogId plus commentId as praised and
									// redraws, so the row's button shows as selected with the new
									// number.
									public void onSuccess(final PraiseCountModel praiseCount) {
										praiseAllowed = true;
										for (ReviewItem item : items) {
											if (commentId.equals(item.getReviewId())) {
												item.setPraiseCount(praiseCount.getPraiseNum());
												break;
											}
										}
										PraiseCollectionStore.add(blogId
												+ commentId);
										notifyDataSetChanged();
										ToastUtils
												.showToast(R.string.point_success);
										((BaseActivity) context)
												.removeCallback(this);
									};

									public void onFailure(
											PraiseCountModel response) {
										// On failure only the flag is reset and nothing is
										// recorded, so the same comment can be praised again.
										praiseAllowed = true;
										((BaseActivity) context)
												.removeCallback(this);
									}
								}));
	}
}
