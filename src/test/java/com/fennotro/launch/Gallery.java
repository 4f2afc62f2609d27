package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The phone's gallery and camera apps, as the app reaches them. A pick (ACTION_PICK,
 * ACTION_GET_CONTENT) is answered with a new small picture of the phone's media store
 * (content://media/..., this provider: its name and bytes, as MediaStore serves them); a capture
 * (MediaStore.ACTION_IMAGE_CAPTURE) with a photo written to the EXTRA_OUTPUT the app gave, or a
 * thumbnail in "data" without one. A picture the app saves is inserted here. Launcher steps
 * "gallery" and "camera": the screen in front's newest request of that kind is answered. Each
 * picture is a plain colour, a different one each time.
 */
public class Gallery extends ContentProvider {

    /**
     * Opaque ARGB colours used in turn, so the sixth picture repeats the first colour.
     */
    private static final int[] COLOURS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFDD835, 0xFF8E24AA};
    /**
     * Pictures made so far by answer, across all calls; it chooses both the colour and the file
     * number.
     */
    private static int taken;

    /** The phone's media store, and its camera app, which takes MediaStore.ACTION_IMAGE_CAPTURE (the gallery's pick needs no match). */
    public static void install() {
        Robolectric.buildContentProvider(Gallery.class).create("media");
        ComponentName camera = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        // The DEFAULT category is needed because implicit intents started with startActivity only
        // match filters that declare it. Without this filter the app's capture intent would find
        // no camera.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The gallery or camera answers the screen's pick or capture request. */
    public static void answer(Activity screen, boolean camera) {
        // Peeks first, so a wrong or missing request raises the error below and stays queued. The
        // request is consumed only once it is known to match.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        // A missing request becomes the empty action, which matches neither kind and so throws.
        String action = request == null ? "" : String.valueOf(request.intent.getAction());
        if (camera ? !action.equals(MediaStore.ACTION_IMAGE_CAPTURE) : !action.equals(Intent.ACTION_PICK) && !action.equals(Intent.ACTION_GET_CONTENT)) {
            throw new IllegalStateException("no " + (camera ? "camera capture" : "gallery pick") + " asked by " + screen.getClass().getSimpleName());
        }
        shadowOf(screen).getNextStartedActivityForResult();
        Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        // The counter is read before it is incremented. The first call uses the first colour and
        // leaves taken at 1, so its file below is IMG_1001.jpg.
        picture.eraseColor(COLOURS[taken++ % COLOURS.length]);
        Intent reply = new Intent();
        try {
            // Only a capture intent can carry an output uri; a pick always writes to the DCIM
            // file.
            Uri output = camera ? request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
            if (camera && output == null) {
                // A capture with no output gets only the bitmap in the "data" extra, and no file
                // is written.
                reply.putExtra("data", picture);
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + (1000 + taken) + ".jpg");
                file.getParentFile().mkdirs();
                // With an output uri the JPEG goes through the app's resolver to its own uri, and
                // the DCIM file name goes unused. Otherwise the JPEG is written straight to DCIM.
                try (OutputStream out = output != null ? screen.getContentResolver().openOutputStream(output) : new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                if (!camera) {
                    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg"); // Android's MIME table knows it; Robolectric's starts empty
                    // The uri's last segment is the file name, which file() turns back into this
                    // DCIM file when the app queries or opens it.
                    reply.setData(Uri.parse("content://media/external/images/media/" + file.getName()));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== " + (camera ? "camera: photo taken" : "gallery: picture picked") + (reply.getData() != null ? " " + reply.getData() : ""));
        // Delivers the result to the screen's onActivityResult as if the other app had finished.
        // Idling the main looper then runs whatever the screen posted in response.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(Uri uri) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Answers every query with one row, whatever the projection or selection: the file's name,
        // its size in bytes and a JPEG type. The size is 0 when the file does not exist, as
        // File.length reports.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE});
        cursor.addRow(new Object[]{file(uri).getName(), file(uri).length(), "image/jpeg"});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Creates DCIM first so that opening a new file for writing, as after insert, can succeed.
        file(uri).getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** A picture the app saves: a new file under its display name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No file is made here. The returned uri only names one, and openFile creates it on the
        // first write.
        return Uri.parse("content://media/external/images/media/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever removed or changed; both delete and update report zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
