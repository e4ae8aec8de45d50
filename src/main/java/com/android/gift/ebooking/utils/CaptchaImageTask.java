/*
 * Loads a captcha image on a background thread through HttpApi.loadBitmap and puts the bitmap into
 * the given ImageView on the UI thread. When no bitmap arrives, a failure toast is shown only if
 * errorFlag is 0; any other value keeps the failure silent.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.gift.ebooking.network.HttpApi;

public class CaptchaImageTask extends AsyncTask<String, Void, Bitmap> {

    private Context context;

    private ImageView imageView;

    private int errorFlag;

    public CaptchaImageTask(Context context, ImageView imageView, int errorFlag) {
        super();

        this.context = context;
        this.imageView = imageView;
        this.errorFlag = errorFlag;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (result != null) {
            imageView.setImageBitmap(result);
        } else {
            if (errorFlag == 0) {
                ToastUtils.showToastWithIcon(context, "获取验证码失败", 0);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Takes the image URL from the first argument passed to execute, so calling execute with
        // no arguments throws.
        return HttpApi.loadBitmap(context, params[0], null);
    }

}
