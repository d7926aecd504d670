/*
 * Wraps an Android Dialog, inflated from view_alert_dialog, in a builder whose calls chain.
 * builder() must run first: it inflates the layout, finds the two text views and the two buttons,
 * and creates the dialog, so any setter or show() called before it hits null fields. Each setter
 * returns this so calls can chain. Both button setters go through setButton, which shows the
 * button and wraps its listener so the dialog closes after the listener runs.
 */
package com.jalrevik.components.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.R;

/**
 * A title, a message and up to two buttons. Usage: new LTAlertDialog(context).builder(), then the
 * setters, then show(). A button that is not set stays hidden; a click runs its listener and
 * closes the dialog.
 */
public class LTAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;

    public LTAlertDialog(Context context) {
        this.context = context;
    }

    public LTAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.txt_alert_msg);
        // Both buttons start hidden in the layout.
        btnPos = (Button) view.findViewById(R.id.btn_alert_pos);
        btnNeg = (Button) view.findViewById(R.id.btn_alert_neg);

        dialog = new Dialog(context);
        // Drops the platform title bar; the layout's own txtTitle shows the title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public LTAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public LTAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public LTAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public LTAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public LTAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // listener must be non-null: it is called before dismiss, so the dialog closes only after
        // the listener returns.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public LTAlertDialog show() {
        dialog.show();
        return this;
    }
}
