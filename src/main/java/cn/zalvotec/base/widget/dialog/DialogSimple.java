/*
 * A builder that stores title, message, button texts and listeners in fields; show() turns them
 * into a platform AlertDialog. Setters can be chained in any order before show. Each show builds a
 * new AlertDialog from the current fields and keeps it in mDialog for dismiss. The positive button
 * is always present; the negative button appears only after setNegativeButton has been called.
 */
package cn.zalvotec.base.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 简单的提示对话框：标题、内容、确定/取消按钮（按钮文字为空时用默认文字）
 */
public class DialogSimple {

    /**
     * A callback with no arguments: the DialogInterface and the button index are not passed on.
     */
    public interface OnClickListener {
        void onClick();
    }

    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;
    /**
     * Set by setNegativeButton even when its text or listener is null, so a cancel button still
     * appears with the default text.
     */
    private boolean mHasNegative;
    /**
     * Defaults to true, the same as a plain AlertDialog.
     */
    private boolean mCanceledOnTouchOutside = true;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * The dialog built by the most recent show; it stays null until show runs.
     */
    private AlertDialog mDialog;

    public DialogSimple(Context context) {
        mContext = context;
    }

    public DialogSimple setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogSimple setTitle(int resId) {
        // Resource ids are resolved immediately through mContext, so the language in effect at
        // call time is used.
        return setTitle(mContext.getString(resId));
    }

    public DialogSimple setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DialogSimple setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public DialogSimple setPositiveButton(String text, OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public DialogSimple setPositiveButton(int resId, OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public DialogSimple setNegativeButton(String text, OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        mHasNegative = true;
        return this;
    }

    public DialogSimple setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public DialogSimple setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        // The message is set even when null; a null message gives a dialog without message text.
        builder.setMessage(mMessage);
        // android.R.string.ok supplies the platform's localized button text when none was set.
        builder.setPositiveButton(mPositiveText != null ? mPositiveText : mContext.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so the listeners do not
                        // need to dismiss it. The dismiss listener fires afterwards as well.
                        if (mPositiveListener != null) {
                            mPositiveListener.onClick();
                        }
                    }
                });
        if (mHasNegative) {
            builder.setNegativeButton(mNegativeText != null ? mNegativeText : mContext.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mNegativeListener != null) {
                                mNegativeListener.onClick();
                            }
                        }
                    });
        }
        mDialog = builder.create();
        // The listener is set on the dialog rather than on the builder; a null value leaves no
        // dismiss callback.
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // A second show builds another dialog, and mDialog then refers only to the newest one.
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing before show has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
