/*
 * Keeps the current user's unpublished blog drafts and runs their uploads on a BoundedThreadPool
 * built with 1. A single instance, made lazily by getInstance, marks interrupted drafts and loads
 * the rest from BlogDatabase, and it reloads them when the current user id changes. publish
 * prepares the media, stores the draft, puts it first in the list, posts a list-changed event and
 * queues an UploadTask. Each task reports back through onFinished, which removes the draft from
 * the list and the database.
 */
package com.galrarel.android.hotchat.server.blog;

import android.graphics.BitmapFactory;

import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.RegionLabel;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.util.Iterator;
import java.util.List;

public class BlogPublishQueue extends BoundedThreadPool implements UploadTask.Listener {
	private static BlogPublishQueue instance;
	private BlogDatabase database;
	private List<BlogDraft> blogs;
    /*
        Id of the user the loaded blogs belong to; used to detect an account switch.
     */
    private String userId;

	private BlogPublishQueue() {
		super(1);

		database = new BlogDatabase();
        // Runs before queryBlogs, so the loaded drafts already hold state 4 for rows that an
        // earlier run left in state 2.
        database.markInterruptedBlogs();
        blogs = database.queryBlogs();
        userId = CurrentUserManager.getCurrentUser().getUserId();
	}

	/**
	 * Fills editedPath and the pixel size (width, height) of each picture before it is stored.
	 * Elements that are neither a picture nor a RegionLabel are removed from the list.
	 */
	private void compressMedia(List<Object> richs) {
		Iterator<Object> iteratorRich = richs.iterator();
		Object c = null;
		while (iteratorRich.hasNext()) {
			c = iteratorRich.next();
			if (c instanceof PicEditInfo) {
				PicEditInfo pic = (PicEditInfo) c;
				if (!StringUtils.isEmpty(pic.editedPath)) {// already has an edited file
					if (pic.width == 0 || pic.height == 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(pic.editedPath, options);
						pic.width = options.outWidth;
						pic.height = options.outHeight;
					}

					if (!pic.edited) {
						FileUtils.deletePath(pic.sourcePath);
					}
					continue;
				}

				// With no edited file yet, the source is loaded scaled to the screen size, and the
				// sample size of the result decides whether the file can be used as it is.
				BitmapUtils.DecodedBitmap bitmap = ImageLoader.loadBitmap(pic.sourcePath, ScreenUtils.getScreenWidth(),
						ScreenUtils.getScreenHeight());
				// When the load returns null, the picture stays in the list with its path and size
				// unchanged.
				if (bitmap != null) {
					// A sample size of 1 means the image was not shrunk, so the file itself is
					// kept: an edited picture is copied to the path ImageLoader.getCacheDir()
					// returns, and an unedited one keeps sourcePath.
					if (bitmap.getSampleSize() == 1) {
						if (pic.edited) {
							String newPath = ImageLoader.getCacheDir();
							FileUtils.copyFile(pic.sourcePath, newPath);
							pic.editedPath = newPath;
						} else {
							pic.editedPath = pic.sourcePath;
						}
						pic.width = bitmap.getSize().getWidth();
						pic.height = bitmap.getSize().getHeight();
						continue;
					} else {
						// The shrunk bitmap is saved to a new file and the size is divided by the
						// sample size, so a size of 4000x3000 with sample size 4 gives 1000x750.
						String picPath = ImageLoader.getCacheDir();
						BitmapUtils.saveBitmap(bitmap.getBitmap(), picPath);
						pic.editedPath = picPath;
						pic.width = bitmap.getSize().getWidth() / bitmap.getSampleSize();
						pic.height = bitmap.getSize().getHeight() / bitmap.getSampleSize();

						if (!pic.edited) {
							FileUtils.deletePath(pic.sourcePath);
						}
					}
				}
			} else if (!(c instanceof RegionLabel)) {
				iteratorRich.remove();
			}
		}
	}

	public static boolean isCreated() {
		return instance != null;
	}

	public static BlogPublishQueue getInstance() {
		if (instance == null) {
			instance = new BlogPublishQueue();
		}
        // Runs on every call, so an account switch is noticed the next time the instance is
        // fetched.
        instance.reloadIfUserChanged();

		return instance;
	}

    private void reloadIfUserChanged() {
        // For each draft of the old user, remove tries to take its task out of the pool; when
        // remove returns false, the task is cancelled only if hasPicture() returns 2.
        if (!StringUtils.isEqual(userId, CurrentUserManager.getCurrentUser().getUserId())) {
            for (BlogDraft draft : blogs) {
                if (!this.mThreadPoolExecutor.remove(draft.getUploadTask())) {
                    if (draft.hasPicture() == 2) {
                        draft.getUploadTask().cancel();
                    }
                }
            }
            database.markInterruptedBlogs();
            blogs = database.queryBlogs();
            userId = CurrentUserManager.getCurrentUser().getUserId();
        }
    }

	/**
	 * Counts the drafts whose hasPicture() is not 3: with haveMedia those whose surplusPic is 2,
	 * otherwise those whose surplusPic is 0.
	 */
	public int countPending(boolean haveMedia) {
		int c = 0;
		for (int i = 0; i < blogs.size(); i++) {
			BlogDraft blog = blogs.get(i);
			if (haveMedia) {
				if ((blog.getSurplusPic() == 2) && blog.hasPicture() != 3) {
					c++;
				}
			} else if ((blog.getSurplusPic() == 0) && blog.hasPicture() != 3) {
				c++;
			}
		}
		return c <= 0 ? 0 : c;
	}

	public void publish(int sendToNews, String dynamicText, String location, List<Object> richs) {
		compressMedia(richs);
		// compressMedia has to run first so that editedPath, width and height are set before
		// insertBlog stores them.
		BlogDraft blog = database.insertBlog(sendToNews, dynamicText, location, richs);
		blogs.add(0, blog);
		EventBus.getInstance().subscribe(EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED);
		this.execute(new UploadTask(blog, database, this));
	}

	public void retry(BlogDraft draft) {
		this.execute(new UploadTask(draft, database, this));
	}

	/**
	 * Takes the task off the queue or cancels it, as on an account switch, then drops the draft
	 * from the list and deletes its rows.
	 */
	public void deleteBlog(BlogDraft blog) {
		if (!this.mThreadPoolExecutor.remove(blog.getUploadTask())) {
			if (blog.hasPicture() == 2) {
				blog.getUploadTask().cancel();
			}
		}

		blogs.remove(blog);
		database.deleteBlog(blog.getId());
		EventBus.getInstance().subscribe(EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED);
	}

	public List<BlogDraft> getBlogs() {
		return blogs;
	}

	@Override
	public void onFinished(BlogDraft blog) {
		// A finished upload is handled as a deletion of its draft.
		deleteBlog(blog);
	}
}
