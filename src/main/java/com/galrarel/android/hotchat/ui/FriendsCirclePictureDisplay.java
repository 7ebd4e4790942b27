/*
 * Draws up to nine remote pictures as a grid inside one View, laying them out by count: a single
 * tall-capped picture, rows of halves, thirds or quarters. setData, or a typed variant that copies
 * Url, Width and Height by reflection into PhotoResultInfo, stores the urls and count, then
 * updatePic asks the image cache for each empty slot, loading asynchronously unless isRefresh is
 * set. Each arriving bitmap gets a centred crop in mSrcRects. onMeasure picks the height from the
 * count, and onDraw recomputes the destination rects when mInvalidRect is set before drawing each
 * bitmap or the placeholder. onTouchEvent records which cell was pressed for getTouchPicIndex.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.BitmapCache;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈 图片展示区域控件
 */
public class FriendsCirclePictureDisplay extends View {

    /**
     * Holds the urls exactly as given to setData; updatePic and the load callback pass them
     * through UploadResponse.buildUrl before use, and isDifferentData compares against these raw
     * values.
     */
    private String[] mUrls;
    private int mCount;// 图片个数

    /**
     * One slot per cell, null until a bitmap arrives; drawPicture draws the placeholder for a null
     * slot, and setData nulls every slot before reloading.
     */
    private Bitmap[] mImages;

    // 布局大小参数
    private int mMaxHeigh;// 最大高度，只针对单张生效
    /**
     * Taken from the screen width, not from the measure specs, so every layout sum assumes the
     * view spans the full screen width.
     */
    private int mViewWidth;// 当前view的宽度
    private int mSpace;// 图片间距(px)

    // 测量用
    private String[] mMethods;// 用与反射取出数据
    /**
     * Computed by ShowPicDataWidthWithHeigh; read by onMeasure and measureRect only when there is
     * a single picture.
     */
    private int mSinglePicHeight;// 当个图片的高度
    /**
     * Width divided by height of the single-picture cell; setSrcRect uses it to crop the bitmap to
     * the cell's shape.
     */
    private float mViewRatio;
    /**
     * Set when the count changes or is 1, and cleared by onDraw after measureRect runs, so the
     * rects are rebuilt at most once per draw.
     */
    private boolean mInvalidRect;// 矩形参数是否失效
    /**
     * 坐标表示
     * <ol>
     * <li>------------------->x</li>
     * <li>|</li>
     * <li>|</li>
     * <li>|</li>
     * <li>v</li>
     * <li>y</li>
     * </ol>
     * <p>
     * e.g:rect(100,200,300,400)
     * <ol>
     * <li>----------(100,200)</li>
     * <li>|</li>
     * <li>|</li>
     * <li>|</li>
     * <li>|</li>
     * <li>(300,400)</li>
     * </ol>
     */
    private Rect[] mSrcRects;// bitmap的截取
    /**
     * Filled by measureRect and also hit-tested by onTouchEvent, so a touch before the first draw
     * tests empty rects.
     */
    private Rect[] mTargetRects;// 显示范围 dst

    private Bitmap mDefaultBitmapPicture;// 默认图片

    /**
     * Index of the cell under the last ACTION_DOWN; stays 0 when the touch hits no cell, such as a
     * gap.
     */
    private int mTouchPicIndex;

    public FriendsCirclePictureDisplay(Context context) {
        super(context);
        init();
    }

    public FriendsCirclePictureDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A null size yields 0, which ShowPicDataWidthWithHeigh then treats as unknown and replaces
     * with the view width.
     */
    private static int parseSize(String value) {
        return value == null ? 0 : NumberParser.parseInt(value, null);
    }

