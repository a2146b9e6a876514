/*
 * A fragment that hosts a custom image-editing view and the sliding panels that control it: the
 * effect templates, the eraser shapes, the size, rotation and sides seek bars, and save/share.
 * onCreateView inflates the layout, and setUp registers a one-shot pre-draw listener per panel
 * that hides the panel, measures its natural height and builds its expand animator. It then wires
 * the buttons and seek bars. Button clicks write the choice into the AppInfo or UserSelection
 * singletons and then tell the SelImageView to refresh. Each Show method first collapses every
 * open panel through HideIfOpen, so one panel is open at a time. m_image_custom_view stays null
 * until AddImageView runs, so the listeners that call into it depend on AddImageView having been
 * called first.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds view references and animators for one inflated layout; the selection state itself lives in
 * the AppInfo and UserSelection singletons, which is what lets bindAllShapes and bindAllTemplate
 * re-tick the last chosen buttons after the fragment is recreated.
 */
public class SelBmapFrag extends Fragment {


    /**
     * Set only in addcustomimageview and never cleared by RemoveImageView, so after a removal it
     * still points at the detached view until AddImageView replaces it.
     */
    private SelImageView m_image_custom_view = null;
    /**
     * Parent that the SelImageView is added to and removed from; its background pattern is set
     * both on creation and after removal.
     */
    private RelativeLayout m_relative_layout_iv;
    /**
     * Every findViewById in this class searches this root, so it must be assigned before setUp
     * runs, which is why onCreateView inflates before calling setUp.
     */
    private View m_root_view;

