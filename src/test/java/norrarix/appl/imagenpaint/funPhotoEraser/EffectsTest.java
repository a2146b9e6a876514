/*
 * Checks the colour and area filters, both through the editor's effect panel and on their own. The
 * panel test taps buttons through Editor and reads pixels of a rendered frame at picture
 * coordinates. The filter tests call SelImageView's methods and ImageEffects directly on small
 * unpremultiplied bitmaps, so exact pixel values, alpha included, can be compared with hand-worked
 * numbers.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * The eight buttons of the effect panel; apply checks that only the tapped one is selected
     * afterwards.
     */
    private static final int[] EFFECTS = {R.id.t_blur_up, R.id.t_box_blur_up, R.id.t_glass_up, R.id.t_pixelate_up,
            R.id.t_tv_noise_up, R.id.t_black_n_white_up, R.id.t_invert_up, R.id.t_blur2};

    /**
     * True when red and blue both lie strictly between 0 and 255, so the pixel blends the red and
     * blue halves instead of showing one of them.
     */
    private static boolean mixed(int c) {
        return Color.red(c) > 0 && Color.red(c) < 255 && Color.blue(c) > 0 && Color.blue(c) < 255;
    }

    /**
     * Opens the panel, taps the effect and returns a rendered frame; the panel must close again on
     * the tap.
     */
    private Bitmap apply(Editor e, int effect) {
        e.click(R.id.btn_effect);
        assertEquals(View.VISIBLE, e.view(R.id.effect_container).getVisibility());
        e.click(effect);
        for (int b : EFFECTS)
            assertEquals(b == effect, e.view(b).isSelected());
        assertEquals(View.GONE, e.view(R.id.effect_container).getVisibility());
        return e.render();
    }

    @Test
    public void eachEffectFiltersTheForeground() throws Exception {
        Editor e = Editor.start(true);
        e.takePhoto(Editor.picture(Editor.W, Editor.H));
        // The picture is red left of x = 100 and blue right of it; intensity 10 at start.
        Bitmap v = apply(e, R.id.t_blur_up);
        // Blur leaves x = 50 pure red but mixes at 75 and 99, within its reach from the edge at
        // 100.
        assertEquals(Editor.LEFT, e.shown(v, 50, 80));
        assertTrue(mixed(e.shown(v, 99, 80)));
        assertTrue(mixed(e.shown(v, 75, 80)));

        v = apply(e, R.id.t_box_blur_up);
        assertTrue(mixed(e.shown(v, 40, 80)));
        assertEquals(e.shown(v, 40, 80), e.shown(v, 59, 99));

        v = apply(e, R.id.t_glass_up);
        assertEquals(Editor.LEFT, e.shown(v, 50, 80));
        assertNotEquals(Editor.LEFT, e.shown(v, 99, 80));

        v = apply(e, R.id.t_pixelate_up);
        assertTrue(mixed(e.shown(v, 80, 60)));
        assertEquals(e.shown(v, 80, 60), e.shown(v, 99, 79));

        v = apply(e, R.id.t_tv_noise_up);
        assertNotEquals(e.shown(v, 50, 80), e.shown(v, 51, 80));

        v = apply(e, R.id.t_black_n_white_up);
        // The greys match the luma weights: 255 × 0.299 ≈ 76 for red and 255 × 0.114 ≈ 29 for
        // blue; these exact values and the pure inverted colours show each effect works from the
        // loaded picture, not from the effect applied before it.
        assertEquals(Color.rgb(76, 76, 76), e.shown(v, 50, 80));
        assertEquals(Color.rgb(29, 29, 29), e.shown(v, 150, 80));

        v = apply(e, R.id.t_invert_up);
        assertEquals(Color.CYAN, e.shown(v, 50, 80));
        assertEquals(Color.YELLOW, e.shown(v, 150, 80));

        v = apply(e, R.id.t_blur2);
        // The blue half comes out with red 30, as tintRed(b, 30f) gives below; with this effect in
        // place AppInfo allows erasing.
        assertEquals(Color.rgb(30, 0, 255), e.shown(v, 195, 80));
        assertTrue(AppInfo.getInstance().erasingpossible());

        // The intensity bar: at its lowest, blur reaches 22 pixels instead of 40.
        e.seek(R.id.seek_intensity, 0);
        v = apply(e, R.id.t_blur_up);
        assertEquals(Editor.LEFT, e.shown(v, 75, 80));
        assertTrue(mixed(e.shown(v, 99, 80)));
    }

    @Test
    public void effectOnAPictureWhoseFileIsGoneGoesBackToAdding() throws Exception {
        Editor e = Editor.start(true);
        File png = Editor.picture(Editor.W, Editor.H);
        e.takePhoto(png);
        // With the file deleted the effect can't read the picture; the editor then drops the
        // picture view, shows the adding layout again and turns UserSelection back to the
        // drawable.
        assertTrue(png.delete());
        e.click(R.id.btn_effect);
        e.click(R.id.t_invert_up);
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        assertNull(e.image());
        assertTrue(UserSelection.Instance().usedrawable());
    }

    /** A w x h picture, unpremultiplied so that its pixels read back as written. */
    private static Bitmap bitmap(int w, int h, int... pixels) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Without this, setPixels stores colour multiplied by alpha, and translucent pixels such
        // as 0x80102030 would read back with rounded channels.
        b.setPremultiplied(false);
        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /**
     * Six pixels for a 3 x 2 bitmap, with alphas 0x80, 0x40 and 0xC0 besides opaque ones, so each
     * filter is checked for keeping translucent alpha.
     */
    private static final int[] SAMPLE = {0x80102030, 0xFFFF8000, 0x40FFFFFF, 0xFF000000, 0xC0336699, 0xFF0A0B0C};

    @Test
    public void colourFiltersKeepAlpha() throws Exception {
        SelImageView f = new SelImageView(Editor.start(true).activity);
        Bitmap b = bitmap(3, 2, SAMPLE);
        f.invert(b);
        // Invert takes each colour channel from 255 and keeps alpha: 0x10, 0x20, 0x30 become 0xEF,
        // 0xDF, 0xCF, and a second inversion gives back all six pixels.
        assertEquals(0x80EFDFCF, pixels(b)[0]);
        f.invert(b);
        assertEquals(java.util.Arrays.toString(SAMPLE), java.util.Arrays.toString(pixels(b)));

        f.filterBW(b);
        int[] grey = pixels(b);
        for (int i = 0; i < grey.length; i++) {
            assertEquals(Color.alpha(SAMPLE[i]), Color.alpha(grey[i]));
            assertEquals(Color.red(grey[i]), Color.green(grey[i]));
            assertEquals(Color.red(grey[i]), Color.blue(grey[i]));
        }
        // 0xFF8000 greys to 0x97 = 151, that is 255 × 0.299 + 128 × 0.587 ≈ 76 + 75.
        assertEquals(0xFF979797, grey[1]);

        b = bitmap(3, 2, SAMPLE);
        f.tintRed(b, 30f);
        // tintRed adds 30 to red: 0x10 = 16 becomes 0x2E = 46, while full red stays 0xFF, so the
        // sum is capped at 255.
        assertEquals(0x802E2030, pixels(b)[0]);
        assertEquals(0xFFFF8000, pixels(b)[1]);

        b = bitmap(3, 2, SAMPLE);
        ImageEffects.applyGammaCorrection(b, 1, 2, 1);
        // Green under gamma 2 becomes 255 × (32 / 255) ^ 0.5 + 0.5 ≈ 90.8, truncated to 90 = 0x5A;
        // red and blue under gamma 1 and alpha are unchanged.
        assertEquals(0x80105A30, pixels(b)[0]);
    }

    @Test
    public void areaFiltersAverageWithinTheirSize() throws Exception {
        SelImageView f = new SelImageView(Editor.start(true).activity);
        // Index i sits at column i % 5, row i / 5 and holds red 10i, so any block average can be
        // worked out by hand.
        int[] ramp = new int[5 * 3];
        for (int i = 0; i < ramp.length; i++)
            ramp[i] = Color.rgb(i * 10, 0, 0);
        // Blocks of 2: the last column and row are blocks of their own.
        Bitmap b = bitmap(5, 3, ramp);
        f.dopixelate(b, 2);
        int[] p = pixels(b);
        // p[0] and p[6] share the top-left block of indices 0, 1, 5, 6: (0 + 10 + 50 + 60) / 4 =
        // 30; p[4] is in the one-column block 4, 9: (40 + 90) / 2 = 65; p[10] in the one-row block
        // 10, 11: (100 + 110) / 2 = 105.
        assertEquals(Color.rgb(30, 0, 0), p[0]);
        assertEquals(p[0], p[6]);
        assertEquals(Color.rgb(65, 0, 0), p[4]);
        assertEquals(Color.rgb(105, 0, 0), p[10]);

        // A block or a radius larger than the picture covers all of it.
        b = bitmap(5, 3, ramp);
        f.dopixelate(b, 50);
        // Over all fifteen pixels the mean of 0, 10, ..., 140 is 70, for the oversized block and
        // the oversized blur radius alike.
        assertEquals(Color.rgb(70, 0, 0), pixels(b)[14]);
        b = bitmap(5, 3, ramp);
        f.fastBlur(b, 100);
        assertEquals(Color.rgb(70, 0, 0), pixels(b)[0]);

        // Oil paint: a lone pixel takes the colour of the level most common around it.
        int[] spot = new int[5 * 5];
        java.util.Arrays.fill(spot, Color.RED);
        spot[12] = Color.WHITE;
        b = bitmap(5, 5, spot);
        // With radius 1 the centre's 3 x 3 window holds eight red pixels and one white, so red
        // wins.
        f.oilFilter(b, 1);
        assertEquals(Color.RED, pixels(b)[12]);

        // A pencil sketch leaves flat areas white.
        java.util.Arrays.fill(spot, Color.rgb(90, 90, 90));
        b = bitmap(5, 5, spot);
        f.sketchfilter(b, 2);
        assertEquals(Color.WHITE, pixels(b)[7]);
    }
}
