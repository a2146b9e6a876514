/*
 * Shared integer codes and lookup tables for save modes, erase types, alerts, filters, shapes and
 * seek bars, plus four-step effect intensity tables. Codes are matched by value:
 * SizeUpdateListener compares SEEKBAR_* codes and switches on SHAPE_* codes, and ShapeManager keys
 * its drawable map by SHAPE_* codes. Codes therefore only need to be distinct within their own
 * group. Groups already overlap across each other, e.g. SAVE_FULL and ALERT_NO_IMAGE are both 1.
 * UserSelection turns its stored indexes into values through IMAGE_MAX_LEN and IMAGE_ROTATION.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import java.util.Arrays;
import java.util.List;

public class CONSTANTS {
    
    /**
     * Enum ordinals follow declaration order, so inserting or reordering constants shifts the
     * ordinal() and values() index of every constant after the change.
     */
    public enum APP_TEMPLATE{
    	blur_up,
    	box_blur_up,
    	glass_up,
    	pixelate_up,
    	tv_noise_up,
    	black_n_white_up,
    	invert_up,
    	placeholder1,
    	placeholder2,
    	placeholder3
    };
    
    /**
     * SAVE_FULL is the starting value of UserSelection's save type.
     */
    public static final int SAVE_FULL = 1;
    public static final int SAVE_SCREEN = 2;
    public static final int SHAPE_TYPE_APPLY = 1202;
    public static final int SHAPE_TYPE_TRYING = 1201;
    
    public static final String PHOTO_ALBUM = "photoeffecteraser";

    public static final int GRID_PADDING = 8;
    public static final int NUM_OF_COLUMNS = 3;
    public static final int IMG_WIDTH_REQ = 1024;
    public static final int IMG_HEIGHT_REQ = 1024;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The entries are lowercase, and a contains check is
     * case-sensitive, so "JPG" would not match.
     */
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
    
    public static final int ERASE_TYPE_FILL = 1001;
    public static final int ERASE_TYPE_STROKE = 1002;
    
    /**
     * Alert codes run 1 to 6; a new alert needs a value not already used here to stay
     * distinguishable.
     */
    public static final int ALERT_NO_IMAGE = 0x01;
    public static final int ALERT_NO_TEMPLATE = 0x02;
    public static final int ALERT_NO_SHAPE = 0x03;
    public static final int ALERT_NO_POLYGON = 0x04;
    public static final int ALERT_NO_ROTATION = 0x05; 
    public static final int ALERT_IMAGE_PERMISSION_NEEDED = 0x06; 

    // FILTERS
   
    public static final int FILTER_INVERT = 0xC9;
    /**
     * Filter codes are declared out of numeric order (FILTER_BLUR, the lowest at 0xC8, comes last
     * but a few), so check a new code against every existing value rather than the last line.
     */
    public static final int FILTER_GREYSCALE = 0xCA;
    public static final int FILTER_GREEN = 0xCD;
    public static final int FILTER_RED = 0xCC;
    public static final int FILTER_COLOR_DEPTH = 0xCE;
    public static final int FILTER_CONTRAST = 0xCF;
    public static final int FILTER_BRIGHTNESS = 0xD0;
    public static final int FILTER_VINTAGE = 0xD1;
    public static final int FILTER_PIXELATE = 0xD2;
    public static final int FILTER_BLUR = 0xC8;
    public static final int FILTER_NONE = 0xD3;
    public static final int FILTER_SMOOTH = 0xD4;
    public static final int FILTER_TV_EFFECT = 0xD5;
    public static final int FILTER_WATERCOLOR = 0xD6;
    public static final int FILTER_OIL_COLOR = 0xD7;
    public static final int FILTER_PENCIL = 0xD8;
    public static final int FILTER_NEON = 0xD9;
    
    // SAVE OPTIONS
    
    public static final int SAVE_TRIGGERED = 0x408;
    
    /**
     * A duplicate value in this group would break compilation of SizeUpdateListener's switch,
     * which uses these codes as case labels. It would also overwrite an entry in ShapeManager's
     * map. Only SHAPE_LOVE through SHAPE_HALFCIRCLE have drawables in ShapeManager.
     */
    public static final int SHAPE_NONE=0x01F4;
    public static final int SHAPE_CIRCLE=0x01F5;
    public static final int SHAPE_CIRCLE_HOLO=0x01F6;
    public static final int SHAPE_RECTANGLE=0x01F7;
    public static final int SHAPE_RECTANGLE_HOLO=0x01F8;
    public static final int SHAPE_STRAIGHT_LINE=0x01F9;
    public static final int SHAPE_LINE=0x01FA;
    public static final int SHAPE_POLYGON=0x01FB;
    public static final int SHAPE_POLYGON_HOLO=0x01FC;
    public static final int SHAPE_LOVE=0x01FD;
    public static final int SHAPE_STAR=0x01FE;
    public static final int SHAPE_SPIRAL=0x01FF;
    public static final int SHAPE_FLOWER=0x0200;
    public static final int SHAPE_MUSIC=0x0201;
    public static final int SHAPE_PLAY=0x0202;
    public static final int SHAPE_THUMBSUP=0x0203;
    public static final int SHAPE_THUMBSDOWN=0x0204;
    public static final int SHAPE_ANDROID=0x0205;
    public static final int SHAPE_SUPERMAN=0x0206;
    public static final int SHAPE_RSQUARE=0x0207;
    public static final int SHAPE_HOLOFLOWER=0x0208;
    public static final int SHAPE_TROPHY=0x0209;
    public static final int SHAPE_APPLE=0x020A;
    public static final int SHAPE_DROP=0x020B;
    public static final int SHAPE_LIGHTENING=0x020C;
    public static final int SHAPE_BUTTERFLY=0x020D;
    public static final int SHAPE_PLUS=0x020E;
    public static final int SHAPE_ARROW=0x020F;
    public static final int SHAPE_WINDOWS=0x0210;
    public static final int SHAPE_HALFCIRCLE=0x0211;
    
    /*Seek Board*/
    public static final int SEEKBAR_ANGLE=0x388; 
    /**
     * Each SEEKBAR_* value is a request type handed to a SizeUpdateListener to pick which setting
     * its bar changes.
     */
    public static final int SEEKBAR_SIZE=0x389; 
    public static final int SEEKBAR_NO_OF_SIDES=0x386; 
    public static final int SEEKBAR_SHADOW_RADIOUS=0x387; 
    public static final int SEEKBAR_EFFECT_INTENSITY=0x385; 
    public static final int SEEKBAR_BORDER_RADIOUS=0x38a; 
    public static final int SEEKBAR_PAINT_STROKE=0x397; 
    
    public static final int SEEKBAR_RECT_HEIGHT=0x38c; 
    public static final int SEEKBAR_RECT_WIDTH=0x38b; 
    public static final int SEEKBAR_LINE_WIDTH=0x38d; 
    
    /**
     * Each effect table holds four ascending values, e.g. blur 5, 15, 30, 45. Reading index 4 or
     * above throws ArrayIndexOutOfBoundsException. The arrays are public and mutable, so a write
     * to an element changes it for every reader.
     */
    public static final float[] EFFECT_PIXELATE_VALUES = new float[] {4f, 8f, 12f,15f};
    public static final float[] EFFECT_PENCIL_ART = new float[] {4f, 8f, 12f,15f};
    public static final float[] EFFECT_WATRE_COLOR = new float[] {2f, 5f, 9f,12f};
    public static final float[] EFFECT_OIL_PAINT = new float[] {4f, 8f, 12f,15f};;
    
    public static final float[] EFFECT_BLUR = new float[] {5f, 15f, 30f,45f};
    public static final float[] EFFECT_BLUE = new float[] {0.30f, 0.9f, 1.5f,2.3f};
    public static final float[] EFFECT_RED = new float[] {0.30f, 0.9f, 1.5f,2.3f};
    public static final float[] EFFECT_GENERIC = new float[] {2.f,4.f, 6.f,10.f};
    
    /**
     * UserSelection indexes these two tables: its default indexes 0 and 1 yield a 0-degree
     * rotation and a 1024 maximum length.
     */
    public static final int[] IMAGE_ROTATION = new int[]{0,90,180,270};
    public static final int[] IMAGE_MAX_LEN = new int[]{800,1024,1500,2048};
}
