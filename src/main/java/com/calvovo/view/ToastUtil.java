/*
 * Two stateless static helpers for user feedback. One shows a short toast, optionally swapping in
 * a dark text view that carries a status icon. The other shows a modal loading dialog with a
 * spinning image inflated from a layout. The dialog is returned so the caller can dismiss it,
 * since tapping outside it does not close it.
 */
package com.calvovo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvovo.R;

public class ToastUtil {

    // type "success" or "error" puts the matching tip icon before the text; any other type shows
    // the text alone.
    public static void showToast(Context context, String msg, String type) {
        // makeText builds the default toast first. For the two known types its view is replaced,
        // which is why the text is set again on the new TextView.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if ("success".equals(type) || "error".equals(type)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xcc000000);
            text.setPadding(24, 16, 24, 16);
            text.setCompoundDrawablePadding(12);
            // The icon goes in the left slot at its intrinsic size. Only the two known types reach
            // this line, so any type other than "success" gets tip_error.
            text.setCompoundDrawablesWithIntrinsicBounds("success".equals(type) ? R.drawable.tip_success : R.drawable.tip_error, 0, 0, 0);
            toast.setView(text);
        }
        toast.show();
    }

    // Returns the loading dialog already shown; msg may be null or empty for the spinner alone.
    public static Dialog showLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        TextView tip = (TextView) view.findViewById(R.id.tipTextView);
        tip.setText(msg);
        tip.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // Only taps outside the dialog are blocked. The back key can still cancel it, because
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
