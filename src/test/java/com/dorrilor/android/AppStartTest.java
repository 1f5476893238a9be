/*
 * Runs the app's start flow under Robolectric at a fixed 360x720dp xhdpi screen with native
 * graphics: the launcher activity named by the manifest is built, the guide pager is moved to its
 * last page and its button pressed, and the started activity is then built from the recorded
 * intent. At each stage show saves a PNG of the window under target and prints the visible texts,
 * so the screens can be checked by eye as well as by assertion.
 */
package com.dorrilor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README "Start"): the backend replacement and setChannel come from AppTest; this launches the
 * manifest's launcher, presses the guide's button, and shows the Store tab: target/start-*.png and the
 * visible texts on stdout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest extends AppTest {
    @Test
    public void start() throws Exception {
        // The launcher is looked up from the package manager rather than named, so the test
        // follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(guide, "guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping without smooth scroll, then idling the main looper, lets posted page-change work
        // run before the screenshot.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        show(guide, "guide-last");
        guide.findViewById(R.id.go_main_activity3).performClick();

        // Robolectric records started intents instead of launching them, so the next activity is
        // built by hand from that intent.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The guide is expected to finish itself after starting the main screen.
        assertTrue(guide.isFinishing());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Continues once the store tab's title appears among the visible texts.
        waitFor(() -> texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("鲜果时光"));
        show(main, "store");
    }

    /** Writes target/start-NAME.png of the activity's window and prints its visible texts. */
    static List<String> show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, which setup has already laid out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = texts(root, new ArrayList<>());
        System.out.println("== " + name + " (" + png + "): " + String.join(" | ", texts));
        // A non-empty PNG shows the draw and compress steps produced output.
        assertTrue(png.length() > 0);
        return texts;
    }

    private static List<String> texts(View v, List<String> out) {
        // A hidden view, or one with no on-screen area, is skipped along with its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        // Empty texts are left out, so the printed list holds only visible, non-blank labels in
        // tree order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
