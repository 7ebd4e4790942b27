/*
 * Runs the main screen's five pages: the constructor builds or finds one object per page, looks up
 * the shared title-bar views, then shows page 3 without firing any page lifecycle calls. Page
 * changes arrive as ISSUE_CLICK_SWITCH_PAGE events. switchPage resets the title bar, shows the
 * views for the chosen page and makes that page currentChild, which deactivates the old page and
 * activates the new one. Activity callbacks such as results, URIs, data and start/stop go only to
 * currentChild, and only when it implements the matching interface. Login and network events
 * change the chat title text, and title-bar clicks open the editing, upload, camera, wallet or
 * settings screens.
 */
package com.galrarel.android.hotchat.ui.main.center;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.ActivityResultListener;
import com.galrarel.android.hotchat.activity.ActionDispatcher;
import com.galrarel.android.hotchat.activity.DataSink;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.StartStopListener;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.UploadStatusActivity;
import com.galrarel.android.hotchat.activity.my_wallet.WalletActivity;
import com.galrarel.android.hotchat.activity.setting.SettingActivity;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.lib.widget.NumberAnimationView;
import com.galrarel.android.hotchat.ui.main.center.chatlist.ChatListPage;
import com.galrarel.android.hotchat.ui.main.center.circle.CircleFeedController;
import com.galrarel.android.hotchat.ui.main.center.contacts.ContactsPage;
import com.galrarel.android.hotchat.ui.main.center.friendscircle.FriendsCircleNewsPage;
import com.galrarel.android.hotchat.ui.main.center.mine.Mine;

public class CenterPageController implements OnClickListener, Observer {

	/**
	 * Index of the shown page, 0 to 4 as listed in the constructor. It starts at the int default
	 * 0, so a switch to page 0 before any other switch would return early and leave currentChild
	 * null.
	 */
	private int currentPage;
	/**
	 * The page that receives every forwarded call. It is null only until the constructor's first
	 * switch assigns it.
	 */
	private OnToggleListener currentChild;
	/**
	 * True only while the constructor runs its first switch, so that setCurrentChild assigns the
	 * page without calling onModeChanged or onStateChanged.
	 */
	private boolean initializing;


    private BaseActivity activity;
	private ChatListPage chatListPage;
	private ContactsPage contactsPage;
    private FriendsCircleNewsPage friendsPage;
	private CircleFeedController newsPage;
	private Mine minePage;
    private TextView newsTitle;
    private TextView hotChatTitle;
    private View searchButton;
    private View contactsTitle;
    private View globalMenu;
    private ImageView mediaTopLine;
    private ImageView settingButton;
    private TextView friendsTitle;
    private TextView mineTitle;
    private View circleStatusTitle;
    private View circlePhotoTitle;
    private TextView uploadStatusNumber;
    private LinearLayout mineEmpty;
    private NumberAnimationView walletMoney;
    private TextView shareButton;