    /**
     * 只有一张图片的情况下
     *
     * @param picWidth
     * @param picHeight
     */
    private void ShowPicDataWidthWithHeigh(int picWidth, int picHeight) {

        // Replacing a zero size with the view width keeps the division below from dividing by zero
        // and makes an unknown picture square.
        if (picWidth == 0) {
            picWidth = mViewWidth;
        }

        if (picHeight == 0) {
            picHeight = mViewWidth;
        }

        // Example: view 1080, picture 800x1200 gives 1080*1200/800 = 1620; with a 1920 screen the
        // cap is 1248, so the height becomes 1248 and mViewRatio about 0.865.
        int height = mViewWidth * picHeight / picWidth;

        if (height > mMaxHeigh) {
            mSinglePicHeight = mMaxHeigh;
        } else {
            mSinglePicHeight = height;
        }
        mViewRatio = mViewWidth / (float) mSinglePicHeight;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     */
    private void drawPicture(Canvas canvas) {
        // Only the first mCount slots are drawn; each source rect crops the bitmap and the target
        // rect scales it into its cell.
        int count = mCount;
        Bitmap[] images = mImages;
        Rect[] rects = mTargetRects;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = images[i] == null ? mDefaultBitmapPicture : images[i];
            canvas.drawBitmap(bitmap, mSrcRects[i], rects[i], null);
        }
    }

    private void init() {
        // The nine-slot capacity matches the cap setData applies to the count.
        int arrayLeng = 9;// 最多显示9张
        mUrls = new String[arrayLeng];
        mImages = new Bitmap[arrayLeng];
        mSrcRects = new Rect[arrayLeng];
        for (int i = 0; i < arrayLeng; i++) {
            mSrcRects[i] = new Rect();
        }
        mTargetRects = new Rect[arrayLeng];
        for (int i = 0; i < arrayLeng; i++) {
            mTargetRects[i] = new Rect();
        }

        mInvalidRect = true;// 初始化布局
        mViewWidth = ScreenUtils.getScreenWidth();
        mMaxHeigh = (int) (ScreenUtils.getScreenHeight() * 0.65);
        // Default gap between cells is 1 dp; setPicSize can change it.
        mSpace = ScreenUtils.dpToPx(1);
        mDefaultBitmapPicture = BitmapFactory.decodeResource(getResources(), R.drawable.friend_circle_bg_picture);
    }

    /**
     * 是不是跟原来的数据不一样
     *
     * @return
     */
    private boolean isDifferentData(List<PhotoResultInfo> list) {
        // A null list or null url array counts as changed, forcing a reload.
        if (list == null || mUrls == null) {
            return true;
        }

        int size = list.size();
        // A list longer than nine never matches, because mCount is capped at nine.
        if (mCount != size) {
            return true;
        }

        boolean differentData = false;
        // Urls are compared position by position with TextUtils.equals, which treats two nulls as
        // equal; any exception, such as a null element, counts as changed.
        try {
            for (int i = 0; i < size; i++) {
                PhotoResultInfo info = list.get(i);
                String url = mUrls[i];
                if (!TextUtils.equals(url, info.url)) {
                    differentData = true;
                    break;
                }
            }
        } catch (Exception e) {
            differentData = true;
        }

        return differentData;
    }

    /**
     * 测量一张图片的大小
     *
     * @param index
     * @return
     */
    private int measurePicSize(int index) {

        // Returns the cell width used as the requested decode size. Example: view 1080 and space 3
        // give halves (1080-3)/2 = 538, thirds (1080-6)/3 = 358 and quarters (1080-9)/4 = 267; a
        // count outside 1..9 gives 0.
        int unit = mViewWidth;
        int width = 0;
        int defaultWidth = (unit - mSpace) / 2;
        int singleWidth = (unit - mSpace - mSpace) / 3;
        int doubleWidth = (unit - mSpace - mSpace - mSpace) / 4;

        int count = mCount;

        switch (count) {
            case 1:
                width = unit;
                break;
            case 2:
            case 4:
                width = defaultWidth;
                break;
            case 3:
            case 6:
            case 9:// 默认的宽度
                width = singleWidth;
                break;
            case 5:
            case 8:
                // With five or eight pictures, the two cells in the top row are halves and the
                // rest are thirds.
                if (index == 0 || index == 1) {
                    width = defaultWidth;
                } else {
                    width = singleWidth;
                }
                break;
            case 7:
                // With seven pictures, the three cells in the top row are thirds and the four
                // below are quarters.
                if (index == 0 || index == 1 || index == 2) {
                    width = singleWidth;
                } else {
                    width = doubleWidth;
                }
                break;
            default:
                break;
        }

        return width;
    }

