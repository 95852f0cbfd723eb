/*
 * Shows a loading dialog styled by R.style.dialogStyle. The private constructor makes showDialog
 * the only way to get one, and it returns it already shown. A tap outside does not dismiss it.
 */
package com.telveria.creditcard.dialog;

import android.app.Dialog;
import android.content.Context;

import com.telveria.creditcard.R;

/**
 * 加载中对话框
 */
public class DialogLoading extends Dialog {

    private DialogLoading(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    /** Creates the dialog and shows it. */
    public static DialogLoading showDialog(Context context) {
        DialogLoading dialog = new DialogLoading(context);
        dialog.show();
        return dialog;
    }
}