	public CenterPageController(BaseActivity activity, ObserverScope scope) {
		this.activity = activity;

		chatListPage = new ChatListPage(this.activity, scope);
		contactsPage = new ContactsPage(this.activity, scope);
		friendsPage = new FriendsCircleNewsPage(this.activity, scope);
		newsPage = new CircleFeedController(this.activity, scope);
		// Unlike the other four pages, which are built here and share the same scope, the mine
		// page is a view taken from the layout.
		minePage = (Mine) this.activity.findViewById(R.id.home_page);
        globalMenu = activity.findViewById(R.id.global_menu);
        searchButton = activity.findViewById(R.id.search);
        settingButton = (ImageView) activity.findViewById(R.id.setting);
        hotChatTitle = (TextView) activity.findViewById(R.id.main_hot_chat_title);
        contactsTitle = activity.findViewById(R.id.main_contacts_title);
        friendsTitle = (TextView) activity.findViewById(R.id.main_friends_title);
        newsTitle = (TextView) activity.findViewById(R.id.main_news_title);
        mediaTopLine = (ImageView) activity.findViewById(R.id.media_top_line);
        uploadStatusNumber = (TextView) activity.findViewById(R.id.upload_statues_number);
        uploadStatusNumber.setOnClickListener(this);
        mineTitle = (TextView) activity.findViewById(R.id.main_mine_title);
        walletMoney = (NumberAnimationView) activity.findViewById(R.id.wallet_money);
        mineEmpty = (LinearLayout) activity.findViewById(R.id.mine_empty);
        // The wallet opens WalletActivity whichever page is shown; it is visible only on pages 3
        // and 4.
        walletMoney.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CenterPageController.this.activity.startActivity(new Intent(CenterPageController.this.activity, WalletActivity.class));
            }
        });
        circleStatusTitle = activity.findViewById(R.id.circle_statues_title);
        circlePhotoTitle = activity.findViewById(R.id.circle_photo_title);
        circlePhotoTitle.setOnClickListener(this);
        shareButton = (TextView) activity.findViewById(R.id.share);

		// page indexes: 0 chats, 1 contacts, 2 friends circle, 3 news, 4 mine
		initializing = true;
		// This switch passes switchPage's guard because currentPage is still 0. With initializing
		// set, the news page becomes currentChild but is not activated here; that happens only
		// when setPageActive is called.
		switchPage(Integer.valueOf(3));
		initializing = false;

        // These subscriptions are registered under the same scope that was passed to the child
        // pages.
        EventBus.getInstance().subscribe(EventType.ISSUE_CLICK_SWITCH_PAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_START_LOGIN, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_LOGIN_SUCCESS, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_LOGIN_FAILURE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_NETWORK_STATE, this, scope);
	}

	/**
	 * The active page is swapped only when it differs. Outside initialization, the old page gets
	 * onModeChanged(true), which hides its views in ChatListPage. Then currentChild changes, and
	 * the new page gets onStateChanged(true).
	 */
	private void setCurrentChild(OnToggleListener child) {
		if (child != currentChild) {
			if (initializing) {
				currentChild = child;
			} else {
				setPageInactive(true);
				currentChild = child;
				setPageActive(true);
			}
		}
	}

	/**
	 * pageid must be an Integer, as sent with ISSUE_CLICK_SWITCH_PAGE; a null or another type
	 * throws at the cast. A request for the current page does nothing. Otherwise every
	 * page-specific title is hidden first, so each case only turns on its own views. For example,
	 * switching from 3 to 4 hides newsTitle and mediaTopLine here, and case 4 then shows
	 * mineTitle, walletMoney and mineEmpty. A value outside 0 to 4 is stored, but the child stays
	 * the same.
	 */
	private void switchPage(Object pageid) {
		int newPage = (Integer) pageid;
		if (currentPage != newPage) {
            currentPage = newPage;
            hotChatTitle.setVisibility(View.INVISIBLE);
            contactsTitle.setVisibility(View.INVISIBLE);
            friendsTitle.setVisibility(View.INVISIBLE);
            uploadStatusNumber.setVisibility(View.INVISIBLE);
            newsTitle.setVisibility(View.INVISIBLE);
            mineTitle.setVisibility(View.INVISIBLE);
            walletMoney.setVisibility(View.INVISIBLE);
            mediaTopLine.setVisibility(View.INVISIBLE);
            mineEmpty.setVisibility(View.INVISIBLE);
            circlePhotoTitle.setVisibility(View.INVISIBLE);
            switch (currentPage) {
                case 0:
                    globalMenu.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    hotChatTitle.setVisibility(View.VISIBLE);
                    circleStatusTitle.setVisibility(View.INVISIBLE);
                    setCurrentChild(chatListPage);
                    break;
                case 1:
                    globalMenu.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    contactsTitle.setVisibility(View.VISIBLE);
                    circleStatusTitle.setVisibility(View.INVISIBLE);
                    setCurrentChild(contactsPage);
                    break;
                case 2:
                    globalMenu.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    friendsTitle.setVisibility(View.VISIBLE);
                    uploadStatusNumber.setVisibility(View.VISIBLE);
                    circleStatusTitle.setVisibility(View.VISIBLE);
                    circlePhotoTitle.setVisibility(View.VISIBLE);
                    // The status and share click handlers are attached when page 2 or 3 is shown,
                    // not in the constructor. shareButton gets its listener only here.
                    circleStatusTitle.setOnClickListener(this);
                    shareButton.setOnClickListener(this);
                    setCurrentChild(friendsPage);
                    break;
                case 3:
                    globalMenu.setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    walletMoney.setVisibility(View.VISIBLE);
                    uploadStatusNumber.setVisibility(View.VISIBLE);
                    newsTitle.setVisibility(View.VISIBLE);
                    mediaTopLine.setVisibility(View.VISIBLE);
                    circleStatusTitle.setVisibility(View.VISIBLE);
                    circleStatusTitle.setOnClickListener(this);
                    setCurrentChild(newsPage);
                    break;
                case 4:
                    globalMenu.setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    mineTitle.setVisibility(View.VISIBLE);
                    walletMoney.setVisibility(View.VISIBLE);
                    circleStatusTitle.setVisibility(View.INVISIBLE);
                    mineEmpty.setVisibility(View.VISIBLE);
                    // Each time page 4 is shown, a new settings listener replaces the previous
                    // one.
                    settingButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CenterPageController.this.activity.startActivity(new Intent(CenterPageController.this.activity, SettingActivity.class));
                        }
                    });
                    setCurrentChild(minePage);
                    break;
            }
		}
	}


    /**
     * Calls onStart only when currentChild implements StartStopListener; pauseCurrent calls the
     * matching onStop.
     */
    public void resumeCurrent() {
        if (currentChild != null && currentChild instanceof StartStopListener) {
            ((StartStopListener) currentChild).onStart();
        }
    }

	/**
	 * Results go only to the shown page. A page that started an activity and was then switched
	 * away from does not receive the result.
	 */
	public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentChild != null && currentChild instanceof ActivityResultListener) {
			((ActivityResultListener) currentChild).handleResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Always routes to the news page, whichever page is shown.
	 */
	public void handleNewIntent(Intent intent) {
        newsPage.handleSelectTab(intent);
	}

    @Override
    public void onEvent(EventType event, Object data) {
        switch (event) {
            case ISSUE_CLICK_SWITCH_PAGE:   switchPage(data);                                                   break;
            case ISSUE_START_LOGIN:         hotChatTitle.setText(R.string.hot_chat_login);                      break;
            case ISSUE_LOGIN_SUCCESS:       hotChatTitle.setText(R.string.hot_chat);                            break;
            case ISSUE_LOGIN_FAILURE:       hotChatTitle.setText(R.string.hot_chat_login_fail);                 break;
            case ISSUE_NETWORK_STATE:
                // data must be a Boolean. false shows the login-failure title, and true leaves the
                // current text until a login event replaces it.
                if (!(Boolean) data) {
                    hotChatTitle.setText(R.string.hot_chat_login_fail);
                }
                break;
            default:
                break;
        }
    }

	public void setHotChatTitle(String str) {
		hotChatTitle.setText(str);
	}

	public void forwardPageData(String key, Object data) {
		if (currentChild != null && currentChild instanceof DataSink) {
			((DataSink) currentChild).setValue(key, data);
		}
	}

	public void forwardPageEvent(String tab, String key, int state, int progress, int total, int result,
			Object data) {
		if (currentChild != null && currentChild instanceof ActionDispatcher) {
			((ActionDispatcher) currentChild).onDataReady(tab, key, state, progress, total, result, data);
		}
	}

	/**
	 * clearNotification is passed unchanged to onStateChanged. The mine title is reset to its
	 * default text whenever that page is activated.
	 */
	public void setPageActive(boolean clearNotification) {
		if (currentChild != null) {
			currentChild.onStateChanged(clearNotification);
            if (currentChild == minePage) {
                mineTitle.setText(R.string.me);
            }
        }
    }

	/**
	 * Returns false when the shown page is not a DataSink, so the caller can treat the URI as
	 * unhandled.
	 */
	public boolean handleUri(Uri uri) {
		if (currentChild != null && currentChild instanceof DataSink) {
			return ((DataSink) currentChild).handleUri(uri);
		} else {
			return false;
		}
	}

    public boolean handleObject(Object uri) {
        if (currentChild != null && currentChild instanceof DataSink) {
            return ((DataSink) currentChild).handleObject(uri);
        } else {
            return false;
        }
    }

    public void pauseCurrent() {
        if (currentChild != null && currentChild instanceof StartStopListener) {
            ((StartStopListener) currentChild).onStop();
        }
    }

	/**
	 * Only tells the current page to leave its active state; it does not change currentChild.
	 */
	public void setPageInactive(boolean prepareOnly) {
		if (currentChild != null) {
			currentChild.onModeChanged(prepareOnly);
		}
	}

    @Override
    public void onClick(View v) {
        // Each editor or upload intent uses CLEAR_TOP with SINGLE_TOP. If the task already holds
        // an instance of the target activity, that instance is brought to the top and given the
        // intent, instead of a new one being stacked.
        switch (v.getId()) {
            case R.id.circle_statues_title:
                Intent intent = new Intent(activity, BlogEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // send_to is 0 from the friends-circle page and 2 otherwise. The status title is
                // visible only on pages 2 and 3, so "otherwise" means the news page.
                if (currentChild == friendsPage) {
                    intent.putExtra("send_to", 0);
                } else {
                    intent.putExtra("send_to", 2);
                }
                activity.startActivity(intent);
                break;
            case R.id.upload_statues_number:
                intent = new Intent(activity, UploadStatusActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                break;
            case R.id.circle_photo_title:
                // The photo capture is handed to the activity with the tag friend_news.
                activity.capturePicture("friend_news");
                break;
            case R.id.share:
                intent = new Intent(activity, BlogEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Share always opens the editor with send_to 0, the same value the status button
                // uses on the friends-circle page.
                intent.putExtra("send_to", 0);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
