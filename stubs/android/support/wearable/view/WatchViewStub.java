// Stand-in for the Wear support library's WatchViewStub (com.google.android.support:wearable, not served
// here): once attached, it inflates into itself the layout its XML names for the screen's shape
// (app:rectLayout or app:roundLayout), then tells its OnLayoutInflatedListener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    private int rectLayout;
    private int roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("rectLayout".equals(attrs.getAttributeName(i))) {
                rectLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("roundLayout".equals(attrs.getAttributeName(i))) {
                roundLayout = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            inflated = true;
            // This stub takes the shape from the configuration; the Wear library's WatchViewStub
            // waits for the window insets and inflates according to whether they are round.
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? roundLayout : rectLayout, this);
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
    }

    public interface OnLayoutInflatedListener {

        void onLayoutInflated(WatchViewStub stub);
    }
}
