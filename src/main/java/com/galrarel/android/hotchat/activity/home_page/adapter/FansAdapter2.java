/*
 * Shows a pageable list of follower entries with a follow button per row, and sends follow and
 * unfollow requests from it. setFans grows the list, and getView picks each button's state from
 * the entry's followed code and wires its click. The click paths call follow or cancelFollow,
 * which send PublicAccountApi requests through callbacks registered with the hosting BaseActivity.
 * pageUserId, set by the caller, decides whether rows behave as the current user's own page.
 * There, only entries marked "1" react, and a confirmed unfollow also removes the entry from the
 * list.
 */
package com.galrarel.android.hotchat.activity.home_page.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache2.StrangerFollowStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.model.publicaccount.FollowListData.FollowEntry;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter2 extends ScrollAwareAdapter {

  /**
   * Stays "0" until setPageUserId is called. It is compared with the current user id in getView
   * and in the cancelFollow success callback.
   */
  private String pageUserId = "0";
  private List<FollowEntry> fans = new ArrayList<>();
  private int avatarSize = ScreenUtils.dpToPx(36.0F);

  public FansAdapter2(Context context) {
    super(context);
  }

  public FollowEntry getFanAt(int position) {
    return fans.get(position);
  }

  /**
   * Empties the list rather than rebinding it, so the next setFans call replaces the list instead
   * of appending to it.
   */
  public void refreshVisibleItems() {
    fans.clear();
    notifyDataSetChanged();
  }


  public void setPageUserId(String pageUserId) {
    this.pageUserId = pageUserId;
  }

  /**
   * The context must be a BaseActivity, because the callback is registered with it and removed
   * again on either outcome. On success, and only when the page belongs to the current user, the
   * first entry whose getAya matches userId is dropped, the id is removed from StrangerFollowStore
   * and the list is refreshed.
   */
  public void cancelFollow(final String userId, final int position) {
    PublicAccountApi.cancelFollow(CurrentUserManager.getCurrentUser().getUserId(), userId)
        .execute(((BaseActivity) context).addCallback(new RequestCallback<FanFlag>() {
          @Override
          public void onRequestSuccess(FanFlag data) {
            if (pageUserId.equals(CurrentUserManager.getCurrentUser().getUserId())) {
              for (int i = 0; i < fans.size(); i++) {
                if (userId.equals(fans.get(i).getAya())) {
                  fans.remove(i);
                  break;
                }
              }
              StrangerFollowStore.remove(userId);
              notifyDataSetChanged();
            }
            ((BaseActivity) context).removeCallback(this);
          }

          @Override
          public void onRequestFailure(FanFlag data) {
            ((BaseActivity) context).removeCallback(this);
          }
        }));
  }

  public void setFans(List<FollowEntry> fans) {
    // An empty list is replaced by the given list object itself; otherwise the new page is
    // appended. For example, 20 shown rows plus 20 loaded entries give 40 rows.
    if (this.fans.size() == 0) {
      this.fans = fans;
    } else {
      this.fans.addAll(fans);
    }
    notifyDataSetChanged();
  }

  /**
   * Records userId in StrangerFollowStore only once the server confirms; the click handler has
   * already set the row's flag.
   */
  public void follow(final String userId) {
    PublicAccountApi.followAccount(CurrentUserManager.getCurrentUser().getUserId(), userId)
        .execute(((BaseActivity) context).addCallback(new RequestCallback<FanFlag>() {
          @Override
          public void onRequestSuccess(FanFlag data) {
            StrangerFollowStore.add(userId);
            ((BaseActivity) context).removeCallback(this);
          }

          @Override
          public void onRequestFailure(FanFlag data) {
            ((BaseActivity) context).removeCallback(this);
          }
        }));
  }

  @Override
  public int getCount() {
    return fans == null ? 0 : fans.size();
  }

  @Override
  public Object getItem(int position) {
    return getFanAt(position);
  }


  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.activity_fans_items, null);
    }
    FollowEntry entry = fans.get(position);
    final FollowEntry fan = entry;

    // The checks run in order. Code "2" shows the good_friend view even for the current user's own
    // entry. Next, the own entry hides both views. Finally "0" and any other code choose between
    // the two button backgrounds.
    if (fan.getFollowed().equals("2")) {
      convertView.findViewById(R.id.fans_follow).setVisibility(View.GONE);
      convertView.findViewById(R.id.good_friend).setVisibility(View.VISIBLE);
    } else if (fan.getAya().equals(CurrentUserManager.getCurrentUser().getUserId())) {
      convertView.findViewById(R.id.fans_follow).setVisibility(View.GONE);
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
    } else if (fan.getFollowed().equals("0")) {
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
      convertView.findViewById(R.id.fans_follow).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
    } else {
      convertView.findViewById(R.id.good_friend).setVisibility(View.GONE);
      convertView.findViewById(R.id.fans_follow).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_attention_btn_background);
    }
    // On the current user's own page, only entries marked "1" respond to a click, and only by
    // asking to confirm an unfollow.
    if (pageUserId.equals(CurrentUserManager.getCurrentUser().getUserId())) {
      convertView.findViewById(R.id.fans_follow).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (fan.getFollowed().equals("1")) {// 取消关注吗
            final YesNoDialog dialog = new YesNoDialog(context);
            SpannableString string = new SpannableString(
                LibApplication.getStringFormat(R.string.cancel_follow, fan.getNickname()));
            // Colors the characters from offset 3 for the length of the nickname, so the formatted
            // cancel_follow text must place the nickname at offset 3. For "Ann" the span covers 3
            // to 6.
            string.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 3,
                3 + fan.getNickname().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setTitle(string);
            dialog.setListener(new YesNoDialog.OnYesNoListener() {
              @Override
              public void onConfirm(YesNoDialog d) {
                cancelFollow(fan.getAya(), position);
                // The flag is set to "0" right after the request is sent, without waiting for its
                // result.
                fan.setFollowed("0");
              }

              @Override
              public void onCancel(YesNoDialog d) {
              }
            });
            dialog.show();
          }
        }
      });
    } else {
      convertView.findViewById(R.id.fans_follow).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final YesNoDialog dialog = new YesNoDialog(context);
          if (fan.getFollowed().equals("1")) {// 取消关注吗
            SpannableString string = new SpannableString(
                LibApplication.getStringFormat(R.string.cancel_follow, fan.getNickname()));
            string.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 3,
                3 + fan.getNickname().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setTitle(string);
            dialog.setListener(new YesNoDialog.OnYesNoListener() {
              @Override
              public void onConfirm(YesNoDialog d) {
                // The button's look changes at once, before the request finishes.
                v.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
                cancelFollow(fan.getAya(), position);
                fan.setFollowed("0");
              }

              @Override
              public void onCancel(YesNoDialog d) {
              }
            });
            dialog.show();
          } else {
            // Any code other than "1" reaching this listener is treated as not followed. The flag
            // and background switch to followed, then the request is sent.
            fan.setFollowed("1");
            v.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_attention_btn_background);
            follow(fan.getAya());
          }
        }
      });
    }
    ((TextView) convertView.findViewById(R.id.fans_name)).setText(fan.getNickname());
    ImageView photo = (ImageView) convertView.findViewById(R.id.fans_photo);
    String photoUrl = UploadResponse.buildUrl(fan.getPhoto());
    // An empty sex string uses the generic default avatar and "1" uses icon_women_default. Null or
    // any other value falls through to icon_man_default.
    if (fan.getSex() != null && fan.getSex().isEmpty()) {
      ImageLoader.showImage(photo, photoUrl, avatarSize,
          avatarSize, R.drawable.public_defaoult);
    } else {
      if ("1".equals(fan.getSex())) {
        ImageLoader
            .showImage(photo, photoUrl, avatarSize, avatarSize,
                R.drawable.icon_women_default);
      } else {
        ImageLoader.showImage(photo, photoUrl, avatarSize, avatarSize,
            R.drawable.icon_man_default);
      }
    }
    return convertView;
  }


}
