package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicEditInfo implements Serializable
{
    public String sourcePath;
    public String editedPath;
    public boolean edited;
    public List<ImageEffectItem> marks;
    public int[] effectParams;
    // The crop frame chosen in PhotoCutEffectActivity, and the selected filter.
    public float cropLeft;
    public float cropTop;
    public float cropRight;
    public float cropBottom;
    public int filterIndex;
    // Pixel size of the file that is uploaded, filled by BlogPublishQueue.
    public int width;
    public int height;

    public PicEditInfo()
    {
        // Nine effect parameters. Indices 0-5 default to 50 and 6-8 to 0, the same values
        // EffectParameterView counts as default.
        this.effectParams = new int[] { 50, 50, 50, 50, 50, 50, 0, 0, 0 };
        this.marks = new ArrayList<ImageEffectItem>();
    }

    public String getImagePath()
    {
        // Once an edited copy exists it wins; until then the source image is used.
        return this.editedPath != null ? this.editedPath : this.sourcePath;
    }

}
