/*
 * Eagerly created process-wide singleton, reached through Instance(), holding the user's current
 * choices. These are source and output file names, save type and flag, top-menu and eraser-tool
 * ids, and indexes for image size and rotation. Each value has a same-named setter and getter,
 * with no synchronization between them.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

public class UserSelection {
	
	private static UserSelection instance = new UserSelection();
	private String img_url, image_name, folder_name = "PhotoEffectEraser", file_name;
	private boolean usedrawable=false;
	String outputfilename="";
	
	 int m_savetype=CONSTANTS.SAVE_FULL;
	 private int m_saveflag=1033;
	 private int m_curtopmenuselection=-1;
	 /**
	  * The eraser tool starts as the circle button's view id.
	  */
	 private int m_currenterasertoolid=R.id.xmlbtn_sh_circle;
	 private int m_imagesizeselection=1;
	 private int m_imagerotation=0;	
	


	private UserSelection(){}
	public void ImgUrl(String url) {
		img_url = url;
	}
	public String ImgUrl() {
		return img_url;
	}
	public void Imagename(String name) {
		image_name = name;
	}
	public String Imagename() {
		return image_name;
	}
	public void Foldername(String name) {
		folder_name = name;
	}
	public String Foldername() {
		return folder_name;
	}
	public void Filename(String name) {
		file_name = name;
	}
	public String Filename() {
		return file_name;
	}
	public void usedrawable(boolean flag) {
		usedrawable = flag;
	}
	public boolean usedrawable() {
		return usedrawable;
	}
	public void outputfilename(String name) {
		outputfilename = name;
	}
	public String outputfilename() {
		return outputfilename;
	}	
	public static UserSelection Instance() {
		return instance;
	}
	
	public int savetype(){
		return m_savetype;
	}
	public void savetype(int type){
			m_savetype=type;
		}
	public int saveflag(){
		return m_saveflag;
	}
	public void saveflag(int input){
			m_saveflag=input;
		}
	public void currenttopmenuselection(int selectionid){
			m_curtopmenuselection =selectionid;
		}
	public int currenttopmenuselection(){
		 return m_curtopmenuselection ;
	}
	public void currenterasertoolid(int selectionid){
			m_currenterasertoolid =selectionid;
		}
	public int currenterasertoolid(){
		 return m_currenterasertoolid ;
	}
	
	/**
	 * The index is stored unchecked; an out-of-range value only fails later, in imagesizeselected.
	 */
	public void imagesizeselection(int selectid){
		m_imagesizeselection=selectid;		
	}
	
	public void imagerotation(int selectid){
		m_imagerotation=selectid;		
	}
	
	/**
	 * Returns the table value, not the stored index: the default index 1 gives 1024. An index
	 * outside 0..3 throws ArrayIndexOutOfBoundsException here.
	 */
	public int imagesizeselected(){
		return CONSTANTS.IMAGE_MAX_LEN[m_imagesizeselection];		
	}
	
	/**
	 * The stored index maps to degrees, e.g. index 2 gives 180; the default 0 gives 0.
	 */
	public int imagerotationselected(){
		return CONSTANTS.IMAGE_ROTATION[m_imagerotation];		
	}
	
}
