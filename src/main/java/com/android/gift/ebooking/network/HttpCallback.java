/*
 * Base response handler that gives subclasses either content or an error, after optionally
 * screening the server's JSON. onSuccess and onFailure read the response body. When interception
 * is on, they pass it to interceptResponse, which parses it into BaseModel and acts on negative
 * codes: it may show toasts, clear stored login data or open the login screen. setContext must be
 * called before a response arrives. Without a live context, every negative code is treated as
 * intercepted, and no toast or redirect can happen.
 */
package com.android.gift.ebooking.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StringUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.alsaria.networksdk.handler.SimpleResponseHandler;
import com.alsaria.networksdk.response.LvmmResponse;
import com.alsaria.networksdk.response.SimpleResponse;

import java.lang.ref.WeakReference;

public abstract class HttpCallback extends SimpleResponseHandler {
    /**
     * Held weakly so a pending request does not keep an Activity alive after it is closed.
     */
    private WeakReference<Context> context;
    private boolean interceptEnabled = true;

    /**
     * 返回true的话拦截这个请求
     *
     * @param response 服务器返回的结果
     */
    public boolean interceptResponse(String response) {
        // An empty body, or JSON that yields a null model, is intercepted. Unparseable text is not
        // intercepted, so it reaches onContent or onError untouched.
        if (StringUtils.isEmpty(response))
            return true;

        BaseModel baseModel;
        try {
            baseModel = JsonUtils.fromJson(response, BaseModel.class);
            if (baseModel == null)
                return true;
        } catch (Exception e) {
            return false;
        }


        // Only negative codes are handled. For example, code 0 or 200 returns false at once.
        int code = baseModel.getCode();

        //只拦截code<0的设置
        if (code >= 0)
            return false;

        String message = baseModel.getMessage();
        // Checked before any code-specific branch because each toast or redirect below needs a
        // live context.
        if (context == null || context.get() == null)
            return true;

        // Code -1 is swallowed only when the message is exactly "更新失败". Any other -1 passes
        // through to the subclass.
        if (code == -1) {
            return TextUtils.equals("更新失败", message);
        } else if (code == -2) {
            // Code -2 with message "x" shows a toast and returns true, so onSuccess calls
            // onSuccessIntercepted instead of onContent.
            if (StringUtils.isEmpty(message))
                return true;
            ToastUtils.showToastWithIcon(context.get(), message, R.drawable.toast_icon_error);
        } else if (code == -5) {
            // Code -5, and any other negative code reaching the final else, is left for the
            // subclass to handle.
            return false;
        } else if (code == -3) {

            // 清除登录信息并跳转登录页
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToastWithIcon(context.get(), message, R.drawable.toast_icon_error);
            }
            // Code -3 wipes every stored login and permission value before redirecting, so later
            // requests carry an empty session id.
            PreferenceUtils.putBoolean(context.get(), "adminFlag", false);
            PreferenceUtils.putStringSet(context.get(), "permissions", null);
            PreferenceUtils.putString(context.get(), "userFlag", "");
            PreferenceUtils.putString(context.get(), "userID", "");
            PreferenceUtils.putString(context.get(), "lvsessionid", "");
            PreferenceUtils.putStringSet(context.get(), "supplierGroupIds", null);
            PreferenceUtils.putBoolean(context.get(), "isShowJsj", false);
            PreferenceUtils.putBoolean(context.get(), "isShowJsz", false);
            PreferenceUtils.putBoolean(context.get(), "isShowXds", false);
            // Skips the redirect when the request came from the login screen itself, to avoid
            // stacking another copy of it.
            if (!(context.get() instanceof LoginActivity)) {
                Intent intent = new Intent(context.get(), LoginActivity.class);
                // NEW_TASK is needed because the context may not be an Activity. CLEAR_TASK drops
                // the existing back stack so the user cannot navigate back into logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.get().startActivity(intent);
            }
        } else {
            return false;
        }
        return true;
    }

    public HttpCallback(boolean interceptEnabled) {
        // Chains to the no-arg constructor and then overrides the default of true.
        this();
        this.interceptEnabled = interceptEnabled;
    }

    public HttpCallback() {
    }

    public void setContext(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * 成功，但结果被拦截返回
     */
    public void onSuccessIntercepted(String response) {
        LogUtil.logWithTag("httpCallback", "httpCallback onSuccessIntercepted response is:" + response);
    }

    /**
     * 访问出错时回调
     */
    public abstract void onError(int httpCode, Throwable error);

    /**
     * 获取内容时回调
     */
    public abstract void onContent(String content);

    @Override
    public void onFailure(LvmmResponse response) {
        String content = response.getContent();
        LogUtil.log("HttpCallback onFailure() response is:" + content);
        // With interception off, the body is never parsed and the server's code has no effect.
        if (!interceptEnabled) {
            onError(response.getStatusCode(), response.getError());
        } else {
            // Both branches end in onError. The intercepted branch only adds logging and a stack
            // trace, after interceptResponse has already run its side effects.
            if (!interceptResponse(content)) {
                onError(response.getStatusCode(), response.getError());
            } else {
                LogUtil.logWithTag("httpCallback", "httpCallback intercept response!");
                response.getError().printStackTrace();
                onError(response.getStatusCode(), response.getError());
            }
        }
    }

    /**
     * 结果处理，先检查服务器是否要拦截当前处理，然后根据拦截结果进行处理
     */
    @Override
    public void onSuccess(SimpleResponse response) {
        String content = response.getContent();
        LogUtil.log("HttpCallback onSuccess() response is:" + content);
        if (!interceptEnabled) {
            onContent(content);
        } else {
            // An intercepted success goes to onSuccessIntercepted, which by default only logs, so
            // onContent is never called for it.
            if (!interceptResponse(content)) {
                onContent(content);
            } else {
                LogUtil.logWithTag("httpCallback", "httpCallback intercept response!");
                onSuccessIntercepted(content);
            }
        }
    }

    public boolean getInterceptEnabled() {
        return interceptEnabled;
    }

}
