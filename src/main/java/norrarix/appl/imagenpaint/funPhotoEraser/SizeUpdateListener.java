/*
 * Routes seek bar movement into the shared AppInfo settings and then asks the SelBmapFrag to
 * redraw. The SEEKBAR_* code given to the constructor picks which setting a listener changes.
 * Height, width and stroke store progress+1, so a bar at 0 still gives 1. The side count stores
 * progress+3, so its minimum is 3. Touch start and stop are ignored.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.widget.SeekBar;

public class SizeUpdateListener implements
		SeekBar.OnSeekBarChangeListener {

	private SelBmapFrag imagefragment;
	private int requesttype;
	
	SizeUpdateListener(int type, SelBmapFrag frag){
		requesttype=type;
		imagefragment=frag;
	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  	if(requesttype==CONSTANTS.SEEKBAR_RECT_HEIGHT){
		AppInfo.getInstance().yaxissize(progress+1);
		imagefragment.notifyrectsizeupdate();			
		} 
  	else if(requesttype==CONSTANTS.SEEKBAR_RECT_WIDTH){
  		AppInfo.getInstance().xaxissize(progress+1);
		imagefragment.notifyrectsizeupdate();			
  	}
  	else if(requesttype==CONSTANTS.SEEKBAR_PAINT_STROKE){
  		AppInfo.getInstance().strokesize(progress + 1);
  		imagefragment.notifystrokeupdate();
  	}
  	else if(requesttype==CONSTANTS.SEEKBAR_SIZE){
    	// Line shapes and SHAPE_NONE ignore this bar, as does any shape code not listed. The
    	// listed shapes store progress with no offset, so a length of 0 is possible.
    	switch(AppInfo.getInstance().erasershape()){
			case CONSTANTS.SHAPE_NONE:
			case CONSTANTS.SHAPE_LINE:	
			case CONSTANTS.SHAPE_STRAIGHT_LINE:	
				break;
			case CONSTANTS.SHAPE_CIRCLE:	
			case CONSTANTS.SHAPE_CIRCLE_HOLO:	
			case CONSTANTS.SHAPE_LOVE:
			case CONSTANTS.SHAPE_STAR:
			case CONSTANTS.SHAPE_SPIRAL:
			case CONSTANTS.SHAPE_FLOWER:
			case CONSTANTS.SHAPE_MUSIC:
			case CONSTANTS.SHAPE_PLAY:
			case CONSTANTS.SHAPE_THUMBSUP:
			case CONSTANTS.SHAPE_THUMBSDOWN:
			case CONSTANTS.SHAPE_ANDROID:
			case CONSTANTS.SHAPE_SUPERMAN:
			case CONSTANTS.SHAPE_HOLOFLOWER:
			case CONSTANTS.SHAPE_TROPHY:
			case CONSTANTS.SHAPE_APPLE:
			case CONSTANTS.SHAPE_DROP:
			case CONSTANTS.SHAPE_LIGHTENING:
			case CONSTANTS.SHAPE_BUTTERFLY:
			case CONSTANTS.SHAPE_PLUS:
			case CONSTANTS.SHAPE_ARROW:
			case CONSTANTS.SHAPE_WINDOWS:
			case CONSTANTS.SHAPE_HALFCIRCLE:
			case CONSTANTS.SHAPE_RSQUARE:	
			case CONSTANTS.SHAPE_POLYGON:	
			case CONSTANTS.SHAPE_POLYGON_HOLO:	
				AppInfo.getInstance().shapelen(progress);
		  		// The length is stored regardless, but the view is only notified while its
		  		// apply/hide layout is visible; the sides and angle branches below follow the same
		  		// rule.
		  		if(imagefragment.getCustomView().isapplyhidelayoutvisible()){
		  			imagefragment.notifyview();
		  		}
				break;
    	}
  	}else if(requesttype==CONSTANTS.SEEKBAR_NO_OF_SIDES){
  		AppInfo.getInstance().noofsides(progress+3);
		if(imagefragment.getCustomView().isapplyhidelayoutvisible()){
  			imagefragment.notifynoofsides();
  		}
  	}else if(requesttype==CONSTANTS.SEEKBAR_ANGLE){

  		AppInfo.getInstance().angle(progress);
  		if(imagefragment.getCustomView().isapplyhidelayoutvisible()){
		imagefragment.notifyview();
		}
  	}
   }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

	
}
