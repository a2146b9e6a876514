/*
 * Drives the editor through its gallery, camera and permission paths inside Robolectric, and
 * checks what each answer leaves in the shared UserSelection and AppInfo singletons and on screen.
 * A small media provider, registered under the MediaStore authority, plays both the gallery's
 * source of picture data and the camera's output target. Every test that uses the provider sets
 * the static Media.png before registering it. Each gallery result is delivered through the intent
 * that pick captured, because the activity routes results by the request that started them.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureLoadTest {

    /**
     * The media store, as far as the gallery's and the camera's answers need it: one picture,
     * "beach", at PICKED, which is also where a new picture goes; any other picture has no path.
     */
    public static class Media extends ContentProvider {
        /**
         * Read by every provider instance Robolectric creates, so it must be assigned before
         * setupContentProvider.
         */
        static File png;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // DATA gets the picture's path only for PICKED, and every other column gets "beach";
            // for example, projection [DATA, DISPLAY_NAME] gives [png path, "beach"] for PICKED
            // and [null, "beach"] for media/9.
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? uri.equals(PICKED) ? png.getPath() : null : "beach";
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every Uri opens the same file, so a camera writing to the inserted Uri fills
            // Media.png.
            return ParcelFileDescriptor.open(png, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any inserted row comes back as PICKED, which is why the camera's output Uri resolves
            // to the picture the query describes.
            return PICKED;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    private static Intent pick(Editor e) {
        // Asserts the gallery request is a pick with request code 1 and returns its intent so a
        // result can be replayed against it.
        e.click(R.id.btn_gallery);
        ShadowActivity.IntentForResult started = e.shadow().getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    @Test
    public void galleryPictureLoads() throws Exception {
        Media.png = Editor.picture(200, 160);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Editor e = Editor.start(true);

        // A cancelled pick must leave the adding panel up with no image, before the accepted pick
        // follows.
        e.shadow().receiveResult(pick(e), Activity.RESULT_CANCELED, null);
        e.idle();
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        assertNull(e.image());

        e.shadow().receiveResult(pick(e), Activity.RESULT_OK, new Intent().setData(PICKED));
        e.idle();
        assertEquals(View.GONE, e.view(R.id.adding_layout).getVisibility());
        // The path comes from the provider's DATA column and the name from its other columns.
        assertEquals(Media.png.getPath(), UserSelection.Instance().ImgUrl());
        assertEquals("beach", UserSelection.Instance().Imagename());
        assertEquals(200, AppInfo.getInstance().imgwidth());
        assertEquals(160, AppInfo.getInstance().imgheight());
        Bitmap shown = e.render();
        // Probing 50 pixels either side of the rendered center keeps the check independent of the
        // view's size.
        int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
        assertEquals(Editor.LEFT, shown.getPixel(cx - 50, cy));
        assertEquals(Editor.RIGHT, shown.getPixel(cx + 50, cy));
    }

    @Test
    public void galleryPictureWithoutAPathGoesBackToAdding() throws Exception {
        Media.png = Editor.picture(200, 160);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Editor e = Editor.start(true);
        // media/9 is not PICKED, so its DATA is null; the app must fall back to the adding panel
        // and the drawable.
        e.shadow().receiveResult(pick(e), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        e.idle();
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        assertNull(e.image());
        assertTrue(UserSelection.Instance().usedrawable());
    }

    @Test
    public void galleryWithoutPermissionOnlyAsks() throws Exception {
        // Started without the permission, so the gallery button should only request it.
        Editor e = Editor.start(false);
        e.click(R.id.btn_gallery);
        // Drains every started-for-result intent; none may be a pick.
        for (ShadowActivity.IntentForResult i; (i = e.shadow().getNextStartedActivityForResult()) != null; )
            assertNotEquals(Intent.ACTION_PICK, i.intent.getAction());
        ShadowActivity.PermissionsRequest asked = e.shadow().getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Answering with a denial is expected to raise a toast whose text contains "denied".
        e.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("denied"));
    }

    @Test
    public void cameraPictureLoadsAndNewPictureRemovesIt() throws Exception {
        Editor e = Editor.start(true);
        File png = Editor.picture(120, 90);
        e.takePhoto(png);
        assertEquals(png.getPath(), UserSelection.Instance().ImgUrl());
        assertEquals(120, AppInfo.getInstance().imgwidth());
        assertEquals(View.GONE, e.view(R.id.adding_layout).getVisibility());

        // The new-picture button must clear the image and return to the adding panel.
        e.click(R.id.btn_new);
        assertNull(e.image());
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        assertTrue(UserSelection.Instance().usedrawable());
    }

    @Test
    public void cameraWritesThePhotoWhereTheAppAsks() throws Exception {
        // An empty temp file, which the app's camera path fills through the provider.
        Media.png = File.createTempFile("camera", ".png");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Editor e = Editor.start(true);
        Intent camera = e.camera();
        // The output Uri is whatever insert returned, PICKED, so openOutputStream reaches
        // Media.png through openFile.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = e.activity.getContentResolver().openOutputStream(out)) {
            Files.copy(Editor.picture(120, 90).toPath(), o);
        }
        // Most cameras answer with no intent when they wrote the photo to EXTRA_OUTPUT.
        e.shadow().receiveResult(camera, Activity.RESULT_OK, null);
        e.idle();
        assertEquals(Media.png.getPath(), UserSelection.Instance().ImgUrl());
        assertEquals(120, AppInfo.getInstance().imgwidth());
        assertEquals(View.GONE, e.view(R.id.adding_layout).getVisibility());
    }

    @Test
    public void largePictureIsSampledWithin1024AndReloadsAlike() throws Exception {
        Editor e = Editor.start(true);
        e.takePhoto(Editor.picture(2100, 900));
        // Sample size 2 would still leave 1050 pixels of width, above 1024; the expected size is
        // 4, giving 2100/4 = 525 by 900/4 = 225.
        assertEquals(4, AppInfo.getInstance().insamplesize());
        assertEquals(525, AppInfo.getInstance().imgwidth());
        assertEquals(225, AppInfo.getInstance().imgheight());

        // Applying an effect reloads the picture, and the width must stay 525, so the reload
        // samples the same way.
        e.click(R.id.btn_effect);
        e.click(R.id.t_invert_up);
        assertEquals(525, AppInfo.getInstance().imgwidth());
    }
}
