package norrarix.appl.imagenpaint.funPhotoEraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Logging, toasts and the loading, scaling and turning of pictures.
 */
public class Utils {

    public static String TAG = "Utils";

    public static void iPrint(String msg) {
        Log.i(TAG, msg);
    }

    public static void ePrint(String msg) {
        Log.e(TAG, msg);
    }

    public static void showtoastshort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The smallest power of two that brings a picture of width x height within reqWidth x
     * reqHeight.
     */
    private static int samplesize(int width, int height, int reqWidth, int reqHeight) {
        int insamplesize = 1;
        while (width / insamplesize > reqWidth || height / insamplesize > reqHeight)
            insamplesize *= 2;
        return insamplesize;
    }

    /**
     * Reads the picture at uri through the content resolver, decoded within reqWidth x reqHeight,
     * or null when it can't be read. With keepsamplesize, the sample size is stored in AppInfo so
     * that later loads through bitmapFromURL match this one.
     */
    public static Bitmap getDownsampledBitmap(Context ctx, Uri uri, int reqWidth, int reqHeight, boolean keepsamplesize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return null;

            options.inSampleSize = samplesize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = ctx.getContentResolver().openInputStream(uri);
            Bitmap bmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bmap != null && keepsamplesize)
                AppInfo.getInstance().insamplesize(options.inSampleSize);
            return bmap;
        } catch (Exception e) {
            ePrint("Can't read " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Decodes the file at path with the given sample size; null when it can't.
     */
    public static Bitmap bitmapFromURL(String path, int inSampleSize) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Context ctx, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        options.inSampleSize = samplesize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
    }

    /**
     * Turns the picture by the user's rotation choice; with 0 degrees it is returned as it is.
     */
    public static Bitmap getrotatedimage(Bitmap bmap) {
        int degree = UserSelection.Instance().imagerotationselected();
        if (bmap == null || degree == 0)
            return bmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);
    }

    /**
     * Scales the picture so that its longer side is maxsize, then turns it by degree.
     */
    public static Bitmap getResizedBitmap(Bitmap bmap, int maxsize, int degree, boolean filter) {
        float scale = (float) maxsize / Math.max(bmap.getWidth(), bmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, filter);
    }
}
