/*
 * Robolectric test of the feedback screen. A submit with no text is refused with a toast, then one
 * photo is picked from the album and one taken with the camera through the screen's photo sheet. A
 * media content provider registered under MediaStore.AUTHORITY maps content URIs to real JPEG
 * files, so the screen can turn a returned URI into a file path. After text and a phone number are
 * entered, the server's feedback record holds both fields and both pictures.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActTest extends AppTest {
    private FeedBackAct feedback;

    /** The platform's media provider, as far as camera and gallery use it: scans files in, answers their path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so every provider instance and both helper methods share one list that nothing
         * here clears; a URI's last segment is the 1-based position in it, so the first add yields
         * .../media/1 and file() reads index 0.
         */
        static final List<String> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file.getAbsolutePath());
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        static File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored; each query answers one row whose
            // DATA column is the file path behind the URI.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A real 300x200 JPEG, as a camera or the gallery would hold. */
    private static void writePhoto(File file) throws Exception {
        // ImageIO.write does not create missing folders, so the parent path is made first.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Opens the photo sheet from the add button and picks one of its rows; returns the Intent the screen started. */
    private Intent pick(String row) {
        feedback.findViewById(R.id.addPictureButton).performClick();
        // The sheet layout is the first child of the dialog's content frame, and each row is a
        // TextView matched by its label; every row with that label is clicked.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (row.equals(((TextView) sheet.getChildAt(i)).getText().toString())) sheet.getChildAt(i).performClick();
        }
        // Yields null if the chosen row started nothing.
        return shadowOf(feedback).getNextStartedActivity();
    }

    @Test
    public void sendsTextPhoneAndPhotosFromAlbumAndCamera() throws Exception {
        // Registered before the screen is built, so media URIs resolve through MediaProvider from
        // the start.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent open = new Intent(app, FeedBackAct.class);
        feedback = Robolectric.buildActivity(FeedBackAct.class, open).setup().get();
        // ib_right submits, and with empty content the screen only shows the prompt toast.
        feedback.findViewById(R.id.ib_right).performClick();
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());

        Intent album = pick("从相册选取");
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(app.getCacheDir(), "DCIM/beach.jpg");
        writePhoto(picked);
        // An album pick returns the chosen image's content URI as the result data.
        shadowOf(feedback).receiveResult(album, Activity.RESULT_OK, new Intent().setData(MediaProvider.add(picked)));

        Intent camera = pick("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes where EXTRA_OUTPUT points and answers without data
        writePhoto(MediaProvider.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        // two thumbnails and the add tile
        assertEquals(3, ((LinearLayout) feedback.findViewById(R.id.pictureContainer)).getChildCount());
        // Adding photos alone must not post feedback; sending waits for the submit button.
        assertTrue(server.requests("feedbackUrl").isEmpty());

        ((TextView) feedback.findViewById(R.id.contentInput)).setText("送货很快，希望多些水果");
        ((TextView) feedback.findViewById(R.id.mobileInput)).setText("13500009999");
        feedback.findViewById(R.id.ib_right).performClick();
        // Submission runs in the background, so the test waits for the screen to finish before
        // reading the toast and the server record.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.feedback().get(0);
        assertEquals("送货很快，希望多些水果", sent.get("content").getAsString());
        assertEquals("13500009999", sent.get("mobile").getAsString());
        JsonArray pictures = sent.getAsJsonArray("pictures");
        assertEquals(2, pictures.size());
        assertEquals("feedback_pic1", pictures.get(1).getAsJsonObject().get("name").getAsString());
    }
}
