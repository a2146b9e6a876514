/*
 * Checks the editor's first state and its top buttons through the Editor driver, which starts
 * ActivityCanvas with new AppInfo and UserSelection and lets the main looper run after each tap.
 * Results are read back through Robolectric's shadows: the latest dialog or alert, the permission
 * request and the activities the taps start. The help test starts a second editor to see that a
 * choice made in the help box outlasts the reset Editor.start does.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityCanvasTest {

    @Test
    public void startShowsEditorHelpAndAsksToRead() throws Exception {
        // Started without storage permission, so the editor must ask for it.
        Editor e = Editor.start(false);
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        for (int panel : new int[]{R.id.effect_container, R.id.eraser_shapes, R.id.more_eraser, R.id.layout_saveshare,
                R.id.bottom_seekbar_size_1, R.id.bottom_seekbar_size_2, R.id.bottom_seekbar_rotation, R.id.bottom_seekbar_sides})
            assertEquals(View.GONE, e.view(panel).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDlg);
        // Only the first requested permission is read: the request may carry more, but
        // READ_EXTERNAL_STORAGE must come first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, e.shadow().getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void helpBoxStopsHelpAtNextStart() throws Exception {
        Editor e = Editor.start(true);
        // The start-up help box is closed first, so the showing dialog after the help tap can only
        // be one that tap opened.
        ShadowDialog.getLatestDialog().dismiss();
        e.click(R.id.btn_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof AboutDlg && help.isShowing());
        ((CheckBox) help.findViewById(R.id.checkbox_dontshow)).performClick();
        help.findViewById(R.id.btn_gotIt).performClick();
        assertFalse(help.isShowing());

        // After reset the latest dialog is null, so null after the second start means that start
        // opened no help box, although Editor.start renewed AppInfo and UserSelection.
        ShadowDialog.reset();
        Editor.start(true);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loveButtonShowsLoveDialog() throws Exception {
        Editor e = Editor.start(true);
        e.click(R.id.btn_love);
        Dialog love = ShadowDialog.getLatestDialog();
        assertTrue(love instanceof LoveDlg && love.isShowing());
        love.findViewById(R.id.btn_love_ok).performClick();
        assertFalse(love.isShowing());
    }

    @Test
    public void linksOpenMarketAndFacebook() throws Exception {
        Editor e = Editor.start(true);
        // getNextStartedActivity takes started intents in order, so each check reads the intent of
        // the tap just before it.
        e.click(R.id.btn_review);
        assertEquals("market://details?id=norrarix.appl.imagenpaint.funPhotoEraser", e.shadow().getNextStartedActivity().getDataString());
        e.click(R.id.btn_apps);
        assertEquals("market", e.shadow().getNextStartedActivity().getData().getScheme());
        e.click(R.id.btn_fb);
        assertEquals("https", e.shadow().getNextStartedActivity().getData().getScheme());

        // Once the package manager resolves the fb: page intent to an installed app, the same
        // button opens that URI instead of the https page it falls back to.
        shadowOf(e.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000")), Editor.app("com.facebook.katana", "Page"));
        e.click(R.id.btn_fb);
        assertEquals("fb", e.shadow().getNextStartedActivity().getData().getScheme());
    }

    private static void assertAlert(String title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle());
        // Dismissing keeps the next check honest: if the next tap shows no alert, the latest one
        // is this closed dialog and isShowing fails.
        alert.dismiss();
    }

    @Test
    public void toolsAlertWithoutPictureOrEffect() throws Exception {
        Editor e = Editor.start(true);
        // Without a picture all nine tools answer with the same alert and leave the adding layout
        // in front.
        int[] tools = {R.id.btn_effect, R.id.btn_eraser, R.id.btn_shapes, R.id.btn_undo, R.id.btn_save,
                R.id.btn_size, R.id.btn_rotate, R.id.btn_sides, R.id.btn_lock_unlock};
        for (int tool : tools) {
            e.click(tool);
            assertAlert("No Image");
            assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        }
        assertEquals(View.GONE, e.view(R.id.effect_container).getVisibility());
        assertEquals(View.GONE, e.view(R.id.layout_saveshare).getVisibility());

        // With a picture but no effect, the five eraser and shape tools alert instead, and no
        // eraser panel opens.
        e.takePhoto(Editor.picture(40, 30));
        for (int tool : new int[]{R.id.btn_eraser, R.id.btn_shapes, R.id.btn_size, R.id.btn_rotate, R.id.btn_sides}) {
            e.click(tool);
            assertAlert("No Effect");
        }
        assertEquals(View.GONE, e.view(R.id.eraser_shapes).getVisibility());
    }
}
