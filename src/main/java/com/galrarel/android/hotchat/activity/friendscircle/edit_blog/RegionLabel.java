/*
 * A serializable rectangle with a title and subtitle. The six-argument constructor sets all of its
 * text and edges at once, and the empty constructor leaves every field at its Java default.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import java.io.Serializable;

public class RegionLabel implements Serializable
{
    public String title;
    public String subtitle;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public RegionLabel()
    {
    }

    public RegionLabel(String title, String subtitle, int left, int top, int right, int bottom)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
