/*
 * Runs PhotographsActivity on one PicEditInfo, passed as pic_data at index 0. A tap on the caption
 * view leads to the text entry, and send puts the typed text on the caption. The return button
 * must then finish with RESULT_OK, photo_state 1 and the edited PicEditInfo, whose first mark has
 * type "2" and the typed text as its description.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/**
 * A photo of the post opened from the editor's grid gets a description, which goes back to
 * the editor as the photo's type "2" mark.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePhotoDescribeTest {

    @Test
    public void descriptionReturnsAsMark() throws Exception {
        signIn(Backend.startOnce());
        PicEditInfo pic = new PicEditInfo();
        // No file is written at this path; the screen must still open and take a description.
        pic.sourcePath = "/nonexistent/photo.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographsActivity.class);
        intent.putExtra("pic_data", pic);
        intent.putExtra("index", 0);
        // bindService comes before buildActivity so the binder is ready when the screen binds
        // during setup.
        bindService();
        PhotographsActivity activity = Robolectric.buildActivity(PhotographsActivity.class, intent).setup().get();

        activity.findViewById(R.id.photo_graphs_txt).performClick();
        ((EditText) activity.findViewById(R.id.emoticon_edit)).setText("Morning fog");
        // send must copy the text from emoticon_edit onto photo_graphs_txt, which the next assert
        // reads.
        activity.findViewById(R.id.send).performClick();
        assertEquals("Morning fog", ((TextView) activity.findViewById(R.id.photo_graphs_txt)).getText().toString());

        // The result is checked only after this return tap, which the test expects to set it.
        activity.findViewById(R.id.edit_return).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("photo_state", 0));
        PicEditInfo edited = (PicEditInfo) result.getSerializableExtra("pic_data");
        assertEquals("2", edited.marks.get(0).type);
        assertEquals("Morning fog", edited.marks.get(0).description);
    }
}
