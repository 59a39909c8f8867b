// Stand-in for the Wear support library's ActionLabel (com.google.android.support:wearable, not served here):
// a text label.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ActionLabel extends TextView {

    public ActionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
