// Stand-in for the Wear support library's CircularButton (com.google.android.support:wearable, not served
// here): an image button; its shape comes from the layout's background.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CircularButton extends ImageButton {

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
