/*
 * A dialog without a title that fills the screen width at the bottom and slides in like the soft
 * keyboard. Callers create it, set their content and show it; the constructor and onStart each set
 * up part of the window at the moment it must be done.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出对话框: full width, at the bottom of the screen, sliding up when shown.
 */
public class DownToUpDialog extends Dialog {

    public DownToUpDialog(Context context) {
        super(context);
        // Must come before the caller's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap above the dialog closes it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here, after setContentView: installing the decor of a floating window resets its size
        // to wrap_content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The theme's background has insets; a plain one lets the content reach the screen edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The system's input-method animation supplies the slide up on show and down on dismiss.
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }
}