    /**
     * 计算要绘制的矩形
     */
    private void measureRect() {
        // Cells sit left to right with a gap of space between them, and each row's last cell
        // stretches to mViewWidth to absorb rounding. Example: with two pictures the second cell
        // spans 541..1080, 539 px against 538 for the first.
        int count = mCount;
        int space = mSpace;
        int unit = mViewWidth;
        int defaultWidth = (unit - space) / 2;
        int singleWidth = (unit - space - space) / 3;
        int doubleWidth = (unit - space - space - space) / 4;
        Rect[] targetRect = mTargetRects;
        switch (count) {
            case 1:
                targetRect[0].set(0, 0, mViewWidth, mSinglePicHeight);
                break;
            case 2:
                targetRect[0].set(0, 0, defaultWidth, defaultWidth);
                targetRect[1].set(defaultWidth + space, 0, mViewWidth, defaultWidth);
                break;
            case 3:
                targetRect[0].set(0, 0, singleWidth, singleWidth);
                targetRect[1].set(singleWidth + space, 0, singleWidth * 2 + space, singleWidth);
                targetRect[2].set((singleWidth + space) * 2, 0, mViewWidth, singleWidth);
                break;
            case 4:
                targetRect[0].set(0, 0, defaultWidth, defaultWidth);
                targetRect[1].set(defaultWidth + space, 0, mViewWidth, defaultWidth);
                targetRect[2].set(0, defaultWidth + space, defaultWidth, defaultWidth * 2 + space);
                targetRect[3].set(defaultWidth + space, defaultWidth + space, mViewWidth, mViewWidth);
                break;

            case 5:
                targetRect[0].set(0, 0, defaultWidth, defaultWidth);
                targetRect[1].set(defaultWidth + space, 0, mViewWidth, defaultWidth);
                targetRect[2].set(0, defaultWidth + space, singleWidth, singleWidth + defaultWidth + space);
                targetRect[3].set(singleWidth + space, defaultWidth + space, singleWidth * 2 + space, defaultWidth
                        + singleWidth + space);
                targetRect[4].set((singleWidth + space) * 2, defaultWidth + space, mViewWidth, space + defaultWidth
                        + singleWidth);
                break;
            case 6:
                targetRect[0].set(0, 0, singleWidth, singleWidth);
                targetRect[1].set(singleWidth + space, 0, singleWidth * 2 + space, singleWidth);
                targetRect[2].set((singleWidth + space) * 2, 0, mViewWidth, singleWidth);
                targetRect[3].set(0, singleWidth + space, singleWidth, singleWidth * 2 + space);
                targetRect[4].set(singleWidth + space, singleWidth + space, singleWidth * 2 + space, singleWidth * 2
                        + space);
                targetRect[5].set((singleWidth + space) * 2, singleWidth + space, mViewWidth, space + singleWidth * 2);
                break;
            case 7:
                targetRect[0].set(0, 0, singleWidth, singleWidth);
                targetRect[1].set(singleWidth + space, 0, singleWidth * 2 + space, singleWidth);
                targetRect[2].set((singleWidth + space) * 2, 0, mViewWidth, singleWidth);
                targetRect[3].set(0, singleWidth + space, doubleWidth, doubleWidth + space + singleWidth);
                targetRect[4].set(doubleWidth + space, singleWidth + space, doubleWidth * 2 + space, singleWidth + space
                        + doubleWidth);
                targetRect[5].set((doubleWidth + space) * 2, singleWidth + space, doubleWidth * 3 + space + space,
                        singleWidth + space + doubleWidth);
                targetRect[6].set((doubleWidth + space) * 3, singleWidth + space, mViewWidth, space + singleWidth
                        + doubleWidth);
                break;
            // Eight pictures: a row of two halves, then two rows of three thirds, for a total
            // height of 538+3+358+3+358 = 1260, the same as onMeasure's 1080*7/6.
            case 8:
                targetRect[0].set(0, 0, defaultWidth, defaultWidth);
                targetRect[1].set(defaultWidth + space, 0, mViewWidth, defaultWidth);
                targetRect[2].set(0, defaultWidth + space, singleWidth, defaultWidth + space + singleWidth);
                targetRect[3].set(singleWidth + space, defaultWidth + space, singleWidth * 2 + space, defaultWidth
                        + space + singleWidth);
                targetRect[4].set((singleWidth + space) * 2, defaultWidth + space, mViewWidth, defaultWidth + space
                        + singleWidth);
                targetRect[5].set(0, defaultWidth + space + singleWidth + space, singleWidth, (singleWidth + space) * 2
                        + defaultWidth);
                targetRect[6].set(singleWidth + space, defaultWidth + space + singleWidth + space, singleWidth * 2
                        + space, (singleWidth + space) * 2 + defaultWidth);
                targetRect[7].set((singleWidth + space) * 2, defaultWidth + space + singleWidth + space, mViewWidth,
                        (space + singleWidth) * 2 + defaultWidth);
                break;
            case 9:
                targetRect[0].set(0, 0, singleWidth, singleWidth);
                targetRect[1].set(singleWidth + space, 0, singleWidth * 2 + space, singleWidth);
                targetRect[2].set((singleWidth + space) * 2, 0, mViewWidth, singleWidth);
                targetRect[3].set(0, singleWidth + space, singleWidth, singleWidth * 2 + space);
                targetRect[4].set(singleWidth + space, singleWidth + space, singleWidth * 2 + space, singleWidth * 2
                        + space);
                targetRect[5].set((singleWidth + space) * 2, singleWidth + space, mViewWidth, singleWidth * 2 + space);
                targetRect[6].set(0, (singleWidth + space) * 2, singleWidth, singleWidth * 3 + space * 2);
                targetRect[7].set(singleWidth + space, (singleWidth + space) * 2, singleWidth * 2 + space, singleWidth
                        * 3 + space * 2);
                targetRect[8].set((singleWidth + space) * 2, (space + singleWidth) * 2, mViewWidth, mViewWidth);
                break;

            default:
                break;
        }
    }

