/*
 * A dialog whose only content is an indeterminate ProgressBar on a transparent window. Touches
 * outside do not close it, but the back key still can because cancelable keeps the Dialog default.
 */
package cn.zalvotec.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            // The transparent background removes the default dialog frame, so only the spinner
            // shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public boolean isShow() {
        // Delegates directly to isShowing.
        return isShowing();
    }
}
