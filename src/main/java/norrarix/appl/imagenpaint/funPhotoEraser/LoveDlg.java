/*
 * Shows the love layout as a dialog whose OK button closes it; the layout is set in onCreate, so
 * the button can only be looked up once the dialog is being created.
 */
package norrarix.appl.imagenpaint.funPhotoEraser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog shown by the love button. Its button closes it.
 */
public class LoveDlg extends Dialog {

    public LoveDlg(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.love);

        findViewById(R.id.btn_love_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
