/*
 * Shows one DialogAction as a full-screen dialog. The static show creates the dialog, stores the
 * action and shows it. onCreate then inflates the layout, finds the views, wires the buttons and
 * calls bindAction to fill them. The action must be set before show, because onCreate reads it
 * right away. In each enum constant, -1 means "hide that view", and a non-null URL is what makes
 * the action button appear.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppHelper;

import com.brarilor.mobile.mindmathtricks.R;

/**
 * Full-screen dialog for a single action (rate, share, our apps) with an optional button that opens a link
 */
public class ActionDialog extends androidx.appcompat.app.AppCompatDialog {

    /**
     * The constructor casts the context, so anything but a MainActivity fails at construction.
     * This reference is then used for logging and opening pages.
     */
    private MainActivity mainActivity;

    private DialogAction action;
    private Button okButton;
    private Button actionButton;
    private TextView titleText;
    private TextView messageText;
    private TextView subtitleText;
    private ImageView iconImage;
    private ImageView secondaryImage;
    private ImageView bottomImage;

    protected ActionDialog(Context context) {
        super(context);
        this.mainActivity = (MainActivity) context;
    }

    private void onOk() {
    }

    private void onAction() {
    }

    /**
     * Anything thrown by dialog.show() is caught and printed, so the caller never sees the failure
     * and simply gets no dialog.
     */
    public static void show(DialogAction action, Context context, boolean cancelable) {
        // Creates the dialog object and call show
        ActionDialog dialog = new ActionDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setAction(action);
        try {
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each -1 field hides its view with GONE instead of setting it, and the layout collapses
     * around it. For example, SHARE sets only the title and the image shown in bottomImage, so the
     * message, subtitle, icon and secondary image views are hidden. This must run after onCreate
     * has found the views.
     */
    public void bindAction() {
        if (action.titleRes == -1)
            titleText.setVisibility(View.GONE);
        else
            titleText.setText(getContext().getString(action.titleRes));
        if (action.messageRes == -1)
            messageText.setVisibility(View.GONE);
        else
            messageText.setText(getContext().getString(action.messageRes));
        if (action.subtitleRes == -1)
            subtitleText.setVisibility(View.GONE);
        else
            subtitleText.setText(getContext().getString(action.subtitleRes));
        if (action.iconRes == -1)
            iconImage.setVisibility(View.GONE);
        else
            iconImage.setImageResource(action.iconRes);
        if (action.secondaryImageRes == -1)
            secondaryImage.setVisibility(View.GONE);
        else
            secondaryImage.setImageResource(action.secondaryImageRes);
        if (action.imageRes == -1)
            bottomImage.setVisibility(View.GONE);
        else
            bottomImage.setImageResource(action.imageRes);
    }

    public void setAction(DialogAction action) {
        this.action = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MATCH_PARENT in both directions makes the dialog fill the screen; the null check skips
        // this when no window exists.
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_action);

        // Bind UI major controls
        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        subtitleText = findViewById(R.id.subtitle);
        iconImage = findViewById(R.id.icon);
        secondaryImage = findViewById(R.id.secondary_image);
        bottomImage = findViewById(R.id.bottom_image);

        // Bind controls
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
                // Logs "<prefix> - <ACTION NAME> - Ok", for example with SHARE, before dismissing.
                mainActivity.logEvent("QRCode -  - " + action.name() + " - Ok");
                dismiss();
            }
        });
        actionButton = findViewById(R.id.action);
        // With a URL, the action button opens it and takes focus. Without one (SHARE), the button
        // is hidden and OK takes focus, so a D-pad always starts on a visible button.
        if (action.url != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction();
                    AppHelper.openPage(mainActivity, action.url);
                    dismiss();
                }
            });
            actionButton.requestFocus();
            // The layout's default button text stays unless actionTextRes is set; among the
            // constants only RATE_US sets it.
            if (action.actionTextRes != -1)
                actionButton.setText(getContext().getString(action.actionTextRes));
        } else {
            actionButton.setVisibility(View.GONE);
            okButton.requestFocus();
        }

        // Caps the bottom image at a third of the full display height, for example 360 px on a
        // 1080 px tall display.
        bottomImage.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3);

        // Comes after every findViewById above, because bindAction uses all six views.
        bindAction();

        // Records that the dialog was shown
        mainActivity.logEvent("QRCode -  - " + action.name() + " - Show");
    }

    /**
     * Arguments come in this order: title, message, subtitle, icon, bottom image, secondary image,
     * url, action text. The bottom image comes before the secondary one, so OUR_APPS puts
     * development_section_icon at the bottom and our_apps in the secondary slot.
     */
    public enum DialogAction {
        RATE_US(R.string.title_action_rate,
                -1,
                R.string.text_action_rate,
                -1,
                R.drawable.rating_section_icon,
                -1,
                "https://play.google.com/store/apps/details?id=com.example.mindmathtricks&referrer=utm_source%3Dapp%26utm_medium%3Drate",
                R.string.rate_button
        ),
        SHARE(R.string.title_action_share,
                -1,
                -1,
                -1,
                R.drawable.share_section_icon,
                -1,
                null,
                -1
        ),
        OUR_APPS(R.string.title_action_our_apps,
                -1,
                -1,
                -1,
                R.drawable.development_section_icon,
                R.drawable.our_apps,
                "http://maker.example/devpage",
                -1
        );

        private int titleRes;
        private int messageRes;
        private int subtitleRes;
        private int iconRes;
        private int imageRes;
        private int secondaryImageRes;
        private String url;
        private int actionTextRes;

        DialogAction(int titleRes, int messageRes, int subtitleRes, int iconRes, int imageRes, int secondaryImageRes, String url, int actionTextRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.subtitleRes = subtitleRes;
            this.iconRes = iconRes;
            this.imageRes = imageRes;
            this.secondaryImageRes = secondaryImageRes;
            this.url = url;
            this.actionTextRes = actionTextRes;
        }
    }
}
