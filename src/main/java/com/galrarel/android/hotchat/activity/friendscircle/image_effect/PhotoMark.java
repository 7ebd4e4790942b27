package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

/**
 * A mark shown on a published photo: its type ("0" friend, "1" label, "2" description), the
 * screen zone it was put in (see EditMarksView), its text and its position as ratios of the
 * photo's width and height.
 */
public class PhotoMark {
    public String type;
    public String direction;
    public String content;
    public float x;
    public float y;

    public PhotoMark() {
    }

    public PhotoMark(String type, String direction, String content, float x, float y) {
        this.type = type;
        this.direction = direction;
        this.content = content;
        this.x = x;
        this.y = y;
    }
}