    /**
     * 把对象数组转换为PhotoResultInfo数组
     *
     * @param list
     * @return
     */
    private List<PhotoResultInfo> objectToPhotoResultInfo(List<?> list) {
        // A null list returns null, which setData turns into an empty list.
        if (list == null) {
            return null;
        }

        if (mMethods == null) {
            mMethods = new String[] { "Url", "Width", "Height" };
        }

        List<PhotoResultInfo> infos = null;

        try {
            infos = new ArrayList<>();
            String[] methods = mMethods;
            Class<?> clazz = null;
            for (Object object : list) {// 遍历列或者集合
                // The class is read once from the first element and reused, so every element must
                // be an instance of that class or reflection throws.
                if (clazz == null) {
                    clazz = object.getClass();
                }

                String methodPrefix = "get";// getName 前缀
                String methodStr;
                Method method;

                PhotoResultInfo info = new PhotoResultInfo();

                // For each name, calls getName on the element and setName on a new
                // PhotoResultInfo; the getters must return String because of the cast.
                for (String name : methods) {
                    methodStr = methodPrefix + name;
                    method = clazz.getMethod(methodStr);
                    String get = (String) method.invoke(object);
                    method = PhotoResultInfo.class.getMethod("set" + name, String.class);
                    method.invoke(info, get);
                }

                infos.add(info);
            }
        } catch (Exception e) {
            // Any failure, such as a missing getter or a non-String value, discards the whole list
            // rather than keeping partial results.
            infos = null;
        }

        return infos;
    }

