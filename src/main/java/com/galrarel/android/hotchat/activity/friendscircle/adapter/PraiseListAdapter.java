/*
 * Lists the users in a FriendListModel, each row showing avatar, nickname, optional signature and
 * a control for following that user. Tapping the follow or cancel icon calls PublicAccountApi for
 * the current user and the row's user. The request callback is registered with the hosting
 * BaseActivity, so the context must be one, and the callback unregisters itself on success or
 * failure. On success the row's icons are swapped, the item's follow flag is updated and the list
 * refreshed, so getView draws the same state on the next bind. Tapping the avatar opens that
 * user's profile.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.FriendListModel;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class PraiseListAdapter extends ScrollAwareAdapter
{
    private FriendListModel praiseList;

    public PraiseListAdapter(Context context)
    {
        super(context);
    }

    /**
     * Asks the server for the current user to follow the row's user; the row view is captured so
     * the result updates the row that was tapped.
     */
    private void praise(final FriendListModel.FriendItem item, final View convertView)
    {
        PublicAccountApi.followAccount(CurrentUserManager.getCurrentUser()
                .getAya(), item.getAya()).execute(((BaseActivity)this.context).addCallback(new RequestCallback()
        {
            // On success, swaps the follow button for the cancel button on the row that was
            // clicked, and records the follow on the item, so rows bound again show it.
            public void onPraised(FanFlag response)
            {
                convertView.findViewById(R.id.iv_praise_type).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.VISIBLE);
                item.setBeFollowed("1");
                notifyDataSetChanged();
                ((BaseActivity)PraiseListAdapter.this.context).removeCallback(this);
            }

            // On failure only the callback is unregistered; the item and icons keep their previous
            // state.
            public void onPraiseFailed(FanFlag response)
            {
                ((BaseActivity)PraiseListAdapter.this.context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response)
            {
                // The generic request outcomes are cast to FanFlag and routed to the typed
                // handlers.
                onPraiseFailed((FanFlag)response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response)
            {
                onPraised((FanFlag)response);
            }
        }));
    }

    /**
     * Mirror of praise: asks the server to drop the follow, and on success shows the follow icon
     * again and stores "0" as the item's follow flag.
     */
    private void cancelPraise(final FriendListModel.FriendItem item, final View convertView)
    {
        PublicAccountApi.cancelFollow(CurrentUserManager.getCurrentUser()
                .getAya(), item.getAya()).execute(((BaseActivity)this.context).addCallback(new RequestCallback()
        {
            public void onPraised(FanFlag response)
            {
                convertView.findViewById(R.id.iv_praise_type).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.GONE);
                item.setBeFollowed("0");
                notifyDataSetChanged();
                ((BaseActivity)PraiseListAdapter.this.context).removeCallback(this);
            }

            public void onPraiseFailed(FanFlag response)
            {
                ((BaseActivity)PraiseListAdapter.this.context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response)
            {
                onPraiseFailed((FanFlag)response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response)
            {
                onPraised((FanFlag)response);
            }
        }));
    }

    /**
     * Refreshes only when a different model is passed; changes made to the held model in place
     * rely on the notifyDataSetChanged in the follow callbacks.
     */
    public void setPraiseList(FriendListModel list)
    {
        if (list != this.praiseList)
        {
            this.praiseList = list;
            notifyDataSetChanged();
        }
    }

    public int getCount()
    {
        return this.praiseList == null ? 0 : this.praiseList.getFriends().size();
    }

    public Object getItem(int position)
    {
        return this.praiseList == null ? Integer.valueOf(0) : this.praiseList.getFriends().get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final FriendListModel.FriendItem item = this.praiseList.getFriends().get(position);
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.praise_list_item, null);
        }

        // The avatar is loaded at 35 dp square in pixels, with the female default when sex is "1"
        // and the male one otherwise.
        ImageLoader.showImage(convertView.findViewById(R.id.iv_praise_person_photo), UploadResponse.buildUrl(item.getPhoto()), ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F),

                "1".equals(item.getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);

        ((TextView)convertView.findViewById(R.id.tv_praise_person_name)).setText(item.getNickName());

        // An empty or null signature hides its text view; the visibility is set both ways because
        // rows are recycled.
        if (TextUtils.isEmpty(item.getSignature()))
        {
            convertView.findViewById(R.id.tv_praise_person_signature).setVisibility(View.GONE);
        }
        else
        {
            convertView.findViewById(R.id.tv_praise_person_signature).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.tv_praise_person_signature)).setText(item.getSignature());
        }

        // The control area has three states, tested in order. A friend shows the friend label and
        // no icons. The user's own entry, matched by aya against the current user, shows nothing.
        // Anyone else shows the follow icon, swapped for the cancel icon when the follow flag is
        // "1".
        if (item.getIsFriend().equals("1"))
        {
            convertView.findViewById(R.id.iv_praise_type).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_is_friend).setVisibility(View.VISIBLE);
        }
        else if (item.getAya().equals(CurrentUserManager.getCurrentUser().getAya()))
        {
            convertView.findViewById(R.id.iv_praise_type).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_is_friend).setVisibility(View.GONE);
        }
        else
        {
            convertView.findViewById(R.id.iv_praise_type).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_is_friend).setVisibility(View.GONE);
            if (item.getBeFollowed().equals("1"))
            {
                convertView.findViewById(R.id.iv_praise_type).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.VISIBLE);
            }
            else if (item.getBeFollowed().equals("0"))
            {
                convertView.findViewById(R.id.iv_praise_type).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.iv_praise_type_cancel).setVisibility(View.GONE);
            }
        }

        // The convertView parameter is reassigned above, so the click listeners capture this final
        // copy instead.
        final View itemView = convertView;

        // Listeners are set again on every bind, so a recycled row acts on its current item rather
        // than the one it was first bound with.
        convertView.findViewById(R.id.iv_praise_type).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                praise(item, itemView);
            }
        });

        convertView.findViewById(R.id.iv_praise_type_cancel).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                cancelPraise(item, itemView);
            }
        });

        convertView.findViewById(R.id.iv_praise_person_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Builds a profile request from the row's aya and nickname and hands it to
                // FriendProfileOpener with this adapter's context.
                UserInfo2 info = new UserInfo2(9, null, item.getAya());
                info.setNickName(item.getNickName());
                info.setGender(item.getPhoto());

                FriendProfileOpener.openFriendProfile(info, new FriendProfileOpener.ContextFriendCallback(context));
            }
        });

        return convertView;
    }
}
