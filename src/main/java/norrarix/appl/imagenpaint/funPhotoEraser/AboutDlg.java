/*
 * Shows the help layout as a centred dialog with a button that closes it and a checkbox that
 * stores, in the "showatstart" preference, whether the help should open when the app starts.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class AboutDlg extends Dialog {

    /**
     * Static, so it holds the context of the most recently created dialog; onCreate reads the
     * preferences through it.
     */
    private static Context mContext = null;

    public AboutDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.help);
        getLayoutInflater();

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        Button button = findViewById(R.id.btn_gotIt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Same preference file and mode 0 (private) that the activity reads when deciding whether
        // to show help at start.
        final SharedPreferences settings = mContext.getSharedPreferences("photoeffecteraser_prefs", 0);
        // checked means the help is not shown at start
        ((CheckBox) findViewById(R.id.checkbox_dontshow)).setChecked(!settings.getBoolean("showatstart", true));


        // handle listeners
        ((CheckBox) findViewById(R.id.checkbox_dontshow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores the inverse of the box, so ticking it saves false; apply writes the
                // change in the background.
                settings.edit().putBoolean("showatstart", !isChecked).apply();
            }
        });

    }

}
