/*
 * Starts the app the way a launcher would, inside Robolectric, and reports what ends up on screen.
 * It starts the backend, binds the service, and resolves the package's MAIN/LAUNCHER intent. It
 * then follows each activity that finishes to the next one it started, stopping at the first
 * activity still running. The screen's visible texts are printed, and its decor view is drawn into
 * a PNG.
 */
package com.galrarel.android.hotchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import com.galrarel.android.hotchat.testsupport.BoundService;

import stubserver.Backend;

/**
 * The host's part of the README's start command (not a test; run with -Dtest=AppLauncher): starts
 * the backend stand-in, hands the app's BackgroundService to the activities that bind it (the
 * system's part), launches the manifest's MAIN/LAUNCHER activity under Robolectric, follows
 * the screens it routes to, prints the texts of the screen shown and writes it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Backend.startOnce();
        BoundService.bind();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        Activity activity = null;
        // The loop ends at an activity that is not finishing, or at a finishing one that started
        // nothing, which is then the one reported.
        while (intent != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs the tasks queued on the main looper, so a redirect posted there happens before
            // the finishing check.
            ShadowLooper.idleMainLooper();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Width and height are kept at least 1, because createBitmap rejects zero sizes, which a
        // decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream fails.
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree, and empty
        // texts are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
