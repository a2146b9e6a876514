/*
 * Builds, but does not show, a light-themed alert for a numeric id: each case from 1 to 6 sets a
 * title, a message and sometimes an icon, and the dialog gets a single OK button. Callers call
 * show() on the result.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {

    public static AlertDialog showAlert(Context context, int id) {

        String dialogTitle = "";
        String dialogDescription = "";
        AlertDialog alertDialog;
        // Default icon, kept by cases 1, 5 and 6 and by any unknown id.
        int icon = R.drawable.no_image;

        switch (id) {

            case 1:
                dialogTitle = "No Image";
                dialogDescription = "First select an photo or image from gallery.";

                break;
            case 2:
                dialogTitle = "No Effect";
                dialogDescription = "Apply effect from the effect menu.";
                icon = R.drawable.effect_png;
                break;
            case 3:
                dialogTitle = "No Eraser Shape";
                dialogDescription = "Tap eraser to change size or angle (0-360 degree)";
                icon = R.drawable.no_shape;
                break;
            case 4:
                dialogTitle = "Polygon Only";
                dialogDescription = "No of sides can be changed in polygon shape only. Minimum sides 3 and maximum 8.";
                icon = R.drawable.no_polygon;
                break;
            case 5:
                dialogTitle = "Not Supported ";
                dialogDescription = "Line, Circle, Polygon  shapes does not support Rotation.";
                break;
            case 6:
                dialogTitle = "Permission Required.";
                dialogDescription = "Give app permission to read storage. Exit app. Go to Setting->apps->app permission ->storage->enable permission for app[Photo Effect Eraser]";
                break;
            // Unknown ids keep the empty title and message, giving a dialog with only the icon and
            // the OK button.
            default:
                break;

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the back key and outside touches are ignored and OK is the only way
        // to close it.
        builder.setTitle(dialogTitle).setIcon(icon).setCancelable(false).setMessage(dialogDescription).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Closes the dialog; no cancel listener is set on it.
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        return alertDialog;
    }


}
