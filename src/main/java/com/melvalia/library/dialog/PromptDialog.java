/*
 * Shows a message dialog with an optional title and up to three buttons. Builder only records
 * settings. show() creates the dialog, fills or hides the title bar, the message and each button
 * from those settings, wires the clicks to the listeners, applies the cancel behaviour, shows the
 * dialog and then sizes its window. Settings left null keep the colours and gravity from the
 * layout framework_prompt_dialog.
 */
package com.melvalia.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvalia.library.R;

/**
 * 提示对话框, 最多三个按钮(从左到右为按钮1、2、3)
 */
public class PromptDialog extends Dialog {

    public PromptDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, which Android otherwise
        // rejects; the layout brings its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.framework_prompt_dialog);
    }

    /**
     * 按钮点击回调, which为按钮编号(1、2、3)
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * The boxed Integer fields stay null until set, and null means the layout's value is left
         * untouched, so setting any colour, even 0, overrides it.
         */
        private Integer titleColor;
        private int titleBarColor = 0xFF4CC05F;
        private int viewStyle = 0; // 0: 白色标题条; 1: 标题条使用titleBarColor背景色
        private String message;
        private Integer messageColor;
        private Integer messageGravity;
        /**
         * The three arrays use index 0..2 for buttons 1..3; a null text hides that button.
         */
        private String[] buttonTexts = new String[3];
        private OnClickListener[] listeners = new OnClickListener[3];
        /**
         * Only buttons 1 and 2 have colour setters, so index 2 stays null and button 3 keeps the
         * layout's colour.
         */
        private Integer[] buttonColors = new Integer[3];
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // Resource ids are turned into text at once, using the builder's context.
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBarColor(int color) {
            this.titleBarColor = color;
            return this;
        }

        /**
         * @param style 1为彩色标题条(setTitleBarColor设置的颜色), 其他为白色标题条
         */
        public Builder setViewStyle(int style) {
            this.viewStyle = style;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setButton1(int resId, OnClickListener listener) {
            return setButton1(context.getString(resId), listener);
        }

        public Builder setButton1(String text, OnClickListener listener) {
            buttonTexts[0] = text;
            listeners[0] = listener;
            return this;
        }

        public Builder setButton2(int resId, OnClickListener listener) {
            return setButton2(context.getString(resId), listener);
        }

        public Builder setButton2(String text, OnClickListener listener) {
            buttonTexts[1] = text;
            listeners[1] = listener;
            return this;
        }

        public Builder setButton3(int resId, OnClickListener listener) {
            return setButton3(context.getString(resId), listener);
        }

        public Builder setButton3(String text, OnClickListener listener) {
            buttonTexts[2] = text;
            listeners[2] = listener;
            return this;
        }

        public Builder setButton1TextColor(int color) {
            buttonColors[0] = color;
            return this;
        }

        public Builder setButton2TextColor(int color) {
            buttonColors[1] = color;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 创建并显示对话框
         */
        public PromptDialog show() {
            final PromptDialog dialog = new PromptDialog(context);
            View titleBar = dialog.findViewById(R.id.framework_prompt_titlebar);
            TextView titleView = (TextView) dialog.findViewById(R.id.framework_prompt_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.framework_prompt_message);

            // With no title the whole bar is hidden; the style and colour below are still applied
            // to the hidden views.
            if (title == null) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            if (viewStyle == 1) {
                titleBar.setBackgroundColor(titleBarColor);
                titleView.setTextColor(Color.WHITE);
            }
            // This is applied after the style, so an explicit title colour wins over the white
            // used on a coloured bar.
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }

            if (message == null) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
            if (messageColor != null) {
                messageView.setTextColor(messageColor);
            }
            if (messageGravity != null) {
                messageView.setGravity(messageGravity);
            }

            int[] ids = {R.id.framework_prompt_button1, R.id.framework_prompt_button2, R.id.framework_prompt_button3};
            boolean hasButton = false;
            for (int i = 0; i < ids.length; i++) {
                Button button = (Button) dialog.findViewById(ids[i]);
                if (buttonTexts[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                hasButton = true;
                button.setText(buttonTexts[i]);
                if (buttonColors[i] != null) {
                    button.setTextColor(buttonColors[i]);
                }
                // The listener and the button number are copied into finals for the click handler.
                // which is 1-based, so the second button reports 2.
                final OnClickListener listener = listeners[i];
                final int which = i + 1;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A supplied listener must close the dialog itself, since it is not
                        // dismissed for it; without a listener, a click just dismisses.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            // If no button has text, the whole button row is hidden, not just the buttons.
            if (!hasButton) {
                dialog.findViewById(R.id.framework_prompt_buttons).setVisibility(View.GONE);
            }

            // cancelable governs the back key, and canceledOnTouchOutside governs taps outside the
            // window.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                // The width is 85% of the screen width, for example 918 px on a 1080 px screen,
                // and the height wraps the content.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
