/*
 * Lists the users tied to a share, with nickname, optional signature, avatar and a follow toggle
 * per row. setShares swaps in a list and refreshes. getView chooses each button's state from the
 * user's followed code. A click flips the entry's flag and background at once, then calls follow
 * or unfollow, which send PublicAccountApi requests and report the outcome with a toast. Both
 * requests register their callback with the hosting BaseActivity and remove it on success and on
 * failure.
 */
package com.galrarel.android.hotchat.activity.home_page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.model.publicaccount.ShareList.ShareUser;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class ShareAdapter extends ScrollAwareAdapter {

  private List<ShareUser> shares;
  /**
   * Avatar size in pixels for 36 dp, computed once per adapter.
   */
  private int avatarSize = ScreenUtils.dpToPx(36.0F);

  public ShareAdapter(Context context) {
    super(context);
  }

  public ShareUser getShareAt(int position) {
    return shares.get(position);
  }

  /**
   * The list is held as given and is not copied here, so flag changes made by the click handlers
   * land in the caller's entries.
   */
  public void setShares(List<ShareUser> shares) {
    this.shares = shares;
    notifyDataSetChanged();
  }

  /**
   * The context must be a BaseActivity, or the cast fails. Only a toast reflects the result, since
   * the click has already switched the row.
   */
  public void follow(final String userid) {
    PublicAccountApi.followAccount(CurrentUserManager.getCurrentUser().getUserId(), userid)
        .execute(((BaseActivity) context).addCallback(new RequestCallback<FanFlag>() {
          @Override
          public void onRequestSuccess(FanFlag data) {
            ToastUtils.showToast(R.string.request_follow);
            ((BaseActivity) context).removeCallback(this);
          }

          @Override
          public void onRequestFailure(FanFlag data) {
            ToastUtils.showToast(R.string.request_follow_fail);
            ((BaseActivity) context).removeCallback(this);
          }
        }));
  }

  /**
   * Failure shows the same request_follow_fail message as follow does.
   */
  public void unfollow(String userid) {
    PublicAccountApi.cancelFollow(CurrentUserManager.getCurrentUser().getUserId(), userid)
        .execute(((BaseActivity) context).addCallback(new RequestCallback<FanFlag>() {
          @Override
          public void onRequestSuccess(FanFlag data) {
            ToastUtils.showToast(R.string.unfollow);
            ((BaseActivity) context).removeCallback(this);
          }

          @Override
          public void onRequestFailure(FanFlag data) {
            ToastUtils.showToast(R.string.request_follow_fail);
            ((BaseActivity) context).removeCallback(this);
          }
        }));
  }


  @Override
  public int getCount() {
    return shares == null ? 0 : shares.size();
  }

  @Override
  public Object getItem(int position) {
    return getShareAt(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ShareUser share = shares.get(position);
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.activity_shares_count_items, null);
    }
    ((TextView) convertView.findViewById(R.id.share_name)).setText(share.getNickname());
    // The signature view collapses with GONE when the signature is null or empty. It is made
    // visible again on recycled rows that had hidden it.
    if (TextUtils.isEmpty(share.getSignature())) {
      convertView.findViewById(R.id.signature).setVisibility(View.GONE);
    } else {
      convertView.findViewById(R.id.signature).setVisibility(View.VISIBLE);
      ((TextView) convertView.findViewById(R.id.signature)).setText(share.getSignature());
    }
    // The checks run in order. Code "2" shows good_friend, even for the current user. The current
    // user's own row hides both views. "0" and any other code show the button with the add or
    // attention background.
    if (share.getFollowed().equals("2")) {
      convertView.findViewById(R.id.share_follow).setVisibility(View.GONE);
      convertView.findViewById(R.id.good_friend).setVisibility(View.VISIBLE);
    } else if (share.getAya().equals(CurrentUserManager.getCurrentUser().getUserId())) {
      convertView.findViewById(R.id.share_follow).setVisibility(View.GONE);
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
    } else if (share.getFollowed().equals("0")) {
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
      convertView.findViewById(R.id.share_follow).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.share_follow)
          .setBackgroundResource(R.drawable.xml_add_attented_btn_background);
    } else {
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
      convertView.findViewById(R.id.share_follow).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.share_follow)
          .setBackgroundResource(R.drawable.xml_attention_btn_background);
    }
    // convertView is a reassigned parameter, so the anonymous listener needs this final copy to
    // capture the row.
    final View rowView = convertView;
    convertView.findViewById(R.id.share_follow).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // "1" becomes "0" and unfollow is sent; any other code becomes "1" and follow is sent. In
        // both cases the background changes before the server answers.
        if (share.getFollowed().equals("1")) {
          rowView.findViewById(R.id.share_follow)
              .setBackgroundResource(R.drawable.xml_add_attented_btn_background);
          unfollow(share.getAya());
          share.setFollowed("0");
        } else {
          share.setFollowed("1");
          rowView.findViewById(R.id.share_follow)
              .setBackgroundResource(R.drawable.xml_attention_btn_background);
          follow(share.getAya());
        }
      }
    });
    ImageView photo = (ImageView) convertView.findViewById(R.id.share_photo);
    String photoUrl = UploadResponse.buildUrl(share.getPhoto());
    // Only "1" gets icon_women_default; null, empty or any other value gets icon_man_default.
    if ("1".equals(share.getSex())) {// 女
      ImageLoader.showImage(photo, photoUrl, avatarSize,
          avatarSize, R.drawable.icon_women_default);
    } else {
      ImageLoader.showImage(photo, photoUrl, avatarSize,
          avatarSize, R.drawable.icon_man_default);
    }
    return convertView;
  }
}
