/*
 * Checks erasing on an inverted picture: each test loads the 200 x 160 picture through Editor,
 * inverts it, opens an eraser panel, picks a shape and sets bars, then touches the view and taps
 * apply. Results are read from a rendered frame at picture coordinates, and AppInfo's chosen
 * shape, edit mode and experimental mode are read directly. The size, rotation and sides bars act
 * on erasures made after they are set, and the rotate and sides buttons alert for shapes they
 * don't suit. Unlocked touches must pan and zoom without erasing, and undo takes back applied
 * erasures one at a time.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The picture is red left of x = 100 and blue right of it; inverted, the foreground is cyan and
 * yellow, so an erased pixel shows red or blue.
 */
@RunWith(RobolectricTestRunner.class)
public class ErasingTest {

    /**
     * Every test starts here: fresh singletons, the picture taken through the camera button and
     * inverted, so any erasure has something to reveal.
     */
    private static Editor inverted() throws Exception {
        Editor e = Editor.start(true);
        e.loadWithEffect(R.id.t_invert_up);
        return e;
    }

    /**
     * The panel tap does more than show the buttons: it changes AppInfo's experimental mode, so
     * which panel comes first matters.
     */
    private static void shape(Editor e, int panel, int button) {
        e.click(panel);
        e.click(button);
    }

    private static void eraserButtons(View v, List<ImageButton> out) {
        // The instanceof test comes first, so only ImageButtons have their resource entry name
        // looked up.
        if (v instanceof ImageButton && v.getResources().getResourceEntryName(v.getId()).startsWith("xmlbtn_"))
            out.add((ImageButton) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                eraserButtons(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void eraserPanelsChooseShapeAndBorder() throws Exception {
        Editor e = inverted();
        List<ImageButton> erasers = new ArrayList<>();
        eraserButtons(e.view(R.id.eraser_shapes), erasers);
        eraserButtons(e.view(R.id.more_eraser), erasers);
        // The two panels hold 29 such buttons between them; the selection check runs over all of
        // them, so a choice in one panel clears the other's.
        assertEquals(29, erasers.size());

        e.click(R.id.btn_shapes);
        assertEquals(View.VISIBLE, e.view(R.id.more_eraser).getVisibility());
        // The shapes panel leaves experimental mode off, the eraser panel turns it on, and its
        // bg_0 button turns it off again.
        assertFalse(AppInfo.getInstance().experimentalmode());
        e.click(R.id.xmlbtn_sh_star);
        assertEquals(CONSTANTS.SHAPE_STAR, AppInfo.getInstance().erasershape());
        for (ImageButton b : erasers)
            assertEquals(b.getId() == R.id.xmlbtn_sh_star, b.isSelected());

        e.click(R.id.btn_eraser);
        assertEquals(View.VISIBLE, e.view(R.id.eraser_shapes).getVisibility());
        assertTrue(AppInfo.getInstance().experimentalmode());
        // bg_2 gives the circle a black rim: with size 10 at (50, 80), x = 50 is erased to red, x
        // = 63 lies on the rim and x = 70 is untouched cyan.
        e.click(R.id.bg_2);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        e.seek(R.id.seekbar_size, 10);
        e.erase(50, 80);
        Bitmap v = e.render();
        assertEquals(Editor.LEFT, e.shown(v, 50, 80));
        assertEquals(Color.BLACK, e.shown(v, 63, 80));
        assertEquals(Color.CYAN, e.shown(v, 70, 80));

        shape(e, R.id.btn_eraser, R.id.bg_0);
        assertFalse(AppInfo.getInstance().experimentalmode());
        // After bg_0 the circle at (150, 80) has no rim: 13 pixels right of its centre shows
        // yellow, not black.
        e.erase(150, 80);
        v = e.render();
        assertEquals(Editor.RIGHT, e.shown(v, 150, 80));
        assertEquals(Color.YELLOW, e.shown(v, 163, 80));
    }

    @Test
    public void eachShapeErasesToTheOriginal() throws Exception {
        Editor e = inverted();
        e.seek(R.id.seekbar_size, 10);
        shape(e, R.id.btn_shapes, R.id.xmlbtn_sh_love);
        e.erase(40, 40);
        // The preview shows at once, with the apply button at the finger.
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        // The popup's x and y are compared with the touch point in view coordinates, with no
        // tolerance.
        float[] finger = e.onView(40, 120);
        e.touch(MotionEvent.ACTION_DOWN, finger[0], finger[1]);
        e.touch(MotionEvent.ACTION_UP, finger[0], finger[1]);
        assertEquals(Editor.LEFT, e.shown(e.render(), 40, 120));
        assertEquals(View.VISIBLE, e.view(R.id.popup_layout).getVisibility());
        assertEquals(finger[0], e.view(R.id.popup_layout).getX(), 0f);
        assertEquals(finger[1], e.view(R.id.popup_layout).getY(), 0f);
        e.click(R.id.btn_apply);
        // Apply hides the popup, so each later erase call starts with it closed.
        assertEquals(View.GONE, e.view(R.id.popup_layout).getVisibility());

        // Each shape is erased on its own area of the picture, so the checks below can't pick up
        // another shape's erasure.
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_rectangle);
        e.erase(150, 45);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_polygon);
        e.erase(150, 120);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_line);
        e.erase(60, 145, 90, 145);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_line_gen);
        e.erase(110, 10, 190, 10);

