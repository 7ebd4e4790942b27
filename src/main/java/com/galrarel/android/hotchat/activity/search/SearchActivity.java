/*
 * Searches the user's contacts, chat rooms, text messages and saved collection entries, and shows
 * the matches in one sectioned list. Contacts and rooms are loaded into allItems when the screen
 * is created. A background thread then adds conversations that hold text messages, after which the
 * saved list is fetched and appended. Every change to the input box passes the trimmed query to
 * SearchFilter, which copies allItems under its lock, calls each item's matches to record
 * highlight ranges, and notes where each item type begins. publishResults applies only the latest
 * query's results, and getView binds each row by its type.
 */
package com.galrarel.android.hotchat.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.home_page.StoreImageDetailsActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.pinyin.PinyinHelper;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendList.Friend;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows appear in allItems order: contacts, then rooms, then message conversations, then collection
 * entries. Each type therefore forms one contiguous section of the results.
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

    /**
     * Single adapter whose lazily created filter fills filteredItems; the list view reads the
     * results through getCount and getView.
     */
    private SearchAdapter adapter = new SearchAdapter();
    /**
     * Current result rows. publishResults replaces this list rather than changing it, and it stays
     * empty until the first query is published.
     */
    private List<SearchItem> filteredItems = new ArrayList<>();
    /**
     * Every searchable item. It is written on the UI thread in onCreate and in the store callback,
     * and on the loader thread. Those later writes and the filter's copy synchronize on this list.
     */
    private final List<SearchItem> allItems = new ArrayList<>();
    /**
     * Result index of the first row of each type, or -1 when no row of that type matched. getView
     * shows a section title only at these rows and uses them to hide the divider before the next
     * section.
     */
    private int contactStart;
    private int chatRoomStart;
    private int msgStart;
    private int collectionStart;
    /**
     * Latest trimmed input text. publishResults discards any results whose constraint differs from
     * it.
     */
    private String query;
    /**
     * Path made from the application's file directory with search_background appended, computed
     * once when the class is initialised.
     */
    public static final String searchBackground = IYaApplication.getInstance().getFilePath() + "search_background";
    /**
     * Avatar edge in pixels for 40dp, computed in onCreate.
     */
    private int avatarSize;
    /**
     * Prefix of every room's member line; member match offsets start after its length.
     */
    private String containLabel;

    @Override
    public void onClick(View view) {
        // The input is read and trimmed on every click, so the search button uses the text as
        // shown rather than the last value of query.
        String search = ( (EditText) findViewById(R.id.input_box) ).getText().toString().trim();
        switch (view.getId()) {
        case R.id.icon_search:
            // A blank box leaves the current results in place.
            if (!TextUtils.isEmpty(search)) {
                query = search;
                // Filtering is asynchronous: performFiltering runs on the Filter's worker thread
                // and publishResults back on the UI thread.
                adapter.getFilter().filter(query);
            }
            break;
        // Cancel closes the screen.
        case R.id.cancel:
            finish();
            break;

        // Clearing the text fires the TextWatcher with an empty query. Every matches returns false
        // for an empty keyword, so the list empties and the empty view appears.
        case R.id.content_clear:
            ( (EditText) findViewById(R.id.input_box) ).setText("");
            break;
        // myEmpty is the list's empty view, so tapping the blank area also closes the screen.
        case R.id.myEmpty:
            finish();
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_layout);

        avatarSize = ScreenUtils.dpToPx(40.0F);
        // containLabel has to be read before loadSearchData, because each ChatRoomItem built there
        // prefixes its member line with it.
        containLabel = getString(R.string.contain);
        // Registers the filtering watcher first; the watcher added below only toggles the clear
        // button.
        setupSearchInput();
        // Builds allItems. Nothing is shown until a query is published, because filteredItems
        // starts empty.
        loadSearchData();

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);

        LinearLayout myEmpty = (LinearLayout) findViewById(R.id.myEmpty);
        findViewById(R.id.icon_search).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.content_clear).setOnClickListener(this);
        findViewById(R.id.myEmpty).setOnClickListener(this);
        // The LinearLayout is shown whenever the adapter reports zero rows.
        listView.setEmptyView(myEmpty);

        EditText edittext = (EditText) findViewById(R.id.input_box);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button follows the raw, untrimmed text, so a box holding only spaces
                // still shows it.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.content_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Every edit refilters with the trimmed text. Updating query before calling filter lets
     * publishResults drop stale results. Example: if the user types a, then ab, results for a that
     * arrive after query has become ab are discarded.
     */
    private void setupSearchInput() {
        ( (EditText) findViewById(R.id.input_box) ).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString().trim();
                adapter.getFilter().filter(query);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fills allItems in two stages. Contacts and rooms come synchronously from caches. Message
     * conversations are then added on a new thread, and collection entries come from the network
     * once that thread is done. The loading spinner stays visible from the thread start until the
     * store request reports success or failure.
     */
    private void loadSearchData() {
        final FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        // Without a cached friend list, the method returns before any room, message or collection
        // item is added and before the spinner is shown.
        if (friendList == null) {
            return;
        }
        for (Friend friend : friendList.getFriends()) {
            // Gender "1" later selects the female default avatar; any other value selects the male
            // one.
            allItems.add(new ContactItem(friend.getPhoto(), friend.getNickName(), friend.getDisplayName(), friend.getAya(), "1".equals(friend.getGender())));
        }
        // The loader thread walks the same room list again to collect message texts.
        final List<RoomInfo> chatRooms = MessageCache.getInstance().getConversations();
        for (RoomInfo roomInfo : chatRooms) {
            List<RoomMember> members = MessageCache.getInstance().getMembers(roomInfo.getShortRoomJid());
            allItems.add(new ChatRoomItem(roomInfo, members));
        }

        showLoading();
        // Message texts and collections are collected off the UI thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (ChatMessage session : ChatData.getFriendInstance().getSessions()) {
                    String jid = session.getJid();
                    // Sessions whose jid is not in the cached friend map are skipped, so chats
                    // with people outside the friend list are not searchable.
                    Friend friend = friendList.getFriendsByJid().get(jid);
                    if (friend == null) {
                        continue;
                    }
                    ChatMsgItem chatMsgItem = new ChatMsgItem(friend.getPhoto(), friend.getDisplayName(), jid, "1".equals(friend.getGender()));
                    // position counts every message in the conversation, not only text ones, so it
                    // is the index later sent as the position extra. Example: image, text, text
                    // gives positions 1 and 2.
                    int position = 0;
                    for (ChatMessage chatMessage : ChatData.getFriendInstance().getMessages(jid)) {
                        BaseMessage message = chatMessage.getMessage();
                        // Only Type101Message bodies are searchable; other message types just
                        // advance the position.
                        if (message instanceof Type101Message) {
                            chatMsgItem.addText(( (Type101Message) message ).getBody(), position);
                        }
                        position++;
                    }
                    // Conversations without any text message add no item.
                    if (chatMsgItem.texts.size() > 0) {
                        // Locked because the filter may be copying allItems on its worker thread
                        // at the same time.
                        synchronized (allItems) {
                            allItems.add(chatMsgItem);
                        }
                    }
                }
                // Room messages come from MessageCache and are indexed the same way as one-to-one
                // messages.
                for (RoomInfo roomInfo : chatRooms) {
                    List<RoomMember> members = MessageCache.getInstance().getMembers(roomInfo.getShortRoomJid());
                    ChatRoomMsgItem chatRoomMsgItem = new ChatRoomMsgItem(roomInfo, members);
                    int roomPosition = 0;
                    for (ChatMessage chatMessage : MessageCache.getInstance().getMessages(roomInfo.getShortRoomJid())) {
                        BaseMessage message = chatMessage.getMessage();
                        if (message instanceof Type101Message) {
                            chatRoomMsgItem.addText(( (Type101Message) message ).getBody(), roomPosition);
                        }
                        roomPosition++;
                    }
                    if (chatRoomMsgItem.texts.size() > 0) {
                        synchronized (allItems) {
                            allItems.add(chatRoomMsgItem);
                        }
                    }
                }

                // The store request starts back on the UI thread only after all message items are
                // added, so collection rows follow message rows in allItems.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is passed through addCallback. Both outcome paths call
                        // removeCallback and hideLoading, so the spinner stops either way.
                        PublicAccountApi.getMyStore(CurrentUserManager.getCurrentUser().getUserId()).execute(addCallback(new RequestCallback() {
                            public void onStoreListLoaded(StoreListModel news) {
                                // A successful list is cached under COLLECTION_LIST so that a
                                // later failed request can fall back to it.
                                CacheManager.getObjectSubCache().put(CacheKey.COLLECTION_LIST, news);
                                addStoreItems(news);
                                removeCallback(this);
                                hideLoading();
                            }

                            public void loadCachedStoreList(StoreListModel news) {
                                // The failed response passed in is ignored and the last cached
                                // list is used instead. If nothing is cached, no items are added,
                                // but the spinner is still hidden.
                                StoreListModel cachedData = (StoreListModel) CacheManager.getObjectSubCache().get(CacheKey.COLLECTION_LIST);
                                addStoreItems(cachedData);
                                removeCallback(this);
                                hideLoading();
                            }

                            @Override
                            public void onRequestFailure(BaseResponse baseResponse) {
                                // A failed request takes the cached-list path.
                                loadCachedStoreList((StoreListModel) baseResponse);
                            }

                            @Override
                            public void onRequestSuccess(BaseResponse baseResponse) {
                                onStoreListLoaded((StoreListModel) baseResponse);
                            }
                        }));
                    }
                });
            }

        }).start();
    }

    /**
     * Turns saved entries into search items. typeId "0" becomes a StoreItem searched by its
     * contents, typeId "5" becomes a WebBlogItem searched by its blog title, and any other type is
     * skipped. A null list adds nothing.
     */
    private void addStoreItems(StoreListModel news) {
        if (news != null) {
            // index advances for every entry except type "5" entries with an empty title, whose
            // continue skips the increment. Example: types 0, then 5 with an empty title, then 0
            // give the two StoreItems indexes 0 and 1.
            int index = 0;
            List<StoreListModel.StoreItem> newsList = news.getStoreList();
            for (StoreListModel.StoreItem item : newsList) {
                if ("0".equals(item.getTypeId())) {
                    // This runs on the UI thread but locks like the loader thread, since the
                    // filter may copy the list at the same moment.
                    synchronized (allItems) {
                        allItems.add(new StoreItem(item.getContents(), index, item.getUserInfo()
                                .getPhoto(), item.getUserInfo().getAya(), item.getTime(), item.getUserInfo().getSex()));
                    }
                } else if ("5".equals(item.getTypeId())) {
                    String text = item.getBlogInfo().getTitle();
                    if ( TextUtils.isEmpty(text)) {
                        continue;
                    }
                    // The id later opened as blogid is the entry's contents when the blog's index
                    // type is "0", and the source blog id otherwise.
                    String id = item.getBlogInfo().getIndexInfo().getType().equals("0") ? item
                            .getContents() : item.getBlogInfo().getSrcBlogId();
                    synchronized (allItems) {
                        allItems.add(new WebBlogItem(item.getBlogInfo().getTitle(), item
                                .getBlogInfo().getPic(), id, item.getUserInfo().getPhoto(), item
                                .getUserInfo().getAya(), item.getTime(), item.getUserInfo().getSex()));
                    }
                }
                index++;
            }
        }
    }

    /**
     * Starts the rotate animation with a linear interpolator so the spinner turns at a constant
     * speed.
     */
    private void showLoading() {
        View view = findViewById(R.id.loading);
        view.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.animation_rotate);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    private void hideLoading() {
        View view = findViewById(R.id.loading);
        // Acts only while the spinner is visible. INVISIBLE rather than GONE keeps the spinner's
        // layout space.
        if (view.getVisibility() == View.VISIBLE) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Base of every search row. matches reports whether the lowercase keyword hits the item and,
     * as a side effect, stores the highlight data that getView reads. It must therefore run before
     * the item is bound.
     */
    abstract class SearchItem {
        /**
         * Chooses the row section in getView and which section start the filter records.
         */
        ItemType itemType;

        abstract boolean matches(String text);
    }

    /**
     * A friend, searched by display name and, when it differs, by nickname. A match is either a
     * substring or the pinyin of a single character.
     */
    class ContactItem extends SearchItem {
        /**
         * One pinyin string per character of the trimmed display name; nickChars does the same for
         * the nickname.
         */
        List<String> displayChars = new ArrayList<>();
        List<String> nickChars = new ArrayList<>();
        /**
         * Highlight range, start inclusive and end exclusive, inside whichever name matchText last
         * matched.
         */
        int matchStart;
        int matchEnd;
        String displayName;
        /**
         * True when the display name matched; only then is the name highlighted.
         */
        boolean displayMatched;
        String photo;
        boolean female;
        String aya;
        String nickName;

        ContactItem(String photo, String nickName, String displayName, String aya, boolean female) {
            this.photo = photo;
            this.female = female;
            this.displayName = displayName;
            addPinyinChars(displayName, displayChars);
            // A nickname equal to the display name after trimming is left null, so matches does
            // not try the same text twice.
            if (!StringUtils.isEqual(nickName.trim(), displayName.trim())) {
                this.nickName = nickName;
                addPinyinChars(nickName, nickChars);
            }
            this.aya = aya;
            itemType = ItemType.CONTACTS;
        }

        /**
         * Appends the pinyin of each character of the trimmed name to the given list, so list
         * index equals character index.
         */
        private void addPinyinChars(String displayName, List<String> displayChars) {
            char[] chars = displayName.trim().toCharArray();
            for (char aChar : chars) {
                displayChars.add(PinyinHelper.toPinyin("" + aChar));
            }
        }

        // Matches the name directly, or falls back to the pinyin of a single character
        private boolean matchText(String keyword, String displayName, List<String> displayChars) {
            // The keyword arrives lowercased from performFiltering, so lowering the name makes the
            // substring search case-insensitive. A substring hit highlights the keyword's full
            // length.
            matchStart = displayName.toLowerCase().indexOf(keyword);
            // Fallback: the first character whose pinyin starts with the keyword is highlighted on
            // its own. Example: if the third character's pinyin starts with it, matchStart is 2
            // and matchEnd is 3.
            if (matchStart < 0) {
                matchStart = 0;
                for (String pinyin : displayChars) {
                    if (pinyin.startsWith(keyword)) {
                        matchEnd = matchStart + 1;
                        return true;
                    }
                    matchStart++;
                }
                // When nothing matches, matchStart is left at the character count; callers ignore
                // it because false is returned.
                return false;
            } else {
                matchEnd = keyword.length() + matchStart;
                return true;
            }
        }

        @Override
        boolean matches(String keyword) {
            if (!TextUtils.isEmpty(keyword)) {
                boolean matched = matchText(keyword, displayName, displayChars);
                // Set before the nickname attempt and cleared after it, so it ends true only when
                // the display name itself matched.
                displayMatched = true;
                if (!matched && nickName != null) {
                    matched = matchText(keyword, nickName, nickChars);
                    displayMatched = false;
                }
                return matched;
            }
            return false;
        }
    }

    /**
     * A room, searched by its name and by each member's name. Name hits are highlighted in the
     * title and member hits in the member line.
     */
    class ChatRoomItem extends SearchItem {
        /**
         * The room nick, or the member names from MessageCache when the nick is empty.
         */
        String roomName;
        /**
         * containLabel followed by comma-separated member names, shown as the row's info line.
         */
        String memberText;
        List<String> nameChars = new ArrayList<>();
        /**
         * Lowercased member names, parallel to memberChars and in the same order as in memberText.
         */
        List<String> memberNamesLower = new ArrayList<>();
        List<List<String>> memberChars = new ArrayList<>();
        int nickStart;
        int nickEnd;
        boolean nickMatched;
        /**
         * Parallel lists of highlight start and length inside memberText, one entry per matching
         * member.
         */
        List<Integer> matchStarts = new ArrayList<>();
        List<Integer> matchLengths = new ArrayList<>();
        String roomJid;
        String adminJid;
        List<RoomMember> members;

        ChatRoomItem(RoomInfo roomInfo, List<RoomMember> members) {
            roomJid = roomInfo.getShortRoomJid();
            adminJid = roomInfo.getShortAdminJid();
            this.members = members;
            roomName = roomInfo.getNick();
            if (TextUtils.isEmpty(roomName)) {
                roomName = MessageCache.getInstance().getMemberNames(roomInfo.getShortRoomJid());
            }
            char[] chars = roomName.trim().toCharArray();
            for (char aChar : chars) {
                nameChars.add(PinyinHelper.toPinyin("" + aChar));
            }
            memberText = containLabel;
            for (RoomMember member : members) {
                // A friend remark for the member takes precedence over the member's own nick.
                String name = FriendManager.getFriendRemark(member.getHotchat());
                if (TextUtils.isEmpty(name)) {
                    name = member.getNick();
                }
                // Every name is followed by a comma; the trailing one is removed after the loop.
                memberText = memberText + name + ",";
                memberNamesLower.add(name.toLowerCase());
                chars = name.toCharArray();
                List<String> memberNameChars = new ArrayList<>();
                for (char aChar : chars) {
                    memberNameChars.add(PinyinHelper.toPinyin("" + aChar));
                }
                memberChars.add(memberNameChars);
            }
            // Drops the trailing comma. Example: label L with members Ann and Bo gives LAnn,Bo.
            memberText = memberText.substring(0, memberText.length() - ",".length());
            itemType = ItemType.CHAT_ROOM;
        }

        @Override
        boolean matches(String keyword) {
            if (!TextUtils.isEmpty(keyword)) {
                boolean matched;
                // Reset on each pass so a stale title highlight is not shown when only members
                // match.
                nickMatched = false;
                // Room names follow the same rule as ContactItem: substring first, then the first
                // character whose pinyin starts with the keyword.
                nickStart = roomName.toLowerCase().indexOf(keyword);
                if (nickStart < 0) {
                    nickStart = 0;
                    matched = false;
                    for (String pinyin : nameChars) {
                        if (pinyin.startsWith(keyword)) {
                            nickMatched = true;
                            nickEnd = nickStart + 1;
                            matched = true;
                            break;
                        }
                        nickStart++;
                    }
                } else {
                    nickMatched = true;
                    nickEnd = nickStart + keyword.length();
                    matched = true;
                }

                // Cleared on every pass so highlights from an earlier keyword do not remain.
                matchStarts.clear();
                matchLengths.clear();
                int count = memberNamesLower.size();
                // Offsets are relative to memberText, which starts with the label
                int offset = containLabel.length();

                for (int i = 0; i < count; i++) {
                    String memberName = memberNamesLower.get(i);
                    // Each member contributes at most one highlight: its first substring hit, or
                    // else its first character whose pinyin starts with the keyword.
                    int matchStart = memberName.indexOf(keyword);
                    if (matchStart < 0) {
                        int position = 0;
                        for (String pinyin : memberChars.get(i)) {
                            if (pinyin.startsWith(keyword)) {
                                matchStarts.add(position + offset);
                                matchLengths.add(1);
                                matched = true;
                                break;
                            }
                            position++;
                        }
                    } else {
                        matchStarts.add(matchStart + offset);
                        matchLengths.add(keyword.length());
                        matched = true;
                    }
                    // Advances past the name and its comma. Example: with a label of length 3 and
                    // members ann and bo, bo starts at offset 7, so keyword bo highlights 7 up to
                    // 9.
                    offset += memberName.length() + ",".length();
                }
                // The room matches when its name or any member matches.
                return matched;
            }
            return false;
        }
    }

    /**
     * The searchable text messages of one conversation, each paired with its position in the full
     * message list.
     */
    class MsgItem extends SearchItem {
        List<String> texts = new ArrayList<>();
        List<Integer> textPositions = new ArrayList<>();
        /**
         * Filled by matches with parallel entries for each text containing the keyword: the
         * original text, its message position, and the start of every occurrence.
         */
        List<String> matchTexts = new ArrayList<>();
        List<Integer> matchPositions = new ArrayList<>();
        List<List<Integer>> matchIndexes = new ArrayList<>();
        String nickname;
        /**
         * Kept for the follow-up screen that opens when several texts match.
         */
        String keyword;
        int keywordLength;

        MsgItem() {
            itemType = ItemType.MSG;
        }

        void addText(String text, int position) {
            texts.add(text);
            textPositions.add(position);
        }

        @Override
        boolean matches(String keyword) {
            // Cleared before the empty check, so an empty keyword leaves no stale matches.
            matchTexts.clear();
            matchPositions.clear();
            matchIndexes.clear();
            this.keyword = keyword;
            if (!TextUtils.isEmpty(keyword)) {
                keywordLength = keyword.length();
                boolean matched = false;
                int textCount = texts.size();
                for (int i = 0; i < textCount; i++) {
                    String text = texts.get(i);
                    // Only the text is lowered here; the keyword is already lowercase from
                    // performFiltering.
                    String textLower = text.toLowerCase();
                    int position = textPositions.get(i);
                    int matchIndex = 0;
                    boolean subMatched = false;
                    List<Integer> indexes = new ArrayList<>();
                    // Collects non-overlapping occurrences by restarting the search after each
                    // hit. Example: aaaa with keyword aa yields 0 and 2.
                    while (true) {
                        matchIndex = textLower.indexOf(keyword, matchIndex);
                        if (matchIndex >= 0) {
                            subMatched = true;
                            indexes.add(matchIndex);
                            matchIndex = matchIndex + keywordLength;
                        }
                        // indexOf returns -1 once no further occurrence exists, which ends the
                        // loop.
                        if (matchIndex == -1) {
                            break;
                        }
                    }
                    if (subMatched) {
                        matched = true;
                        matchTexts.add(text);
                        matchPositions.add(position);
                        matchIndexes.add(indexes);
                    }
                }
                return matched;
            }
            return false;
        }
    }

    /**
     * A one-to-one conversation. photoKey builds the avatar URL, jid opens the chat, and female
     * picks the default avatar.
     */
    class ChatMsgItem extends MsgItem {
        String jid;
        boolean female;
        String photoKey;

        ChatMsgItem(String photoKey, String nickname, String jid, boolean female) {
            this.photoKey = photoKey;
            this.nickname = nickname;
            this.jid = jid;
            this.female = female;
        }
    }

    /**
     * A room conversation. roomPhotoKey holds the admin jid, which the group icon receives
     * together with the member list.
     */
    class ChatRoomMsgItem extends MsgItem {
        String roomJid;
        List<RoomMember> roomMembers;
        String roomPhotoKey;

        ChatRoomMsgItem(RoomInfo roomInfo, List<RoomMember> members) {
            roomJid = roomInfo.getShortRoomJid();
            roomPhotoKey = roomInfo.getShortAdminJid();
            this.roomMembers = members;
            // The room nick, falling back to the member names as ChatRoomItem does.
            nickname = roomInfo.getNick();
            if (TextUtils.isEmpty(nickname)) {
                nickname = MessageCache.getInstance().getMemberNames(roomInfo.getShortRoomJid());
            }
        }
    }

    /**
     * A saved entry searched by its text, with every non-overlapping occurrence highlighted.
     */
    class CollectionItem extends SearchItem {
        String text;
        List<Integer> matchStarts = new ArrayList<>();
        int keywordLength;

        CollectionItem(String displayName) {
            this.text = displayName;
            itemType = ItemType.COLLECTION;
        }

        @Override
        boolean matches(String keyword) {
            matchStarts.clear();
            if (!TextUtils.isEmpty(keyword)) {
                String textLower = text.toLowerCase();
                // Lowercases the keyword itself, unlike MsgItem, so matching stays
                // case-insensitive for any caller.
                keyword = keyword.toLowerCase();
                keywordLength = keyword.length();
                int matchIndex = 0;
                boolean matched = false;
                // Same scan as in MsgItem. Example: text abcab with keyword ab yields starts 0 and
                // 3.
                while (true) {
                    matchIndex = textLower.indexOf(keyword, matchIndex);
                    if (matchIndex >= 0) {
                        matched = true;
                        matchStarts.add(matchIndex);
                        matchIndex = matchIndex + keywordLength;
                    }
                    if (matchIndex == -1) {
                        break;
                    }
                }
                return matched;
            }
            return false;
        }
    }

    /**
     * A text post from the saved list; index is its counter value from addStoreItems.
     */
    class StoreItem extends CollectionItem {
        int index;
        String photoKey;
        String name;
        String time;
        String gender;

        StoreItem(String text, int index, String photoKey, String name, String time, String gender) {
            super(text);
            this.index = index;
            this.photoKey = photoKey;
            this.name = name;
            this.time = time;
            this.gender = gender;
        }
    }

    /**
     * A saved blog entry. blogId holds the id chosen in addStoreItems, and newsImage is the
     * picture shown beside the title.
     */
    class WebBlogItem extends CollectionItem {
        String newsImage;
        String blogId;
        String photoKey;
        String name;
        String time;
        String gender;

        WebBlogItem(String text, String newsImage, String newsWebUri, String photoKey,
                    String name, String time, String gender) {
            super(text);
            this.newsImage = newsImage;
            this.blogId = newsWebUri;
            this.photoKey = photoKey;
            this.name = name;
            this.time = time;
            this.gender = gender;
        }
    }

    enum ItemType {
        CONTACTS,
        CHAT_ROOM,
        MSG,
        COLLECTION
    }

    /**
     * Shows filteredItems, which SearchFilter replaces on each published query.
     */
    class SearchAdapter extends ScrollAwareAdapter implements Filterable {
        private SearchFilter searchFilter;

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Group icon sizes are set only when a row is inflated; recycled rows keep them.
            if (convertView == null) {
                convertView = View.inflate(SearchActivity.this, R.layout.search_item, null);
                GroupChatIcon2 contactUserIcon = (GroupChatIcon2) convertView.findViewById(R.id.chat_room_users).findViewById(R.id.photo);
                contactUserIcon.setSizes(40, 1f, 8);
                GroupChatIcon2 roomIcon = (GroupChatIcon2) convertView.findViewById(R.id.room_photo);
                roomIcon.setSizes(40, 1f, 8);
            }
            final SearchItem searchItem = filteredItems.get(position);

            // All four sections are hidden first because a recycled row may have shown another
            // item type. The bind method for the item's type then makes its own section visible.
            View msgItemsView = convertView.findViewById(R.id.contacts_item);
            msgItemsView.setVisibility(View.GONE);
            View chatRoomView = convertView.findViewById(R.id.chat_room_users);
            chatRoomView.setVisibility(View.GONE);
            View msgView = convertView.findViewById(R.id.msg);
            msgView.setVisibility(View.GONE);
            View collectionView = convertView.findViewById(R.id.collection);
            collectionView.setVisibility(View.GONE);

            switch (searchItem.itemType) {
            case CONTACTS:
                bindContactItem(position, msgItemsView, (ContactItem) searchItem);
                break;
            case CHAT_ROOM:
                bindChatRoomItem(position, chatRoomView, (ChatRoomItem) searchItem);
                break;
            case MSG:
                bindMsgItem(position, msgView, (MsgItem) searchItem);
                break;
            case COLLECTION:
                bindCollectionItem(position, collectionView, (CollectionItem) searchItem);
                break;
            }
            return convertView;
        }

        /**
         * Binds a room row with the title and member-line highlights from the last matches call,
         * and opens the room chat on tap.
         */
        private void bindChatRoomItem(final int position, View view, final ChatRoomItem item) {
            TextView nickView;
            TextView infoView;
            view.setVisibility(View.VISIBLE);
            // The section title appears only on the first room row.
            if (position == chatRoomStart) {
                view.findViewById(R.id.search_title).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.search_title).setVisibility(View.GONE);
            }
            ( (GroupChatIcon2) view.findViewById(R.id.photo) ).setMembers(item.members, item.adminJid);
            nickView = (TextView) view.findViewById(R.id.nick);
            if (item.nickMatched) {
                SpannableString nickSpan = new SpannableString(item.roomName);
                // 0xFF0000FF is opaque blue in ARGB; the span covers nickStart up to, but not
                // including, nickEnd.
                nickSpan.setSpan(new ForegroundColorSpan(0xFF0000FF), item.nickStart, item.nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nickView.setText(nickSpan);
            } else {
                nickView.setText(item.roomName);
            }

            SpannableString infoSpan = new SpannableString(item.memberText);
            // Each member hit colours its own range in memberText.
            int matchCount = item.matchStarts.size();
            for (int i = 0; i < matchCount; i++) {
                int matchStart = item.matchStarts.get(i);
                int keywordLength = item.matchLengths.get(i);
                infoSpan.setSpan(new ForegroundColorSpan(0xFF0000FF), matchStart, matchStart + keywordLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            infoView = (TextView) view.findViewById(R.id.info);
            infoView.setText(infoSpan);

            // Hides the divider on the row just before the first collection row. With no
            // collection rows, collectionStart is -1 and the divider always shows.
            view.findViewById(R.id.click_chat_room_line).setVisibility( position == collectionStart - 1 ? View.GONE : View.VISIBLE );
            view.findViewById(R.id.click_chat_room).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The room is looked up again on tap, so a room removed since loading shows a
                    // toast instead of opening.
                    RoomInfo roomInfo = MessageCache.getInstance().getConversation(item.roomJid);
                    if (roomInfo == null) {
                        ToastUtils.showToast(R.string.delete_room_note);
                    } else {
                        // SINGLE_TOP reuses a MultiChatActivity already at the top of the stack
                        // instead of stacking another.
                        Intent intent = new Intent(SearchActivity.this, MultiChatActivity.class).addFlags(Intent
                                .FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("jid", item.roomJid);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Binds a contact row: the avatar, the display name highlighted when it matched, and a tap
         * that opens the friend's profile.
         */
        private void bindContactItem(int position, View view, final ContactItem item) {
            view.setVisibility(View.VISIBLE);
            view.findViewById(R.id.search_title)
                .setVisibility(position == contactStart ? View.VISIBLE : View.GONE);
            // A missing photo falls back to the female or male default image.
            ImageLoader.showImage(view.findViewById(R.id.photo),
                    UploadResponse.buildUrl(item.photo), avatarSize,
                    avatarSize, item.female ? R.drawable.icon_women_default : R.drawable.icon_man_default);
            SpannableString forename = new SpannableString(item.displayName);
            // A nickname hit shows the display name without a highlight, since matchStart and
            // matchEnd then refer to the nickname.
            if (item.displayMatched) {
                forename.setSpan(new ForegroundColorSpan(0xFF0000FF), item.matchStart, item.matchEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) view.findViewById(R.id.nick)).setText(forename);

            // The last contact row before the first room row has no divider.
            view.findViewById(R.id.user_line)
                    .setVisibility(position == chatRoomStart - 1 ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.user).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The friend is checked by aya at tap time; a removed friend gets a toast.
                    Friend friend = FriendManager.getFriendById(item.aya);
                    if ( friend == null ) {
                        ToastUtils.showToast(R.string.delete_friend_note);
                    } else {
                        FriendProfileOpener.openFriendProfile(new UserInfo2(item.aya),
                                new FriendProfileOpener.ContextFriendCallback(SearchActivity.this));
                    }
                }

            });
        }

        /**
         * Binds a conversation row. One matching text is shown with highlights; several are
         * summarised by count. A tap opens either the chat at that message or a screen listing all
         * matches.
         */
        private void bindMsgItem(int position, View view, final MsgItem item) {
            view.setVisibility(View.VISIBLE);
            if (position == msgStart) {
                view.findViewById(R.id.search_title).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.search_title).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.nick)).setText(item.nickname);
            // keywordLength comes from the same matches pass as the indexes, so each span covers
            // exactly one occurrence.
            if (item.matchTexts.size() == 1) {
                String text = item.matchTexts.get(0);
                List<Integer> indexes = item.matchIndexes.get(0);
                SpannableString infoSpan = new SpannableString(text);
                for (int matchStart : indexes) {
                    infoSpan.setSpan(new ForegroundColorSpan(0xFF0000FF), matchStart, matchStart + item.keywordLength,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) view.findViewById(R.id.info)).setText(infoSpan);
            } else {
                // The number of matching texts is formatted into chat_record_description.
                int count = item.matchTexts.size();
                ((TextView) view.findViewById(R.id.info)).setText(getString(R.string.chat_record_description, count));
            }

            // Same divider rule as for rooms: hidden on the row just before the first collection
            // row.
            view.findViewById(R.id.click_chat_msg_line).setVisibility( position == collectionStart - 1 ? View.GONE : View.VISIBLE );

            if (item instanceof ChatMsgItem) {
                // 显示头像
                final ChatMsgItem chatItem = (ChatMsgItem) item;
                // The single avatar is shown and the group icon hidden; the room branch does the
                // reverse, which recycled rows need.
                View photoViewContainer = view.findViewById(R.id.photo);
                photoViewContainer.setVisibility(View.VISIBLE);
                view.findViewById(R.id.room_photo).setVisibility(View.GONE);
                View photoView = photoViewContainer;
                ImageLoader.showImage(photoView, UploadResponse.buildUrl(chatItem.photoKey), avatarSize, avatarSize,
                        chatItem.female ? R.drawable.icon_women_default : R.drawable.icon_man_default);

                view.findViewById(R.id.click_chat_msg).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Friend friend = FriendManager.findFriendByJid(chatItem.jid);
                        if ( friend == null ) {
                            ToastUtils.showToast(R.string.delete_friend_note);
                        } else if (item.matchTexts.size() == 1) {
                            // With one match, the chat opens at that message's position in the
                            // full message list.
                            Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                            intent.putExtra("jid", chatItem.jid);
                            intent.putExtra("position", item.matchPositions.get(0));
                            startActivity(intent);
                        } else {
                            // Several matches are handed over through static fields of
                            // SearchChatMsgActivity, which must all be set before startActivity.
                            // The lists are this item's own, which a later matches pass clears and
                            // refills.
                            SearchChatMsgActivity.keyword = item.keyword;
                            SearchChatMsgActivity.photoKey = chatItem.photoKey;
                            SearchChatMsgActivity.isFemale = chatItem.female;
                            SearchChatMsgActivity.nickname = item.nickname;
                            SearchChatMsgActivity.matchTexts = item.matchTexts;
                            SearchChatMsgActivity.matchPositions = item.matchPositions;
                            SearchChatMsgActivity.matchIndexes = item.matchIndexes;
                            SearchChatMsgActivity.keywordLength = item.keywordLength;
                            SearchChatMsgActivity.jid = chatItem.jid;
                            Intent intent = new Intent(SearchActivity.this, SearchChatMsgActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (item instanceof ChatRoomMsgItem) {
                final ChatRoomMsgItem roomItem = (ChatRoomMsgItem)item;
                GroupChatIcon2 roomPhotoView = (GroupChatIcon2) view.findViewById(R.id.room_photo);
                roomPhotoView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.photo).setVisibility(View.GONE);
                roomPhotoView.setMembers(roomItem.roomMembers, roomItem.roomPhotoKey);
                view.findViewById(R.id.click_chat_msg).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whether the room still exists is checked at tap time, as in
                        // bindChatRoomItem.
                        RoomInfo roomInfo = MessageCache.getInstance().getConversation(roomItem.roomJid);
                        if (roomInfo == null) {
                            ToastUtils.showToast(R.string.delete_room_note);
                        } else if (item.matchTexts.size() == 1) {
                            Intent intent = new Intent(SearchActivity.this, MultiChatActivity.class).addFlags(Intent
                                    .FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("jid", roomItem.roomJid);
                            intent.putExtra("position", item.matchPositions.get(0));
                            startActivity(intent);
                        } else {
                            // Multi-match data for rooms goes through SearchChatRoomMsgActivity's
                            // static fields in the same way, set before the activity starts.
                            SearchChatRoomMsgActivity.keyword = item.keyword;
                            SearchChatRoomMsgActivity.roomJid = roomItem.roomJid;
                            SearchChatRoomMsgActivity.roomPhotoKey = roomItem.roomPhotoKey;
                            SearchChatRoomMsgActivity.roomMembers = roomItem.roomMembers;
                            SearchChatRoomMsgActivity.roomName = item.nickname;
                            SearchChatRoomMsgActivity.matchTexts = item.matchTexts;
                            SearchChatRoomMsgActivity.matchPositions = item.matchPositions;
                            SearchChatRoomMsgActivity.matchIndexes = item.matchIndexes;
                            SearchChatRoomMsgActivity.keywordLength = item.keywordLength;
                            Intent intent = new Intent(SearchActivity.this, SearchChatRoomMsgActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Binds a saved entry: the text with every occurrence highlighted, the owner's avatar,
         * name and time, and a tap that opens the post or the blog.
         */
        private void bindCollectionItem(final int position, View view, final CollectionItem item) {
            view.setVisibility(View.VISIBLE);
            if (position == collectionStart) {
                view.findViewById(R.id.search_title).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.search_title).setVisibility(View.GONE);
            }
            SpannableString tvDesc = new SpannableString(item.text);
            for (int matchStart : item.matchStarts) {
                tvDesc.setSpan(new ForegroundColorSpan(0xFF0000FF), matchStart, matchStart + item.keywordLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ((TextView) view.findViewById(R.id.info)).setText(tvDesc);
            view.findViewById(R.id.news_line).setVisibility(position == collectionStart - 1 ? View.GONE : View.VISIBLE);
            if (item instanceof StoreItem) {
                final StoreItem storeItem = (StoreItem) item;
                // Text posts have no picture, so the news image is hidden.
                view.findViewById(R.id.news_icon).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.my_name)).setText(storeItem.name);
                ((TextView) view.findViewById(R.id.store_time)).setText(storeItem.time);
                final int iconSize = ScreenUtils.dpToPx(40.0F);
                String photoUrl = UploadResponse.buildUrl(storeItem.photoKey);
                // Gender "1" picks the female default, an empty gender the public default, and
                // anything else the male default.
                if ("1".equals(storeItem.gender)) {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, iconSize, iconSize, R.drawable.icon_women_default);
                } else if (storeItem.gender.isEmpty()) {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, iconSize, iconSize, R.drawable.public_defaoult);
                } else {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, iconSize, iconSize, R.drawable.icon_man_default);
                }
                view.findViewById(R.id.collection).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this, StoreImageDetailsActivity.class);
                        // The post text, photo key, name and time are passed as extras to the
                        // detail screen.
                        intent.putExtra("text_content", storeItem.text);
                        intent.putExtra("ayaNumber", storeItem.photoKey);
                        intent.putExtra("name", storeItem.name);
                        intent.putExtra("store_time", storeItem.time);
                        startActivity(intent);
                    }

                });
            } else if (item instanceof WebBlogItem) {
                final WebBlogItem webItem = (WebBlogItem) item;
                // Blog rows show their picture, which a recycled text-post row may have hidden.
                view.findViewById(R.id.news_icon).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.my_name)).setText(webItem.name);
                ((TextView) view.findViewById(R.id.store_time)).setText(webItem.time);
                // The avatar is loaded at 40dp square and the blog picture at 60dp square.
                int width = ScreenUtils.dpToPx(60.0F);
                int height = ScreenUtils.dpToPx(40.0F);
                String photoUrl = UploadResponse.buildUrl(webItem.photoKey);
                if ("1".equals(webItem.gender)) {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, height, height, R.drawable.icon_women_default);
                } else if (webItem.gender.isEmpty()) {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, height, height, R.drawable.public_defaoult);
                } else {
                    ImageLoader.showImage(view.findViewById(R.id.my_pic), photoUrl, height, height, R.drawable.icon_man_default);
                }
                // The blog picture uses the download URL and skips the thumbnail path, unlike the
                // avatars.
                String imgUrl = UploadResponse.buildDownloadUrl(webItem.newsImage);
                ImageLoader.showImageWithoutThumbnail(view.findViewById(R.id.news_icon), imgUrl, width, width, R.drawable.icon_man_default);
                view.findViewById(R.id.collection).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this, WebViewCircleActivity.class);
                        Bundle bundle = new Bundle();
                        // The web screen receives the blog id under blogid inside a Bundle.
                        bundle.putString("blogid", webItem.blogId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                });
            }
        }

        @Override
        public Filter getFilter() {
            // Created once and reused for every query.
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            return searchFilter;
        }

        /**
         * The output of one filter pass: matched items in allItems order and the first index of
         * each type, with -1 when a type has no match.
         */
        class SearchResults {
            List<SearchItem> items = new ArrayList<>();
            int contactStart = -1;
            int chatRoomStart = -1;
            int msgStart = -1;
            int collectionStart = -1;
        }

        class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                SearchResults filterResults = new SearchResults();
                List<SearchItem> itemCandidates = null;
                // performFiltering runs on the Filter's worker thread, so allItems is copied under
                // its lock while the loader thread or the store callback may still be appending.
                synchronized (allItems) {
                    itemCandidates = new ArrayList<>(allItems);
                }
                // Trimming and lowercasing here is why the match methods can compare against
                // lowercased text.
                String keyword = constraint.toString().trim().toLowerCase();
                // resultIndex is the index of the last added result, and only the first index per
                // type is kept. Example: contact, contact, room gives contactStart 0,
                // chatRoomStart 2 and msgStart -1.
                int resultIndex = -1;
                // Records the first result position of each item type for the section titles
                for (SearchItem searchItem : itemCandidates) {
                    if (searchItem.matches(keyword)) {
                        filterResults.items.add(searchItem);
                        resultIndex++;
                        switch (searchItem.itemType) {
                        case CONTACTS:
                            if (filterResults.contactStart == -1) {
                                filterResults.contactStart = resultIndex;
                            }
                            break;
                        case CHAT_ROOM:
                            if (filterResults.chatRoomStart == -1) {
                                filterResults.chatRoomStart = resultIndex;
                            }
                            break;
                        case MSG:
                            if (filterResults.msgStart == -1) {
                                filterResults.msgStart = resultIndex;
                            }
                            break;
                        case COLLECTION:
                            if (filterResults.collectionStart == -1) {
                                filterResults.collectionStart = resultIndex;
                            }
                            break;
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filterResults;
                results.count = filterResults.items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results of an outdated query are dropped
                if (query.equals(constraint)) {
                    // This runs on the UI thread, so swapping the list and the section starts here
                    // does not overlap getView.
                    SearchResults filterResults = (SearchResults) results.values;
                    filteredItems = filterResults.items;
                    contactStart = filterResults.contactStart;
                    chatRoomStart = filterResults.chatRoomStart;
                    msgStart = filterResults.msgStart;
                    collectionStart = filterResults.collectionStart;
                    // Zero results invalidates the data, so the list shows its empty view.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }
        }
    }

}
