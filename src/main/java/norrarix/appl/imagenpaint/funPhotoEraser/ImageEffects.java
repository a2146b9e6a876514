package norrarix.appl.imagenpaint.funPhotoEraser;

import android.graphics.Bitmap;

/**
 * Colour effects done in Java on a mutable bitmap.
 */
public class ImageEffects {

    /**
     * Gamma-corrects each channel in place: a value v becomes 255 * (v / 255) ^ (1 / gamma).
     * Alpha is kept.
     */
    public static void applyGammaCorrection(Bitmap bmap, double red, double green, double blue) {
        int[][] table = new int[3][256];
        double[] gamma = {red, green, blue};
        for (int c = 0; c < 3; c++)
            for (int v = 0; v < 256; v++)
                table[c][v] = Math.min(255, (int) (255.0 * Math.pow(v / 255.0, 1.0 / gamma[c]) + 0.5));

        int w = bmap.getWidth(), h = bmap.getHeight();
        int[] pixels = new int[w * h];
        bmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (table[0][(p >> 16) & 0xFF] << 16)
                    | (table[1][(p >> 8) & 0xFF] << 8) | table[2][p & 0xFF];
        }
        bmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
