/*
 * Loads the bitmap for a picture-shaped eraser. The constructor fills a map from SHAPE_* codes to
 * drawable resource ids. getshape decodes the mapped resource as a mutable ARGB_8888 bitmap, marks
 * it as having alpha, and hands it to Utils.getResizedBitmap with the requested size and angle.
 * Geometric codes such as SHAPE_CIRCLE or SHAPE_POLYGON have no map entry.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class ShapeManager {
	Bitmap[] shapes;
	private Context ctx;
	/**
	 * Keyed by SHAPE_* code; the lint suppression silences the suggestion to use a SparseArray for
	 * int keys.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer,Integer> drawables=new HashMap<Integer,Integer>();
	public ShapeManager(Context con){
		ctx=con;
		initshapes();
	}
		
	private void initshapes() {
		drawables.put(CONSTANTS.SHAPE_LOVE, R.drawable.s_love);
		drawables.put(CONSTANTS.SHAPE_STAR, R.drawable.s_star);
		drawables.put(CONSTANTS.SHAPE_SPIRAL, R.drawable.s_spiral);
		drawables.put(CONSTANTS.SHAPE_FLOWER, R.drawable.s_flower);
		drawables.put(CONSTANTS.SHAPE_MUSIC, R.drawable.s_music);
		drawables.put(CONSTANTS.SHAPE_PLAY, R.drawable.s_play);
		drawables.put(CONSTANTS.SHAPE_THUMBSUP, R.drawable.s_thumbsup);
		drawables.put(CONSTANTS.SHAPE_THUMBSDOWN, R.drawable.thumbs_down);
		drawables.put(CONSTANTS.SHAPE_ANDROID, R.drawable.s_android);
		drawables.put(CONSTANTS.SHAPE_SUPERMAN, R.drawable.s_suparman);
		drawables.put(CONSTANTS.SHAPE_RSQUARE, R.drawable.s_rsquare);
		drawables.put(CONSTANTS.SHAPE_HOLOFLOWER, R.drawable.s_holoflower);
		drawables.put(CONSTANTS.SHAPE_TROPHY, R.drawable.s_trophy);
		drawables.put(CONSTANTS.SHAPE_APPLE, R.drawable.s_apple);
		drawables.put(CONSTANTS.SHAPE_DROP, R.drawable.s_drop);
		drawables.put(CONSTANTS.SHAPE_LIGHTENING, R.drawable.s_lightening);
		drawables.put(CONSTANTS.SHAPE_BUTTERFLY, R.drawable.s_butterfly);
		drawables.put(CONSTANTS.SHAPE_PLUS, R.drawable.s_plus);
		drawables.put(CONSTANTS.SHAPE_ARROW, R.drawable.s_arrow);
		drawables.put(CONSTANTS.SHAPE_WINDOWS, R.drawable.s_windows);
		drawables.put(CONSTANTS.SHAPE_HALFCIRCLE, R.drawable.s_halfcircle);
			
	}

	
	
	
	/**
	 * A maxsize below 1 is raised to 1, e.g. 0 or -5 becomes 1. For a code not in the map,
	 * drawables.get returns null, and unboxing it to the int resource id throws
	 * NullPointerException.
	 */
	public Bitmap getshape(int shapename,  int maxsize,int degree) {
		Bitmap retbmap=null;
		if(maxsize<1)
			maxsize=1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;	
		options.inPreferredConfig = Bitmap.Config.ARGB_8888 ;			
		Resources res = ctx.getResources(); 	
		Bitmap  source = BitmapFactory.decodeResource(res, drawables.get(shapename),  options);		
		// If the decoder honoured inMutable, the decoded bitmap is returned as is. Otherwise a
		// mutable ARGB_8888 copy is made and the immutable source recycled, so only one bitmap
		// survives either way.
		if(source.isMutable()){
			retbmap = source;
		}else{
			retbmap = source.copy(Bitmap.Config.ARGB_8888, true); 
			source.recycle();
		}
		retbmap.setHasAlpha(true);	
		return Utils.getResizedBitmap(retbmap, maxsize,degree,true);			

	}

	
	
}
