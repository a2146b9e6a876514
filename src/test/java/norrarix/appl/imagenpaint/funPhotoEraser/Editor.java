package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives ActivityCanvas as a user does: taps, activity results and touches. */
class Editor {
    static final int LEFT = 0xFFFF0000, RIGHT = 0xFF0000FF;
    static final int W = 200, H = 160;

    final ActivityCanvas activity;

    private Editor(ActivityCanvas activity) {
        this.activity = activity;
    }

    /** A fresh editor: the app's singletons are new, as in a new process. */
    static Editor start(boolean storagePermission) throws Exception {
        Field appinfo = AppInfo.class.getDeclaredField("_instance");
        appinfo.setAccessible(true);
        appinfo.set(null, null);
        Field selection = UserSelection.class.getDeclaredField("instance");
        selection.setAccessible(true);
        Constructor<UserSelection> c = UserSelection.class.getDeclaredConstructor();
        c.setAccessible(true);
        selection.set(null, c.newInstance());
        // AsyncTask work runs at once; its onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (storagePermission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Editor e = new Editor(Robolectric.buildActivity(ActivityCanvas.class).setup().get());
        e.idle();
        return e;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    ShadowActivity shadow() {
        return shadowOf(activity);
    }

    SelImageView image() {
        return (SelImageView) ((ViewGroup) view(R.id.relative_layout_sel_image)).getChildAt(0);
    }

    /** A PNG of w x h, its left half LEFT and its right half RIGHT. */
    static File picture(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(LEFT);
        int[] right = new int[(w - w / 2) * h];
        java.util.Arrays.fill(right, RIGHT);
        b.setPixels(right, 0, w - w / 2, w / 2, 0, w - w / 2, h);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The camera button: the intent that starts the camera. */
    Intent camera() {
        click(R.id.btn_camera);
        Intent started;
        do
            started = shadow().getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()));
        return started;
    }

    /** The camera button, then the camera's answer: the picture as a file URI. */
    void takePhoto(File png) {
        shadow().receiveResult(camera(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    /** A W x H picture loaded and the effect of the given button applied. */
    void loadWithEffect(int effect) throws Exception {
        takePhoto(picture(W, H));
        click(R.id.btn_effect);
        click(effect);
    }

    /** A finger put down and lifted on pixel (x, y) of the picture, then the apply button. */
    void erase(int x, int y) {
        float[] p = onView(x, y);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        click(R.id.btn_apply);
    }

    /** A finger drawn from (x0, y0) to (x1, y1) of the picture, then the apply button. */
    void erase(int x0, int y0, int x1, int y1) {
        float[] from = onView(x0, y0), to = onView(x1, y1);
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        click(R.id.btn_apply);
    }

    /** An installed app's activity, as the package manager answers it. */
    static ResolveInfo app(String pkg, String activity) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = activity;
        return r;
    }

    void seek(int bar, int progress) {
        ((SeekBar) view(bar)).setProgress(progress);
        idle();
    }

    /** A touch on view position (x, y), after a frame has drawn what the touch lands on. */
    void touch(int action, float x, float y) {
        render();
        long t = SystemClock.uptimeMillis();
        image().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /** Where pixel (x, y) of a W x H picture shows in the view, which centres it. */
    float[] onView(int x, int y) {
        return new float[]{(image().getWidth() - W) / 2 + x, (image().getHeight() - H) / 2 + y};
    }

    /** The colour that pixel (x, y) of the W x H picture shows with. */
    int shown(Bitmap view, int x, int y) {
        float[] p = onView(x, y);
        return view.getPixel((int) p[0], (int) p[1]);
    }

    /** What the picture view shows, drawn as a frame draws it. */
    Bitmap render() {
        SelImageView v = image();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
