/*
 * Holds the editor's shared state in one lazily created instance reached through getInstance:
 * eraser shape, stroke type and sizes with their upper limits, polygon sides, rotation angle,
 * template choice and intensity, chosen effect, image and view dimensions, sample size, and the
 * edit, zoom, experimental and erasing-possible flags. Each value has a pair of same-named
 * methods, one with no arguments that reads and one with arguments that writes, so callers on any
 * screen see the same values. reseteverything puts a subset back to its starting values.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

public class AppInfo {

    /**
     * Static, so the state lasts as long as the process and outlives any one activity; it is null
     * until the first getInstance call.
     */
    private static AppInfo _instance = null;

    //Erasing
    private int erasershape = CONSTANTS.SHAPE_CIRCLE;
    private int erasestroketype = CONSTANTS.ERASE_TYPE_FILL;

    private int strokesize = 10;
    private int shapelen = 165;
    private int maxshapelength = 200;
    private int maxstrokesize = 300;
    private int xaxissize =100;
    private int yaxissize= 100;
    private int maxyaxissize=300;
    private int maxxaxissize=300;
    private int noofsides = 6;
    private boolean zoomenabled = false;
    private  boolean editmode = true;


    //Controls
    private  ShapeManager shapemanager = null;
    private int angle = 0;

    //Template
    private int tmplatebtnid = R.id.t_blur_up;
    /**
     * Default template, matching the t_blur_up button id above; reseteverything restores this
     * template but leaves the button id as it is.
     */
    private CONSTANTS.APP_TEMPLATE tmplatechoosen = CONSTANTS.APP_TEMPLATE.blur_up;
    private int templateintensity= 10;

    //Image editer
    private int effectchosen = -1;

    //image size
    private int imgwidth;
    private int imgheight;

    //view size
    private int viewwidth;
    private int viewheight;

    //image in sample size
    private int insamplesize = 1;

    //Experimental mode
    private boolean experimentalmode = false;
    private int  experimentalcount  =0;
    /**
     * Starts false; the activity refuses the erase, size, rotation and sides actions with a
     * no-template alert until something sets it true.
     */
    private boolean erasingpossible =false;

    private AppInfo(){
        Utils.ePrint("Init called");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppInfo getInstance(){
        if ( _instance == null)
            _instance = new AppInfo();

        return  _instance;
    }


    /**
     * Restores sample size, axis sizes, shape, stroke size and type, stroke maximum, angle,
     * template and the erasing flag. Others such as shapelen, noofsides, editmode, the template
     * button id, image sizes and the experimental count keep their current values.
     */
    public void reseteverything(){
        insamplesize = 1;
        xaxissize =100;
        yaxissize= 100;

        erasershape = CONSTANTS.SHAPE_CIRCLE;
        strokesize = 10;
        erasestroketype = CONSTANTS.ERASE_TYPE_FILL;

        maxstrokesize = 300;
        angle = 0;
        tmplatechoosen = CONSTANTS.APP_TEMPLATE.blur_up;
        erasingpossible =false;
    }

    private void initallsizes(){

        // Takes the shorter image side, e.g. 600 wide by 400 high gives 400, then with the integer
        // division below a stroke maximum of 133; the axis maxima become 600 and 400.
        maxshapelength = imgheight() >imgwidth() ? imgwidth():imgheight();
        maxstrokesize = maxshapelength/3;
        maxxaxissize = imgwidth();
        maxyaxissize = imgheight();
    }

    public void erasershape(int shape){
        erasershape = shape;
    }

    public int erasershape(){
        return erasershape;
    }

    public void strokesize(int size){
        strokesize = size;
    }

    public int strokesize(){
        return  strokesize;
    }

    public void shapelen(int l){
        shapelen = l;
    }

    public int shapelen(){
        return shapelen;
    }

    public int maxshapelength(){
        return  maxshapelength;
    }

    public void maxshapelength(int len){
        maxshapelength = len;
    }


    /**
     * Stores the smaller argument, e.g. (300, 500) gives 300; on a tie both values are the same.
     */
    public void maxstrokesize(int bheight,int bwidth){
        maxstrokesize = (bheight <= bwidth?(bheight):(bwidth));
    }

    public int maxstrokesize(){
        return maxstrokesize;
    }

    public void erasestroketype(int type){
        erasestroketype = type;
    }

    public int erasestroketype(){
        return erasestroketype;
    }

    public int xaxissize(){
        return xaxissize;
    }
    public void xaxissize(int s) {
        xaxissize = s;
    }

    public int yaxissize(){
        return yaxissize;
    }

    public void yaxissize(int s ){
        yaxissize  = s;
    }

    public int maxyaxissize(){
       return maxyaxissize ;
    }

    public void maxyaxissize(int s){
        maxyaxissize = s;
    }

    public int maxxaxissize(){
        return maxxaxissize ;
    }

    public void maxxaxissize(int s){
        maxxaxissize = s;
    }


   public  void noofsides(int s){
       noofsides = s;
   }

   public int noofsides(){
       return  noofsides;
   }

    public boolean zoomenabled(){
        return zoomenabled;
    }

    public void zoomenabled(boolean flag){
        zoomenabled = flag;
    }

    public boolean editmode(){
        return  editmode;
    }
    public void editmode(boolean flag){
        editmode = flag;
    }


    /**
     * Width comes first in the arguments, the reverse of the method name.
     */
    public void imgheightwidth(int w,int h){
        imgwidth = w;
        imgheight= h;
    }

    public int imgwidth(){
        return imgwidth ;
    }

    public int imgheight(){
        return imgheight ;
    }

    public void viewwidthheight(int w,int h){
        viewwidth = w;
        viewheight = h;
   }

    public int viewwidth(){
        return viewwidth ;
    }

    public int viewheight(){
        return viewheight ;
    }

    public void shapemanager(ShapeManager m){
        shapemanager = m;
    }

    public ShapeManager shapemanager(){
        return shapemanager ;
    }

    public int angle() {
        return angle;
    }

    public void angle(int degree){
        angle = degree;
    }


    public void tmplatebtnid(int id){
        tmplatebtnid= id;
    }

    public int tmplatebtnid(){
        return tmplatebtnid;
    }

    public void tmplatechoosen(CONSTANTS.APP_TEMPLATE t){
        Utils.iPrint("chosen>>>>"+t.toString());
        tmplatechoosen = t;
    }

    public CONSTANTS.APP_TEMPLATE tmplatechoosen(){
        return tmplatechoosen;
    }

    public void templateintensity(int in){
        templateintensity = in;
    }
    public int templateintensity(){
        return templateintensity;
    }

    public  void effectchosen(int id){
        effectchosen = id;
    }

    public int effectchosen(){
        return  effectchosen;
    }

    //image in sample size
    public int insamplesize(){
      return insamplesize;
    }

    public void insamplesize(int insize){
        insamplesize = insize;
    }

    public void experimentalmode(boolean flag){
        experimentalmode = flag;
    }
    public boolean experimentalmode(){
        return experimentalmode;
    }

    public void experimentalcountup(){
        experimentalcount ++;
    }

    /**
     * Never goes below zero: a count of 0 stays 0, so extra decrements are ignored.
     */
    public void experimentalcountdown(){
        if ( experimentalcount != 0 )
            experimentalcount --;
    }

    public int totalexperimentalcount(){
        return experimentalcount;
    }

    public boolean erasingpossible(){
        return erasingpossible;
    }

    public void erasingpossible(boolean flag){
        erasingpossible = flag;
    }


}