    /**
     * 从内存缓存中获取图片，如果获取不到，会异步加载
     *
     * @param url 图片的url
     * @param index 图片在页面的顺序
     * @param imageCache
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    private void requestBitmap(String url, final int index, BitmapCache imageCache, boolean isRefresh) {
        // A null url requests nothing, so its slot stays null and shows the placeholder.
        if (url != null) {
            // Requests a square of the cell's width, for example 358x358 for a cell in a
            // nine-picture grid.
            int size = measurePicSize(index);
            Bitmap bitmap = imageCache.getBitmap(url, size, size, 0);
            // When isRefresh is set, a cache miss is not loaded; the null result falls to the else
            // branch, which gives the slot a small default source rect.
            if (bitmap == null && !isRefresh) {// 没有找到，需要加载
                final String requestUrl = url;
                BitmapCache.BitmapCallback callback = new BitmapCache.BitmapCallback() {

                    @Override
                    public void onBitmapReady(String url, int width, int height, Bitmap bitmap) {
                        if (bitmap != null && index < mCount
                                && TextUtils.equals(requestUrl, UploadResponse.buildUrl(mUrls[index]))) {
                            // The callback writes into the slot captured at request time, only while
                            // that slot still holds the requested url.
                            mImages[index] = bitmap;
                            setSrcRect(index, bitmap);
                            // Redraw is needed because the bitmap arrives after the last draw
                            // pass.
                            invalidate();
                        }
                    }
                };
                boolean ignoreSourcelmgLargeMemory = true;
                // Passes 0 as the request type for a lone picture and 1 for a grid.
                int requestType = mCount == 1 ? 0 : 1;
                imageCache.loadBitmapWithCallback(url, size, size, callback, ignoreSourcelmgLargeMemory, requestType,
                        null);
            } else {
                mImages[index] = bitmap;
                setSrcRect(index, bitmap);
            }
        }
    }

    /**
     * 设置图片截取部分
     *
     * @param index
     * @param bitmap
     */
    private void setSrcRect(int index, Bitmap bitmap) {
        // Example for a lone picture: ratio 0.865 and a 1000x800 bitmap (ratio 1.25) crop by
        // height; newWidth = (int)(800*0.865) = 692, so x runs 154..846 over the full height.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (mCount == 1) {
                if (mViewRatio < width / (float) height) {// 按照高截取
                    int newWidth = (int) (height * mViewRatio);
                    mSrcRects[0].set((width - newWidth) / 2, 0, (width + newWidth) / 2, height);

                } else {// 按照宽截取
                    int newHeight = (int) (width / mViewRatio);
                    mSrcRects[0].set(0, (height - newHeight) / 2, width, (height + newHeight) / 2);
                }
            } else {// 取中间部分，
                // For grid cells the crop is the centred square of the shorter side; a 600x900
                // bitmap keeps rows 150..750.
                if (height > width) {// 竖
                    mSrcRects[index].set(0, (height - width) / 2, width, (height - width) / 2 + width);
                } else {// 横
                    mSrcRects[index].set((width - height) / 2, 0, (width - height) / 2 + height, height);
                }
            }

        } else {
            // Without a bitmap the source rect falls back to a 10x10 corner of whatever
            // drawPicture draws in its place.
            mSrcRects[index].set(0, 0, 10, 10);
        }
    }

    public int getTouchPicIndex() {
        return mTouchPicIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Deferring measureRect to draw time means several setData calls before one frame build
        // the rects only once.
        if (mInvalidRect) {
            mInvalidRect = false;
            // 重绘时，需要重新计算图形显示区域
            measureRect();
        }

        drawPicture(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored: the width is always the screen width, and an empty view
        // reserves a full-width square.
        if (mCount == 0) {
            setMeasuredDimension(mViewWidth, mViewWidth);
            return;
        }

        if (mCount == 1) {// 单张
            setMeasuredDimension(mViewWidth, mSinglePicHeight);
            return;
        }

        switch (mCount) {
            case 2:
                setMeasuredDimension(mViewWidth, mViewWidth / 2);
                break;
            case 3:
                setMeasuredDimension(mViewWidth, mViewWidth / 3);
                break;
            case 4:
            case 9:
                setMeasuredDimension(mViewWidth, mViewWidth);
                break;
            case 5:
                // Five pictures: 538+3+358 = 899 px of cells against 1080*5/6 = 900.
                setMeasuredDimension(mViewWidth, mViewWidth * 5 / 6);
                break;
            case 6:
                setMeasuredDimension(mViewWidth, mViewWidth * 2 / 3);
                break;
            case 7:
                // Seven pictures: 358+3+267 = 628 px of cells against 1080*7/12 = 630.
                setMeasuredDimension(mViewWidth, mViewWidth * 7 / 12);
                break;
            case 8:
                setMeasuredDimension(mViewWidth, mViewWidth * 7 / 6);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN is recorded, and the event still goes to super, so a click listener can
        // read getTouchPicIndex when the click fires.
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int touchIndex = 0;
            for (int i = 0; i < mCount; i++) {
                Rect rect = mTargetRects[i];
                if (rect.contains((int) x, (int) y)) {
                    touchIndex = i;
                    break;
                }
            }

            mTouchPicIndex = touchIndex;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置图片数据
     *
     * @param list
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    public void setData(List<PhotoResultInfo> list, boolean isRefresh) {

        // A null list becomes empty, so the view collapses to count 0 instead of failing.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Returning early on identical urls keeps the loaded bitmaps and skips the reload and
        // relayout.
        if (!isDifferentData(list)) {// 和原来的一样，没有修改
            return;
        }

        int arrayLength = 9;// 最多显示9张,所以固定长度
        // Clearing all nine slots makes updatePic request every picture again, from the cache when
        // it has them.
        for (int i = arrayLength; --i >= 0; ) {
            mImages[i] = null;
        }

        int count = list.size();
        int length = count;

        // The single-picture height comes from the first entry's reported size before any bitmap
        // is loaded.
        if (length == 1) {
            PhotoResultInfo info = list.get(0);
            // Sizes are parsed as doubles and truncated, so "800.0" is accepted; a null or
            // non-numeric value counts as 0.
            ShowPicDataWidthWithHeigh(parseSize(info.width), parseSize(info.height));
        }

        if (length > 9) {
            length = 9;
        }

        // A lone picture always forces new rects because its height depends on that picture's size
        // even when the count stays at 1.
        if (length == 1 || length != mCount) {
            mInvalidRect = true;// 需重新测量矩形
            mCount = length;
        }

        // 保存每一个上url
        int index = 0;
        // Only the first length urls are stored; slots beyond length keep whatever they held
        // before.
        for (PhotoResultInfo info : list) {
            if (index < length) {
                mUrls[index] = info.url;
            }
            index++;
        }

        updatePic(isRefresh);
        // Relayout is needed because the view's height depends on the count.
        requestLayout();
        invalidate();
    }

    /**
     * 设置博客的图片
     *
     * @param list
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    public void setDataBlog(List<GetBlogResultsModel.PhotoResultInfo> list, boolean isRefresh) {
        // A conversion failure arrives here as null and shows an empty view.
        setData(objectToPhotoResultInfo(list), isRefresh);
    }

    /**
     * 设置交友圈画面的图片
     *
     * @param list
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    public void setDataMedia(List<NewsContentsResultModel.PhotoInfo> list, boolean isRefresh) {
        setData(objectToPhotoResultInfo(list), isRefresh);
    }

    /**
     * 设置朋友圈的图片
     *
     * @param list
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    public void setDataNews(List<FollowPersonsModel.PhotoResultInfo> list, boolean isRefresh) {
        setData(objectToPhotoResultInfo(list), isRefresh);
    }

    /**
     * @param n dp
     */
    public void setPicSize(float n) {
        // Changes the gap between cells in dp; the new gap is used the next time measureRect or
        // measurePicSize runs.
        mSpace = ScreenUtils.dpToPx(n);
    }

    /**
     * 更新图片
     *
     * @param isRefresh 为true时只取缓存，不发起加载
     */
    public void updatePic(boolean isRefresh) {
        int index = 0;
        String[] urls = mUrls;
        // i and index advance together, so the loop visits indexes 0..mCount-1 and requests only
        // the slots that are still null.
        for (int i = 0, count = mCount; index < count; index = i) {
            if (mImages[index] == null) {
                String imgUrl = UploadResponse.buildUrl(urls[index]);
                requestBitmap(imgUrl, index, CacheManager.getImageCache(), isRefresh);
            }
            i = index + 1;
        }
    }

    /**
     * 图片信息
     */
    public static class PhotoResultInfo {
        /**
         * The enclosing view reads these fields directly; width and height stay strings and are
         * parsed only when there is a single picture.
         */
        private String url;
        private String width;
        private String height;

        public PhotoResultInfo() {
        }

        public PhotoResultInfo(String url, String width, String height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /**
         * These setters are found by name through reflection ("set" plus Url, Width or Height), so
         * renaming one breaks the typed setData variants.
         */
        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
