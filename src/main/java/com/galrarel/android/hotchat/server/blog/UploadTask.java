/*
 * Uploads one blog draft's media and then publishes the draft as a blog post, on whatever thread
 * runs it. run() sets the draft state to 2, uploads the pictures in order, uploads the video in
 * two stages, and then calls sendBlog, which sets 3 when the server accepts the post; a failed
 * stage or request sets 4. Sizes, progress and URLs are persisted through the BlogDatabase
 * callback as they change, and UI events go out through the Handler. cancel() only sets a flag
 * that is checked between steps, so an upload already in progress finishes first.
 */
package com.galrarel.android.hotchat.server.blog;

import android.os.Handler;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.blog.BlogEntry;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadResult;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadTask implements Runnable {

  private BlogDraft issue;
  /**
   * Written by cancel() on another thread and read by the upload thread, hence volatile; it is
   * checked before each picture, between the video stages and after each phase in run().
   */
  private volatile boolean cancelled;
  /**
   * Holds the persisted progress, so a later run skips pictures and video stages whose URLs are
   * already set.
   */
  private BlogDatabase callback;
  /**
   * Created in the constructor, so it posts to the Looper of the constructing thread, not to the
   * upload thread.
   */
  private Handler handler;
  private Listener listener;

  /**
   * Must be constructed on a thread with a Looper, because new Handler() with no arguments throws
   * otherwise; setLocation(this) gives the draft a reference back to this task.
   */
  UploadTask(BlogDraft issue, BlogDatabase callback, Listener listener) {
    this.callback = callback;
    this.issue = issue;
    this.issue.setLocation(this);
    this.handler = new Handler();
    this.listener = listener;
  }

  /**
   * Decodes the picture with the screen width and height as bounds, then records the resulting
   * path and the decoded dimensions on the pic; a failed decode returns without changing it.
   */
  private void syncItem(final BlogPic pic) {
    // decode and sync pic
    BitmapUtils.DecodedBitmap decodedBitmap = ImageLoader.loadBitmap(pic.getPath(),
        ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    if (decodedBitmap == null) {
      return;
    }

    // A sample size of 1 means no subsampling took place, so the file bytes are copied instead of
    // being re-encoded; a status other than 0 keeps the existing path.
    if (decodedBitmap.getSampleSize() == 1) {
      // too small imge
      if (pic.getStatus() == 0) {
        String savePath = ImageLoader.getCacheDir();
        FileUtils.copyFile(pic.getPath(), savePath);
        pic.setPath(savePath);
      } else {
        pic.setPath(pic.getPath());
      }
      pic.setWidth(decodedBitmap.getSize().getWidth());
      pic.setHeight(decodedBitmap.getSize().getHeight());
    } else {
      // get compressed image
      String savePath = ImageLoader.getCacheDir();
      // A downsampled bitmap is re-encoded into the cache path.
      BitmapUtils.saveBitmap(decodedBitmap.getBitmap(), savePath);
      pic.setPath(savePath);
      pic.setWidth(decodedBitmap.getSize().getWidth());
      pic.setHeight(decodedBitmap.getSize().getHeight());
      if (pic.getStatus() != 0) {
        FileUtils.deletePath(pic.getPath());
      }
    }
  }

  /**
   * Walks the pictures in list order, syncing any that lack a local file path and uploading any
   * that lack a remote URL. Returns false at the first failed sync or upload and leaves the later
   * pictures untouched. Returns true for an empty list or when every picture succeeds. A cancel
   * seen before a picture throws InterruptedException.
   */
  private boolean uploadPending() throws InterruptedException {
    final List<BlogPic> items = issue.getPics();
    int itemsSize = items.size();

    for (int i = 0; i < itemsSize; ++i) {
      if (cancelled) {
        throw new InterruptedException();
      }

      BlogPic item = items.get(i);
      // sync first
      if (StringUtils.isEmpty(item.getFilePath())) {
        syncItem(item);
        // If syncing produced no file path, the picture cannot be uploaded, so the whole draft
        // stops here.
        if (StringUtils.isEmpty(item.getFilePath())) {
          return false;
        }

        callback.updatePicSize(item.getId(), item.getWidth(), item.getHeight(),
            item.getFilePath());
      }

      // upload file
      if (StringUtils.isEmpty(item.getRemoteUrl())) {
        item.setProgress(0);
        issue.setCurrentPicId(item.getId());
        // State holds how many pictures follow the current one: with 3 pictures, i = 0 gives 2 and
        // i = 2 gives 0. The state and the current id are persisted before the upload starts.
        issue.setState(itemsSize - i - 1);
        postItemChanged();
        callback.updateSurplusAndCurrentPic(issue.getSendToNews(), issue.getState(),
            issue.getCurrentPicId());
        if (!uploadFile(item)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Uploads synchronously on the calling thread and returns whether the upload succeeded. The file
   * length is read once and used both as the progress denominator and as the size sent with
   * updatePicUrl; the int casts wrap for files of 2 GiB or more.
   */
  private boolean uploadFile(final BlogPic pic) {
    final long fileLength = FileUtils.getPathSize(pic.getFilePath());
    pic.setSize((int) fileLength);
    UploadResponse response = new PicUploader(pic.getFilePath(), new ProgressListener() {
      @Override
      public void onProgress(long progress) {
        // Percent of bytes sent, capped at 100; for example, 500 of 2000 bytes gives 25. A value
        // is published and persisted only when it differs from the stored one.
        int prog = (int) (100 * progress / fileLength);
        prog = prog > 100 ? 100 : prog;
        if (pic.getProgress() != prog) {
          pic.setProgress(prog);
          postProgressChanged();

          callback.updatePicProgress(pic.getId(), pic.getProgress());
        }
      }
    }).upload();
    boolean success = response.isSuccess();
    if (success) {
      pic.setProgress(100);
      // The md5 from the response becomes the picture's remote URL, which uploadPending checks to
      // skip the picture on a later run.
      pic.setRemoteUrl(response.getInfo().getMd5());

      // The local file is deleted unless ImageLoader.isImageCached returns true for the new remote
      // URL and this file path.
      if (!ImageLoader.isImageCached(pic.getRemoteUrl(), pic.getFilePath())) {
        FileUtils.deletePath(pic.getFilePath());
      }

      postProgressChanged();

      callback.updatePicUrl(pic.getId(), (int) fileLength, pic.getRemoteUrl());
    }
    return success;
  }

  /**
   * Runs two stages. First, getFilePath is uploaded through PicUploader and its md5 is stored as
   * the remote URL. Then getSourcePath is uploaded through FileUploader and the returned URL is
   * stored. Each stage is skipped when its URL is already set, and a failing stage returns false.
   */
  private boolean uploadMedia() throws InterruptedException {
    boolean success = false;
    final BlogVideo video = issue.getVideo();
    if (StringUtils.isEmpty(video.getRemoteUrl())) {
      UploadResponse response = new PicUploader(video.getFilePath(), new ProgressListener() {
        @Override
        public void onProgress(long progress) {
        }
      }).upload();
      success = response.isSuccess();
      if (!success) {
        return false;
      }

      video.setSize((int) FileUtils.getPathSize(video.getFilePath()));
      video.setRemoteUrl(response.getInfo().getMd5());
      if (!ImageLoader.isImageCached(video.getRemoteUrl(), video.getFilePath())) {
        FileUtils.deletePath(video.getFilePath());
      }

      callback.updateVideoUrl(video.getId(), video.getFileSize(), video.getRemoteUrl());
    }

    // This is the method's only cancel check, and it falls between the two stages.
    if (cancelled) {
      throw new InterruptedException();
    }

    if (StringUtils.isEmpty(video.getUrl())) {
      // Resets progress left over from an earlier attempt, and posts only when the value actually
      // changes.
      if (video.getProgress() != 0) {
        video.setProgress(0);
        postItemChanged();
      }
      UploadResult result = new FileUploader(video.getSourcePath(), new ProgressListener() {
        @Override
        public void onProgress(long progress) {
          // For example, a size of 4,000,000 with 1,000,000 bytes sent gives 25.
          int prog = (int) (progress * 100 / video.getSize());
          prog = prog > 100 ? 100 : prog;
          if (video.getProgress() != prog) {
            video.setProgress(prog);
            postProgressChanged();

            callback.updateVideoProgress(video.getId(), video.getProgress());
          }
        }
      }).upload();
      success = result.isSuccess();
      if (!success) {
        return false;
      }

      video.setProgress(100);
      video.setUrl(result.getFileUrl());
      if (!VideoDownloader.isVideoDownloaded(video.getSourcePath(), video.getUrl())) {
        FileUtils.deletePath(video.getSourcePath());
      }

      postProgressChanged();
      callback.markVideoUploaded(video.getId(), video.getUrl());
    }
    return true;
  }

  /**
   * Builds the BlogPost from the uploaded draft and submits it. Photos come from the pictures when
   * getPicsCount() is true, and otherwise from the video's first-stage remote URL; the video
   * fields stay empty strings when there is no video. Only the success callback writes the state
   * back through BlogDatabase and notifies the Listener.
   */
  private void sendBlog() {
    String sender_aya = CurrentUserManager.getCurrentUser().getAccountName();
    String description = issue.getBlogDescription();
    String watchableFriendAyaList = issue.getUser();
    List<BlogPost.BlogPhoto> photoList = new ArrayList<>();
    String videoUrl = issue.hasVideo() ? issue.getVideo().getUrl() : "";
    String videoSize = issue.hasVideo() ? "" + issue.getVideo().getSize() : "";
    String videoLength = issue.hasVideo() ? "" + issue.getVideo().getDuration() : "";
    String permissions = "" + issue.getSurplusPic();

    if (issue.getPicsCount()) {
      for (BlogPic pic : issue.getPics()) {
        List<BlogPost.PhotoTag> tags = new ArrayList<>();
        // Tag positions are sent as strings, as are the dimensions and sizes below.
        for (BlogPic.BlogPicTag tag : pic.getTags()) {
          tags.add(new BlogPost.PhotoTag(tag.getType(), tag.getDirection(),
              tag.getPosX() + "", tag.getPosY() + "", tag.getLabel()));
        }
        photoList.add(new BlogPost.BlogPhoto(pic.getRemoteUrl(), tags, "", pic.getWidth() + "",
            pic.getHeight() + "", pic.getFileSize() + ""));
      }
    } else if (issue.hasVideo()) {
      BlogVideo video = issue.getVideo();
      photoList.add(new BlogPost.BlogPhoto(video.getRemoteUrl(), new ArrayList<BlogPost.PhotoTag>(),
          "", video.getWidth() + "", video.getHeight() + "", video.getFileSize() + ""));
    }

    BlogPost blogPost = new BlogPost(sender_aya, description, watchableFriendAyaList, photoList,
        videoUrl, videoSize, videoLength, permissions);

    BlogApi.addBlog(blogPost).execute(new RequestCallback<BlogEntry>() {
      @Override
      public void onRequestSuccess(BlogEntry result) {
        issue.setSendToNews(3);
        postItemChanged();
        callback.updateBlogState(issue.getSendToNews(), 3);

        if (issue.getSurplusPic() == 0) {
          EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_NEWS_SEND);
        }
        listener.onFinished(issue);
      }

      @Override
      public void onRequestFailure(BlogEntry result) {
        issue.setSendToNews(4);
        postItemChanged();
        issue.setSendToNews(4);
      }
    }, false);
  }

  /**
   * Posts to the Handler's thread. The runnable holds the draft itself, so subscribers see its
   * fields as they are at delivery, not at posting.
   */
  private void postProgressChanged() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getInstance().publish(EventType.ISSUE_UPLOAD_PROGRESS_CHANGED, issue);
      }
    });
  }

  private void postItemChanged() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getInstance().publish(EventType.ISSUE_RELEASE_BLOG_ITEM_CHANGED, issue);
      }
    });
  }

  /**
   * Only sets the flag; an upload already in progress runs to completion before the next check.
   */
  public void cancel() {
    cancelled = true;
  }

  @Override
  public void run() {
    // An InterruptedException from the cancel checks is swallowed, so the run ends quietly with
    // the draft still at state 2.
    try {
      // State 2 is set and persisted before any upload begins.
      issue.setSendToNews(2);
      postItemChanged();
      callback.updateBlogState(issue.getSendToNews(), 2);
      // Pictures go first; when getPicsCount() is false, the short circuit skips uploadPending. A
      // cancel that did not throw still ends the run here, leaving state 2.
      if (issue.getPicsCount() && !uploadPending()) {
        issue.setSendToNews(4);
        postItemChanged();
        return;
      } else if (cancelled) {
        return;
      }

      if (issue.hasVideo() && !uploadMedia()) {
        issue.setSendToNews(4);
        postItemChanged();
        return;
      } else if (cancelled) {
        return;
      }

      // Reached only when every picture and the video, where present, are uploaded and no cancel
      // has been seen.
      sendBlog();
    } catch (InterruptedException e) {
    }
  }

  /**
   * Receives the draft once the server accepts the post; it is called only from sendBlog's success
   * callback.
   */
  public interface Listener {

    void onFinished(BlogDraft issue);
  }
}