    /**
     * Each panel is paired with its expand animator. The animator is null until the panel's first
     * pre-draw pass, so Expand relies on the panel having been laid out at least once.
     */
    private LinearLayout bottom_seekbar_size_1; private ValueAnimator bottom_seekbar_size_1_animator;
    private LinearLayout bottom_seekbar_size_2; private ValueAnimator bottom_seekbar_size_2_animator;
    private LinearLayout bottom_seekbar_rotation; private ValueAnimator bottom_seekbar_rotation_animator;
    private LinearLayout bottom_seekbar_sides; private ValueAnimator bottom_seekbar_sides_animator;
    private LinearLayout effect_layout; private ValueAnimator effect_layout_animator;
    private LinearLayout shape_layout; private ValueAnimator shape_layout_animator;
    private LinearLayout more_shapes_layout; private ValueAnimator more_shapes_layout_animator;
    private LinearLayout saveshare_layout; private ValueAnimator saveshare_layout_animator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        m_root_view = inflater.inflate(R.layout.img_view_frag, container, false);
        m_relative_layout_iv = m_root_view.findViewById(R.id.relative_layout_sel_image);
        m_relative_layout_iv.setBackgroundResource(R.drawable.xml_pattern);
        // Runs after the root and container exist, so every lookup inside setUp finds its view.
        setUp();
        return m_root_view;
    }


    /**
     * Wires the four save/share buttons. Each one stores the typed file name, records a numeric
     * save code in UserSelection, asks the image view to save and collapses the panel.
     */
    private void bindSaveShares()
    {
        ImageButton btn_fb = m_root_view.findViewById(R.id.sv_share_facebook);
        btn_fb.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Copies the edit-text contents into UserSelection.outputfilename only when the
                // field is non-empty; with an empty field the previously stored name is left as it
                // was.
                updateSaveOptions();
                // The code is stored before SaveView is called, so it is already set while the
                // save runs.
                UserSelection.Instance().saveflag(1033);
                m_image_custom_view.SaveView();
                HideSaveShare();
            }
        });

        ImageButton btn_ts = m_root_view.findViewById(R.id.sv_share_twitter);
        btn_ts.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                updateSaveOptions();
                UserSelection.Instance().saveflag(1035);
                m_image_custom_view.SaveView();
                HideSaveShare();
            }
        });


        ImageButton btn_insta = m_root_view.findViewById(R.id.sv_share_instagram);
        btn_insta.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                updateSaveOptions();
                UserSelection.Instance().saveflag(1036);
                m_image_custom_view.SaveView();
                HideSaveShare();
            }
        });

        ImageButton btn_save = m_root_view.findViewById(R.id.sv_save);
        btn_save.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The save button runs its steps in a different order: it collapses the panel
                // first and stores its code 1031 only after SaveView has returned.
                HideSaveShare();
                updateSaveOptions();
                m_image_custom_view.SaveView();
                UserSelection.Instance().saveflag(1031);
            }
        });
    }

    /**
     * Click handler shared by every eraser-shape button. Each button gets its own instance, but
     * all of them hold the same array, so any click can untick every other shape.
     */
    private class OnEraserButtonSelect implements View.OnClickListener
    {
        /**
         * The same array built in bindAllShapes; it must hold at least 29 entries for the loop
         * below.
         */
        ImageButton[] btns;

        OnEraserButtonSelect(ImageButton[] allbtns)
        {
            btns = allbtns;
        }

        @Override
        public void onClick(View v) {

            // Remembers the clicked id so bindAllShapes can re-tick this button the next time the
            // views are set up.
            UserSelection.Instance().currenterasertoolid(v.getId());

            // The bound 29 matches the number of buttons in bindAllShapes' array; adding or
            // removing a shape button means changing both loops, or this one throws
            // ArrayIndexOutOfBoundsException or skips a button.
            for(int x=0; x < 29; x++)
            {
                btns[x].setSelected(false);
            }
            // Ticked after the loop has cleared every button, so exactly one shape shows as
            // selected.
            v.setSelected(true);

            // Stroke type and shape code for the chosen eraser button
            switch(v.getId())
            {
                // There is no default case. A button id not listed here leaves AppInfo's stroke
                // type and shape as they were, although the id is still stored and ticked above.
                case R.id.xmlbtn_sh_circle:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_CIRCLE);
                    break;

                case R.id.xmlbtn_sh_rectangle:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_RECTANGLE);
                    break;

                case R.id.xmlbtn_sh_polygon:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_POLYGON);
                    break;

                // Only the two line buttons and the circle, rectangle and polygon outline buttons
                // pick ERASE_TYPE_STROKE; every other case, including the flower outline below,
                // picks ERASE_TYPE_FILL.
                case R.id.xmlbtn_line:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_STROKE);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_STRAIGHT_LINE);
                    break;

                case R.id.xmlbtn_line_gen:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_STROKE);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_LINE);
                    break;

                case R.id.xmlbtn_sh_circleholo:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_STROKE);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_CIRCLE_HOLO);
                    break;

                case R.id.xmlbtn_sh_rectangleholo:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_STROKE);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_RECTANGLE_HOLO);
                    break;

                case R.id.xmlbtn_sh_polygonholo:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_STROKE);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_POLYGON_HOLO);
                    break;

                case R.id.xmlbtn_sh_love:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_LOVE);
                    break;

                case R.id.xmlbtn_sh_star:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_STAR);
                    break;

                case R.id.xmlbtn_sh_spiral:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_SPIRAL);
                    break;

                case R.id.xmlbtn_sh_drop:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_DROP);
                    break;

                case R.id.xmlbtn_sh_flower:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_FLOWER);
                    break;

                case R.id.xmlbtn_sh_flowerholo:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_HOLOFLOWER);
                    break;

                case R.id.xmlbtn_sh_lighteing:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_LIGHTENING);
                    break;

                case R.id.xmlbtn_sh_plusshape:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_PLUS);
                    break;

                case R.id.xmlbtn_sh_multirect:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_RSQUARE);
                    break;

                case R.id.xmlbtn_sh_music:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_MUSIC);
                    break;

                case R.id.xmlbtn_sh_play:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_PLAY);
                    break;

                case R.id.xmlbtn_sh_superman:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_SUPERMAN);
                    break;

                case R.id.xmlbtn_sh_thumbsdown:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_THUMBSDOWN);
                    break;

                case R.id.xmlbtn_thmubsup:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_THUMBSUP);
                    break;

                case R.id.xmlbtn_sh_trophy:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_TROPHY);
                    break;

                case R.id.xmlbtn_sh_androids:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_ANDROID);
                    break;

                case R.id.xmlbtn_sh_apple:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_APPLE);
                    break;

                case R.id.xmlbtn_sh_butterfly:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_BUTTERFLY);
                    break;

                case R.id.xmlbtn_sh_halfcircle:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_HALFCIRCLE);
                    break;

                case R.id.xmlbtn_sh_arrow:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_ARROW);
                    break;

                case R.id.xmlbtn_sh_windows:
                    AppInfo.getInstance().erasestroketype(CONSTANTS.ERASE_TYPE_FILL);
                    AppInfo.getInstance().erasershape(CONSTANTS.SHAPE_WINDOWS);
                    break;
            }

            // Collapses whichever panel is open, which includes the shape panel the button sits
            // in, and then asks the view to rebuild its eraser. AppInfo has to be updated before
            // that notify, because the view reads the new values during the rebuild.
            HideIfOpen();
            notifyshapechange();
        }
    }

    /**
     * Builds the shape-button array, attaches the shared click handler, restores the saved tick
     * and wires the four border-colour buttons.
     */
    private void bindAllShapes()
    {
        // The order here differs from the switch in OnEraserButtonSelect, which is fine because
        // the switch matches on id; only the count of 29 matters to the loops.
        ImageButton[] btns =
                {
                        m_root_view.findViewById(R.id.xmlbtn_line),
                        m_root_view.findViewById(R.id.xmlbtn_line_gen),
                        m_root_view.findViewById(R.id.xmlbtn_sh_circle),
                        m_root_view.findViewById(R.id.xmlbtn_sh_circleholo),
                        m_root_view.findViewById(R.id.xmlbtn_sh_rectangle),
                        m_root_view.findViewById(R.id.xmlbtn_sh_rectangleholo),
                        m_root_view.findViewById(R.id.xmlbtn_sh_polygon),
                        m_root_view.findViewById(R.id.xmlbtn_sh_polygonholo),
                        m_root_view.findViewById(R.id.xmlbtn_sh_love),
                        m_root_view.findViewById(R.id.xmlbtn_sh_star),
                        m_root_view.findViewById(R.id.xmlbtn_sh_spiral),
                        m_root_view.findViewById(R.id.xmlbtn_sh_drop),
                        m_root_view.findViewById(R.id.xmlbtn_sh_flower),
                        m_root_view.findViewById(R.id.xmlbtn_sh_flowerholo),
                        m_root_view.findViewById(R.id.xmlbtn_sh_lighteing),
                        m_root_view.findViewById(R.id.xmlbtn_sh_plusshape),
                        m_root_view.findViewById(R.id.xmlbtn_sh_multirect),
                        m_root_view.findViewById(R.id.xmlbtn_sh_music),
                        m_root_view.findViewById(R.id.xmlbtn_sh_play),
                        m_root_view.findViewById(R.id.xmlbtn_sh_superman),
                        m_root_view.findViewById(R.id.xmlbtn_sh_thumbsdown),
                        m_root_view.findViewById(R.id.xmlbtn_thmubsup),
                        m_root_view.findViewById(R.id.xmlbtn_sh_trophy),
                        m_root_view.findViewById(R.id.xmlbtn_sh_androids),
                        m_root_view.findViewById(R.id.xmlbtn_sh_apple),
                        m_root_view.findViewById(R.id.xmlbtn_sh_butterfly),
                        m_root_view.findViewById(R.id.xmlbtn_sh_halfcircle),
                        m_root_view.findViewById(R.id.xmlbtn_sh_arrow),
                        m_root_view.findViewById(R.id.xmlbtn_sh_windows)

                };


        // Starts with every button unticked; the saved choice is ticked right after.
        for(int x=0; x < 29; x++)
        {
            btns[x].setSelected(false);
            btns[x].setOnClickListener(new OnEraserButtonSelect(btns));
        }


        // UserSelection must already hold the id of an ImageButton in this layout; findViewById
        // returns null for an id that is not found, and setSelected on that null would throw.
        ImageButton getticked = m_root_view.findViewById(UserSelection.Instance().currenterasertoolid());
        getticked.setSelected(true);


        // Turns experimental mode off and closes the shape panel. Unlike the colour buttons below,
        // it does not notify the image view.
        m_root_view.findViewById(R.id.bg_0).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfo.getInstance().experimentalmode(false);
                        HideShape();
                    }
                });

        // bg_1 to bg_4 differ only in the colour passed: each sets the eraser border colour, calls
        // EraserTypeChanged so the view redraws with it, and closes the shape panel.
        m_root_view.findViewById(R.id.bg_1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_image_custom_view.EraserBorderColor(Color.WHITE);
                        m_image_custom_view.EraserTypeChanged();
                        HideShape();
                    }
                });

        m_root_view.findViewById(R.id.bg_2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_image_custom_view.EraserBorderColor(Color.BLACK);
                        m_image_custom_view.EraserTypeChanged();
                        HideShape();
                    }
                });

        m_root_view.findViewById(R.id.bg_3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_image_custom_view.EraserBorderColor(Color.GREEN);
                        m_image_custom_view.EraserTypeChanged();
                        HideShape();
                    }
                });

        m_root_view.findViewById(R.id.bg_4).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_image_custom_view.EraserBorderColor(Color.GRAY);
                        m_image_custom_view.EraserTypeChanged();
                        HideShape();
                    }
                });
    }

    /**
     * Click handler shared by the effect-template buttons. It follows the same one-ticked pattern
     * as the shape buttons, but loops over the array length rather than a fixed count.
     */
    private class TemplateSelection implements View.OnClickListener
    {
        ImageButton[] imgbtns;
        TemplateSelection(ImageButton[] btns)
        {
            imgbtns = btns;
        }
        @Override
        public void onClick(View v)
        {
            for(int x=0; x < imgbtns.length; x++)
                imgbtns[x].setSelected(false);
            v.setSelected(true);
            // Stored so bindAllTemplate can re-tick this button later.
            AppInfo.getInstance().tmplatebtnid(v.getId());

            // t_blur2 maps to placeholder1. The default falls back to blur_up, so an unlisted id
            // still leaves AppInfo with a valid template.
            switch (v.getId())
            {
                case (R.id.t_blur_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.blur_up);
                }
                break;

                case (R.id.t_box_blur_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.box_blur_up);
                }
                break;

                case (R.id.t_glass_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.glass_up);
                }
                break;

                case (R.id.t_pixelate_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.pixelate_up);
                }
                break;

                case (R.id.t_tv_noise_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.tv_noise_up);
                }
                break;

                case (R.id.t_black_n_white_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.black_n_white_up);
                }
                break;

                case (R.id.t_invert_up):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.invert_up);
                }
                break;

                case (R.id.t_blur2):
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.placeholder1);
                }
                break;

                default:
                {
                    AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.blur_up);
                }
                break;

            }

            // Every template click enables erasing and then tells the view about both the template
            // change and the background effect change; AppInfo is updated before either call so
            // the view reads the new template.
            AppInfo.getInstance().erasingpossible(true);
            m_image_custom_view.templatechanged();
            m_image_custom_view.bgimageeffectchanged();
            // Closes only the effect panel; other panels are not touched here.
            HideTemplate();
        }
    }

    /**
     * The intensity bar runs from 0 to 20 and is shown as stored intensity minus 1. For example, a
     * stored intensity of 5 puts the thumb at 4, and dragging to the far end stores 21. SeekBar
     * clamps a negative progress to 0.
     */
    private void bindAllTemplate()
    {
        ((SeekBar) m_root_view.findViewById(R.id.seek_intensity)).setMax(20);
        ((SeekBar) m_root_view.findViewById(R.id.seek_intensity)).setProgress(AppInfo.getInstance().templateintensity() - 1);
        ((SeekBar) m_root_view.findViewById(R.id.seek_intensity)).setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The listener is attached after setProgress, so setting the initial
                        // position above does not write back. fromUser is ignored, so later
                        // programmatic changes also store progress + 1.
                        AppInfo.getInstance().templateintensity(progress+1);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


        // Eight effect buttons; each shares this one array through its TemplateSelection.
        ImageButton[] btns =
                {
                    m_root_view.findViewById(R.id.t_black_n_white_up),
                    m_root_view.findViewById(R.id.t_blur_up),
                    m_root_view.findViewById(R.id.t_box_blur_up),
                    m_root_view.findViewById(R.id.t_glass_up),
                    m_root_view.findViewById(R.id.t_invert_up),
                    m_root_view.findViewById(R.id.t_pixelate_up),
                    m_root_view.findViewById(R.id.t_tv_noise_up),
                    m_root_view.findViewById(R.id.t_blur2)

                };


        for(int x=0; x < btns.length; x++)
        {
            btns[x].setSelected(false);
            btns[x].setOnClickListener( new TemplateSelection(btns));
        }

        // Re-ticks the id saved by TemplateSelection. The id must belong to an ImageButton in this
        // layout, or setSelected below runs on null.
        ImageButton getticked = m_root_view.findViewById(AppInfo.getInstance().tmplatebtnid());
        getticked.setSelected(true);
    }

    /**
     * Each call builds a fresh SelImageView that fills the container and overwrites
     * m_image_custom_view.
     */
    private void addcustomimageview()
    {
        m_image_custom_view = new SelImageView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        m_image_custom_view.setLayoutParams(lp);
        // Dark grey shows around the image inside the container, over the pattern background set
        // on the container.
        m_image_custom_view.setBackgroundColor(Color.DKGRAY);
        m_relative_layout_iv.addView(m_image_custom_view);
        // Hands the view references to the popup and adding layouts from this fragment's root so
        // it can show or hide them itself.
        m_image_custom_view.setapplyhidelayout(m_root_view.findViewById(R.id.popup_layout));
        m_image_custom_view.addinglayout(m_root_view.findViewById(R.id.adding_layout));
    }

    /**
     * Creates and attaches a new image view, resets the template to blur_up and reloads the image.
     * The ticked template button id in AppInfo is not changed here.
     */
    public void AddImageView()
    {
        addcustomimageview();

        // The template is set before reloadwithnewimage, so the reload already sees blur_up.
        AppInfo.getInstance().tmplatechoosen(CONSTANTS.APP_TEMPLATE.blur_up);
        m_image_custom_view.reloadwithnewimage();
    }

    /**
     * Requires AddImageView to have run at least once. The parent check makes a second call
     * harmless, and the pattern background is restored either way.
     */
    public void RemoveImageView()
    {
        if(m_image_custom_view.getParent() != null)
            m_relative_layout_iv.removeView(m_image_custom_view);
        m_relative_layout_iv.setBackgroundResource(R.drawable.xml_pattern);
    }

    /**
     * These notify methods forward straight to the image view for callers outside this class; each
     * one needs the view to exist.
     */
    public void notifyshapechange()
    {
        m_image_custom_view.EraserTypeChanged();
    }
    public void notifyrectsizeupdate()
    {
        m_image_custom_view.updaterect();
    }
    public void notifyview()
    {
        m_image_custom_view.redrawshape();
    }
    public void notifystrokeupdate()
    {
        m_image_custom_view.strokelengthchanged();
    }
    public void notifynoofsides(){m_image_custom_view.noofsidesupdate();}

    /**
     * Returns null until AddImageView has been called.
     */
    public SelImageView getCustomView()
    {

        return m_image_custom_view;
    }

    /**
     * Each SetUp step stores its panel field and registers the pre-draw listener that will build
     * that panel's animator. The bind steps then wire buttons and seek bars. So all panel fields
     * are set when setUp returns, but the animators only after the first draw.
     */
    public void setUp()
    {
        // The two log markers bracket the whole setup.
        Utils.iPrint(" start sel 1");
        TemplateSetUp();
        bindAllTemplate();
        ShapesSetUP();
        MoreShapesSetUP();
        bindAllShapes();
        Size_1SetUp();
        Size_2SetUp();
        Rotation_SetUp();
        Sides_SetUp();
        SeekBarsInit();
        SaveShareSetUP();
        bindSaveShares();
        Utils.iPrint(" start sel 2");
    }

    /**
     * The null checks let this run even before setUp has assigned the panel fields. Only panels
     * currently VISIBLE are collapsed, and a panel mid-collapse still counts as VISIBLE until its
     * animation ends.
     */
    public void HideIfOpen()
    {
        if(saveshare_layout != null)
            if (saveshare_layout.getVisibility() == View.VISIBLE)
                Collapse(saveshare_layout, saveshare_layout_animator);

        if(bottom_seekbar_size_1 != null)
            if (bottom_seekbar_size_1.getVisibility() == View.VISIBLE)
                Collapse(bottom_seekbar_size_1, bottom_seekbar_size_1_animator);

        if(bottom_seekbar_size_2 != null)
            if (bottom_seekbar_size_2.getVisibility() == View.VISIBLE)
                Collapse(bottom_seekbar_size_2, bottom_seekbar_size_2_animator);

        if(bottom_seekbar_rotation != null)
            if (bottom_seekbar_rotation.getVisibility() == View.VISIBLE)
                Collapse(bottom_seekbar_rotation, bottom_seekbar_rotation_animator);

        if(bottom_seekbar_sides != null)
            if (bottom_seekbar_sides.getVisibility() == View.VISIBLE)
                Collapse(bottom_seekbar_sides, bottom_seekbar_sides_animator);


        if(shape_layout != null)
            if (shape_layout.getVisibility() == View.VISIBLE)
                Collapse(shape_layout, shape_layout_animator);

        if(effect_layout != null)
            if (effect_layout.getVisibility() == View.VISIBLE)
                Collapse(effect_layout, effect_layout_animator);

        if(more_shapes_layout != null)
            if (more_shapes_layout.getVisibility() == View.VISIBLE)
                Collapse(more_shapes_layout, more_shapes_layout_animator);
    }

    /**
     * Closes the save panel if it is open; otherwise it fills in a fresh file name and opens it
     * through ShowSaveShare.
     */
    public void SaveShareToggle()
    {
        if (saveshare_layout.getVisibility() == View.VISIBLE)
            Collapse(saveshare_layout, saveshare_layout_animator);
        else {
            updateText();
            ShowSaveShare();
        }
    }

    // Puts the image name with the current time into the file name field
    @SuppressLint("SimpleDateFormat")
    private void updateText()
    {
        // With no image name the field falls back to an empty base, so the result starts directly
        // with the underscore.
        String filename = UserSelection.Instance().Imagename();
        if (filename == null) {
            Log.i("saving image", "File name is null");
            filename = "";
        }
        else
            Log.i("save", "file name " + filename);


        // The pattern puts the hour straight after the day with no separator. So a name "photo"
        // becomes "photo_", then ten date characters and six time digits, then ".png". Default
        // locale and time zone are used.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-ddHHmmss");
        String date = df.format(Calendar.getInstance().getTime());
        String namehitdate = filename.concat("_" + date);
        filename = namehitdate.concat(".png");
        ((EditText) m_root_view.findViewById(R.id.edit_filename)).setText(filename);
    }
    /**
     * Returns true and stores the name when the field has any text at all, including only spaces.
     * An empty field returns false and leaves outputfilename unchanged.
     */
    private boolean updateSaveOptions()
    {
        boolean doucarryon = false;
        String name = ((EditText) m_root_view.findViewById(R.id.edit_filename)).getText().toString();

        if(name.compareTo("") == 0)
        {
            doucarryon = false;
        }
        else
        {
            UserSelection.Instance().outputfilename(name);
            doucarryon = true;
        }
        return doucarryon;
    }
    /**
     * HideIfOpen starts a collapse of this panel if it is open, but the panel stays VISIBLE until
     * that animation ends. So the GONE check keeps an open panel from re-expanding, and this only
     * opens a panel that is fully closed.
     */
    public void ShowSaveShare()
    {
        HideIfOpen();

        if (saveshare_layout.getVisibility() == View.GONE) {
        updateText();
        Expand(saveshare_layout, saveshare_layout_animator);
    }
    }
    /**
     * Collapses from the panel's current height and sets it GONE at the end, whatever state it was
     * in.
     */
    public void HideSaveShare()
    {
        Collapse(saveshare_layout, saveshare_layout_animator);
    }


    /**
     * The same toggle shape is repeated for every panel: collapse when VISIBLE, otherwise go
     * through the matching Show method so the other panels close first.
     */
    public void Size_1Toggle()
    {
        if (bottom_seekbar_size_1.getVisibility() == View.VISIBLE) {
            Collapse(bottom_seekbar_size_1, bottom_seekbar_size_1_animator);
        } else {
            ShowSize_1();
        }
    }
    /**
     * Closes every other panel, then expands only if this one is fully GONE, which skips a panel
     * still finishing its collapse.
     */
    public void ShowSize_1()
    {
        HideIfOpen();

        if (bottom_seekbar_size_1.getVisibility() == View.GONE)
        {
            Expand(bottom_seekbar_size_1, bottom_seekbar_size_1_animator);
        }
    }
    public void HideSize_1()
    {
        Collapse(bottom_seekbar_size_1, bottom_seekbar_size_1_animator);
    }

    public void Size_2Toggle()
    {
        if (bottom_seekbar_size_2.getVisibility() == View.VISIBLE) {
            Collapse(bottom_seekbar_size_2, bottom_seekbar_size_2_animator);
        } else {
            ShowSize_2();
        }
    }
    public void ShowSize_2()
    {
        HideIfOpen();

        if (bottom_seekbar_size_2.getVisibility() == View.GONE) {
            Expand(bottom_seekbar_size_2, bottom_seekbar_size_2_animator);
        }
    }
    public void HideSize_2()
    {
        Collapse(bottom_seekbar_size_2, bottom_seekbar_size_2_animator);
    }

    public void RotationToggle()
    {
        if (bottom_seekbar_rotation.getVisibility() == View.VISIBLE) {
            Collapse(bottom_seekbar_rotation, bottom_seekbar_rotation_animator);
        } else {
            ShowRotation();
        }
    }
    public void ShowRotation()
    {
        HideIfOpen();

        if (bottom_seekbar_rotation.getVisibility() == View.GONE) {
            Expand(bottom_seekbar_rotation, bottom_seekbar_rotation_animator);
        }
    }
    public void HideRotation()
    {
        Collapse(bottom_seekbar_rotation, bottom_seekbar_rotation_animator);
    }

    public void SidesToggle()
    {
        if (bottom_seekbar_sides.getVisibility() == View.VISIBLE) {
            Collapse(bottom_seekbar_sides, bottom_seekbar_sides_animator);
        } else {
            ShowSides();
        }
    }
    public void ShowSides()
    {
        HideIfOpen();

        if (bottom_seekbar_sides.getVisibility() == View.GONE) {
            Expand(bottom_seekbar_sides, bottom_seekbar_sides_animator);
        }
    }
    public void HideSides()
    {
        Collapse(bottom_seekbar_sides, bottom_seekbar_sides_animator);
    }

    public void TemplateToggle()
    {
        if (effect_layout.getVisibility() == View.VISIBLE) {
            Collapse(effect_layout, effect_layout_animator);
        } else {
            ShowTemplate();
        }
    }
    /**
     * There is no GONE check here, unlike the size panels. TemplateToggle reaches this only when
     * effect_layout is not VISIBLE.
     */
    public void ShowTemplate()
    {
        HideIfOpen();
        Expand(effect_layout, effect_layout_animator);
    }
    public void HideTemplate()
    {
        Collapse(effect_layout, effect_layout_animator);
    }

    /**
     * Like ShowTemplate, it expands without a visibility check; ShapeToggle calls it only when the
     * shape panel is not VISIBLE.
     */
    public void ShowShape()
    {
        HideIfOpen();
        Expand(shape_layout, shape_layout_animator);
    }
    public void HideShape()
    {
        Collapse(shape_layout, shape_layout_animator);
    }
    public void ShapeToggle()
    {
        if (shape_layout.getVisibility() == View.VISIBLE) {
            Collapse(shape_layout, shape_layout_animator);
        } else {
            ShowShape();
        }
    }
    /**
     * The same pattern for the extra shapes panel; MoreShapeToggle calls it only when that panel
     * is not VISIBLE.
     */
    public void ShowMoreShape()
    {
        HideIfOpen();
        Expand(more_shapes_layout, more_shapes_layout_animator);
    }
    public void HideMoreShape()
    {
        Collapse(more_shapes_layout, more_shapes_layout_animator);
    }
    public void MoreShapeToggle()
    {
        if (more_shapes_layout.getVisibility() == View.VISIBLE) {
            Collapse(more_shapes_layout, more_shapes_layout_animator);
        } else {
            ShowMoreShape();
        }
    }

        /**
         * Each bar takes its maximum and position from AppInfo and gets a SizeUpdateListener
         * tagged with a CONSTANTS id and this fragment. The listeners are attached after
         * setProgress, so the initial positions do not fire them.
         */
        public void SeekBarsInit()
    {
        SeekBar seeksize1 = m_root_view.findViewById(R.id.seekbar_size);
        SeekBar seeksize1stroke = m_root_view.findViewById(R.id.seekbar_stroke);

        SeekBar seekWidth = m_root_view.findViewById(R.id.seekbar_width);
        SeekBar seekHeight = m_root_view.findViewById(R.id.seekbar_height);

        SeekBar seekAngle = m_root_view.findViewById(R.id.seekbar_rotation);

        SeekBar seekSides= m_root_view.findViewById(R.id.seekbar_sides);


            // Logs the four maxima read from AppInfo before they are applied.
            Log.i("hdaso", "getting values : AppInfo.getInstance().maxshapelength()" + AppInfo.getInstance().maxshapelength());
            Log.i("hdaso", "getting values : AppInfo.getInstance().maxstrokesize()" + AppInfo.getInstance().maxstrokesize());
            Log.i("hdaso", "getting values : AppInfo.getInstance().maxxaxissize()" + AppInfo.getInstance().maxxaxissize());
            Log.i("hdaso", "getting values : AppInfo.getInstance().maxyaxissize()" + AppInfo.getInstance().maxyaxissize());
        seeksize1.setMax(AppInfo.getInstance().maxshapelength());
        // The size bar is set to shapelen with no offset, unlike the bars below.
        seeksize1.setProgress(AppInfo.getInstance().shapelen());
        seeksize1.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_SIZE, this));

        seeksize1stroke.setMax(AppInfo.getInstance().maxstrokesize());
        seeksize1stroke.setProgress(AppInfo.getInstance().strokesize() - 1);
        seeksize1stroke.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_PAINT_STROKE, this));

        seekWidth.setMax(AppInfo.getInstance().maxxaxissize());
        seekWidth.setProgress(AppInfo.getInstance().xaxissize() - 1);
        seekWidth.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_RECT_WIDTH, this));

        seekHeight.setMax(AppInfo.getInstance().maxyaxissize());
        seekHeight.setProgress(AppInfo.getInstance().yaxissize() - 1);
        seekHeight.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_RECT_HEIGHT, this));

        // The angle runs from 0 to 360 and the sides from 0 to 15. Each bar is put at its stored
        // value less its listener's offset (+1 for stroke, width and height, +3 for sides), so
        // reopening the panel keeps the values.
        seekAngle.setMax(360);
        seekAngle.setProgress(AppInfo.getInstance().angle());
        seekAngle.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_ANGLE, this));

        seekSides.setMax(15);
        // For example, a stored side count of 5 puts the thumb at 2 on this 0 to 15 bar.
        seekSides.setProgress(AppInfo.getInstance().noofsides() - 3);
        seekSides.setOnSeekBarChangeListener(new SizeUpdateListener(CONSTANTS.SEEKBAR_NO_OF_SIDES, this));

    }


    /**
     * Every panel uses this pre-draw setup. On the first frame the listener removes itself, hides
     * the panel, measures its full natural height and builds the 0-to-height animator that Expand
     * replays.
     */
    private void MoreShapesSetUP()
    {
        more_shapes_layout = m_root_view.findViewById(R.id.more_eraser);
        more_shapes_layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        more_shapes_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        more_shapes_layout.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        // UNSPECIFIED specs let the panel report its full content height without
                        // the parent's limit; that height is the expand target.
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        more_shapes_layout.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        more_shapes_layout_animator = SlideAnimator(0, more_shapes_layout.getMeasuredHeight(), more_shapes_layout);

                        // Returning true lets the frame draw; the panel is already GONE, so it is
                        // never shown at full height first.
                        return true;
                    }
                });
    }

    /**
     * The save/share panel gets the same one-shot hide, measure and animator setup as the other
     * panels.
     */
    private void SaveShareSetUP()
    {
        saveshare_layout = m_root_view.findViewById(R.id.layout_saveshare);
        saveshare_layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        saveshare_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        saveshare_layout.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        saveshare_layout.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        saveshare_layout_animator = SlideAnimator(0, saveshare_layout.getMeasuredHeight(), saveshare_layout);

                        return true;
                    }
                });
    }

    /**
     * Builds the sides bar panel's animator on its first pre-draw.
     */
    private void Sides_SetUp()
    {
        bottom_seekbar_sides = m_root_view.findViewById(R.id.bottom_seekbar_sides);
        bottom_seekbar_sides.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        bottom_seekbar_sides.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        bottom_seekbar_sides.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        bottom_seekbar_sides.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        bottom_seekbar_sides_animator = SlideAnimator(0, bottom_seekbar_sides.getMeasuredHeight(), bottom_seekbar_sides);
                        return true;
                    }
                });
    }

    /**
     * Builds the rotation bar panel's animator on its first pre-draw.
     */
    private void Rotation_SetUp()
    {
        bottom_seekbar_rotation = m_root_view.findViewById(R.id.bottom_seekbar_rotation);
        bottom_seekbar_rotation.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        bottom_seekbar_rotation.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        bottom_seekbar_rotation.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        bottom_seekbar_rotation.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        bottom_seekbar_rotation_animator = SlideAnimator(0, bottom_seekbar_rotation.getMeasuredHeight(), bottom_seekbar_rotation);

                        return true;
                    }
                });
    }

    /**
     * Builds the size bar panel's animator on its first pre-draw.
     */
    private void Size_1SetUp()
    {
        bottom_seekbar_size_1 = m_root_view.findViewById(R.id.bottom_seekbar_size_1);
        bottom_seekbar_size_1.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        bottom_seekbar_size_1.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        bottom_seekbar_size_1.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        bottom_seekbar_size_1.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        bottom_seekbar_size_1_animator = SlideAnimator(0, bottom_seekbar_size_1.getMeasuredHeight(), bottom_seekbar_size_1);

                        return true;
                    }
                });
    }

    /**
     * Builds the width/height bar panel's animator on its first pre-draw.
     */
    private void Size_2SetUp()
    {
        bottom_seekbar_size_2 = m_root_view.findViewById(R.id.bottom_seekbar_size_2);
        bottom_seekbar_size_2.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        bottom_seekbar_size_2.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        bottom_seekbar_size_2.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        bottom_seekbar_size_2.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        bottom_seekbar_size_2_animator = SlideAnimator(0, bottom_seekbar_size_2.getMeasuredHeight(), bottom_seekbar_size_2);

                        return true;
                    }
                });
    }

    /**
     * Builds the shape panel's animator on its first pre-draw.
     */
    private void ShapesSetUP()
    {
        shape_layout = m_root_view.findViewById(R.id.eraser_shapes);
        shape_layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        shape_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        shape_layout.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        shape_layout.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        shape_layout_animator = SlideAnimator(0, shape_layout.getMeasuredHeight(), shape_layout);
                        return true;
                    }
                });
    }

    /**
     * Builds the effect panel's animator on its first pre-draw.
     */
    private void TemplateSetUp()
    {
        effect_layout = m_root_view.findViewById(R.id.effect_container);
        effect_layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove after 1st call
                        effect_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hide the content
                        effect_layout.setVisibility(View.GONE);
                        // Measure the extended layout properly
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        effect_layout.measure(widthSpec, heightSpec);
                        // Animating the 0 to heightValue
                        effect_layout_animator = SlideAnimator(0, effect_layout.getMeasuredHeight(), effect_layout);
                        return true;
                    }
                });
    }

    // Animate visible the hidden layout
    private void Expand(LinearLayout layout, ValueAnimator animator)
    {
        //set Visible
        layout.setVisibility(View.VISIBLE);
        // The same stored animator is replayed on every expand and always starts from height 0,
        // even if the panel is part-way through a collapse.
        animator.start();
    }

    //Animate hide the visible layout
    private void Collapse(final LinearLayout layout, ValueAnimator animator)
    {
        // The collapse animator is built fresh from the panel's current height. A panel caught at
        // 120 px while expanding towards 240 px therefore shrinks from 120, not from its full
        // height.
        ValueAnimator mAnimator = SlideAnimator(layout.getHeight(), 0, layout);

        // The panel stays VISIBLE during the shrink and becomes GONE only at the end; the VISIBLE
        // and GONE checks in the Show, Toggle and HideIfOpen methods rely on that.
        mAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                //Height is 0, set visibility to GONE
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.start();
    }

    /**
     * Builds an int animator with the default duration and interpolator; each frame it writes the
     * animated value into the layout's height, in pixels.
     */
    private ValueAnimator SlideAnimator(int start, int end, final LinearLayout layout)
    {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                // After an animation the panel keeps an explicit pixel height instead of its
                // layout height, which is why the expand target was measured once in the pre-draw
                // setup.
                layoutParams.height = value;
                layout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
