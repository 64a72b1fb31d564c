package custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotor.clanmanager.R;

/**
 * A dialog in the app's style: its own title, message and OK button, or a given layout that holds
 * the OK button (R.id.dialog_ok) among its views.
 */
public class CustomDialog extends Dialog {

    /**
     * The default layout has to hold dialog_title, dialog_message and dialog_ok, since the setters
     * below look them up there.
     */
    public CustomDialog(Context context, int style) {
        this(context, style, R.layout.dialog_custom);
    }

    /**
     * A layout without dialog_title or dialog_message makes setTitle or setMessage throw a
     * NullPointerException.
     */
    public CustomDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, so a CharSequence
     * argument sets the window title instead.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }

    /**
     * The button closes the dialog.
     */
    public void setOkButton(String text) {
        setOkButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(text);
        ok.setOnClickListener(listener);
    }
}
