package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import java.io.Serializable;

/**
 * One mark on an edited photo. type "0" is a friend tag, "1" a label or place, "2" the photo
 * description (which has no position). zone is the screen part the mark was put in ("0".."5",
 * see EditMarksView), x/y its position in the marks view, absoluteX/absoluteY the same point in
 * the content rect, and xRatio/yRatio the position over the view size that is uploaded.
 */
public class ImageEffectItem implements Serializable {
    public String type;
    public String friendAya;
    public String text;
    public String description;
    public String zone;
    public float x;
    public float y;
    public float absoluteX;
    public float absoluteY;
    public float xRatio;
    public float yRatio;
}
