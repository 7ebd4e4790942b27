/*
 * Shows the comment list for one blog item and lets the user post a comment or reply to someone
 * else's comment. onCreate reads the blog id, wires the list, adapter and send button, and loads
 * the first page. loadComments fetches pages using lastCommentId as a cursor. submitComment posts
 * a review, then resets the cursor and reloads from the start. canSend and canRefresh block
 * overlapping submit and load-more requests, and loadComments clears both when it finishes.
 * Tapping another user's comment sets replyToId, so the next submit goes out as a reply.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.NewsCommentAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.view.PicNewsSendMsgLayout;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.EmptyNewsResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse.ReviewItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

public class PicNewsCommentActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Read once when the activity is constructed; passed to getReviews and compared against comment
   * authors in onItemClicked.
   */
  private String currentUserId = CurrentUserManager.getCurrentUser().getUserId();
  private String blogId;
  /**
   * "-1" means load from the start, and only then does loadComments clear the adapter. After a
   * page it becomes the adapter count minus one: 10 items give "9", and a second page of 10 gives
   * "19".
   */
  private String lastCommentId = "-1";
  private XListView commentList;
  private Handler handler;
  private NewsCommentAdapter commentAdapter;
  private TextView sendButton;
  private EditText inputBox;
  private TextView commentCountView;
  /**
   * Empty means a plain comment. onItemClicked sets it to the tapped comment's author, and a
   * successful submit or a tap on one's own comment clears it.
   */
  private String replyToId = "";
  /**
   * Stops a second submit while one is running. It is set back to true when the submit fails or
   * when loadComments finishes.
   */
  private boolean canSend = true;
  /**
   * Keeps load-more from starting a second request. Like canSend, it is reset when loadComments
   * finishes.
   */
  private boolean canRefresh = true;
  private PicNewsSendMsgLayout sendMsgLayout;

  /**
   * Only load-more is used. Pull-to-refresh is disabled in onCreate, so onRefresh stays empty.
   */
  private XListView.XRefreshListener pullListener = new XListView.XRefreshListener() {
    @Override public void onRefresh() {
    }

    @Override public void onLoadMore() {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          commentList.post(new Runnable() {
            @Override public void run() {
              // When canRefresh is false a load is already running, and this pull only stops the
              // footer.
              if (canRefresh) {
                if (NetworkUtil.isNetworkAvailable()) {
                  canRefresh = false;
                  loadComments();
                } else {
                  ToastUtils.showToast(R.string.no_network);
                }
              }
              // Runs on every path, so the footer stops spinning even when the load is skipped or
              // the network is down.
              stopRefresh();
            }
          });
        }
      }, 200);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic_news);
    blogId = getIntent().getStringExtra("blogid");
    sendMsgLayout = (PicNewsSendMsgLayout) findViewById(R.id.pic_news_bar);
    findViewById(R.id.pic_review_back).setOnClickListener(this);
    inputBox = (EditText) findViewById(R.id.input_box);
    sendButton = (TextView) findViewById(R.id.send);
    commentCountView = (TextView) findViewById(R.id.news_review_comments);
    sendButton.setOnClickListener(this);
    handler = new Handler();
    commentList = (XListView) findViewById(R.id.pic_news_comment);
    commentList.setXListViewListener(pullListener);
    // Load-more stays off until loadComments receives a full page.
    commentList.setPullLoadEnable(false);
    commentList.setPullRefreshEnable(false);
    commentAdapter = new NewsCommentAdapter(this, blogId);
    commentAdapter.setListener(new NewsCommentAdapter.CommentListener() {
      @Override public void onCountChanged(int count) {
        // Shows the count header only while the adapter reports at least one comment.
        if (count > 0) {
          commentCountView.setVisibility(View.VISIBLE);
        } else {
          commentCountView.setVisibility(View.GONE);
        }
      }

      @Override public void onItemClicked(ReviewItem item) {
        // The text is cleared on every tap, so a half-typed message is dropped when the reply
        // target changes.
        inputBox.setText("");
        // A comment by someone else sets replyToId and shows "@nickname" as the hint. A tap on
        // one's own comment clears the target and hides the keyboard.
        if (!item.getFromIya().equals(currentUserId)) {
          replyToId = item.getFromIya();
          inputBox.setHint("@" + item.getFromAyaInfo().getNickname());
          if (!KeyboardUtils.isKeyboardShown(inputBox)) {
            KeyboardUtils.showKeyboard(inputBox);
          }
        } else {
          replyToId = "";
          inputBox.setHint(LibApplication.getStringRes(R.string.please_enter_message));
          if (KeyboardUtils.isKeyboardShown(inputBox)) {
            KeyboardUtils.hideKeyboard(inputBox);
          }
        }
      }
    });
    commentList.setAdapter(commentAdapter);
    // With no network the list stays empty and load-more stays disabled; there is no automatic
    // retry.
    if (NetworkUtil.isNetworkAvailable()) {
      loadComments();
    } else {
      ToastUtils.showToast(R.string.no_network);
    }
    findViewById(R.id.check_touch).setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        sendMsgLayout.hideKeyboard();
        // Returning false lets the touch carry on to the view's normal handling after the keyboard
        // is hidden.
        return false;
      }
    });
  }

  private void submitComment(String content) {
    String receiveIya = CurrentUserManager.getCurrentUser().getUserId();
    NewsApi.reviewBlog(receiveIya, replyToId, blogId, content, "", "", 0, 0)
        .execute(addCallback(new RequestCallback() {
          public void onSuccess(EmptyNewsResponse response) {
            sendMsgLayout.hideKeyboard();
            ToastUtils.showToast(R.string.blog_comment_success);
            inputBox.setHint(LibApplication.getStringRes(R.string.please_enter_message));
            inputBox.setText("");
            replyToId = "";
            // canSend is not reset here. It stays false until the 50 ms delayed reload finishes,
            // which blocks a second send in the meantime.
            handler.postDelayed(new Runnable() {
              @Override public void run() {
                lastCommentId = "-1";
                loadComments();
              }
            }, 50);
            removeCallback(this);
          }

          public void onFailure(EmptyNewsResponse response) {
            // On failure only send is re-enabled. The typed text and reply target are kept so the
            // user can retry.
            canSend = true;
            removeCallback(this);
          }

          @Override public void onRequestFailure(BaseResponse response) {
            onFailure((EmptyNewsResponse) response);
          }

          @Override public void onRequestSuccess(BaseResponse response) {
            onSuccess((EmptyNewsResponse) response);
          }
        }));
  }

  private void stopRefresh() {
    commentList.stopRefresh();
    commentList.stopLoadMore();
  }

  public void loadComments() {
    // Sends lastCommentId as the cursor. The "10" here matches the page-size check below.
    NewsApi.getReviews(currentUserId, blogId, lastCommentId, "1", "10")
        .execute(addCallback(new RequestCallback() {
          public void onSuccess(ReviewListResponse response) {
            // Clears both flags because this load may have been started by a submit or by
            // load-more.
            canSend = true;
            canRefresh = true;
            //commentActivity更改提交后lastcommentid reset to -1
            if (response != null && response.getReviews().size() > 0) {
              // Only a load from the start clears the list before new items are added.
              if (lastCommentId.equals("-1")) {
                commentAdapter.clear();
              }
              commentCountView.setVisibility(View.VISIBLE);
              // More than nine items means a full page of ten, so more may follow. A shorter page
              // ends paging.
              if (response.getReviews().size() > 9) {
                commentList.setPullLoadEnable(true);
              } else {
                commentList.setPullLoadEnable(false);
              }
              commentAdapter.addItems(response.getReviews());
              lastCommentId = String.valueOf(commentAdapter.getCount() - 1);
            } else {
              // An empty response only turns off paging. Existing items and the count header are
              // left as they are.
              commentList.setPullLoadEnable(false);
            }
            removeCallback(this);
          }

          public void onFailure(ReviewListResponse response) {
            // lastCommentId is left unchanged, so the next load-more retries the same cursor.
            canSend = true;
            canRefresh = true;
            removeCallback(this);
          }

          @Override public void onRequestFailure(BaseResponse response) {
            onFailure((ReviewListResponse) response);
          }

          @Override public void onRequestSuccess(BaseResponse response) {
            onSuccess((ReviewListResponse) response);
          }
        }));
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.pic_review_back:
        finish();
        break;
      case R.id.send:
        String content = inputBox.getText().toString().trim();
        // Input that is empty after trimming is ignored without a message.
        if (!content.isEmpty()) {
          if (NetworkUtil.isNetworkAvailable()) {
            // While a submit or its reload is in flight, taps are silently ignored.
            if (canSend) {
              canSend = false;
              submitComment(content);
            }
          } else {
            ToastUtils.showToast(R.string.no_network);
          }
        }
        break;
    }
  }
}
