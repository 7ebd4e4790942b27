/*
 * Shows the drafts in a BlogDraft list as upload rows: a picture or video row with thumbnail,
 * progress bar and status (pic_layout), or a text-only status row (txt_layout). getView inflates
 * or reuses a row and passes it to bindItem, which picks the branch from getPicsCount() and
 * hasVideo(); the picture and video branches share bindPicLayout for status text and buttons.
 * While uploads run, callers go through refreshItem, which finds the row index and calls
 * updateItem. updateItem only touches rows visible in listView2, and either sets the progress bar
 * alone or rebinds the whole row. Resend and delete buttons send their clicks to BlogPublishQueue.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.server.blog.BlogDraft;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;

import java.util.List;

/**
 * Extends ScrollAwareAdapter, which supplies the context field that getView inflates with.
 */
public class UploadListAdapter extends ScrollAwareAdapter {

    /**
     * The ListView this adapter feeds; updateItem reads its header count, visible range and child
     * views to reach one row without redrawing the whole list.
     */
    private ListView listView2;
    /**
     * Backing drafts, assigned by reference in the constructor; the positions in getView,
     * updateItem and refreshItem all index this list.
     */
    private List<BlogDraft> list;

	public UploadListAdapter(ListView listView2, Context context, List<BlogDraft> draftList) {
		super(context);
        this.listView2 = listView2;
		list = draftList;
	}

	/**
	 * Picture drafts (getPicsCount() true) take priority over video, and everything else becomes a
	 * text row. Each branch rewrites pic_number or swaps layout visibility, because convertView
	 * may be a recycled row still holding another draft's values.
	 */
	private void bindItem(final View convertView, final BlogDraft blog) {
        if(blog.getPicsCount()) {
			// getState() appears as the badge only when positive: 3 shows "3", while 0 or a
			// negative value clears the text.
			int num = blog.getState();
			((TextView) convertView.findViewById(R.id.pic_number)).setText(num > 0 ? num + "" : "");
			bindPictureUpload(convertView, blog);
            bindPicLayout(convertView, blog);
        } else if(blog.hasVideo()) {
			((TextView) convertView.findViewById(R.id.pic_number)).setText("");
			bindVideoUpload(convertView, blog);
            bindPicLayout(convertView, blog);
        } else {
			// Text-only draft, so hide the picture layout a recycled row may have left visible.
			convertView.findViewById(R.id.pic_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.txt_layout).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.upload_txt_source)).setText(LibApplication.getStringRes(R.string.from_friend_upload)+": "+blog.getUser());

