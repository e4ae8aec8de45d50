/*
 * Full-screen progress dialog that shows a rotating spinner with an optional message and cannot be
 * closed by touching outside it. The layout is inflated in the constructor, so the message can be
 * changed before or after the dialog is shown. The animation is loaded in onCreate, runs from
 * onStart and is cleared in onStop.
 */
package com.android.gift.ebooking.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;

public class LoadingDialog extends AlertDialog {

    private final String message;
    private Animation animation;
    private ImageView spinner;
    private TextView messageView;
    private View contentView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Dialog_Fullscreen);
        this.message = message;
        // Inflated here and not in onCreate, so messageView already exists when setMessage is
        // called before show.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        spinner = (ImageView) contentView.findViewById(R.id.spinner);
        messageView = (TextView) contentView.findViewById(R.id.message);
    }

    public void setMessage(String message) {
        // A null or empty message is ignored and the current text stays.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.tyd_ali_loading_rotate);
        // With fillAfter false, the spinner goes back to its resting pose when the animation ends
        // or is cleared.
        animation.setFillAfter(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // animation is null until onCreate has run.
        if (animation != null) {
            spinner.startAnimation(animation);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the rotation while the dialog is not visible; onStart starts it again when the
        // dialog is shown.
        spinner.clearAnimation();
    }
}
