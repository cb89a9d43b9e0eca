/*
 * The Builder stores a title, a message, up to two button texts with their listeners, and the
 * cancel flags. create() then builds the whole view tree in code. That tree is a vertical
 * LinearLayout with a white rounded background, an optional title and message, and a right-aligned
 * button row. Each create() call makes a new dialog and new views from the builder's current
 * values, so one builder can produce several dialogs.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's message dialog: a title, a message and up to two buttons. The buttons carry the ids
 * android.R.id.button1 (positive) and button2 (negative), the texts android.R.id.title and
 * android.R.id.message.
 */
public class EglsDialog extends Dialog {

    /**
     * Uses the context's default dialog theme; all content is added by Builder.create.
     */
    public EglsDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Both start true, so a dialog can be dismissed with back or by tapping outside unless the
         * builder turns that off.
         */
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = true;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            isCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public EglsDialog create() {
            final EglsDialog dialog = new EglsDialog(mContext);
            // Android requires window features to be requested before content is set, so this call
            // has to come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // On a screen with density 1.5, dp(16) gives 24 px, and the bottom padding is half of
            // that, 12 px.
            int padding = dp(16);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding / 2);
            root.setMinimumWidth(dp(280));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(12));
            root.setBackground(background);

            // Only null skips the title: an empty string still adds an empty TextView.
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setId(android.R.id.title);
                title.setText(mTitle);
                title.setTextColor(Color.BLACK);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setGravity(Gravity.CENTER);
                root.addView(title);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setId(android.R.id.message);
                message.setText(mMessage);
                message.setTextColor(Color.DKGRAY);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                message.setPadding(0, padding / 2, 0, padding / 2);
                root.addView(message);
            }

            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            // The negative button is added first, so within the END-aligned row it sits to the
            // left of the positive one; a button whose text is null is never added.
            if (mNegativeText != null) {
                buttons.addView(button(dialog, android.R.id.button2, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE));
            }
            if (mPositiveText != null) {
                buttons.addView(button(dialog, android.R.id.button1, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE));
            }
            // The row spans the full width, which lets Gravity.END push the buttons to the right
            // edge.
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            // Replaces the window's own background with a GradientDrawable that has no color set,
            // so only the root's rounded white shape shows.
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            return dialog;
        }

        /**
         * Clicking calls the listener without dismissing the dialog, so a listener must dismiss it
         * itself. The listener must also be non-null, because the click handler calls it
         * unconditionally.
         */
        private Button button(final EglsDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }

        private int dp(int value) {
            // Rounds to the nearest pixel: 16 at density 1.5 gives 24.0 + 0.5 = 24.5, which
            // truncates to 24.
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