			String status;
			// hasPicture() codes 1, 2 and 3 each select a status string with resend hidden; any
			// other value falls to the failure string and is the only case that shows resend.
			// Codes 1 and 2 use black text, everything else gray.
			if(blog.hasPicture()==1) {
				status = LibApplication.getStringRes(R.string.upload_data_wait);
				setTextActions(convertView, blog, false, true);
				((TextView)convertView.findViewById(R.id.upload_txt_fail)).setTextColor(convertView.getResources().getColor(R.color.black));
			} else if(blog.hasPicture()==2) {
				status =  LibApplication.getStringRes(R.string.blog_send);
				setTextActions(convertView, blog, false, true);
				((TextView)convertView.findViewById(R.id.upload_txt_fail)).setTextColor(convertView.getResources().getColor(R.color.black));
			} else if(blog.hasPicture()==3) {
				status = LibApplication.getStringRes(R.string.release_success);
				setTextActions(convertView, blog, false, true);
				((TextView)convertView.findViewById(R.id.upload_txt_fail)).setTextColor(convertView.getResources().getColor(R.color.media_time_gray));
			} else {
				status = LibApplication.getStringRes(R.string.release_failure);
				setTextActions(convertView, blog, true, true);
				((TextView)convertView.findViewById(R.id.upload_txt_fail)).setTextColor(convertView.getResources().getColor(R.color.media_time_gray));
			}
			((TextView)convertView.findViewById(R.id.upload_txt_fail)).setText(status);
        }
	}

	/**
	 * Shows the thumbnail and progress of the picture whose id equals getCurrentPicId(); if none
	 * matches, the row keeps its previous image and progress.
	 */
	private void bindPictureUpload(View convertView, BlogDraft blog) {
		for (int i = 0; i < blog.getPics().size(); i++) {
			// Only the first matching picture is used; the break ends the scan.
			if (blog.getCurrentPicId() == blog.getPics().get(i).getId()) {
				// not uploaded yet: show the local file, otherwise load it from the server
				if (StringUtils.isEmpty(blog.getPics().get(i).getServerPath())) {
					ImageLoader.showImage3(convertView.findViewById(R.id.upload_pic), blog.getPics().get(i).getLocalPath(), ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(70), R.drawable.friend_circle_bg_picture, false);
				} else {
					String url = UploadResponse.buildUrl(blog.getPics().get(i).getServerPath());
					ImageLoader.showImage(convertView.findViewById(R.id.upload_pic),url, ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(70), R.drawable.friend_circle_bg_picture, false);
				}
				((ProgressBar) convertView.findViewById(R.id.upload_progress)).setProgress(blog.getPics().get(i).getProgress());
				break;
			}
		}
	}

	/**
	 * Video counterpart of bindPictureUpload: it shows the local file until getServerPath is
	 * non-empty, then a URL from UploadResponse.buildUrl, both at 70dp square with the same
	 * placeholder.
	 */
	private void bindVideoUpload(View convertView, BlogDraft blog) {
		if (StringUtils.isEmpty(blog.getVideo().getServerPath())) {
			ImageLoader.showImage3(convertView.findViewById(R.id.upload_pic), blog.getVideo().getLocalPath(), ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(70), R.drawable.friend_circle_bg_picture,false);
		} else {
			String url = UploadResponse.buildUrl(blog.getVideo().getServerPath());
			ImageLoader.showImage(convertView.findViewById(R.id.upload_pic), url, ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(70), R.drawable.friend_circle_bg_picture,false);
		}
		((ProgressBar) convertView.findViewById(R.id.upload_progress)).setProgress(blog.getVideo().getProgress());
	}

    /**
     * Used by both picture and video rows. The source label comes from getSurplusPic(): 0 gives
     * from_friend_upload and anything else from_media_upload. Status text, colour and buttons
     * follow the same hasPicture() codes as the text branch of bindItem, but with upload strings.
     */
    private void bindPicLayout(View convertView, BlogDraft blog) {
		convertView.findViewById(R.id.pic_layout).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.txt_layout).setVisibility(View.GONE);
		if(blog.getSurplusPic()== 0) {
			((TextView)convertView.findViewById(R.id.upload_title_source)).setText(LibApplication.getStringRes(R.string.from_friend_upload));
		} else {
			((TextView)convertView.findViewById(R.id.upload_title_source)).setText(LibApplication.getStringRes(R.string.from_media_upload));
		}

		String status;
		if(blog.hasPicture()==1) {
            status = LibApplication.getStringRes(R.string.upload_data_wait);
			setPictureActions(convertView, blog, false, true);
			((TextView)convertView.findViewById(R.id.upload_fail)).setTextColor(convertView.getResources().getColor(R.color.black));
        } else if(blog.hasPicture()==2) {
            status =  LibApplication.getStringRes(R.string.uploding);
			setPictureActions(convertView, blog, false, true);
			((TextView)convertView.findViewById(R.id.upload_fail)).setTextColor(convertView.getResources().getColor(R.color.black));
        } else if(blog.hasPicture()==3) {
            status = LibApplication.getStringRes(R.string.upload_success);
			setPictureActions(convertView, blog, false, true);
			((TextView)convertView.findViewById(R.id.upload_fail)).setTextColor(convertView.getResources().getColor(R.color.media_time_gray));
        } else {
            status = LibApplication.getStringRes(R.string.upload_fail);
			setPictureActions(convertView, blog, true, true);
			((TextView)convertView.findViewById(R.id.upload_fail)).setTextColor(convertView.getResources().getColor(R.color.media_time_gray));
        }
		((TextView)convertView.findViewById(R.id.upload_fail)).setText(status);
		}

    // updates only the row that is currently on screen
    public void updateItem(int position, BlogDraft draft, boolean isProgress) {
        // Adapter positions exclude header views, but ListView's visible positions include them,
        // so both ends are shifted by the header count. Example: with 1 header, first visible 3
        // and last 8, the adapter range is 2..7, and position 5 becomes child index 3.
        int headerViewsCount = this.listView2.getHeaderViewsCount();
        int firstVisiblePosition = this.listView2.getFirstVisiblePosition() - headerViewsCount;
        int lastVisiblePosition = this.listView2.getLastVisiblePosition() - headerViewsCount;
        if(position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = this.listView2.getChildAt(position - firstVisiblePosition);
            // A progress tick only moves the progress bar, so images are not reloaded; any other
            // change rebinds the full row through bindItem.
            if(isProgress) {
				if (draft.getPicsCount()) {
					for (int i2 = 0;i2 < draft.getPics().size();i2++) {
						if (draft.getCurrentPicId() == draft.getPics().get(i2).getId()) {
							((ProgressBar)view.findViewById(R.id.upload_progress)).setProgress(draft.getPics().get(i2).getProgress());
							break;
						}
					}
				} else if(draft.hasVideo()) {
					((ProgressBar)view.findViewById(R.id.upload_progress)).setProgress(draft.getVideo().getProgress());
				}
            } else {
                bindItem(view , draft);
            }

        }
    }

	/**
	 * Sets up the text row's buttons. Resend hides itself, sets the draft's send target to 2 and
	 * asks BlogPublishQueue to retry; delete asks the queue to remove the draft. The listeners
	 * capture draft, so every rebind replaces them and a recycled row acts on its current draft.
	 */
	public void setTextActions(final View convertView, final BlogDraft draft,boolean resend,boolean delete) {

		if(resend) {
			convertView.findViewById(R.id.txt_resend).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.txt_resend).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding the button at once stops further taps on it until the row is rebound.
					convertView.findViewById(R.id.txt_resend).setVisibility(View.INVISIBLE);
					draft.setSendToNews(2);
					BlogPublishQueue.getInstance().retry(draft);
				}
			});
		} else {
			convertView.findViewById(R.id.txt_resend).setVisibility(View.INVISIBLE);
		}

		if(delete) {
			convertView.findViewById(R.id.txt_delete).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BlogPublishQueue.getInstance().deleteBlog(draft);
				}
			});
		} else {
			convertView.findViewById(R.id.txt_delete).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the row of the first list entry whose getSendToNews() equals the given draft's; if
	 * none matches, nothing changes. The draft passed in, not the list element, is what gets
	 * bound.
	 */
	public void refreshItem(final BlogDraft blog, boolean isProgress) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSendToNews() == blog.getSendToNews()) {
				updateItem(i, blog, isProgress);
				break;
			}
		}
	}

	/**
	 * Same behaviour as setTextActions, applied to the pic_resend and pic_delete buttons of the
	 * picture layout.
	 */
	public void setPictureActions(final View convertView, final BlogDraft draft,boolean resend,boolean delete) {

		if(resend) {
			convertView.findViewById(R.id.pic_resend).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.pic_resend).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					convertView.findViewById(R.id.pic_resend).setVisibility(View.INVISIBLE);
					draft.setSendToNews(2);
					BlogPublishQueue.getInstance().retry(draft);
				}
			});
		} else {
			convertView.findViewById(R.id.pic_resend).setVisibility(View.INVISIBLE);
		}

		if(delete) {
			convertView.findViewById(R.id.pic_delete).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.pic_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BlogPublishQueue.getInstance().deleteBlog(draft);
				}
			});
		} else {
			convertView.findViewById(R.id.pic_delete).setVisibility(View.VISIBLE);
		}
	}

	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		// With a null list this returns Integer 0 instead of a draft.
		return list == null ? Integer.valueOf(0) : list.get(position);
	}

	/**
	 * convertView may be a recycled row, which is why bindItem rewrites every view it uses.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.upload_list_item, null);
		}
		bindItem(convertView, list.get(position));
		return convertView;
	}
}
