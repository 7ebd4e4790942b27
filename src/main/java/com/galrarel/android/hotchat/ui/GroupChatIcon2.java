/*
 * Draws a square group avatar of up to nine member pictures tiled inside a circular mask.
 * setMembers fills memberInfo and avatars. It requests each bitmap at the size getItemWidth
 * predicts from the iconSize and spacing given to setSizes, so setSizes has to come first.
 * onSizeChanged rebuilds the circle path and marks the layout dirty. When the layout is dirty,
 * onDraw recomputes avatarRects for the current member count; it then draws each bitmap into its
 * rect and erases everything outside the circle within an offscreen layer. Bitmaps come from the
 * image cache either at once or later through a callback that redraws the view.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.ResourceIds;
import com.galrarel.android.hotchat.core.cache.BitmapCache;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.util.List;

public class GroupChatIcon2 extends View {

	/**
	 * Size of the last list given to setMembers, which may exceed nine; it selects the layout case
	 * in getItemWidth, getSourceRect, layoutAvatars and drawAvatars.
	 */
	private int memberCount;
	/**
	 * One row per slot: [0] holds the head-portrait value the avatar URL is built from, [1] the
	 * sex code that picks the default picture.
	 */
	private String[][] memberInfo;
	private Bitmap[] avatars;
	private Bitmap defaultManAvatar, defaultWomanAvatar;
	private Rect tempRect;
	private Rect[] avatarRects;
	/**
	 * onDraw recomputes avatarRects only while this is true, so anything that changes the slot
	 * arrangement or the view size must set it.
	 */
	private boolean layoutDirty;
	private Point textOffset;
	/**
	 * Lets the nine-slot layout compute textOffset only once.
	 */
	private boolean needCountLabel;
	/**
	 * Pixel values from setSizes; only getItemWidth reads iconSize, while layoutAvatars uses the
	 * measured view width.
	 */
	private int spacing, iconSize;
	/**
	 * A CLEAR-mode paint; drawing clipPath with it erases pixels instead of painting them.
	 */
	private Paint clipPaint;
	private Path clipPath;
	private Paint textPaint;
	private int cornerRadiusX;
	private int cornerRadiusY;

	public GroupChatIcon2(Context context) {
		super(context);

		initViews(context, null);
	}

	public GroupChatIcon2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					ResourceIds.Styleables.RoundAngleImageView);
			cornerRadiusX = typedArray.getDimensionPixelSize(0, 0);
			cornerRadiusY = typedArray.getDimensionPixelSize(1, 0);
			typedArray.recycle();
		}
		// Without attributes, or with either one zero, both radii fall back to 7 dp, rounded; at
		// density 2.0 that is (int)(14 + 0.5) = 14 px.
		if (cornerRadiusX == 0 || cornerRadiusY == 0) {

			final float density = context.getResources().getDisplayMetrics().density;
			cornerRadiusX = (int) (7.0f * density + 0.5f);
			cornerRadiusY = (int) (7.0f * density + 0.5f);
		}

		clipPaint = new Paint();
		clipPaint.setAntiAlias(true);
		clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clipPath = new Path();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		// All arrays have nine slots, the most this view ever draws.
		memberInfo = new String[9][2];
		avatars = new Bitmap[9];
		tempRect = new Rect();
		avatarRects = new Rect[9];
		for (int i = 0; i < 9; i++) {
			avatarRects[i] = new Rect();
		}
		// Starts dirty so the first onDraw computes the rects.
		layoutDirty = true;
		textOffset = new Point();
		needCountLabel = true;

		// Both defaults are cast to BitmapDrawable, so these resources must be bitmap images; a
		// slot shows them until its own picture arrives.
		defaultManAvatar = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_man_default)).getBitmap();
		defaultWomanAvatar = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_women_default)).getBitmap();
	}

	public void setSizes(int iconSizeInDp, float spacingInDp, int numberFontSizeInSp) {
		iconSize = ScreenUtils.dpToPx(iconSizeInDp);
		spacing = ScreenUtils.dpToPx(spacingInDp);
		// textPaint also serves as the paint for every avatar bitmap in drawAvatars.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, numberFontSizeInSp, getResources().getDisplayMetrics()));
	}

	/**
	 * Predicts a slot's larger side, which is its height in layoutAvatars, using iconSize in place
	 * of the view width, so bitmaps can be requested at the right size before layout. Example:
	 * iconSize 100, padding 5, spacing 4 gives drawWidth 90, doubleWidth (86 >> 1) = 43,
	 * tripleWidth 82 / 3 = 27 and biggerTraipleWidth 90 - 4 - 27 = 59.
	 */
	private int getItemWidth(int index) {
		int paddingLeft = getPaddingLeft();
		int drawWidth = iconSize - paddingLeft - paddingLeft;
		int doubleWidth = (drawWidth - spacing) >> 1;
		int tripleWidth = (drawWidth - spacing - spacing) / 3;
		int biggerTraipleWidth = drawWidth - spacing - tripleWidth;

		int ret = tripleWidth;
		switch (memberCount) {
		case 1:
		case 2:
			// Both slots for two members are full-height half-width strips, so the requested
			// square is drawWidth tall.
			ret = drawWidth;
			break;
		case 3:
			ret = index == 0 ? drawWidth : doubleWidth;
			break;
		case 4:
			ret = index == 0 ? drawWidth : tripleWidth;
			break;
		case 5:
			ret = index == 0 || index == 1 ? biggerTraipleWidth : tripleWidth;
			break;
		case 6:
			ret = index == 0 ? biggerTraipleWidth : tripleWidth;
			break;
		case 7:
			ret = index == 3 || index == 4 ? biggerTraipleWidth : tripleWidth;
			break;
		case 8:
			ret = index == 4 ? biggerTraipleWidth : tripleWidth;
			break;
		default:
			ret = tripleWidth;
			break;
		}
		return ret;
	}

	public void setMembers(List<RoomMember> members, String adminJid) {
		// A null list returns early and leaves the previous members on screen.
		if (members == null) {
			return;
		}

		int tempCount = members.size();
		// Counts of nine or more all share the nine-slot grid, so a change between two such counts
		// does not force a new layout.
		if (tempCount != memberCount
				&& (memberCount < 9 || tempCount < 9)) {
			layoutDirty = true;
		}
		memberCount = tempCount;
		// With more than nine members only the first eight slots are filled and loaded; with
		// exactly nine all nine are.
		if (memberCount > 9) {
			tempCount = 8;
		}

		int index = 0, adminIndex = -1;
		// Scans every member, not just the shown ones, so the admin is found even beyond the
		// filled slots; only the first match counts.
		for (RoomMember member : members) {
			if (index < tempCount) {
				memberInfo[index][0] = getMemberName(member);
				memberInfo[index][1] = member.getSex();
			}
			if (adminIndex == -1 && TextUtils.equals(member.getShortJid(), adminJid)) {
				adminIndex = index;
			}
			index++;
		}

		// the admin always takes the first slot
		if (adminIndex > 0) {
			// When the admin lies within the filled slots, the two rows are swapped (admin at
			// index 3 of 5 moves to slot 0, member 0 to slot 3). When the admin lies beyond them,
			// member 0 is simply dropped from view. An admin already at 0 needs nothing.
			if (adminIndex < tempCount) {
				memberInfo[adminIndex][0] = memberInfo[0][0];
				memberInfo[adminIndex][1] = memberInfo[0][1];
			}
			memberInfo[0][0] = getMemberName(members.get(adminIndex));
			memberInfo[0][1] = members.get(adminIndex).getSex();
		} else if (adminIndex == -1) {
			Logger.info("chat_room", "admin invalid");
		}

		// Loading runs after the admin swap so each slot requests the picture of the member it now
		// holds.
		for (int i = 0; i < tempCount; i++) {
			loadAvatar(UploadResponse.buildUrl(memberInfo[i][0]), i,
					CacheManager.getImageCache(), memberInfo[i][1]);
		}

		// Redraws at once with defaults or cached bitmaps; a dirty layout is recomputed in onDraw.
		invalidate();
	}

	/**
	 * Returns the member's head portrait, the current user included.
	 */
	private String getMemberName(RoomMember member) {
		return member.getHeadPortrait();
	}

	/**
	 * Puts the default into the slot first ("1" picks the woman picture, anything else the man
	 * picture), replacing the previous member's bitmap at once. It then uses a cached bitmap of
	 * the predicted slot size, or requests one asynchronously.
	 */
	private void loadAvatar(final String url, final int index,
			BitmapCache imageCache, String sex) {
		avatars[index] = "1".equals(sex) ? defaultWomanAvatar : defaultManAvatar;
		// With no URL the slot keeps its default picture.
		if (url == null) {
			return;
		}
		int size = getItemWidth(index);
		Bitmap ret = imageCache.getBitmap(url, size, size, 0);
		if (ret == null) {
			imageCache.loadBitmapWithCallback(url, size, size,
					new BitmapCache.BitmapCallback() {

						@Override
						public void onBitmapReady(String url2, int width,
								int height, Bitmap bitmap) {
							// The callback writes to the slot captured at request time. It only
							// replaces the default when the URL matches, the slot still holds
							// that member and a bitmap was delivered.
							if (TextUtils.equals(url, url2) && bitmap != null
									&& TextUtils.equals(url, UploadResponse.buildUrl(memberInfo[index][0]))) {
								avatars[index] = bitmap;
								invalidate();
							}
						}
					}, true, 1, null);
		} else {
			avatars[index] = ret;
		}
	}

	/**
	 * Picks the part of a bitmap to draw into a non-square slot: a centered full-height strip
	 * whose width matches the slot's shape, or null to draw the whole bitmap. The strip's height
	 * is the bitmap's width, so square pictures are assumed. Example: width 200 with the
	 * half-width strip gives left 50, right 150. The result is the shared tempRect, valid only
	 * until the next call.
	 */
	private Rect getSourceRect(Bitmap avatar, int index) {
		Rect ret = null;
		int width = avatar.getWidth();
		if (memberCount == 2
				|| (memberCount == 3 && index == 0)
				|| (memberCount == 7 && (index == 3 || index == 4))
				|| (memberCount == 8 && index == 4)) {
			tempRect.set((int) ((1 - 0.5f) / 2f * width), 0,
					(int) ((1 + 0.5f) / 2f * width), width);
			ret = tempRect;
		} else if (memberCount == 4 && index == 0) {
			tempRect.set((int) (0.17f * width), 0, (int) (0.83f * width), width);
			ret = tempRect;
		} else if (memberCount == 5 && (index == 0 || index == 1)) {
			tempRect.set((int) (0.125f * width), 0, (int) (0.875f * width),
					width);
			ret = tempRect;
		}
		return ret;
	}

	/**
	 * An offscreen layer makes the CLEAR paint erase only this view's own pixels, leaving
	 * transparency outside the circle rather than clearing what lies beneath.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int count = canvas.saveLayerAlpha(0, 0, canvas.getWidth(),
				canvas.getHeight(), 0xFF, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

		// Rects are computed here because the measured width is known by draw time.
		if (layoutDirty) {
			layoutDirty = false;
			layoutAvatars();
		}
		drawAvatars(canvas);

		// clears everything outside the circular mask
		if (clipPath != null) {
			canvas.drawPath(clipPath, clipPaint);
		}

		// Restoring composites the masked layer onto the canvas.
		canvas.restoreToCount(count);
	}

	/**
	 * Computes avatarRects from the measured width, using the left padding on all four sides and
	 * the width as the height too, which relies on onMeasure keeping the view square. Example:
	 * width 100, padding 5, spacing 4 gives three members a 43-px wide full-height left slot and
	 * two 43-px squares on the right, at tops 5 and 52.
	 */
	private void layoutAvatars() {
		int mc = memberCount;
		int space = spacing;
		int totalWidth = getWidth();
		int paddingLeft = getPaddingLeft();
		int drawWidth = totalWidth - paddingLeft - paddingLeft;
		int doubleWidth = (drawWidth - space) >> 1;
		int tripleWidth = (drawWidth - space - space) / 3;
		int biggerTraipleWidth = drawWidth - space - tripleWidth;
		Rect[] itemRects = avatarRects;

		switch (mc) {
		case 1:
			itemRects[0].set(paddingLeft, paddingLeft, totalWidth
					- paddingLeft, totalWidth - paddingLeft);
			break;
		case 2:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ doubleWidth, totalWidth - paddingLeft);
			itemRects[1].set(totalWidth - paddingLeft - doubleWidth,
					paddingLeft, totalWidth - paddingLeft, totalWidth
							- paddingLeft);
			break;
		case 3:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ doubleWidth, totalWidth - paddingLeft);
			itemRects[1].set(totalWidth - paddingLeft - doubleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ doubleWidth);
			itemRects[2].set(totalWidth - paddingLeft - doubleWidth,
					totalWidth - paddingLeft - doubleWidth, totalWidth
							- paddingLeft, totalWidth - paddingLeft);
			break;
		case 4:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ biggerTraipleWidth, totalWidth - paddingLeft);
			itemRects[1].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ tripleWidth);
			itemRects[2].set(totalWidth - paddingLeft - tripleWidth, paddingLeft
					+ tripleWidth + space, totalWidth - paddingLeft, paddingLeft
					+ tripleWidth + space + tripleWidth);
			itemRects[3].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			break;
		case 5:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ doubleWidth, paddingLeft + biggerTraipleWidth);
			itemRects[1].set(totalWidth - paddingLeft - doubleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ biggerTraipleWidth);
			itemRects[2].set(paddingLeft, totalWidth - paddingLeft
					- tripleWidth, paddingLeft + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[3].set(paddingLeft + tripleWidth + space, totalWidth
					- paddingLeft - tripleWidth, paddingLeft + tripleWidth
					+ space + tripleWidth, totalWidth - paddingLeft);
			itemRects[4].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			break;
		case 6:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ biggerTraipleWidth, paddingLeft + biggerTraipleWidth);
			itemRects[1].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ tripleWidth);
			itemRects[2].set(totalWidth - paddingLeft - tripleWidth, paddingLeft
					+ tripleWidth + space, totalWidth - paddingLeft, paddingLeft
					+ tripleWidth + space + tripleWidth);
			itemRects[3].set(paddingLeft, totalWidth - paddingLeft - tripleWidth,
					paddingLeft + tripleWidth, totalWidth - paddingLeft);
			itemRects[4].set(paddingLeft + tripleWidth + space, totalWidth
					- paddingLeft - tripleWidth, paddingLeft + tripleWidth
					+ space + tripleWidth, totalWidth - paddingLeft);
			itemRects[5].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			break;
		case 7:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ tripleWidth, paddingLeft + tripleWidth);
			itemRects[1].set(paddingLeft + tripleWidth + space, paddingLeft,
					paddingLeft + tripleWidth + space + tripleWidth,
					paddingLeft + tripleWidth);
			itemRects[2].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ tripleWidth);
			itemRects[3].set(paddingLeft, totalWidth - paddingLeft
					- biggerTraipleWidth, paddingLeft + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[4].set(paddingLeft + tripleWidth + space, totalWidth
					- paddingLeft - biggerTraipleWidth, paddingLeft
					+ tripleWidth + space + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[5].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft + tripleWidth + space, totalWidth
							- paddingLeft, paddingLeft + tripleWidth + space
							+ tripleWidth);
			itemRects[6].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			break;
		case 8:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ tripleWidth, paddingLeft + tripleWidth);
			itemRects[1].set(paddingLeft + tripleWidth + space, paddingLeft,
					paddingLeft + tripleWidth + space + tripleWidth,
					paddingLeft + tripleWidth);
			itemRects[2].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ tripleWidth);
			itemRects[3].set(paddingLeft, paddingLeft + tripleWidth + space,
					paddingLeft + tripleWidth, paddingLeft + tripleWidth
							+ space + tripleWidth);
			itemRects[4].set(paddingLeft + tripleWidth + space, totalWidth
					- paddingLeft - biggerTraipleWidth, paddingLeft
					+ tripleWidth + space + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[5].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft + tripleWidth + space, totalWidth
							- paddingLeft, paddingLeft + tripleWidth + space
							+ tripleWidth);
			itemRects[6].set(paddingLeft, totalWidth - paddingLeft
					- tripleWidth, paddingLeft + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[7].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			break;
		default:
			itemRects[0].set(paddingLeft, paddingLeft, paddingLeft
					+ tripleWidth, paddingLeft + tripleWidth);
			itemRects[1].set(paddingLeft + tripleWidth + space, paddingLeft,
					paddingLeft + tripleWidth + space + tripleWidth,
					paddingLeft + tripleWidth);
			itemRects[2].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft, totalWidth - paddingLeft, paddingLeft
							+ tripleWidth);
			itemRects[3].set(paddingLeft, paddingLeft + tripleWidth + space,
					paddingLeft + tripleWidth, paddingLeft + tripleWidth
							+ space + tripleWidth);
			itemRects[4].set(paddingLeft + tripleWidth + space, paddingLeft
					+ tripleWidth + space, paddingLeft + tripleWidth + space
					+ tripleWidth, paddingLeft + tripleWidth + space
					+ tripleWidth);
			itemRects[5].set(totalWidth - paddingLeft - tripleWidth,
					paddingLeft + tripleWidth + space, totalWidth
							- paddingLeft, paddingLeft + tripleWidth + space
							+ tripleWidth);
			itemRects[6].set(paddingLeft, totalWidth - paddingLeft
					- tripleWidth, paddingLeft + tripleWidth, totalWidth
					- paddingLeft);
			itemRects[7].set(paddingLeft + tripleWidth + space, totalWidth
					- paddingLeft - tripleWidth, paddingLeft + tripleWidth
					+ space + tripleWidth, totalWidth - paddingLeft);
			itemRects[8].set(totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft - tripleWidth,
					totalWidth - paddingLeft, totalWidth - paddingLeft);
			// Centres the text "10" in the ninth slot and moves it left by a tenth of that slot's
			// width, only once, so later resizes keep the first result.
			if (needCountLabel) {
				needCountLabel = false;
				DebugUtils.centerTextInRect(textPaint, "10",
						avatarRects[8], textOffset);
				textOffset.x -= avatarRects[8].width() / 10;
			}
			break;
		}
	}

	private void drawAvatars(Canvas canvas) {
		int count = 9;
		// More than nine members still draw only nine slots.
		if (memberCount <= 9) {
			count = memberCount;
		}
		Bitmap[] avatars = this.avatars;
		Rect[] itemRects = this.avatarRects;

		for (int i = 0; i < count; i++) {
			Bitmap avatar = avatars[i];
			// A slot never filled by setMembers falls back to the man default.
			if (avatar == null) {
				avatar = defaultManAvatar;
			}
			canvas.drawBitmap(avatar, getSourceRect(avatar, i), itemRects[i],
					textPaint);
		}
	}

	/**
	 * Passing the width spec for both dimensions makes the height follow the width, which the
	 * square layout and the circle depend on.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// keeps the view square
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * The circle's diameter is the width less the left and right padding, centred from the left
	 * and top padding; w 120 with padding 10 gives radius 50 at (60, 60). INVERSE_WINDING makes
	 * the path cover everything outside the circle, which onDraw clears.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutDirty = true;

		int width = w;
		width = width - getPaddingLeft() - getPaddingRight();

		int radius = (int) (0.5f * width);
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + radius, getPaddingTop() + radius, radius, Path.Direction.CCW);
		clipPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

}
