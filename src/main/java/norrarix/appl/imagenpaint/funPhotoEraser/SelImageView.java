/*
 * Shows a picture as two stacked bitmaps, an untouched background and a mutable foreground, and
 * lets the user erase parts of the foreground so the background shows through. The eraser can be a
 * circle, rectangle, polygon, free line, straight line or stencil shape. In edit mode each touch
 * redraws a preview on m_foreground_canvas from the m_tempbitmap snapshot; apply() stores that
 * preview as a generaserdrawable record, and undo replays the remaining records over
 * m_witheffectforegroundbitmap. Outside edit mode, drags pan and pinches zoom, and onDraw clamps
 * the result through fitBitmapToCanvas. AsyncTasks load the picture, reload and filter the
 * foreground with native filters, or reload the background, while SaveView writes both layers to a
 * PNG, may share it, then frees the bitmaps and detaches the view.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Three foreground bitmaps have separate roles. m_foreground_bmap is what the user sees and what
 * m_foreground_canvas draws into. m_tempbitmap is the last committed state, used to wipe an
 * uncommitted preview. m_witheffectforegroundbitmap is the loaded or filtered foreground before
 * any erasing, and the undo replay in erasedimagereconstruction starts from it, so it must not be
 * drawn on.
 */
@SuppressLint("ClickableViewAccessibility")
public class SelImageView extends ImageView {
    /**
     * Marks that no pointer drives the pan; ACTION_CANCEL sets it.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Filled in place by onDraw with the canvas clip bounds after translate and scale, which is
     * the visible part of the picture in bitmap coordinates. editmodeupdate and LoadNewImage
     * assign this same Rect object to m_editing_rect, so that field then follows every later
     * redraw.
     */
    private Rect m_image_view_bound = new Rect();
    /**
     * Read by getPointerCoords to offset zoomed touches. Until editmodeupdate or a load runs, it
     * is a separate empty Rect with a zero left and top.
     */
    private Rect m_editing_rect = new Rect();
    private Context m_context;
    private Drawable m_background_drawable;
    /**
     * Unchanged copy of the picture drawn beneath the foreground; pixels erased from the
     * foreground reveal it.
     */
    private Bitmap m_background_bmap = null;
    /**
     * Draws into m_foreground_bmap, which must be mutable, so the loaders make it with
     * convertToMutable first.
     */
    public Canvas m_foreground_canvas = null;
    private Bitmap m_foreground_bmap = null;
    private Paint m_bmap_paint = null;
    boolean m_background_view = false;
    private boolean m_disable_rotation = false;
    /**
     * Last touch position of the pan pointer in view pixels; the next move pans by the difference.
     */
    private float m_last_touchX = 0;
    private float m_last_touchY = 0;
    private int m_active_pointer_id = INVALID_POINTER_ID;
    /**
     * Zoom applied in onDraw. ScaleListener clamps it to 0.1 to 5, and fitBitmapToCanvas raises it
     * to m_lowest_scale whenever it falls below.
     */
    private float m_scale_factor = 1.f;
    private int m_shape_type = CONSTANTS.SHAPE_CIRCLE;
    private Path circlePath = new Path();
    private ScaleGestureDetector m_scale_detector;
    private Paint m_erase_paint = new Paint();
    /**
     * Path of the current free or straight line in bitmap coordinates. It grows on each move, is
     * copied into a record by apply, and is reset by newLine.
     */
    private Path m_erased_path = new Path();
    /**
     * When false, onTouchEvent skips draw, so touches in edit mode draw no preview.
     */
    private boolean m_erase_mode = false;
    private int m_erase_paint_type = CONSTANTS.ERASE_TYPE_STROKE;
    /**
     * When true, the next fitBitmapToCanvas recomputes the initial fit and resets the pan to the
     * top-left.
     */
    private boolean m_justOnce = true;
    /**
     * Smallest zoom allowed, computed once per fit so the whole picture fits, or for the pattern
     * drawable so the view is covered.
     */
    private float m_lowest_scale = 1;
    /**
     * Translation of the picture in view pixels. fitBitmapToCanvas keeps it at or below zero
     * unless the picture is smaller than the view, where a positive value centres it.
     */
    private float m_pos_x;
    private float m_pos_y;
    private int m_area_height = 0;
    private int m_area_width = 0;
    /**
     * Circle radius, polygon circumradius and stencil size in bitmap pixels, refreshed from
     * AppInfo before each preview.
     */
    private int m_shape_size = 40;
    private boolean m_edit_mode = false;
    /**
     * Width and height of the rectangle eraser in bitmap pixels, refreshed from AppInfo by
     * updaterect.
     */
    float rect_x = 30;
    float rect_y = 30;
    /**
     * getPolygonVertices appends every vertex it computes here; onDraw empties it each frame.
     */
    private ArrayList<PointF> m_vertex_circles = new ArrayList<PointF>();
    // all the drawables ..
    private ArrayList<generaserdrawable> alldrawables = new ArrayList<generaserdrawable>();
    private FragmentManager m_frag_manager;
    private Activity m_activity;
    private LinearLayout applyhidelayout;
    private LinearLayout addinglayout;
    /**
     * Rotation passed to the shape manager when a stencil bitmap is fetched.
     */
    int angle = 0;
    /**
     * Paint for the white border drawn around each eraser in experimental mode. It is created in
     * LoadNewImage.onPostExecute, so it is null before the first successful load.
     */
    Paint mEraserBorderPaint;
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        public void onLongPress(MotionEvent e) {

        }
    });
    /**
     * Side count of the polygon eraser; 6 until AppInfo supplies another.
     */
    int m_no_of_sides = 6;
    PointF point_to_erase = null;
    /**
     * Latest touch in bitmap coordinates, replaced on every touch event; every shape preview is
     * centred on it.
     */
    PointF now_touch_point = new PointF();
    /**
     * Foreground as committed so far, without the current preview. reloadunsavedcanvas paints it
     * back before each new preview, and updatedrawing retakes it.
     */
    Bitmap m_tempbitmap = null;
    /**
     * Base for undo: the foreground after loading or filtering, before any erasing.
     */
    Bitmap m_witheffectforegroundbitmap = null;
    /**
     * Record of the preview on screen, built by the add_ methods or by apply for lines; apply
     * moves it into alldrawables and clears it.
     */
    generaserdrawable cur_generaserdrawable;
    private ProgressDialog m_progress_dlg, m_filter_progress_dlg;
    /**
     * Start and end of a line gesture in bitmap coordinates. The first point is set on
     * ACTION_DOWN, and the last one on each move and on ACTION_UP.
     */
    private float lastX;
    private float lastY;
    private float firstX;
    private float firstY;
    float pre;

    /**
     * The context is cast to Activity, so inflating this view with any other context throws
     * ClassCastException.
     */
    public SelImageView(Context context) {
        super(context);
        m_context = context;
        m_activity = (Activity) context;
        m_scale_detector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public SelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        m_activity = (Activity) context;
        m_scale_detector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * False also when no layout has been set.
     */
    public boolean isapplyhidelayoutvisible() {
        return applyhidelayout != null && applyhidelayout.getVisibility() == VISIBLE;
    }

    /**
     * Must be set before touches arrive in erase and edit mode, because repositionlayout and
     * showhidelayout use it without a null check.
     */
    public void setapplyhidelayout(LinearLayout llayout) {
        this.applyhidelayout = llayout;
    }

    /**
     * Moves the apply layout to the raw view coordinates of the touch, showing it first if it is
     * GONE, so it follows the finger.
     */
    private void repositionlayout(float left, float top) {
        Log.i("jfojf", " left top: " + left + "," + top);
        if (applyhidelayout.getVisibility() == GONE)
            showhidelayout(true);
        applyhidelayout.setX(left);
        applyhidelayout.setY(top);
    }

    private void showhidelayout(boolean flag) {
        applyhidelayout.setVisibility(flag ? VISIBLE : GONE);
    }

    /**
     * Drops the latest committed record and rebuilds the foreground from the unerased base by
     * replaying the rest. For example, with three applied shapes one undo leaves the base plus the
     * first two. An empty list only shows a toast.
     */
    public void undoerasing() {
        if (alldrawables.size() == 0) {
            Utils.showtoastshort(m_context, "Nothing To UNDO !!");
        } else {
            alldrawables.remove(alldrawables.size() - 1);
            erasedimagereconstruction();
            invalidate();
        }
    }

    public void redoerasing() {

    }

    /**
     * Only stored here and returned by the overload below.
     */
    public void DisableRotation(boolean disable) {
        m_disable_rotation = disable;
    }

    public boolean DisableRotation() {
        return m_disable_rotation;
    }

    /**
     * Rebuilds the erase paint from the current stroke size, then redraws the preview at the last
     * touch point.
     */
    public void strokelengthchanged() {
        EraserTypeChanged();
        draw();
    }

    /**
     * Aliases m_editing_rect to the bound onDraw refreshes, so zoomed touch mapping uses the
     * latest visible region.
     */
    public void editmodeupdate() {
        this.m_edit_mode = AppInfo.getInstance().editmode();
        m_editing_rect = m_image_view_bound;
    }

    public void SetFragmentManager(FragmentManager nfm) {
        m_frag_manager = nfm;
    }

    private void failed() {

    }

    /**
     * Turns edit mode on and starts LoadNewImage; drawing waits until both bitmaps exist, because
     * onDraw returns early while either is null.
     */
    public void init() {
        m_edit_mode = true;
        this.point_to_erase = new PointF();
        new LoadNewImage(getResources()).execute();
    }

    /***
     * Sets color of the eraser border paint ...
     */

    public void EraserBorderColor(int color) {
        // mEraserBorderPaint exists only after LoadNewImage finishes successfully, so this must
        // not be called before that.
        mEraserBorderPaint.setColor(color);
    }

    /**
     * Builds a fresh erase paint from AppInfo rather than editing the old one. This also undoes
     * the DST_OUT mode and white colour that add_shapes puts on the shared paint. Records already
     * stored keep their own paint copies, so they are not affected.
     */
    public void EraserTypeChanged() {
        m_erase_paint.reset();
        Paint tmp = new Paint();
        tmp.setDither(true);
        tmp.setAntiAlias(true);
        tmp.setFilterBitmap(true);
        // CLEAR sets every covered foreground pixel to fully transparent, whatever its colour,
        // which lets the background show.
        tmp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        tmp.setColor(Color.TRANSPARENT);
        // FILL erases whole shapes; STROKE erases only their outlines, with the width set below.
        if (AppInfo.getInstance().erasestroketype() == CONSTANTS.ERASE_TYPE_FILL) tmp.setStyle(Paint.Style.FILL);
        else tmp.setStyle(Paint.Style.STROKE);

        tmp.setStrokeWidth(AppInfo.getInstance().strokesize());
        tmp.setStrokeJoin(Paint.Join.BEVEL);
        tmp.setStrokeCap(Paint.Cap.SQUARE);

        // Shape type is reread too, so a later draw uses the matching add_ method.
        m_erase_paint = tmp;
        m_shape_type = AppInfo.getInstance().erasershape();
        invalidate();
    }

    /**
     * Called at the start of each draw, so a preview uses the settings at the time of the touch.
     */
    private void reloadallinfo() {
        m_shape_type = AppInfo.getInstance().erasershape();
        m_shape_size = AppInfo.getInstance().shapelen();
        angle = AppInfo.getInstance().angle();
        m_no_of_sides = AppInfo.getInstance().noofsides();
    }

    /**
     * Reloads and refilters the foreground in the background; TemplateChanged also drops all undo
     * records first.
     */
    public void templatechanged() {
        new TemplateChanged(getResources()).execute();
    }

    public void bgimageeffectchanged() {
        new ImageEffectChanged(getResources()).execute();
    }

    /**
     * Setting m_justOnce makes the next onDraw fit the new picture to the view from scratch.
     */
    public void reloadwithnewimage() {
        this.m_justOnce = true;
        this.init();
        invalidate();
    }


    /**
     * Sets the zoom and pan for the next frame. On a fresh fit a photo is shrunk to fit with a 30
     * px margin and never enlarged, while the pattern drawable is scaled up until it covers the
     * view. Every call then raises the zoom to that minimum, works out centring margins, and
     * clamps the pan. For example, a 1000x600 view and a 2000x800 photo give yscale 570/800 =
     * 0.7125 and xscale 970/2000 = 0.485, so 0.485 is used.
     */
    private void fitBitmapToCanvas() {
        if (m_justOnce) {
            m_pos_x = 0;
            m_pos_y = 0;
            m_area_height = this.getHeight();
            m_area_width = this.getWidth();
            m_lowest_scale = 1;
            if (!UserSelection.Instance().usedrawable()) {
                float offset = 30;
                float yscale = 1;
                float xscale = 1;
                if (AppInfo.getInstance().imgheight() > (m_area_height - offset))
                    yscale = (m_area_height - offset) / (AppInfo.getInstance().imgheight() * yscale);

                Utils.iPrint("============scale " + m_lowest_scale

                        + "   m_area_height,m_area_width [" + m_area_height + "," + m_area_width + "] and image w,h =["

                        + AppInfo.getInstance().imgheight() + "," +

                        AppInfo.getInstance().imgwidth() + "]");

                if (AppInfo.getInstance().imgwidth() > (m_area_width - offset))
                    xscale = (m_area_width - offset) / (AppInfo.getInstance().imgwidth() * xscale);

                Utils.iPrint("============scale " + m_lowest_scale);

                // Keeps the smaller of the two scales so both dimensions fit.
                if (yscale > xscale) yscale = xscale;

                m_lowest_scale = yscale;
            } else {
                // Cover scale for the pattern: for example, a 400 px high image in a 1000 px high
                // view gives 2.5, and if 2.5 times the width still falls short of the view width,
                // the width ratio replaces it.
                if (AppInfo.getInstance().imgheight() < m_area_height)
                    m_lowest_scale = (float) m_area_height / AppInfo.getInstance().imgheight();

                if (AppInfo.getInstance().imgwidth() * m_lowest_scale < m_area_width)
                    m_lowest_scale = (float) m_area_width / AppInfo.getInstance().imgwidth();
            }
            m_scale_factor = m_lowest_scale;
            m_justOnce = false;
        }

        // Pinch zoom can go below the fit scale, so this restores it before drawing.
        if (m_lowest_scale > m_scale_factor)
            m_scale_factor = m_lowest_scale;

        // Half the empty space left when the scaled picture is smaller than the view. In the 0.485
        // example the height is 388 in a 600 px view, giving 106.
        int spaceleftinY = 0, spaceleftinX = 0;
        if ((m_scale_factor * AppInfo.getInstance().imgheight()) < m_area_height) {
            spaceleftinY = (int) ((m_area_height - (m_scale_factor * AppInfo.getInstance().imgheight())) / 2.f);
        }

        if ((m_scale_factor * AppInfo.getInstance().imgwidth()) < m_area_width) {
            spaceleftinX = (int) ((m_area_width - (m_scale_factor * AppInfo.getInstance().imgwidth())) / 2.f);
        }

        // The drawable bounds were set to its intrinsic size by the loader, so these give the
        // picture size used for the pan limits.
        int r = m_background_drawable.getBounds().right;
        int b = m_background_drawable.getBounds().bottom;

        // Clamps the pan. If the picture is narrower than the view, the lower limit is positive
        // and the offset becomes that gap minus the margin. In the example, width 970 in a 1000 px
        // view gives a limit of 30 and a margin of 15, so m_pos_x becomes 15 and the picture is
        // centred.
        if (m_pos_x > 0) m_pos_x = 0;
        if (m_pos_x < -(m_scale_factor * r - m_area_width))
            m_pos_x = -((m_scale_factor * r - m_area_width) + spaceleftinX);

        if (m_pos_y > 0) m_pos_y = 0;
        if (m_pos_y < -(m_scale_factor * b - m_area_height))
            m_pos_y = -((m_scale_factor * b - m_area_height) + spaceleftinY);
    }

    /**
     * A BitmapDrawable returns its own bitmap, so no copy is made. Any other drawable is rendered
     * into a new ARGB_8888 bitmap at its intrinsic size, raised to at least 1x1 because
     * createBitmap rejects a zero size.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }


    /**
     * savedtomemory shows this layout when a session ends, so it must be set before a save or a
     * failed load.
     */
    public void addinglayout(LinearLayout llayout) {
        this.addinglayout = llayout;
    }

    /**
     * Ends the editing session. It recycles all four bitmaps, resets the shared settings, hides
     * the apply layout, shows the adding layout and removes this view from its parent. Both the
     * save and a failed load finish here.
     */
    private void savedtomemory() {
        if (m_background_bmap != null && (!m_background_bmap.isRecycled()))
            m_background_bmap.recycle();
        if (m_foreground_bmap != null && (!m_foreground_bmap.isRecycled()))
            m_foreground_bmap.recycle();
        if (m_tempbitmap != null && (!m_tempbitmap.isRecycled()))
            m_tempbitmap.recycle();
        if (m_witheffectforegroundbitmap != null && (!m_witheffectforegroundbitmap.isRecycled()))
            m_witheffectforegroundbitmap.recycle();

        UserSelection.Instance().usedrawable(false);
        AppInfo.getInstance().erasingpossible(false);
        showhidelayout(false);
        // Makes the next picture get a fresh fit.
        m_justOnce = true;
        UserSelection.Instance().usedrawable(true);
        AppInfo.getInstance().reseteverything();
        m_edit_mode = false;
        addinglayout.setVisibility(VISIBLE);
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Returns a mutable copy with the same width, height and config, so a Canvas can draw into it;
     * the loaders need this for the foreground.
     */
    public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
        if (imgIn == null) return null;
        int width = imgIn.getWidth(), height = imgIn.getHeight();
        Bitmap.Config type = imgIn.getConfig();
        File outputFile = null;
        File outputDir = context.getCacheDir();
        try {
            // The temp file is named after the current time in the app cache folder. deleteOnExit
            // covers an exit before the explicit deletes run.
            outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
            outputFile.deleteOnExit();
            RandomAccessFile randomAccessFile = new RandomAccessFile(outputFile, "rw");
            FileChannel channel = randomAccessFile.getChannel();
            // Pixels pass through a memory-mapped temp file of rowBytes*height bytes. The input is
            // recycled before the mutable copy is allocated, so both never sit in the heap
            // together. A null input or any exception yields null, and finally deletes the temp
            // file either way.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            imgIn.recycle();
            // createBitmap with a size and config gives a mutable bitmap, which is the purpose of
            // the round trip.
            Bitmap result = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer moved the buffer position to the end, so it is rewound before
            // reading the pixels back.
            map.position(0);
            result.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            outputFile.delete();
            return result;
        } catch (Exception e) {

        } finally {
            if (outputFile != null) outputFile.delete();
        }

        return null;
    }

    /**
     * Paints the whole background over the foreground, which makes every erased pixel opaque
     * again. m_tempbitmap and the undo records are not touched by this.
     */
    public boolean ResetCanvas() {
        m_foreground_canvas.drawBitmap(m_background_bmap, 0, 0, m_bmap_paint);
        postInvalidate();
        return true;
    }

    /**
     * Rereads size and angle, then redraws the preview so a slider change shows at once.
     */
    public void redrawshape() {
        m_shape_size = AppInfo.getInstance().shapelen();
        angle = AppInfo.getInstance().angle();
        draw();
    }

    /**
     * Builds a closed regular polygon of sidenos vertices around now_touch_point, with radius
     * m_shape_size, plus 5 when flag asks for the border outline. The first vertex lies at angle
     * 0, to the right of the centre. For example, 4 sides, size 40 and centre (100,100) give
     * (140,100), (100,140), (60,100) and (100,60), since y grows downward.
     */
    Path getPolygonVertices(int sidenos, boolean flag) {
        int len = m_shape_size;
        if (flag)
            len += 5;
        Path p = new Path();
        boolean moved = false;
        float iniX = 0, iniY = 0;
        for (int i = 0; i < sidenos; i++) {
            float x1 = (float) (now_touch_point.x + len * Math.cos(0 + 2 * Math.PI * i / sidenos));
            float y1 = (float) (now_touch_point.y + len * Math.sin(0 + 2 * Math.PI * i / sidenos));
            if (!moved) {
                iniX = x1;
                iniY = y1;
                p.moveTo(x1, y1);
                moved = true;
            } else
                p.lineTo(x1, y1);
            m_vertex_circles.add(new PointF(x1, y1));
        }
        // Closes the outline back to the first vertex.
        p.lineTo(iniX, iniY);
        return p;
    }

    /***
     * current size of the rectangular eraser shape ...
     */

    public float[] rectXY() {
        // Returns a new array each call, so callers cannot change the fields through it.
        return new float[]{rect_x, rect_y};
    }

    /**
     * The erase paint is rebuilt before the size is read, then the preview is redrawn with the new
     * rectangle.
     */
    public void updaterect() {
        EraserTypeChanged();
        rect_x = AppInfo.getInstance().xaxissize();
        rect_y = AppInfo.getInstance().yaxissize();
        draw();
    }

    public int getNoOfSides() {
        return m_no_of_sides;
    }

    /**
     * Takes the side count from AppInfo and redraws the preview.
     */
    public void noofsidesupdate() {
        m_no_of_sides = AppInfo.getInstance().noofsides();
        draw();
    }

    /**
     * Translates before scaling, so m_pos_x and m_pos_y are in view pixels while the bitmaps are
     * drawn in bitmap pixels. The clip bounds read after the transform give the visible region in
     * bitmap coordinates, which touch mapping relies on. The foreground goes last, so its
     * transparent pixels show the background beneath.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a load has produced both bitmaps.
        if (m_background_bmap == null || m_foreground_bmap == null) return;
        fitBitmapToCanvas();
        m_vertex_circles.clear();
        canvas.translate(m_pos_x, m_pos_y);
        canvas.scale(m_scale_factor, m_scale_factor);
        // Checks for recycled bitmaps, because savedtomemory recycles them while the view may
        // still be asked to draw.
        if (!m_background_bmap.isRecycled()) m_background_drawable.draw(canvas);
        canvas.getClipBounds(m_image_view_bound);
        if (!m_background_bmap.isRecycled()) canvas.drawBitmap(m_background_bmap, 0, 0, m_bmap_paint);
        if (!m_foreground_bmap.isRecycled()) canvas.drawBitmap(m_foreground_bmap, 0, 0, m_bmap_paint);
        super.onDraw(canvas);
    }

    /**
     * Starts from a copy of the unerased base and replays every record in order with the paint it
     * was stored with. After each record, the snapshot is retaken, so at the end m_tempbitmap
     * holds all records and the next preview reloads from it. With no records, the foreground
     * becomes the base.
     */
    private void erasedimagereconstruction() {
        m_tempbitmap = Bitmap.createBitmap(m_witheffectforegroundbitmap);
        reloadunsavedcanvas();
        for (generaserdrawable eraser : alldrawables) {
            // path based shapes
            if (eraser.shapetype == CONSTANTS.SHAPE_LINE
                    || eraser.shapetype == CONSTANTS.SHAPE_STRAIGHT_LINE
                    || eraser.shapetype == CONSTANTS.SHAPE_RECTANGLE
                    || eraser.shapetype == CONSTANTS.SHAPE_RECTANGLE_HOLO
                    || eraser.shapetype == CONSTANTS.SHAPE_POLYGON
                    || eraser.shapetype == CONSTANTS.SHAPE_POLYGON_HOLO) {
                // The border is drawn before the erase so the cleared area lands on top, leaving a
                // white rim around it.
                if (eraser.experimentalmode())
                    m_foreground_canvas.drawPath(eraser.additionalpath(), mEraserBorderPaint);
                m_foreground_canvas.drawPath(eraser.path, eraser.paint);
            } else if (eraser.shapetype == CONSTANTS.SHAPE_CIRCLE || eraser.shapetype == CONSTANTS.SHAPE_CIRCLE_HOLO) {
                // circle shapes
                if (eraser.experimentalmode())
                    m_foreground_canvas.drawCircle(eraser.pointf.x, eraser.pointf.y, eraser.side_length + 6, mEraserBorderPaint);
                // Circle records keep their radius in side_length; the border is 6 px wider, as in
                // add_Circle.
                m_foreground_canvas.drawCircle(eraser.pointf.x, eraser.pointf.y, eraser.side_length, eraser.paint);
            } else if (eraser.shapetype == CONSTANTS.SHAPE_LOVE
                    || eraser.shapetype == CONSTANTS.SHAPE_STAR
                    || eraser.shapetype == CONSTANTS.SHAPE_APPLE
                    || eraser.shapetype == CONSTANTS.SHAPE_ANDROID
                    || eraser.shapetype == CONSTANTS.SHAPE_BUTTERFLY
                    || eraser.shapetype == CONSTANTS.SHAPE_DROP
                    || eraser.shapetype == CONSTANTS.SHAPE_FLOWER
                    || eraser.shapetype == CONSTANTS.SHAPE_HOLOFLOWER
                    || eraser.shapetype == CONSTANTS.SHAPE_LIGHTENING
                    || eraser.shapetype == CONSTANTS.SHAPE_MUSIC
                    || eraser.shapetype == CONSTANTS.SHAPE_PLAY
                    || eraser.shapetype == CONSTANTS.SHAPE_PLUS
                    || eraser.shapetype == CONSTANTS.SHAPE_RSQUARE
                    || eraser.shapetype == CONSTANTS.SHAPE_SPIRAL
                    || eraser.shapetype == CONSTANTS.SHAPE_SUPERMAN
                    || eraser.shapetype == CONSTANTS.SHAPE_THUMBSDOWN
                    || eraser.shapetype == CONSTANTS.SHAPE_THUMBSUP
                    || eraser.shapetype == CONSTANTS.SHAPE_TROPHY
                    || eraser.shapetype == CONSTANTS.SHAPE_ARROW
                    || eraser.shapetype == CONSTANTS.SHAPE_WINDOWS
                    || eraser.shapetype == CONSTANTS.SHAPE_HALFCIRCLE) {
                // bitmap stencil shapes
                if (eraser.experimentalmode())
                    m_foreground_canvas.drawBitmap(eraser.additional(), eraser.pointf.x - eraser.bmap.getWidth() / 2 - 10, eraser.pointf.y - eraser.bmap.getHeight() / 2 - 10, mEraserBorderPaint);
                // The stencil is centred on the stored point. The border bitmap is placed 10 px
                // further up and left, measured from the smaller bitmap, matching add_shapes.
                m_foreground_canvas.drawBitmap(eraser.bmap, eraser.pointf.x - (eraser.bmap.getWidth()) / 2, eraser.pointf.y - eraser.bmap.getHeight() / 2, eraser.paint);
            }
            updatedrawing();
            invalidate();
        }


    }

    /**
     * Paints the committed snapshot over the foreground with m_bmap_paint, which has no transfer
     * mode, so it covers the previous preview before the next one is drawn.
     */
    private void reloadunsavedcanvas() {
        m_foreground_canvas.drawBitmap(m_tempbitmap, 0, 0, m_bmap_paint);
    }

    /**
     * Does nothing while the foreground is null.
     */
    private void updatedrawing() {
        if (m_foreground_bmap != null)
            m_tempbitmap = Bitmap.createBitmap(m_foreground_bmap);
    }

    /**
     * Commits the current preview. For circle, rectangle, polygon and stencil shapes the record
     * was built by the last draw, while lines get theirs built here from the gesture. The snapshot
     * is taken first, then the record is added and the foreground is rebuilt by replay. With no
     * preview since the last apply, nothing is added and the replay still runs.
     */
    public void apply() {
        showhidelayout(false);
        updatedrawing();
        if (m_shape_type == CONSTANTS.SHAPE_LINE) {
            // The record copies both the path and the paint, so the reset in newLine does not
            // change what was stored.
            cur_generaserdrawable = new generaserdrawable(new Path(m_erased_path), m_erase_paint, AppInfo.getInstance().erasershape());
            newLine();
        } else if (m_shape_type == CONSTANTS.SHAPE_STRAIGHT_LINE) {
            // a line is stored as a path
            m_erased_path.reset();
            // The straight line is rebuilt from only its two end points, dropping any points
            // gathered while moving.
            m_erased_path = new Path();
            m_erased_path.moveTo(firstX, firstY);
            m_erased_path.lineTo(lastX, lastY);
            // A straight line is stored as a free line (SHAPE_LINE). Replay then draws it through
            // the path branch using the paint captured now.
            cur_generaserdrawable = new generaserdrawable(new Path(m_erased_path), m_erase_paint, CONSTANTS.SHAPE_LINE);
        }
        // Null when nothing was previewed since the last apply.
        if (cur_generaserdrawable != null)
            alldrawables.add(cur_generaserdrawable);
        cur_generaserdrawable = null;
        erasedimagereconstruction();
        Utils.iPrint("Added To Repository now with size" + alldrawables.size());
    }


    /**
     * Restores the snapshot, then erases a disc of radius m_shape_size at the touch. In
     * experimental mode a white disc 6 px wider is drawn first, so size 40 leaves a 6 px ring
     * outside the cleared area.
     */
    private void add_Circle() {
        reloadunsavedcanvas();
        cur_generaserdrawable = null;
        if (AppInfo.getInstance().experimentalmode())
            m_foreground_canvas.drawCircle(now_touch_point.x, now_touch_point.y, m_shape_size + 6, mEraserBorderPaint);
        m_foreground_canvas.drawCircle(now_touch_point.x, now_touch_point.y, m_shape_size, m_erase_paint);
        // The record copies the point and paint, so later touches and paint changes do not alter
        // it.
        cur_generaserdrawable = new generaserdrawable(new PointF(now_touch_point.x, now_touch_point.y), m_shape_size, m_erase_paint, AppInfo.getInstance().erasershape());
        if (AppInfo.getInstance().experimentalmode()) cur_generaserdrawable.experimentalmode(true);
    }

    /**
     * Erases an axis-aligned rectangle of rect_x by rect_y centred on the touch. The border is 10
     * px larger in each dimension, which leaves 5 px on every side. For example, 30x30 at
     * (100,100) erases 85 to 115 and borders 80 to 120.
     */
    private void add_Rectangle() {
        reloadunsavedcanvas();
        cur_generaserdrawable = null;
        Path rectPath1 = new Path();
        rectPath1.moveTo(now_touch_point.x - (rect_x + 10) / 2, now_touch_point.y - (rect_y + 10) / 2);
        rectPath1.lineTo(now_touch_point.x + (rect_x + 10) / 2, now_touch_point.y - (rect_y + 10) / 2);
        rectPath1.lineTo(now_touch_point.x + (rect_x + 10) / 2, now_touch_point.y + (rect_y + 10) / 2);
        rectPath1.lineTo(now_touch_point.x - (rect_x + 10) / 2, now_touch_point.y + (rect_y + 10) / 2);
        rectPath1.lineTo(now_touch_point.x - (rect_x + 10) / 2, now_touch_point.y - (rect_y + 10) / 2);
        if (AppInfo.getInstance().experimentalmode())
            m_foreground_canvas.drawPath(rectPath1, mEraserBorderPaint);
        Path rectPath = new Path();
        rectPath.moveTo(now_touch_point.x - rect_x / 2, now_touch_point.y - rect_y / 2);
        rectPath.lineTo(now_touch_point.x + rect_x / 2, now_touch_point.y - rect_y / 2);
        rectPath.lineTo(now_touch_point.x + rect_x / 2, now_touch_point.y + rect_y / 2);
        rectPath.lineTo(now_touch_point.x - rect_x / 2, now_touch_point.y + rect_y / 2);
        rectPath.lineTo(now_touch_point.x - rect_x / 2, now_touch_point.y - rect_y / 2);
        m_foreground_canvas.drawPath(rectPath, m_erase_paint);
        // The record copies the path; the border path is kept by reference, since nothing else
        // holds it.
        cur_generaserdrawable = new generaserdrawable(rectPath, m_erase_paint, AppInfo.getInstance().erasershape());
        if (AppInfo.getInstance().experimentalmode()) {
            cur_generaserdrawable.experimentalmode(true);
            cur_generaserdrawable.additionalpath(rectPath1);
        }
    }

    /**
     * Builds the erase polygon and a border polygon 5 px larger. Both calls append vertices to
     * m_vertex_circles, so one preview adds twice the side count.
     */
    private void add_Polygon() {
        reloadunsavedcanvas();
        Path polypath = getPolygonVertices(m_no_of_sides, false);
        cur_generaserdrawable = null;
        Path polypath1 = getPolygonVertices(m_no_of_sides, true);
        if (AppInfo.getInstance().experimentalmode())
            m_foreground_canvas.drawPath(polypath1, mEraserBorderPaint);
        m_foreground_canvas.drawPath(polypath, m_erase_paint);
        cur_generaserdrawable = new generaserdrawable(polypath, m_erase_paint, AppInfo.getInstance().erasershape());
        if (AppInfo.getInstance().experimentalmode()) cur_generaserdrawable.experimentalmode(true);
        // The border path is stored in either mode; replay reads it only when the record is in
        // experimental mode.
        cur_generaserdrawable.additionalpath(polypath1);
    }

    /**
     * Switches the shared erase paint to DST_OUT with white, so the stencil's alpha decides what
     * is removed: opaque stencil pixels clear the foreground and transparent ones leave it. The
     * paint stays like this until EraserTypeChanged rebuilds it. The border stencil is fetched 20
     * px larger and placed 10 px further up and left.
     */
    private void add_shapes() {
        m_erase_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        m_erase_paint.setColor(Color.WHITE);
        reloadunsavedcanvas();
        Bitmap bmp = AppInfo.getInstance().shapemanager().getshape(m_shape_type, m_shape_size, angle);
        // left and top are the stencil's top-left corner, which centres the bitmap on the touch
        // point.
        float left = now_touch_point.x - bmp.getWidth() / 2;
        float top = now_touch_point.y - bmp.getHeight() / 2;
        cur_generaserdrawable = null;
        // Fetched even outside experimental mode, though it is only drawn in that mode.
        Bitmap bmp1 = AppInfo.getInstance().shapemanager().getshape(m_shape_type, m_shape_size + 20, angle);
        if (AppInfo.getInstance().experimentalmode()) {
            float left1 = now_touch_point.x - bmp.getWidth() / 2 - 10;
            float top1 = now_touch_point.y - bmp.getHeight() / 2 - 10;
            m_foreground_canvas.drawBitmap(bmp1, left1, top1, mEraserBorderPaint);
        }
        m_foreground_canvas.drawBitmap(bmp, left, top, m_erase_paint);
        // The record keeps the stencil bitmap itself and copies the touch point and the paint.
        cur_generaserdrawable = new generaserdrawable(bmp, now_touch_point, m_erase_paint, AppInfo.getInstance().erasershape());
        if (AppInfo.getInstance().experimentalmode()) {
            cur_generaserdrawable.experimentalmode(true);
            cur_generaserdrawable.additional(bmp1);
        }
    }

    /**
     * Draws nothing outside edit mode. Otherwise it reloads settings from AppInfo and, in erase
     * mode, draws the preview for the current shape type. A free line is drawn as its whole
     * accumulated path on each call, with no snapshot reload.
     */
    private void draw() {
        if (m_edit_mode) {
            reloadallinfo();
            invalidate();
            if (m_erase_mode) {
                if (m_shape_type == CONSTANTS.SHAPE_CIRCLE || m_shape_type == CONSTANTS.SHAPE_CIRCLE_HOLO)
                    add_Circle();
                else if (m_shape_type == CONSTANTS.SHAPE_LINE)
                    m_foreground_canvas.drawPath(m_erased_path, m_erase_paint);
                else if (m_shape_type == CONSTANTS.SHAPE_STRAIGHT_LINE) {
                    // A line preview is redrawn from the snapshot each time, so only the segment
                    // from the first to the latest point shows. A free line is drawn without a reload,
                    // so it builds up as the finger moves.
                    reloadunsavedcanvas();
                    m_foreground_canvas.drawLine(firstX, firstY, lastX, lastY, m_erase_paint);
                }
                else if (m_shape_type == CONSTANTS.SHAPE_RECTANGLE
                        || m_shape_type == CONSTANTS.SHAPE_RECTANGLE_HOLO)
                    add_Rectangle();
                else if (m_shape_type == CONSTANTS.SHAPE_POLYGON
                        || m_shape_type == CONSTANTS.SHAPE_POLYGON_HOLO) add_Polygon();
                else if (m_shape_type == CONSTANTS.SHAPE_LOVE
                        || m_shape_type == CONSTANTS.SHAPE_STAR
                        || m_shape_type == CONSTANTS.SHAPE_APPLE
                        || m_shape_type == CONSTANTS.SHAPE_ANDROID
                        || m_shape_type == CONSTANTS.SHAPE_BUTTERFLY
                        || m_shape_type == CONSTANTS.SHAPE_DROP
                        || m_shape_type == CONSTANTS.SHAPE_FLOWER
                        || m_shape_type == CONSTANTS.SHAPE_HOLOFLOWER
                        || m_shape_type == CONSTANTS.SHAPE_LIGHTENING
                        || m_shape_type == CONSTANTS.SHAPE_MUSIC
                        || m_shape_type == CONSTANTS.SHAPE_PLAY
                        || m_shape_type == CONSTANTS.SHAPE_PLUS
                        || m_shape_type == CONSTANTS.SHAPE_RSQUARE ||
                        m_shape_type == CONSTANTS.SHAPE_SPIRAL
                        || m_shape_type == CONSTANTS.SHAPE_SUPERMAN
                        || m_shape_type == CONSTANTS.SHAPE_THUMBSDOWN
                        || m_shape_type == CONSTANTS.SHAPE_THUMBSUP
                        || m_shape_type == CONSTANTS.SHAPE_TROPHY
                        || m_shape_type == CONSTANTS.SHAPE_ARROW
                        || m_shape_type == CONSTANTS.SHAPE_WINDOWS
                        || m_shape_type == CONSTANTS.SHAPE_HALFCIRCLE) {
                    add_shapes();
                }
            }
            invalidate();
        }
    }

    /**
     * onTouchEvent draws a preview only while this is on.
     */
    public void erasemode(boolean flag) {
        m_erase_mode = flag;
    }

    /**
     * Maps the touch of this view; the overload below does the work.
     */
    private final float[] getPointerCoords(MotionEvent ev) {
        return getPointerCoords(this, ev);
    }

    /**
     * Converts a touch in view pixels to bitmap coordinates. When zoomed, it divides by the scale
     * and adds the visible region's top-left from the last frame. For example, at scale 0.5 with
     * the picture centred 15 px in, the clip left is -30, so view x 115 gives 230 - 30 = 200,
     * which equals (115 - 15) / 0.5. At scale exactly 1 it subtracts the pan offset instead.
     */
    private final float[] getPointerCoords(ImageView view, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // map view coordinates to bitmap coordinates
        if (m_scale_factor != 1) {
            x = x / m_scale_factor + m_editing_rect.left;
            y = y / m_scale_factor + m_editing_rect.top;
        } else {
            x -= m_pos_x;
            y -= m_pos_y;
        }
        return new float[]{x, y};
    }

    /**
     * Remembers where the first pointer went down and which pointer drives the pan.
     */
    private void OnTouchDownForPan(MotionEvent ev) {
        m_last_touchX = ev.getX();
        m_last_touchY = ev.getY();
        m_active_pointer_id = ev.getPointerId(0);
    }

    /**
     * Pans by the movement of the active pointer, but not while a pinch is in progress. The last
     * position is still updated then, so the picture does not jump when the pinch ends. Limits are
     * applied on the next onDraw by fitBitmapToCanvas.
     */
    private void OnTouchMoveForPan(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(m_active_pointer_id);
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        if (!m_scale_detector.isInProgress()) {
            final float dx = x - m_last_touchX;
            final float dy = y - m_last_touchY;
            m_pos_x += dx;
            m_pos_y += dy;
            invalidate();
        }
        m_last_touchX = x;
        m_last_touchY = y;
    }

    private void OnTouchUpPan(MotionEvent event) {
    }

    /**
     * If the lifted pointer was driving the pan, the other pointer of a two-finger gesture takes
     * over: index 1 when index 0 lifted, otherwise index 0. Its position becomes the new
     * reference, so the pan continues without a jump.
     */
    private void OnActionPointerUP(MotionEvent ev) {
        // The index of the pointer that went up is packed into the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == m_active_pointer_id) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            m_last_touchX = ev.getX(newPointerIndex);
            m_last_touchY = ev.getY(newPointerIndex);
            m_active_pointer_id = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Drops only the undo records; the bitmaps keep their pixels.
     */
    private void clearErasedCache() {
        alldrawables.clear();
    }

    /**
     * Starts a fresh line path and rebuilds the erase paint, which apply needs after storing a
     * free line.
     */
    public void newLine() {
        if (m_erased_path != null)
            m_erased_path.reset();
        m_erased_path = new Path();
        EraserTypeChanged();
    }

    /**
     * Both detectors see each event first. The touch is mapped to bitmap coordinates once and
     * stored as now_touch_point. In edit mode line shapes track their points, and the other shapes
     * need only that point; outside edit mode the event pans. In erase mode a preview is drawn
     * after every event, and true is returned, so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        m_scale_detector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        final float[] pointerCoords = getPointerCoords(this, ev);
        now_touch_point = new PointF(pointerCoords[0], pointerCoords[1]);
        if (m_erase_mode && m_edit_mode)
            repositionlayout(ev.getX(), ev.getY());
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (m_edit_mode) {
                    // First and last start equal, so a straight-line preview begins as a single
                    // point, and moveTo opens a new subpath for a free line.
                    if (m_shape_type == CONSTANTS.SHAPE_LINE || m_shape_type == CONSTANTS.SHAPE_STRAIGHT_LINE) {
                        lastX = pointerCoords[0];
                        lastY = pointerCoords[1];
                        firstX = lastX;
                        firstY = lastY;
                        m_erased_path.moveTo(pointerCoords[0], pointerCoords[1]);
                        point_to_erase = new PointF(pointerCoords[0], pointerCoords[1]);
                    }
                } else
                    OnTouchDownForPan(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (m_edit_mode) {
                    if (m_shape_type == CONSTANTS.SHAPE_LINE) {
                        // The segment uses the midpoint of the previous and current points as its
                        // control point and ends at the current point. For example, from (10,10)
                        // to (20,30) the control is (15,20).
                        float mX = (lastX + pointerCoords[0]) / 2;
                        float mY = (lastY + pointerCoords[1]) / 2;
                        m_erased_path.quadTo(mX, mY, pointerCoords[0], pointerCoords[1]);
                    }
                    lastX = pointerCoords[0];
                    lastY = pointerCoords[1];
                } else OnTouchUpPan(ev);
                break;
            // A second finger is ignored here; pinch zoom is handled by the scale detector.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_edit_mode) {
                    if (m_shape_type == CONSTANTS.SHAPE_LINE) {
                        float mX = (lastX + pointerCoords[0]) / 2;
                        float mY = (lastY + pointerCoords[1]) / 2;
                        m_erased_path.quadTo(mX, mY, pointerCoords[0], pointerCoords[1]);
                    }
                    lastX = pointerCoords[0];
                    lastY = pointerCoords[1];
                } else OnTouchMoveForPan(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pointer hand-over matters only while panning.
                if (!m_edit_mode) OnActionPointerUP(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                m_active_pointer_id = INVALID_POINTER_ID;
                break;
        }
        // ACTION_DOWN also reaches this, so a shape preview appears as soon as the finger touches.
        if (m_erase_mode)
            draw();
        return true;
    }

    /**
     * Shows a progress dialog, composes the image on the UI thread, then writes it in a background
     * task. The task's onPostExecute closes the dialog and ends the session through savedtomemory.
     */
    public void SaveView() {
        int saveoptions = CONSTANTS.SAVE_FULL;
        m_progress_dlg = new ProgressDialog(getContext());
        m_progress_dlg.setIndeterminate(false);
        m_progress_dlg.setMessage("Saving ...");
        m_progress_dlg.setProgressStyle(R.style.spinner_style1);
        m_progress_dlg.setCanceledOnTouchOutside(false);
        m_progress_dlg.show();
        Bitmap mbit = null;
        // saveoptions is fixed at SAVE_FULL, so the saved image is background then foreground composed at
        // bitmap resolution, independent of zoom and pan.
        if (saveoptions == CONSTANTS.SAVE_FULL) {
            Utils.iPrint("Saving full bitmap");
            // The output has the background's size, and the foreground is drawn at the same
            // origin.
            mbit = Bitmap.createBitmap(m_background_bmap.getWidth(), m_background_bmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(mbit);
            c1.drawBitmap(m_background_bmap, 0, 0, m_bmap_paint);
            c1.drawBitmap(m_foreground_bmap, 0, 0, m_bmap_paint);
        } else if (saveoptions == CONSTANTS.SAVE_SCREEN) {
            Utils.iPrint("Saving current screen");
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            mbit = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
        }
        // The task takes the composed bitmap and recycles it when it finishes.
        new savefileatask(getResources(), mbit).execute();
    }

    /**
     * Writes the composed image as a PNG into a folder under external storage, asks the media
     * scanner to index it, and on the UI thread may open a share chooser before freeing
     * everything.
     */
    private class savefileatask extends AsyncTask<Void, Integer, Boolean> {
        private final Bitmap bmapTemp;
        private final BitmapDrawable bd;
        String imagename = "";
        MediaScannerConnection msConn;

        public savefileatask(Resources resources, Bitmap mbit) {
            bd = new BitmapDrawable(resources, mbit);
            // bd wraps mbit, so drawableToBitmap returns mbit itself and no second copy is made.
            bmapTemp = drawableToBitmap(bd);
        }

        @Override
        protected void onPreExecute() {
            Log.d("DEBUG", "pre");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean RetVal = true;
            // The target is external storage root, then the folder name from UserSelection, then
            // the output file name.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Utils.iPrint("getting the path -" + path);
            path = path.concat("/" + UserSelection.Instance().Foldername());
            File file_folder = new File(path);
            Utils.iPrint("getting the path -" + path);
            imagename = path + "/" + UserSelection.Instance().outputfilename();
            File file = new File(imagename);
            try {
                Utils.iPrint("Trying to save as " + file.getAbsolutePath());
                // mkdirs is false when the folder already exists; in that case FileOutputStream
                // creates or overwrites the file itself.
                if (file_folder.mkdirs()) file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the result.
                bmapTemp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
                ostream.close();
                setDrawingCacheEnabled(false);
            } catch (Exception e) {
                RetVal = false;
                e.printStackTrace();
            }
            scanPhoto(imagename);
            return RetVal;
        }

        /**
         * Connects to the media scanner, asks it to scan the file once connected, and disconnects
         * when the scan reports back, so gallery apps can list the new image. msConn is a field so
         * the callbacks can reach it.
         */
        public void scanPhoto(final String imageFileName) {
            msConn = new MediaScannerConnection(m_activity, new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                    msConn.scanFile(imageFileName, null);
                }

                public void onScanCompleted(String path, Uri uri) {
                    msConn.disconnect();
                }
            });
            msConn.connect();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            boolean willshare = true;
            // Save flag 1031 saves without sharing, and a failed save shares nothing. The other
            // listed flags choose a target by substring match on the package or activity name.
            if (UserSelection.Instance().saveflag() == 1031)
                willshare = false;
            if (willshare && saved) {
                if (UserSelection.Instance().saveflag() == 1033)
                    share("facebook", imagename, "text");
                else if (UserSelection.Instance().saveflag() == 1034)
                    share("gmail", imagename, "text");
                else if (UserSelection.Instance().saveflag() == 1035)
                    share("twitter", imagename, "text");
                else if (UserSelection.Instance().saveflag() == 1036)
                    share("instagram", imagename, "text");
                else if (UserSelection.Instance().saveflag() == 1038)
                    share("reddit", imagename, "text");
                else if (UserSelection.Instance().saveflag() == 1037)
                    share("plus", imagename, "text");
            }
            // The share intents point to the file, not to the bitmap, so it can be freed here.
            if (!bmapTemp.isRecycled())
                bmapTemp.recycle();
            m_progress_dlg.dismiss();
            // Detaches this view after the dialog closes; the view cannot draw again until a new
            // session.
            savedtomemory();
        }

        @SuppressLint("DefaultLocale")
        private void share(String nameApp, String imagePath, String message) {
            try {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/jpeg");

                List<ResolveInfo> resInfo = m_context.getPackageManager().queryIntentActivities(share, 0);

                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("image/jpeg");
                        if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                            targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Made with Photo Effect & Eraser ");
                            targetedShare.putExtra(Intent.EXTRA_TEXT, message);
                            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    m_context.startActivity(chooserIntent);
                }

            } catch (Exception e) {
                Log.v("VM", "Exception while sending image on" + nameApp + " " + e.getMessage());
            }
        }
    }

    /**
     * Zooms only outside edit mode, so pinching while erasing does not move the picture. The
     * factor is multiplied by the gesture step and clamped: 2.0 times 1.2 gives 2.4, while 4.5
     * times 1.2 gives 5.4 and is cut to 5.0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!m_edit_mode) {
                m_scale_factor *= detector.getScaleFactor();
                m_scale_factor = Math.max(0.1f, Math.min(m_scale_factor, 5.0f));
                invalidate();
            }
            return true;
        }
    }


    /**
     * One committed erase, with enough data to draw it again in replay. Which fields are set
     * depends on the constructor: stencil bitmap and point, path, or point and circle radius. Each
     * constructor copies the paint, so later changes to m_erase_paint do not change how a record
     * replays.
     */
    private class generaserdrawable {
        private Path path = null;
        private Paint paint = null;
        private PointF pointf = null;
        private Bitmap bmap = null;
        private Bitmap additional = null;
        private boolean exp_mode = false;
        private int shapetype;
        private int side_length;
        private Path additionalpath;

        generaserdrawable(Bitmap bitmap, PointF point, Paint paint, int shapeType) {
            this.bmap = bitmap;
            this.pointf = new PointF(point.x, point.y);
            this.paint = new Paint(paint);
            this.shapetype = shapeType;
        }

        generaserdrawable(Path path, Paint paint, int shapeType) {
            this.path = new Path(path);
            this.paint = new Paint(paint);
            this.shapetype = shapeType;
        }

        generaserdrawable(PointF point, int length, Paint paint, int shapeType) {
            this.pointf = new PointF(point.x, point.y);
            side_length = length;
            this.paint = new Paint(paint);
            this.shapetype = shapeType;
        }

        public void additionalpath(Path p) {
            additionalpath = p;
        }

        public Path additionalpath() {
            return additionalpath;
        }

        public void additional(Bitmap bmap) {
            this.additional = bmap;
        }

        public Bitmap additional() {
            return this.additional;
        }

        public void experimentalmode(boolean flag) {
            this.exp_mode = true;
        }

        public boolean experimentalmode() {
            return this.exp_mode;
        }
    }

    /**
     * In the background it decodes the picture twice, as background and as foreground, rotates
     * both, makes the foreground mutable, and creates the canvas and both foreground copies. A
     * decode failure sets failed, which sends the view back to the adding layout. On success,
     * onPostExecute sets the size limits, the paints and the fit.
     */
    private class LoadNewImage extends AsyncTask<Void, Integer, Boolean> {
        Resources resources;
        boolean failed = false;

        LoadNewImage(Resources res) {
            resources = res;
            failed = false;
        }

        @Override
        protected void onPreExecute() {
            m_progress_dlg = new ProgressDialog(getContext());
            m_progress_dlg.setIndeterminate(false);
            m_progress_dlg.setMessage("Loading New Image..");
            m_progress_dlg.setCanceledOnTouchOutside(false);
            m_progress_dlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The old bitmap is recycled before the new one is decoded.
            if (m_background_bmap != null) m_background_bmap.recycle();
            // The source is the picture URL, or the bundled pattern drawable when usedrawable is
            // set.
            if (!UserSelection.Instance().usedrawable())
                m_background_bmap = Utils.bitmapFromURL(UserSelection.Instance().ImgUrl(), AppInfo.getInstance().insamplesize());
            else
                m_background_bmap = Utils.decodeSampledBitmapFromResource(m_context, R.drawable.xml_pattern, CONSTANTS.IMG_WIDTH_REQ, CONSTANTS.IMG_HEIGHT_REQ);
            if (m_background_bmap == null) {
                failed = true;
                return false;
            }

            Utils.iPrint("bg Loaded image [" + UserSelection.Instance().ImgUrl() + "]" + " w,h = [" + m_background_bmap.getWidth() + "," + m_background_bmap.getHeight() + "]");
            // Records the size as decoded, before rotation; fitBitmapToCanvas reads it back
            // through imgheight and imgwidth.
            AppInfo.getInstance().imgheightwidth(m_background_bmap.getWidth(), m_background_bmap.getHeight());
            m_background_bmap = Utils.getrotatedimage(m_background_bmap);
            m_background_drawable = new BitmapDrawable(resources, m_background_bmap);
            // Bounds equal to the intrinsic size give fitBitmapToCanvas its pan limits.
            m_background_drawable.setBounds(0, 0, m_background_drawable.getIntrinsicWidth(), m_background_drawable.getIntrinsicHeight());
            Utils.iPrint("bg user height & rotation applied- filter line drawn lost");
            if (m_foreground_bmap != null) m_foreground_bmap.recycle();
            if (!UserSelection.Instance().usedrawable())
                m_foreground_bmap = Utils.bitmapFromURL(UserSelection.Instance().ImgUrl(), AppInfo.getInstance().insamplesize());
            else
                m_foreground_bmap = Utils.decodeSampledBitmapFromResource(m_context, R.drawable.xml_pattern, CONSTANTS.IMG_WIDTH_REQ, CONSTANTS.IMG_HEIGHT_REQ);
            m_foreground_bmap = Utils.getrotatedimage(m_foreground_bmap);
            // convertToMutable recycles the decoded bitmap and returns null on failure, which the
            // next check catches.
            m_foreground_bmap = SelImageView.convertToMutable(m_context, m_foreground_bmap);
            if (m_foreground_bmap == null) {
                failed = true;
                return false;
            }
            m_foreground_canvas = new Canvas(m_foreground_bmap);
            Utils.iPrint("making foreground canvas to draw on");
            m_bmap_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            m_bmap_paint.setFilterBitmap(true);
            if (m_tempbitmap != null) {
                m_tempbitmap.recycle();
            }
            // Both copies start as the freshly loaded foreground: one as the snapshot previews
            // reload from, and one as the unerased base for undo.
            m_tempbitmap = Bitmap.createBitmap(m_foreground_bmap);
            if (m_witheffectforegroundbitmap != null) m_witheffectforegroundbitmap.recycle();
            m_witheffectforegroundbitmap = Bitmap.createBitmap(m_foreground_bmap);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
            // A picture that can't be read leaves nothing to edit: the view goes back to the
            // adding layout, as after saving.
            if (failed) {
                Log.i("Lol", "falied ... lol ");
                savedtomemory();
            } else {
                Log.i("hhh", "selected image height and width :" + m_foreground_bmap.getHeight() + "," + m_foreground_bmap.getWidth());
                // The shape size is capped at the smaller side; for example, an 800x600 foreground
                // allows 600.
                AppInfo.getInstance().maxshapelength(Math.min(m_foreground_bmap.getHeight(), m_foreground_bmap.getWidth()));
                AppInfo.getInstance().maxxaxissize(m_foreground_bmap.getWidth());
                AppInfo.getInstance().maxyaxissize(m_foreground_bmap.getHeight());
                EraserTypeChanged();
                mEraserBorderPaint = new Paint();
                mEraserBorderPaint.setDither(true);
                mEraserBorderPaint.setAntiAlias(true);
                mEraserBorderPaint.setFilterBitmap(true);
                mEraserBorderPaint.setColor(Color.WHITE);
                mEraserBorderPaint.setStyle(Paint.Style.FILL);
                mEraserBorderPaint.setStrokeJoin(Paint.Join.BEVEL);
                mEraserBorderPaint.setStrokeCap(Paint.Cap.SQUARE);
                mEraserBorderPaint.setStrokeWidth(10);
                // Records made on an earlier picture are dropped, so undo cannot replay them onto
                // this one.
                clearErasedCache();
                updatedrawing();
                m_editing_rect = m_image_view_bound;
                m_justOnce = true;
            }
        }
    }

    /**
     * Reloads the foreground from its source, which discards all erasing and any earlier filter,
     * then filters it on the UI thread. Undo records are dropped in onPreExecute because they were
     * made against the old base.
     */
    private class TemplateChanged extends AsyncTask<Void, Integer, Boolean> {
        Resources resources;

        TemplateChanged(Resources res) {
            Log.d("TemplateChanged", "TemplateChanged");
            resources = res;
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the reload, so no replay can mix old records with the new base.
            clearErasedCache();
            if (m_progress_dlg != null && m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
            m_progress_dlg = new ProgressDialog(getContext());
            m_progress_dlg.setIndeterminate(false);
            m_progress_dlg.setMessage("Processing Foreground...");
            m_progress_dlg.setCanceledOnTouchOutside(false);
            m_progress_dlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Utils.iPrint("fg Obtaining original copy before applying filter");
            // The foreground is recycled here while the UI thread may still draw. onDraw checks
            // isRecycled, and the new bitmap replaces it before the filters run.
            if (m_foreground_bmap != null) m_foreground_bmap.recycle();
            if (!UserSelection.Instance().usedrawable())
                m_foreground_bmap = Utils.bitmapFromURL(UserSelection.Instance().ImgUrl(), AppInfo.getInstance().insamplesize());
            else
                m_foreground_bmap = Utils.decodeSampledBitmapFromResource(m_context, R.drawable.xml_pattern, CONSTANTS.IMG_WIDTH_REQ, CONSTANTS.IMG_HEIGHT_REQ);

            m_foreground_bmap = Utils.getrotatedimage(m_foreground_bmap);
            m_foreground_bmap = SelImageView.convertToMutable(m_context, m_foreground_bmap);
            if (m_foreground_bmap == null) return false;

            m_foreground_canvas = new Canvas(m_foreground_bmap);
            Utils.iPrint("making foreground canvas to draw on");
            m_bmap_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            m_bmap_paint.setFilterBitmap(true);
            if (m_tempbitmap != null)
                m_tempbitmap.recycle();
            m_tempbitmap = Bitmap.createBitmap(m_foreground_bmap);
            if (m_witheffectforegroundbitmap != null)
                m_witheffectforegroundbitmap.recycle();
            m_witheffectforegroundbitmap = Bitmap.createBitmap(m_foreground_bmap);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The native filters change m_foreground_bmap in place on the UI thread. The two
            // copies are then taken so that later previews and undo replay start from the filtered
            // image. For example, templateintensity 10 with the black and white template gives a
            // blur radius of 40. A foreground that could not be read back goes to the adding layout,
            // as in LoadNewImage.
            if (!aBoolean) {
                if (m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
                savedtomemory();
                return;
            }
            // filterbitmap is the same object as m_foreground_bmap, so each filter changes the
            // foreground that is shown.
            Bitmap filterbitmap = m_foreground_bmap;
            Utils.iPrint("????" + AppInfo.getInstance().tmplatechoosen());
            if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.black_n_white_up) {
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() * 3 + 10);
                filterBW(filterbitmap);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.blur_up) {
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() * 2 + 20);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.box_blur_up) {
                fastBlur(filterbitmap, 100);
                Log.i("blurred ...000", "now pixelete--");
                // Integer division: intensity 10 gives a pixel size of 10/2 + 15 = 20, and
                // intensity 5 gives 17, after a fixed blur of 100.
                dopixelate(filterbitmap, AppInfo.getInstance().templateintensity() / 2 + 15);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.glass_up) {
                // Intensity 10 gives a blur of 21 and an oil intensity of 25.
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() * 2 + 1);
                oilFilter(filterbitmap, AppInfo.getInstance().templateintensity()*2 + 5);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.invert_up) {
                // Intensity 10 gives a blur of 15 before the colours are inverted.
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() / 2 + 10);
                invert(filterbitmap);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.pixelate_up) {
                fastBlur(filterbitmap, 15);
                // Pixel size grows one to one with intensity: 10 gives 20, after a fixed blur of
                // 15.
                dopixelate(filterbitmap, AppInfo.getInstance().templateintensity() + 10);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.tv_noise_up) {
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() + 5);
                tvFilter(filterbitmap);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.placeholder1) {
                // Here the tint comes first and the blur after; intensity 10 gives a tint of 30
                // and a blur of 60.
                tintRed(filterbitmap, AppInfo.getInstance().templateintensity() + 20);
                fastBlur(filterbitmap, AppInfo.getInstance().templateintensity() * 4 + 20);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.placeholder2) {
                sketchfilter(filterbitmap, AppInfo.getInstance().templateintensity()/2 + 3);
                fastBlur(filterbitmap, 3);
            } else if (AppInfo.getInstance().tmplatechoosen() == CONSTANTS.APP_TEMPLATE.placeholder3) {
                // The same gamma of 1.8 is applied to each of the three colour channels.
                ImageEffects.applyGammaCorrection(filterbitmap, 1.8, 1.8, 1.8);
            }
            m_tempbitmap = Bitmap.createBitmap(m_foreground_bmap);
            m_witheffectforegroundbitmap = Bitmap.createBitmap(m_foreground_bmap);
            invalidate();
            if (m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
        }
    }

    /**
     * Reloads the background from its source and rebuilds its drawable; the foreground and undo
     * records are left as they are. If decoding returns null, the task ends early, and onDraw then
     * draws nothing because m_background_bmap is null.
     */
    private class ImageEffectChanged extends AsyncTask<Void, Integer, Boolean> {
        Resources resources;

        ImageEffectChanged(Resources res) {
            Log.d("ImageEffectChanged", "ImageEffectChanged");
            resources = res;
        }

        @Override
        protected void onPreExecute() {
            if (m_progress_dlg != null && m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
            m_progress_dlg = new ProgressDialog(m_context);
            m_progress_dlg.setIndeterminate(false);
            m_progress_dlg.setMessage("Processing Background...");
            m_progress_dlg.setProgressStyle(R.style.spinner_style1);
            m_progress_dlg.setCanceledOnTouchOutside(false);
            m_progress_dlg.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Utils.iPrint("bg Obtaining original copy before applying filter");
            if (m_background_bmap != null) m_background_bmap.recycle();
            if (!UserSelection.Instance().usedrawable())
                m_background_bmap = Utils.bitmapFromURL(UserSelection.Instance().ImgUrl(), AppInfo.getInstance().insamplesize());
            else
                m_background_bmap = Utils.decodeSampledBitmapFromResource(m_context, R.drawable.xml_pattern, CONSTANTS.IMG_WIDTH_REQ, CONSTANTS.IMG_HEIGHT_REQ);
            if (m_background_bmap == null) return false;
            Utils.iPrint("bg Loaded image [" + UserSelection.Instance().ImgUrl() + "]" + " w,h = [" + m_background_bmap.getWidth() + "," + m_background_bmap.getHeight() + "]");
            // The recorded size is updated again, so a later fit uses this decode.
            AppInfo.getInstance().imgheightwidth(m_background_bmap.getWidth(), m_background_bmap.getHeight());
            m_background_bmap = Utils.getrotatedimage(m_background_bmap);
            m_background_drawable = new BitmapDrawable(resources, m_background_bmap);
            m_background_drawable.setBounds(0, 0, m_background_drawable.getIntrinsicWidth(), m_background_drawable.getIntrinsicHeight());
            Utils.iPrint("bg user height & rotation applied- filter line drawn lost");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (m_progress_dlg.isShowing()) m_progress_dlg.dismiss();
            invalidate();
        }
    }

    /**
     * These native methods take the bitmap to change. TemplateChanged copies the same bitmap
     * object after calling them, so their effect must land in its pixels.
     */
    public native void averageSmooth(Bitmap bmap);

    public native void filterBW(Bitmap bmap);

    /**
     * The radius grows with the template intensity, for example intensity 10 gives 40 for the blur
     * template.
     */
    public native void fastBlur(Bitmap bmap, int radius);

    public native void invert(Bitmap bmap);

    public native void dopixelate(Bitmap bmap, int pixel);

    public native void tvFilter(Bitmap bmap);

    public native void waterColorEffect(Bitmap bmap);

    public native void neonFilter(Bitmap bmap);

    public native void sketchfilter(Bitmap bmap, int sketch);

    public native void oilFilter(Bitmap bmap, int oil_intensity);

    public native void brightness(Bitmap bmap, float factor);

    public native void gaussianBlur(Bitmap bmap, float gaussianBlurRadius);

    public native void softGlowFilter(Bitmap bmap);

    public native void tintRed(Bitmap bmap, float intensity);

    public native void tintBlue(Bitmap bmap, float intensity);
}
