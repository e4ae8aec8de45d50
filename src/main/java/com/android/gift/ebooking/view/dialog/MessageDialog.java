/*
 * Wraps a platform Dialog that shows a title, a message and a confirm button, plus an optional
 * cancel button. Instances come only from Builder, because the constructor and the listener
 * setters are private. build copies the collected texts, listeners and the cancelable flag into a
 * new MessageDialog, and the caller then calls show. Either button dismisses the dialog before
 * calling its own listener. The dismiss listener is called on every dismissal, whether it comes
 * from a button or from a cancel.
 */
package com.android.gift.ebooking.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.gift.ebooking.R;

public class MessageDialog {

    private  Dialog dialog;

    private CancelListener cancelListener ;

    private ConfirmListener confirmListener ;

    private DismissListener dismissListener ;

    private TextView titleView;

    private TextView messageView;

    private View divider;

    private TextView cancelButton;

    private TextView confirmButton;

    /**
     * Inflates the layout and wires the buttons once; Builder.build fills in the content
     * afterwards.
     */
    private MessageDialog(Context context){
        dialog = new Dialog(context, R.style.MessageDialog);
        // The platform title bar is removed; the title is the layout's own TextView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null, false);
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.message);
        divider = view.findViewById(R.id.divider);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses only if the dialog is showing, then calls the confirm
                        // listener.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (null != confirmListener){
                            confirmListener.onConfirm();
                        }
                    }
                }
        );
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as confirm: dismiss if showing, then call the cancel
                        // listener.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (null != cancelListener) {
                            cancelListener.onCancel();
                        }
                    }
                }
        );

        // Also runs when the dialog is dismissed by the back key, which is possible only after
        // setCancelable(true).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != dismissListener){
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.setContentView(view);
        // Defaults to not cancelable; build overrides this with the Builder's value, which is also
        // false unless it is set.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setConfirmText(String text){
        // A null or empty text keeps the confirm label from the layout.
        if (TextUtils.isEmpty(text)){
            return ;
        }
        confirmButton.setText(text);
    }

    public void setMessage(String message){
        messageView.setText(message);
    }

    public void setTitle(String title){
        if (TextUtils.isEmpty(title)){
            // An empty title hides the title view rather than leaving a blank line.
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void setCancelText(String text){
        if (TextUtils.isEmpty(text)){
            // Without cancel text, the cancel button and its divider are both hidden, so the
            // dialog shows the confirm button alone.
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }else{
            divider.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(text);
        }
    }

    /**
     * Private, so listeners can be set only through Builder.
     */
    private void setConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }

    private void setCancelListener(CancelListener listener){
        this.cancelListener = listener;
    }

    private void setDismissListener(DismissListener listener){
        this.dismissListener = listener;
    }

    public void show(){
        dialog.show();
    }

    public static class Builder{
        private CancelListener cancelListener ;
        private ConfirmListener confirmListener ;
        private DismissListener dismissListener ;
        private String message;
        private String title;
        private String confirmText;
        private String cancelText;
        /**
         * The dialog cannot be closed by the back key unless setCancelable(true) is called.
         */
        private boolean cancelable = false;
        private Context context;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setConfirmListener(ConfirmListener listener){
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmText(String text){
            this.confirmText = text;
            return this;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setCancelListener(CancelListener listener){
            this.cancelListener = listener;
            return this;
        }

        public Builder setDismissListener(DismissListener listener){
            this.dismissListener = listener;
            return this;
        }

        public Builder setCancelText(String text){
            this.cancelText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each field is applied in turn; title stays null because Builder has no setter for it, so
         * setTitle hides the title view. The dialog is not shown here.
         */
        public MessageDialog build(){
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setConfirmText(confirmText);
            dialog.setCancelText(cancelText);
            dialog.setCancelListener(cancelListener);
            dialog.setConfirmListener(confirmListener);
            dialog.setDismissListener(dismissListener);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    /**
     * Called after the dialog has been dismissed by the confirm button.
     */
    public interface ConfirmListener{
        void onConfirm();
    }

    /**
     * Called after the dialog has been dismissed by the cancel button; cancelling with the back
     * key calls only the dismiss listener.
     */
    public interface CancelListener{
        void onCancel();
    }

    public interface DismissListener{
        void onDismiss();
    }
}
