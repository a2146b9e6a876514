package norrarix.appl.imagenpaint.funPhotoEraser;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

/**
 * Main editing screen. Most handlers first check UserSelection.usedrawable(). It is true until a
 * picture has been loaded, and while it is true alert 1 is shown instead of the action.
 */
public class ActivityCanvas extends Activity {


    private SelBmapFrag imagefragment;
    // The media store entry that the camera writes the photo to. Static, so that it outlives a
    // re-creation of this activity, e.g. on rotation, while the camera is in front.
    private static Uri m_camera_uri;
    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Request codes for the two storage permissions. onRequestPermissionsResult tells the replies
     * apart by these values, so they must stay different.
     */
    private int STORAGE_PERMISSION_READ = 23;
    private int STORAGE_PERMISSION_WRITE = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_image_canvas);
        Utils.TAG = "ActivityCanvas";

        // The shape manager is stored in the AppInfo singleton before softstart, so it is already
        // set when the fragment is created.
        AppInfo.getInstance().shapemanager(new ShapeManager(this));
        Utils.iPrint(" start 1");
        softstart();

    }


    /**
     * Puts the screen in the no-image state and attaches the editing fragment. It then shows help
     * unless the user turned it off, and asks for read permission if it is missing.
     */
    private void softstart() {
        Utils.iPrint(" start 2");
        UserSelection.Instance().usedrawable(true);

        //Fragment set


        imagefragment = new SelBmapFrag();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace rather than add, so content_frame holds one fragment even when onCreate runs
        // again.
        transaction.replace(R.id.content_frame, imagefragment);
        transaction.commit();
        Utils.iPrint(" start 3");
        if (shouldShowHint()) {
            showHelp();
        }
        Utils.iPrint(" start 4");
        if (!isReadStorageAllowed()) {
            requestStorageReadPermission();
        }
        Utils.iPrint(" start 5");

    }

    //Love button
    public void love_btn_clicked(View v) {
        new LoveDlg(this).show();
        imagefragment.HideIfOpen();

    }

    /**
     * Only acts once an image is loaded. It goes back to the no-image state, turns edit mode on
     * and clears the lock button, as a new image starts, and shows the adding layout again.
     */
    public void frag_selectimage(View v) {
        imagefragment.HideIfOpen();
        if (!UserSelection.Instance().usedrawable()) {
            UserSelection.Instance().usedrawable(true);
            AppInfo.getInstance().editmode(true);
            findViewById(R.id.btn_lock_unlock).setSelected(false);
            imagefragment.RemoveImageView();
            findViewById(R.id.adding_layout).setVisibility(View.VISIBLE);
        }


    }

    public void frag_imageeffect(View v) {

        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            imagefragment.getCustomView().erasemode(false);
            imagefragment.TemplateToggle();
        }


    }


    /**
     * Both eraser menus put the view into erase mode only when an effect allows erasing (alert 2
     * otherwise). This one sets experimentalmode true; frag_experiment sets it false.
     */
    public void frag_erasemode(View v) {

        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            if (!AppInfo.getInstance().erasingpossible()) {

                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_TEMPLATE).show();
            } else {
                AppInfo.getInstance().experimentalmode(true);
                imagefragment.ShapeToggle();
                imagefragment.getCustomView().erasemode(true);
            }

        }
    }

    public void frag_experiment(View v) {

        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            if (!AppInfo.getInstance().erasingpossible()) {

                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_TEMPLATE).show();
            } else {
                AppInfo.getInstance().experimentalmode(false);
                imagefragment.MoreShapeToggle();
                imagefragment.getCustomView().erasemode(true);
            }

        }
    }

    public void frag_undo(View v) {

        if (UserSelection.Instance().usedrawable()) {
            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            imagefragment.getCustomView().undoerasing();
        }
    }


    //Camera
    public void frag_AddWithCamera(View v) {

        // The permission request does not wait for an answer; the camera intent starts either way.
        if (!isWriteStorageAllowed()) {
            requestStorageWritePermission();
        }
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Most cameras return no data URI: they write the photo where EXTRA_OUTPUT points. The
        // media store entry for it needs write permission.
        m_camera_uri = isWriteStorageAllowed() ? getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()) : null;
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_camera_uri);
        // Request code 0 is handled as the camera case in onActivityResult.
        startActivityForResult(takeIntent, 0);
    }

    //Gallery
    public void frag_AddWithGallery(View v) {
        // When permission is missing, only the request is made, and the picker does not open on
        // this tap.
        if (!isReadStorageAllowed()) {
            requestStorageReadPermission();
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1 is handled as the gallery case in onActivityResult.
            startActivityForResult(photoPickerIntent, 1);
        }
    }


    //saveshare button
    public void frag_saveshare(View v) {
        if (UserSelection.Instance().usedrawable()) {
            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            imagefragment.SaveShareToggle();
        }

    }


    //help button
    public void frag_help(View v) {
        imagefragment.HideIfOpen();
        showHelp();
    }

    //Review
    public void frag_review(View v) {
        imagefragment.HideIfOpen();
        Intent appreviewintent = new Intent(Intent.ACTION_VIEW);
        appreviewintent.setData(Uri.parse("market://details?id=norrarix.appl.imagenpaint.funPhotoEraser"));
        startActivity(appreviewintent);
    }

    //More app
    public void frag_allapps(View v) {
        imagefragment.HideIfOpen();
        Intent moreappIntent = new Intent(Intent.ACTION_VIEW);
        moreappIntent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
        startActivity(moreappIntent);
    }

    //Like us in FB
    public void frag_fb(View v) {
        imagefragment.HideIfOpen();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/1000000000000000"));
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category, as
        // startActivity requires.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // fall back to the web page when no app handles the fb link
        if (list.size() == 0) {
            intent.setData(Uri
                    .parse("https://www.facebook.com/sampleapps"));
        }
        startActivity(intent);

    }

    private void showHelp() {
        imagefragment.HideIfOpen();
        new AboutDlg(this).show();


    }

    public void frag_lockunclockedclicked(View v) {

        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {

            // Toggles edit mode. The button's selected state is always the inverse of editmode.
            AppInfo.getInstance().editmode(!AppInfo.getInstance().editmode());
            v.setSelected(!AppInfo.getInstance().editmode());

            imagefragment.getCustomView().editmodeupdate();

            Utils.ePrint("Edit mode [" + AppInfo.getInstance().editmode() + "]");

        }

    }

    public void frag_applied(View v) {


        imagefragment.getCustomView().apply();
    }


    public void frag_size(View v) {
        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            if (!AppInfo.getInstance().erasingpossible()) {

                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_TEMPLATE).show();
            } else if (AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_RECTANGLE ||
                    AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_RECTANGLE_HOLO) {

                // Rectangles get the second size panel and all other shapes get the first. The
                // seek bars are initialised before either panel is toggled.
                imagefragment.SeekBarsInit();
                imagefragment.Size_2Toggle();
            } else {
                imagefragment.SeekBarsInit();
                imagefragment.Size_1Toggle();
            }
        }
    }


    public void frag_rotation(View v) {
        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            if (!AppInfo.getInstance().erasingpossible()) {

                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_TEMPLATE).show();
            } else if (AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_POLYGON
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_POLYGON_HOLO
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_LINE
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_STRAIGHT_LINE

                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_RECTANGLE
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_RECTANGLE_HOLO
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_CIRCLE
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_CIRCLE_HOLO) {
                // Rotation is refused for circles, rectangles, lines and polygons; only stencil
                // shapes reach RotationToggle.
                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_ROTATION).show();
            } else {
                imagefragment.RotationToggle();
            }
        }
    }

    public void frag_noofpoints(View v) {
        if (UserSelection.Instance().usedrawable()) {

            AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_IMAGE).show();
        } else {
            if (!AppInfo.getInstance().erasingpossible()) {

                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_TEMPLATE).show();
            } else if (AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_POLYGON
                    || AppInfo.getInstance().erasershape() == CONSTANTS.SHAPE_POLYGON_HOLO) {
                // Only polygons allow changing the number of sides; every other shape gets alert 4.
                imagefragment.SidesToggle();
            } else {
                AlertDialogUtil.showAlert(this, CONSTANTS.ALERT_NO_POLYGON).show();
            }
        }
    }

    /**
     * Code 0 is the camera, 1 the gallery, and 31 returns without loading anything. Any other
     * code, or a result other than RESULT_OK, leaves selectedImage null and loads nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Uri selectedImage = null;
        switch (requestCode) {

            case 0:
                Log.i("camera ", "camera");
                if (resultCode == RESULT_OK) {
                    selectedImage = imageReturnedIntent != null && imageReturnedIntent.getData() != null ? imageReturnedIntent.getData() : m_camera_uri;
                } else if (m_camera_uri != null) {
                    getContentResolver().delete(m_camera_uri, null, null);
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    selectedImage = imageReturnedIntent.getData();
                }
                break;

            case 31:
                Utils.iPrint("Returning from grid activity ");
                return;


        }

        if (selectedImage == null) {
            Utils.iPrint("<<<<selectedImage == null>>>>");
            return;
        }

        // Decoded through Utils within the requested size. A null result returns before
        // any state is changed.
        Bitmap bmap = Utils.getDownsampledBitmap(getBaseContext(), selectedImage, CONSTANTS.IMG_WIDTH_REQ, CONSTANTS.IMG_HEIGHT_REQ, true);

        if (bmap == null) {
            Utils.iPrint("<<<<bmap == null>>>>");
            return;
        }

        findViewById(R.id.adding_layout).setVisibility(View.GONE);
        // The no-image flag, path and name in UserSelection are all updated before AddImageView is
        // called.
        UserSelection.Instance().usedrawable(false);
        resolvefullpath(selectedImage);
        extractfilename(selectedImage);
        imagefragment.AddImageView();
    }

    /**
     * For "file" URIs the file's full path is stored. For "content" URIs the DATA column of
     * the first row is stored. Any other scheme, or an empty result, stores null.
     */
    private void resolvefullpath(Uri selectedImage) {
        String res = null;
        String scheme = selectedImage.getScheme();
        if (scheme.equals("file")) {
            res = selectedImage.getPath();
        } else if (scheme.equals("content")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(columnIndex);
            }
            if (cursor != null) cursor.close();
        }

        UserSelection.Instance().ImgUrl(res);
        Utils.iPrint("File - [" + res + "]");
    }

    /**
     * Same lookup as resolvefullpath, but reads the TITLE column, so the stored name can be null.
     */
    private void extractfilename(Uri selectedImage) {
        String res = null;
        String scheme = selectedImage.getScheme();
        if (scheme.equals("file")) {
            res = selectedImage.getLastPathSegment();
        } else if (scheme.equals("content")) {
            String[] proj = {MediaStore.Images.Media.TITLE};
            Cursor cursor = getContentResolver().query(selectedImage, proj, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                cursor.moveToFirst();
                res = cursor.getString(columnIndex);
            }
            if (cursor != null) cursor.close();
        }

        UserSelection.Instance().Imagename(res);
        Utils.iPrint("File - [" + res + "]");

    }


    /**
     * Defaults to true, so help shows on first start until AboutDlg's checkbox changes the key.
     */
    private boolean shouldShowHint() {
        SharedPreferences settings = getSharedPreferences("photoeffecteraser_prefs", 0);
        return settings.getBoolean("showatstart", true);

    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;

    }

    private boolean isWriteStorageAllowed() {

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageReadPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // no rationale is shown; the permission is requested anyway
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_READ);
    }

    private void requestStorageWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // no rationale is shown; the permission is requested anyway
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_WRITE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_READ) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");

            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission. App cannot load images from the gallery", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == STORAGE_PERMISSION_WRITE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission. App won't be able to save collage in the gallery", Toast.LENGTH_LONG).show();
            }
        }


    }


}