        Bitmap v = e.render();
        // stencil: its 10 x 10 placeholder square
        assertEquals(Editor.LEFT, e.shown(v, 43, 43));
        // (40, 60) is 20 below the stencil's centre, outside its square; (40, 120) is the circle
        // previewed and applied above.
        assertEquals(Color.CYAN, e.shown(v, 40, 60));
        assertEquals(Editor.LEFT, e.shown(v, 40, 120));
        // rectangle: 30 x 30
        assertEquals(Editor.RIGHT, e.shown(v, 163, 45));
        // (150, 70) lies 25 below the centre, past the half side of 15, while (163, 45) at 13 to
        // the right is inside.
        assertEquals(Color.YELLOW, e.shown(v, 150, 70));
        // polygon: a hexagon of radius 10
        assertEquals(Editor.RIGHT, e.shown(v, 150, 120));
        // (150, 140) is 20 below the centre, twice the radius.
        assertEquals(Color.YELLOW, e.shown(v, 150, 140));
        // line and free line: strokes 10 wide
        assertEquals(Editor.LEFT, e.shown(v, 75, 145));
        // (75, 156) is 11 below the line, past half the stroke width of 5.
        assertEquals(Color.CYAN, e.shown(v, 75, 156));
        assertEquals(Editor.RIGHT, e.shown(v, 150, 10));
        // The free line runs along y = 10 from x = 110 to 190, so (150, 20) is 10 below it.
        assertEquals(Color.YELLOW, e.shown(v, 150, 20));
    }

    @Test
    public void undoRemovesTheLastErasure() throws Exception {
        Editor e = inverted();
        e.seek(R.id.seekbar_size, 10);
        shape(e, R.id.btn_shapes, R.id.xmlbtn_sh_circle);
        e.erase(50, 80);
        e.erase(150, 80);
        // Each undo takes back one applied erasure, newest first: the one at x = 150 goes and the
        // one at x = 50 stays.
        e.click(R.id.btn_undo);
        Bitmap v = e.render();
        assertEquals(Editor.LEFT, e.shown(v, 50, 80));
        assertEquals(Color.YELLOW, e.shown(v, 150, 80));
        e.click(R.id.btn_undo);
        assertEquals(Color.CYAN, e.shown(e.render(), 50, 80));
        // With both erasures gone, a third undo changes nothing and only shows a toast.
        e.click(R.id.btn_undo);
        assertEquals("Nothing To UNDO !!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds one touch event with a pointer per x, all on row y, ids 0, 1, ...; the pinch needs
     * two pointers in one event, which the single-pointer obtain in Editor.touch can't give.
     */
    private static MotionEvent fingers(int action, float y, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** How many pixels of the middle row show the left half of the picture. */
    private static int leftHalfShown(Bitmap v) {
        int n = 0;
        for (int x = 0; x < v.getWidth(); x++) {
            // Reads the view's middle row; the assertion inside makes every count also prove that
            // no touch erased there, since an erased left-half pixel shows red.
            int c = v.getPixel(x, v.getHeight() / 2);
            assertNotEquals(Editor.LEFT, c);
            if (c == Color.CYAN)
                n++;
        }
        return n;
    }

    @Test
    public void unlockedTouchesPanAndZoomWithoutErasing() throws Exception {
        Editor e = inverted();
        e.seek(R.id.seekbar_size, 10);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        // The lock button turns edit mode off and marks itself selected; touches then move the
        // picture instead of erasing.
        e.click(R.id.btn_lock_unlock);
        assertFalse(AppInfo.getInstance().editmode());
        assertTrue(e.view(R.id.btn_lock_unlock).isSelected());
        int shown = leftHalfShown(e.render());

        SelImageView v = e.image();
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // ACTION_POINTER_DOWN with pointer index 1 in its index bits: the second finger goes down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, cy, cx - 100));
        v.dispatchTouchEvent(fingers(second, cy, cx - 100, cx + 100));
        // The fingers spread from 200 to 500 pixels apart in steps of 40, a pinch outward.
        for (int d = 110; d <= 250; d += 20)
            v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, cy, cx - d, cx + d));
        // Subtracting POINTER_DOWN and adding POINTER_UP keeps the index bits, so this lifts
        // pointer 1 again.
        v.dispatchTouchEvent(fingers(second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP, cy, cx - 250, cx + 250));
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, cy, cx - 250));
        int zoomed = leftHalfShown(e.render());
        // The zoom must widen the visible left half by more than half of its first width.
        assertTrue(zoomed > shown * 3 / 2);

        // A one-finger drag 30 pixels left pans; the cyan count must drop by exactly the drag's 30
        // pixels, and no popup opens since nothing was erased.
        e.touch(MotionEvent.ACTION_DOWN, cx, cy);
        e.touch(MotionEvent.ACTION_MOVE, cx - 30, cy);
        e.touch(MotionEvent.ACTION_UP, cx - 30, cy);
        assertEquals(zoomed - 30, leftHalfShown(e.render()));
        assertEquals(View.GONE, e.view(R.id.popup_layout).getVisibility());

        // A second tap restores edit mode and clears the selected state.
        e.click(R.id.btn_lock_unlock);
        assertTrue(AppInfo.getInstance().editmode());
        assertFalse(e.view(R.id.btn_lock_unlock).isSelected());
    }

    @Test
    public void sizeBarsSetTheNextErasure() throws Exception {
        Editor e = inverted();
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        // For a circle btn_size opens the first size panel; for a rectangle below it opens the
        // second, with width and height bars.
        e.click(R.id.btn_size);
        assertEquals(View.VISIBLE, e.view(R.id.bottom_seekbar_size_1).getVisibility());
        e.seek(R.id.seekbar_size, 20);
        e.erase(50, 40);
        // The stroke bar is set before the line is chosen and still applies to it.
        e.seek(R.id.seekbar_stroke, 29);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_line);
        e.erase(20, 120, 80, 120);

        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_rectangle);
        e.click(R.id.btn_size);
        assertEquals(View.VISIBLE, e.view(R.id.bottom_seekbar_size_2).getVisibility());
        e.seek(R.id.seekbar_width, 59);
        e.seek(R.id.seekbar_height, 9);
        e.erase(150, 80);

        Bitmap v = e.render();
        // (50, 55) is 15 below the circle's centre and (50, 133) 13 below the line at y = 120; the
        // rectangle reaches (175, 80), 25 right of its centre, but not (150, 94), 14 below it.
        assertEquals(Editor.LEFT, e.shown(v, 50, 55));
        assertEquals(Editor.LEFT, e.shown(v, 50, 133));
        assertEquals(Editor.RIGHT, e.shown(v, 175, 80));
        assertEquals(Color.YELLOW, e.shown(v, 150, 94));
    }

    @Test
    public void rotationTurnsStencilsOnly() throws Exception {
        Editor e = inverted();
        e.seek(R.id.seekbar_size, 20);
        shape(e, R.id.btn_shapes, R.id.xmlbtn_sh_love);
        e.erase(50, 40);
        // The rotate button opens its bar for a stencil; the 45 set there turns only the stencil
        // erased after it, and the one at (50, 40) keeps its square.
        e.click(R.id.btn_rotate);
        assertEquals(View.VISIBLE, e.view(R.id.bottom_seekbar_rotation).getVisibility());
        e.seek(R.id.seekbar_rotation, 45);
        e.erase(50, 120);
        Bitmap v = e.render();
        // The 20 x 20 square covers (+8, +8) of its centre; turned by 45 degrees it reaches (+12, 0) instead.
        assertEquals(Editor.LEFT, e.shown(v, 58, 48));
        assertEquals(Color.CYAN, e.shown(v, 62, 40));
        assertEquals(Color.CYAN, e.shown(v, 58, 128));
        assertEquals(Editor.LEFT, e.shown(v, 62, 120));

        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        e.click(R.id.btn_rotate);
        // For a circle the rotate button shows an alert instead; its title ends in a space.
        assertEquals("Not Supported ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void sidesBarShapesPolygonsOnly() throws Exception {
        Editor e = inverted();
        e.seek(R.id.seekbar_size, 20);
        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_polygon);
        e.erase(50, 80);
        e.click(R.id.btn_sides);
        assertEquals(View.VISIBLE, e.view(R.id.bottom_seekbar_sides).getVisibility());
        // The bar at 0 makes the next polygon a triangle.
        e.seek(R.id.seekbar_sides, 0);
        // Opening the size panel puts its bars at the stored values again; the sides stay three.
        e.click(R.id.btn_size);
        e.erase(150, 80);
        // A hexagon reaches 15 pixels left of its centre, a triangle pointing right does not.
        Bitmap v = e.render();
        // (35, 80) is 15 left of the hexagon's centre and erased; for the triangle at (150, 80)
        // the same offset stays yellow while 15 to the right is erased.
        assertEquals(Editor.LEFT, e.shown(v, 35, 80));
        assertEquals(Color.YELLOW, e.shown(v, 135, 80));
        assertEquals(Editor.RIGHT, e.shown(v, 165, 80));

        shape(e, R.id.btn_eraser, R.id.xmlbtn_sh_circle);
        e.click(R.id.btn_sides);
        // For a circle the sides button alerts instead of opening its bar.
        assertEquals("Polygon Only", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
