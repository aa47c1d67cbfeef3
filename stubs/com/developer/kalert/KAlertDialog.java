// Stand-in for this build: com.developer.kalert.KAlertDialog (KAlertDialog), not served here. A
// plain AlertDialog with title, text, a confirm button and an optional cancel button; a button
// calls its KAlertClickListener, or closes the dialog when it has none.
package com.developer.kalert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class KAlertDialog extends AlertDialog {

    public static final int WARNING_TYPE = 3;

    public interface KAlertClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    private String confirmText = "OK", cancelText = "Cancelar";
    private boolean showCancel;
    private KAlertClickListener confirmListener, cancelListener;

    public KAlertDialog(Context context, int alertType) {
        super(context);
        if (alertType == WARNING_TYPE) setIcon(android.R.drawable.ic_dialog_alert);
    }

    public KAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public KAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public KAlertDialog setConfirmClickListener(KAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public KAlertDialog setCancelClickListener(KAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setButton(BUTTON_POSITIVE, confirmText, (OnClickListener) null);
        if (showCancel) setButton(BUTTON_NEGATIVE, cancelText, (OnClickListener) null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // The buttons call the listeners and stay open, as the listeners decide when to close.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> click(confirmListener));
        if (showCancel) getButton(BUTTON_NEGATIVE).setOnClickListener(v -> click(cancelListener));
    }

    private void click(KAlertClickListener listener) {
        if (listener != null) listener.onClick(this);
        else dismissWithAnimation();
    }
}
