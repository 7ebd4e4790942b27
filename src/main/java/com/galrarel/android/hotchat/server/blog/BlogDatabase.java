/*
 * Stores blog drafts waiting to be published in four SQLite tables reached through
 * BlogDatabaseHelper. Each blog has one row in blog_info_table, and it has either its pictures in
 * pic_table, with their tag rows in pic_tag_table, or a single video row in video_table.
 * insertBlog writes a blog and its media in one call and returns the draft built from the written
 * values. queryBlogs reads the current user's drafts back with the same nesting. The update
 * methods change single columns as an upload goes on, and deleteBlog removes a blog with all its
 * child rows, each public method being synchronized on the instance and opening its handle from
 * the helper.
 */
package com.galrarel.android.hotchat.server.blog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.RegionLabel;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectItem;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogDatabase {
	/**
	 * Opens the database; every public method takes a fresh handle from it rather than keeping
	 * one.
	 */
	private BlogDatabaseHelper dbHelper;

	/**
	 * Writes one tag row for a picture and returns a tag built from the same item values. The
	 * returned tag holds the new tag row id in its first field, as queryPicTags does.
	 */
	private BlogPic.BlogPicTag insertPicTag(SQLiteDatabase db, int picId, ImageEffectItem item) {
		// A type "2" mark carries the photo description; the others carry their tag text.
		String name = "2".equals(item.type) ? item.description : item.text;
		ContentValues cv = new ContentValues();
		cv.put("picId", picId);
		cv.put("type", item.type);
		cv.put("direction", item.zone);
		cv.put("name", name);
		cv.put("xRatio", item.xRatio);
		cv.put("yRatio", item.yRatio);
		// insert returns the new row id as a long, or -1 when the row is not written; the cast
		// keeps it as the int id put into the returned tag.
		int tagId = (int) db.insert("pic_tag_table", null, cv);

		return new BlogPic.BlogPicTag(tagId, item.type, item.zone, name, item.xRatio, item.yRatio);
	}

	/**
	 * Writes a picture row and then its tag rows. pic_source is 0 for an edited picture and 1
	 * otherwise. picWidth and picHeight take width and height, which compressMedia fills with
	 * the pixel size. The returned picture has an empty url, and its size and progress are 0.
	 */
	private BlogPic insertPic(SQLiteDatabase db, int blogInfoId, PicEditInfo picInfo) {
		int picSource = picInfo.edited ? 0 : 1;
		ContentValues cv = new ContentValues();
		cv.put("blogInfoId", blogInfoId);
		cv.put("picPath", picInfo.editedPath);
		cv.put("picWidth", picInfo.width);
		cv.put("picHeight", picInfo.height);
		cv.put("pic_original_path", picInfo.sourcePath);
		cv.put("pic_source", picSource);
		cv.put("progress", 0);
		// The tag rows are written after the picture row because each of them needs the id this
		// insert returns.
		int picId = (int) db.insert("pic_table", null, cv);

		List<BlogPic.BlogPicTag> tags = new ArrayList<>();
		// One tag row per mark, written in list order.
		for (ImageEffectItem screenItem : picInfo.marks) {
			tags.add(insertPicTag(db, picId, screenItem));
		}

		return new BlogPic(picId, blogInfoId, picInfo.editedPath, "", picInfo.width, picInfo.height, 0, 0,
				picInfo.sourcePath, picSource, tags);
	}

	/**
	 * Writes the video row of a blog from a RegionLabel whose fields carry the video data:
	 * subtitle is stored as picPath, right and bottom as picWidth and picHeight, title as
	 * videoPath, left as videoSize and top as videoDuration. The returned video has empty urls and
	 * zero picture size and progress.
	 */
	private BlogVideo insertVideo(SQLiteDatabase db, int blogInfoId, RegionLabel label) {
		ContentValues cv = new ContentValues();
		cv.put("blogInfoId", blogInfoId);
		cv.put("picPath", label.subtitle);
		cv.put("picWidth", label.right);
		cv.put("picHeight", label.bottom);
		cv.put("videoPath", label.title);
		cv.put("videoSize", label.left);
		cv.put("videoDuration", label.top);
		cv.put("progress", 0);
		int videoId = (int) db.insert("video_table", null, cv);

		return new BlogVideo(videoId, blogInfoId, label.subtitle, "", label.right, label.bottom, 0L, label.title, "",
				label.left, label.top, 0);
	}

	/**
	 * Reads every picture row of one blog and runs a separate queryPicTags on the same handle for
	 * each, so db must stay open until this returns. Each picture is built with null tags and then
	 * given the list read for its id, and a blog with no picture rows yields an empty list.
	 */
	private List<BlogPic> queryPics(int blogId, SQLiteDatabase db) {
		Cursor cursor = db.query("pic_table", null, "blogInfoId = " + blogId, null, null, null,
				null);
		if (cursor == null) {
			return null;
		} else {
			int idColumn = cursor.getColumnIndex("id");
			int blogInfoIdColumn = cursor.getColumnIndex("blogInfoId");
			int picPathColumn = cursor.getColumnIndex("picPath");
			int picUrlColumn = cursor.getColumnIndex("picUrl");
			int picWidthColumn = cursor.getColumnIndex("picWidth");
			int picHeightColumn = cursor.getColumnIndex("picHeight");
			int picSizeColumn = cursor.getColumnIndex("picSize");
			int progressColumn = cursor.getColumnIndex("progress");
			int originalPathColumn = cursor.getColumnIndex("pic_original_path");
			int sourceColumn = cursor.getColumnIndex("pic_source");

			List<BlogPic> pics = new ArrayList<>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				int blogInfoId = cursor.getInt(blogInfoIdColumn);
				String picPath = cursor.getString(picPathColumn);
				String picUrl = cursor.getString(picUrlColumn);
				int picWidth = cursor.getInt(picWidthColumn);
				int picHeight = cursor.getInt(picHeightColumn);
				int picSize = cursor.getInt(picSizeColumn);
				int progress = cursor.getInt(progressColumn);
				String originalPath = cursor.getString(originalPathColumn);
				int source = cursor.getInt(sourceColumn);

				BlogPic pic = new BlogPic(id, blogInfoId, picPath, picUrl, picWidth, picHeight, picSize, progress,
						originalPath, source, null);
				pic.setTags(queryPicTags(id, db));
				pics.add(pic);
			}
			cursor.close();
			return pics;
		}
	}

	/**
	 * Reads the tag rows of one picture. The ratio columns are read as text and parsed, so a null
	 * xRatio or yRatio makes Float.parseFloat throw NullPointerException and the whole read fails.
	 */
	private List<BlogPic.BlogPicTag> queryPicTags(int picId, SQLiteDatabase db) {
		Cursor cursor = db.query("pic_tag_table", null, "picId = " + picId, null, null, null,
				null);
		if (cursor == null) {
			return null;
		} else {
			int idColumn = cursor.getColumnIndex("id");
			int typeColumn = cursor.getColumnIndex("type");
			int directionColumn = cursor.getColumnIndex("direction");
			int nameColumn = cursor.getColumnIndex("name");
			int xRatioColumn = cursor.getColumnIndex("xRatio");
			int yRatioColumn = cursor.getColumnIndex("yRatio");

			List<BlogPic.BlogPicTag> screens = new ArrayList<>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				String type = cursor.getString(typeColumn);
				String direction = cursor.getString(directionColumn);
				String name = cursor.getString(nameColumn);
				String xRatio = cursor.getString(xRatioColumn);
				String yRatio = cursor.getString(yRatioColumn);

				BlogPic.BlogPicTag screen = new BlogPic.BlogPicTag(id, type, direction, name, Float.parseFloat(xRatio),
						Float.parseFloat(yRatio));
				screens.add(screen);
			}
			cursor.close();
			return screens;
		}
	}

	/**
	 * Only the first matching row becomes a BlogVideo, and null comes back when the blog has no
	 * video row.
	 */
	private BlogVideo queryVideo(int blogId, SQLiteDatabase db) {
		Cursor cursor = db.query("video_table", null, "blogInfoId = " + blogId, null, null, null,
				null);
		if (cursor == null) {
			return null;
		} else {
			int idColumn = cursor.getColumnIndex("id");
			int blogInfoIdColumn = cursor.getColumnIndex("blogInfoId");
			int picPathColumn = cursor.getColumnIndex("picPath");
			int picUrlColumn = cursor.getColumnIndex("picUrl");
			int picWidthColumn = cursor.getColumnIndex("picWidth");
			int picHeightColumn = cursor.getColumnIndex("picHeight");
			int picSizeColumn = cursor.getColumnIndex("picSize");
			int videoPathColumn = cursor.getColumnIndex("videoPath");
			int videoUrlColumn = cursor.getColumnIndex("videoUrl");
			int videoSizeColumn = cursor.getColumnIndex("videoSize");
			int videoDurationColumn = cursor.getColumnIndex("videoDuration");
			int progressColumn = cursor.getColumnIndex("progress");

			BlogVideo video = null;
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(idColumn);
				int blogInfoId = cursor.getInt(blogInfoIdColumn);
				String picPath = cursor.getString(picPathColumn);
				String picUrl = cursor.getString(picUrlColumn);
				int picWidth = cursor.getInt(picWidthColumn);
				int picHeight = cursor.getInt(picHeightColumn);
				int picSize = cursor.getInt(picSizeColumn);
				String videoPath = cursor.getString(videoPathColumn);
				String videoUrl = cursor.getString(videoUrlColumn);
				int videoSize = cursor.getInt(videoSizeColumn);
				int videoDuration = cursor.getInt(videoDurationColumn);
				int progress = cursor.getInt(progressColumn);

				video = new BlogVideo(id, blogInfoId, picPath, picUrl, picWidth, picHeight, picSize, videoPath,
						videoUrl, videoSize, videoDuration, progress);
			}
			cursor.close();
			return video;
		}
	}

	public BlogDatabase() {
		dbHelper = new BlogDatabaseHelper();
	}

	/**
	 * The kind of media is decided by the first element of richs alone: a PicEditInfo makes a
	 * picture blog, a RegionLabel a video blog, and an empty list or any other first element
	 * leaves both flags at 2. For three pictures hasPic is 1, surplusPic is 3 and currentPicId
	 * becomes the id of the first picture row. For a video, hasPic stays 2, surplusPic 0 and
	 * currentPicId -1. The user id is read from CurrentUserManager, so a current user must be set.
	 */
	public synchronized BlogDraft insertBlog(int sendToNews, String blogDescription, String location, List<Object> richs) {
		// 1 = yes, 2 = no
		int hasPic = 2;
		int hasVideo = 2;
		int surplusPic = 0;
		if (richs.size() > 0) {
			if (richs.get(0) instanceof PicEditInfo) {
				hasPic = 1;
				surplusPic = richs.size();
			} else if (richs.get(0) instanceof RegionLabel) {
				hasVideo = 1;
			}
		}

		ContentValues cv = new ContentValues();
		cv.put("user", CurrentUserManager.getCurrentUser().getUserId());
		cv.put("sendToNews", sendToNews);
		cv.put("blogDescription", blogDescription);
		cv.put("location", location);
		cv.put("state", 1);
		cv.put("hasPic", hasPic);
		cv.put("surplusPic", surplusPic);
		cv.put("hasVideo", hasVideo);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This id becomes the blogInfoId of every child row written below.
		int blogId = (int) db.insert("blog_info_table", null, cv);
		BlogVideo video = null;
		List<BlogPic> pics = new ArrayList<>();
		int currentPicId = -1;
		// Only PicEditInfo elements are stored as pictures; any other element in a picture blog is
		// skipped.
		if (hasPic == 1) {
			for (Object c : richs) {
				if (c instanceof PicEditInfo) {
					BlogPic pic = insertPic(db, blogId, (PicEditInfo) c);
					pics.add(pic);
				}
			}
			// pics is not empty here, since hasPic is 1 only when the first element is a
			// PicEditInfo, which the loop above has inserted.
			currentPicId = pics.get(0).getId();

			// Picture ids exist only once their rows are inserted, so currentPicId needs this
			// second update of the blog row instead of going into cv.
			ContentValues cv2 = new ContentValues();
			cv2.put("currentPicId", currentPicId);

			int updateCount = db.update("blog_info_table", cv2, "id = " + blogId, null);
			if (updateCount <= 0) {
				// The debug toast is the only sign that the update matched no row; the method
				// still goes on and returns the draft.
				ToastUtils.showDebugToastText("update blog data");
			}
		} else if (hasVideo == 1) {
			video = insertVideo(db, blogId, (RegionLabel) richs.get(0));
		}
		db.close();

		// The draft is built from the local values, with the same state 1 written to the row,
		// rather than read back from the database.
		return new BlogDraft(blogId, sendToNews, blogDescription, location, 1, hasPic, surplusPic,
				currentPicId, hasVideo, pics, video);
	}

	/**
	 * Loads every draft of the current user, whose id is bound as a selection argument. A draft
	 * gets its pictures when getPicsCount() is true, or else its video when hasVideo() is true.
	 * Both nested reads use db, which is closed only after the loop ends.
	 */
	public synchronized List<BlogDraft> queryBlogs() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<BlogDraft> list = new ArrayList<BlogDraft>();

		Cursor cursor = db.query("blog_info_table", null, "user = ?",
				new String[]{String.valueOf(CurrentUserManager.getCurrentUser().getUserId())}, null, null, null);
		if (cursor != null) {
			int idColumn = cursor.getColumnIndex("id");
			int sendToNewsColumn = cursor.getColumnIndex("sendToNews");
			int blogDescriptionColumn = cursor.getColumnIndex("blogDescription");
			int locationColumn = cursor.getColumnIndex("location");
			int stateColumn = cursor.getColumnIndex("state");
			int hasPicColumn = cursor.getColumnIndex("hasPic");
			int surplusPicColumn = cursor.getColumnIndex("surplusPic");
			int currentPicIdColumn = cursor.getColumnIndex("currentPicId");
			int hasVideoColumn = cursor.getColumnIndex("hasVideo");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				int sendToNews = cursor.getInt(sendToNewsColumn);
				String blogDescription = cursor.getString(blogDescriptionColumn);
				String location = cursor.getString(locationColumn);
				int state = cursor.getInt(stateColumn);
				int hasPic = cursor.getInt(hasPicColumn);
				int surplusPic = cursor.getInt(surplusPicColumn);
				int currentPicId = cursor.getInt(currentPicIdColumn);
				int hasVideo = cursor.getInt(hasVideoColumn);

				BlogDraft draft = new BlogDraft(id, sendToNews, blogDescription, location, state, hasPic, surplusPic,
						currentPicId, hasVideo, null, null);
				if (draft.getPicsCount()) {
					draft.setPics(queryPics(draft.getId(), db));
				} else if (draft.hasVideo()) {
					draft.setVideo(queryVideo(draft.getId(), db));
				}
				list.add(draft);

			}
			cursor.close();
		}
		db.close();
		return list;
	}

	public synchronized void deleteBlog(int blogId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("blog_info_table", "id=" + blogId, null);
		db.delete("video_table", "blogInfoId=" + blogId, null);
		// Tag rows are linked only by picture id, so the picture ids must be read before the
		// pic_table rows go; in the reverse order the tag rows would be left with no picture.
		Cursor cursor = db.query("pic_table", new String[]{"id"}, "blogInfoId=" + blogId,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int picId = cursor.getInt(0);
				db.delete("pic_tag_table", "picId=" + picId, null);
			}
			cursor.close();
		}
		db.delete("pic_table", "blogInfoId=" + blogId, null);
		db.close();
	}

	/**
	 * Sets the publish state of one blog row; markInterruptedBlogs later moves rows still in state
	 * 2 to state 4.
	 */
	public synchronized void updateBlogState(int blogId, int blogPublishState) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("state", blogPublishState);
		int updateCount = db.update("blog_info_table", cv, "id = " + blogId, null);
		if (updateCount <= 0) {
			ToastUtils.showDebugToastText("update blog data");
		}
	}

	/**
	 * Stores how many pictures remain and which picture is current, the two columns insertBlog
	 * first fills from the picture count and the first picture id.
	 */
	public synchronized void updateSurplusAndCurrentPic(int blogInfoId, int surplusPic, int currentPicId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("surplusPic", surplusPic);
		cv.put("currentPicId", currentPicId);
		int updateCount = db.update("blog_info_table", cv, "id = " + blogInfoId, null);
		if (updateCount <= 0) {
			ToastUtils.showDebugToastText("update blog data");
		}
		db.close();
	}

	/**
	 * Replaces the file path and pixel size stored for one picture.
	 */
	public synchronized void updatePicSize(int picId, int picWidth, int picHeight, String picPath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("picWidth", picWidth);
		cv.put("picHeight", picHeight);
		cv.put("picPath", picPath);
		int updateCount = db.update("pic_table", cv, "id = " + picId, null);
		if (updateCount <= 0) {
			ToastUtils.showDebugToastText("update blog data");
		}
		db.close();
	}

    /**
     * Records the size and url of an uploaded picture.
     */
    public synchronized void updatePicUrl(int picId, int picSize, String picUrl) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("picSize", picSize);
        cv.put("picUrl", picUrl);
        int updateCount = db.update("pic_table", cv, "id = " + picId, null);
        if (updateCount <= 0) {
            ToastUtils.showDebugToastText("update blog data");
        }
        db.close();
    }

    /**
     * Marks a video upload as complete: progress becomes 100 and videoUrl takes the server path.
     */
    public synchronized void markVideoUploaded(int videoId, String pathOnServer) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("progress", 100);
        cv.put("videoUrl", pathOnServer);
        int updateCount = db.update("video_table", cv, "id = " + videoId, null);
        if (updateCount <= 0) {
            ToastUtils.showDebugToastText("update blog data");
        }
        db.close();
    }

	/**
	 * Touches matching rows of every user, and its update count is not checked, so matching no row
	 * is a normal result. BlogPublishQueue calls it when it is created and on an account switch,
	 * each time before the drafts are reloaded.
	 */
	public synchronized void markInterruptedBlogs() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// blogs left in state 2 are moved to state 4
		ContentValues cv = new ContentValues();
		cv.put("state", 4);
		db.update("blog_info_table", cv, "state = 2", null);
		db.close();
	}

	/**
	 * Writes the upload percentage of one picture to its progress column.
	 */
	public synchronized void updatePicProgress(int picId, int percentage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("progress", percentage);
		int updateCount = db.update("pic_table", cv, "id = " + picId, null);
		if (updateCount <= 0) {
			ToastUtils.showDebugToastText("update blog data");
		}
		db.close();
	}

    /**
     * Writes blockIdOnServer into the picSize column of the video row and pathOnServer into its
     * picUrl column.
     */
    public synchronized void updateVideoUrl(int videoId, int blockIdOnServer, String pathOnServer) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("picSize", blockIdOnServer);
        cv.put("picUrl", pathOnServer);
        int updateCount = db.update("video_table", cv, "id = " + videoId, null);
        if (updateCount <= 0) {
            ToastUtils.showDebugToastText("update blog data");
        }
        db.close();
    }

	/**
	 * Writes the upload percentage of one video to its progress column.
	 */
	public synchronized void updateVideoProgress(int videoId, int percentage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("progress", percentage);
		int updateCount = db.update("video_table", cv, "id = " + videoId, null);
		if (updateCount <= 0) {
			ToastUtils.showDebugToastText("update blog data");
		}
		db.close();
	}
}
