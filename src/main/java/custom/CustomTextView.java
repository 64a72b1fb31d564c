package custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the app's list rows.
 */
public class CustomTextView extends TextView {

    /**
     * Layout inflation calls this two-argument constructor, so the view can be used in XML.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
