/*
 * A dialog that collects a memo and submits a certification status change for one order item. The
 * two-argument constructor inflates the layout and looks up the views; onCreate later sizes the
 * window and wires both buttons. Submit shows a progress dialog, builds request params from the
 * order detail, the stored status, the memo and saved preferences, and posts them. The callback
 * hides the progress dialog in every case, shows a toast, and only on result code 1 closes this
 * dialog and notifies the submit listener.
 */
package com.android.gift.ebooking.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.model.OrderDetailModel;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.alsaria.networksdk.RequestParams;

/**
 * Created through the four-argument constructor so that the order detail and status are set before
 * submit can be pressed.
 */
public class CertifyStatusDialog extends Dialog implements DialogInterface{
    private Button submitButton;
    private ImageButton closeButton;
    private EditText memoInput;


    private Context context;
    private OnSubmitListener submitListener;
    /**
     * Sent unchanged as "certifStatus"; the dialog never changes it.
     */
    private String certifStatus;
    private OrderDetailModel orderDetail;
    /**
     * A new instance is created on each submit click; the callback and onDetachedFromWindow
     * dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Chains to the two-argument constructor first, so the views already exist when the order and
     * status are stored.
     */
    public CertifyStatusDialog(Context context, OrderDetailModel detail,
                               String status, int themeResId) {
        this(context, themeResId);
        this.orderDetail = detail;
        this.certifStatus = status;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sizes the window to wrap its content and applies the animation style, then writes the
        // attributes back so they take effect.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setWindowAnimations(R.style.AlertDialog_AppCompat_Light);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);

        // The buttons were found in initViews during construction, so they are non-null by the
        // time onCreate runs.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the params are built; if building them
                // throws, the catch hides it again and shows an error toast instead of sending
                // anything.
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(null);
                    progressDialog.setMessage("正在提交...");
                    progressDialog.show();

                    submitCertify(orderDetail, certifStatus,
                            memoInput.getText().toString().trim());
                } catch (Exception e) {
                    progressDialog.dismiss();
                    ToastUtils2.showToast(context, "数据有误");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // The dialog can leave the window while a request is still running, so the progress dialog
        // is hidden here so that it is not left on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The stored context is the one later used for toasts, preference reads and the HTTP call.
     */
    private void initViews(Context context) {
        this.context = context;
        View contentView = View.inflate(context,
                R.layout.add_certify_status, null);
        setContentView(contentView);

        closeButton = (ImageButton) contentView.findViewById(R.id.cls_cfm_btn);

        // Looking this up on the dialog rather than on contentView works only because
        // setContentView ran just above.
        memoInput = (EditText) findViewById(R.id.dnt_cfm_ptx);

        submitButton = (Button) contentView.findViewById(R.id.sub_cfm_bt);
    }


    public CertifyStatusDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    /**
     * Every value except the memo and status comes from the order detail or from preferences; the
     * result is delivered asynchronously to requestCallback, not returned.
     */
    public void submitCertify(OrderDetailModel detail, String status,
                              String memo) {
        RequestParams params = new RequestParams();

        params.put("certifId", detail.getCertifId());
        params.put("certifStatus", status);
        params.put("orderId", detail.getOrderId());
        params.put("certifType", detail.getCertifType());
        params.put("orderItemId", detail.getOrderItemId());
        params.put("memo", memo);
        params.put("categoryId", detail.getCategoryId());
        // The string concatenation turns a null preference into the text "null" rather than a
        // missing value, unlike userFlag below, which is passed as returned.
        params.put("userName", "" + PreferenceUtils.getStringOrNull(context, "userName"));
        params.put("ebkTaskId", detail.getEbkTaskId());
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("version", "2.0.0");

        HttpApi.post(context,
                "https://api.example/cebk/router/rest.do?method=api.com.certify.updateEbkCertifyStatus", params,
                requestCallback);
    }

    /**
     * Each branch dismisses progressDialog; only a parsed result with code 1 closes this dialog
     * and calls the listener.
     */
    HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onError(int statusCode, Throwable throwable) {
            progressDialog.dismiss();
            ToastUtils2.showToast(context, "提交失败");
        }

        @Override
        public void onContent(String content) {
            // A response that does not parse yields null here and falls through to the failure
            // branch.
            BaseModel result = JsonUtils.fromJson(content,
                    BaseModel.class);
            // A server message is preferred for the toast; the fixed success text is used only
            // when it is empty.
            if (result != null && result.getCode() == 1) {
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtils2.showToast(context, result.getMessage());
                } else {
                    ToastUtils2.showToast(context, "提交成功");
                }
                progressDialog.dismiss();
                CertifyStatusDialog.this.dismiss();
                // Called without a null check, so setSubmitListener is expected to have been
                // called before a submit can succeed.
                submitListener.onSubmitted();
            } else {
                progressDialog.dismiss();
                if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    ToastUtils2.showToast(context, result.getMessage());
                } else {
                    ToastUtils2.showToast(context, "提交失败");
                }
            }
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            progressDialog.dismiss();
            ToastUtils2.showToast(context, "提交失败");
        }
    };

    public void setSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface OnSubmitListener {
        void onSubmitted();
    }
}
