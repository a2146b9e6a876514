/*
 * Checks that saving writes the edited, erased picture to external storage and that each share
 * button first saves and then offers a chooser limited to matching apps. editAndOpenSave brings
 * any editor to the open save panel and returns the suggested file name. saved maps that name to
 * the file the app is expected to write. Both tests go through it repeatedly, because every save
 * or share returns the editor to the adding panel.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /** A picture loaded, inverted and erased by a circle at (50, 80); then the save panel. */
    private static String editAndOpenSave(Editor e) throws Exception {
        // After the invert effect, a size-10 circle is erased at (50, 80), so that pixel shows the
        // unedited picture again.
        e.loadWithEffect(R.id.t_invert_up);
        e.seek(R.id.seekbar_size, 10);
        e.click(R.id.btn_shapes);
        e.click(R.id.xmlbtn_sh_circle);
        e.erase(50, 80);
        e.click(R.id.btn_save);
        assertEquals(View.VISIBLE, e.view(R.id.layout_saveshare).getVisibility());
        // The prefilled name is what the save later writes under.
        return ((EditText) e.view(R.id.edit_filename)).getText().toString();
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "PhotoEffectEraser/" + name);
    }

    @Test
    public void saveWritesTheComposedPicture() throws Exception {
        Editor e = Editor.start(true);
        String name = editAndOpenSave(e);
        // \Q…\E matches the picture name literally; the rest requires a suffix shaped like
        // "_1234-56-12345678.png".
        assertTrue(name, name.matches("\\Q" + UserSelection.Instance().Imagename() + "\\E_\\d{4}-\\d{2}-\\d{8}\\.png"));
        e.click(R.id.sv_save);

        Bitmap png = BitmapFactory.decodeFile(saved(name).getPath());
        // The file is composed at the editor's W by H, not at the picture's loaded size.
        assertEquals(Editor.W, png.getWidth());
        assertEquals(Editor.H, png.getHeight());
        assertEquals(Editor.LEFT, png.getPixel(50, 80));
        // A pixel outside the erased circle keeps the inverted color, expected to be yellow.
        assertEquals(Color.YELLOW, png.getPixel(150, 80));
        assertNull(e.image());
        assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());
        // A plain save must not start any activity.
        assertNull(e.shadow().getNextStartedActivity());

        // An emptied name keeps the earlier one.
        e.loadWithEffect(R.id.t_black_n_white_up);
        e.click(R.id.btn_save);
        ((EditText) e.view(R.id.edit_filename)).setText("");
        e.click(R.id.sv_save);
        // The file under the earlier name now holds the second edit's pixel, which shows that the
        // emptied name reused it.
        assertEquals(Color.rgb(76, 76, 76), BitmapFactory.decodeFile(saved(name).getPath()).getPixel(50, 80));
    }

    @Test
    public void shareSavesThenOffersTheMatchingApps() throws Exception {
        Editor e = Editor.start(true);
        // Five apps answer an image/jpeg send; the mail app belongs to none of the button target
        // lists below.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        List<ResolveInfo> apps = new ArrayList<>();
        apps.add(Editor.app("com.facebook.katana", "com.facebook.Share"));
        apps.add(Editor.app("com.example.mail", "com.example.mail.Send"));
        apps.add(Editor.app("com.example.social", "com.example.TwitterShare"));
        apps.add(Editor.app("com.instagram.android", "com.instagram.Share"));
        apps.add(Editor.app("com.facebook.lite", "com.facebook.Lite"));
        shadowOf(e.activity.getPackageManager()).addResolveInfoForIntent(send, apps);

        int[] buttons = {R.id.sv_share_facebook, R.id.sv_share_twitter, R.id.sv_share_instagram};
        // For each button, the first package must be the chooser's main target and any second one
        // its single extra intent. The second button's only target is matched by the activity
        // class TwitterShare, not by its package.
        String[][] targets = {{"com.facebook.katana", "com.facebook.lite"}, {"com.example.social"}, {"com.instagram.android"}};
        for (int i = 0; i < buttons.length; i++) {
            // Reopened every round, because each share returns to the adding panel.
            String name = editAndOpenSave(e);
            e.click(buttons[i]);
            assertTrue(saved(name).isFile());
            assertEquals(View.VISIBLE, e.view(R.id.adding_layout).getVisibility());

            Intent chooser = e.shadow().getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(targets[i][0], first.getPackage());
            // The shared stream must point at the file the share just saved.
            assertEquals(saved(name).getPath(), ((android.net.Uri) first.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(targets[i].length - 1, more.length);
            if (more.length > 0)
                assertEquals(targets[i][1], ((Intent) more[0]).getPackage());
        }

        // With no app left for the third button, sharing must still save but start nothing.
        shadowOf(e.activity.getPackageManager()).removeResolveInfosForIntent(send, "com.instagram.android");
        String name = editAndOpenSave(e);
        e.click(R.id.sv_share_instagram);
        assertTrue(saved(name).isFile());
        assertNull(e.shadow().getNextStartedActivity());
    }
}
