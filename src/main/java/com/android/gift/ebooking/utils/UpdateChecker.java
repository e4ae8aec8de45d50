/*
 * Checks the server for a newer app version, asks the user whether to update, and drives
 * DownloadFileService while mirroring its progress in a dialog. checkUpdate sends the request, and
 * checkCallback either shows the update dialog or reports completion through UpdateFinishListener.
 * Choosing update starts and binds the service, whose connection callback registers
 * downloadProgressListener. That listener advances the dialog and, at 100 or 200, closes it and
 * unbinds and stops the service. In automatic mode the prompt appears at most once per calendar
 * day unless the update is forced.
 */
package com.android.gift.ebooking.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.gift.ebooking.model.UpdateModel;
import com.android.gift.ebooking.model.UpdateResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.alsaria.networksdk.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateChecker {

    private Context context;
    private String downloadUrl;
    /**
     * Compared with MODE_AUTO: an automatic check limits prompts to once a day and stays silent
     * when no update exists; any other value behaves as a manual check.
     */
    private int updateMode;

    /**
     * Created on first show and set back to null by finishDownload, so showProgressDialog builds a
     * fresh one for the next download.
     */
    private ProgressDialog progressDialog;

    public UpdateChecker(Context context, int mode) {
        this.context = context;
        this.updateMode = mode;
    }

    private void createProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(null);
        progressDialog.setMessage("        下载中请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, including the one in finishDownload, makes the service stop
                // updating its notification and this checker's listener.
                downloadService.setProgressVisible(false);
            }
        });
    }

    private void finishDownload() {
        progressDialog.setProgress(0);
        progressDialog.dismiss();
        if (progressDialog != null)
            progressDialog = null;

        // Unbinding first releases this client's binding, so the stop request that follows can
        // actually end the started service.
        unbindDownloadService();
        stopDownloadService();
    }

    /**
     * Compares today's yyyy-MM-dd string with the stored one and returns true only when they
     * differ. It also records today as a side effect, so only the first call of a day returns
     * true.
     */
    private boolean shouldCheckToday(){
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        String dateLast = PreferenceUtils.getString(context, "last_check_date", "2000-01-01");
        LogUtil.log("checkUpdate", "currentDate:" + currentDate + ",lastCheckDate:" + dateLast);
        if (TextUtils.equals(currentDate, dateLast)) {
            return false;
        }
        PreferenceUtils.putString(context, "last_check_date", currentDate);
        return true;
    }

    private void showProgressDialog(){
        // A null dialog means none exists for this download, so a new one is built and shown. An
        // existing hidden dialog is shown again only below 100, and the service is told to resume
        // sending progress.
        if(progressDialog == null){
            createProgressDialog();
            progressDialog.show();
        }else if(!progressDialog.isShowing()){
            if(progressDialog.getProgress()<100){
                if(downloadService!=null)
                    downloadService.setProgressVisible(true);
                progressDialog.show();
            }
        }
    }

    private DownloadFileService downloadService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because DownloadFileService.onBind returns a DownloadBinder.
            // Connecting hands the service this checker's listener and turns progress reporting
            // on.
            DownloadFileService.DownloadBinder binder = (DownloadFileService.DownloadBinder) service;
            downloadService = binder.getService();
            downloadService.setProgressListener(downloadProgressListener);
            downloadService.setProgressVisible(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ProgressListener downloadProgressListener = new ProgressListener() {


        @Override
        public void onProgress(int progress) {
            // A -1 from the service, or no network, counts as an error: a showing dialog switches
            // its message and becomes cancelable so the user can close it.
            if (progress == -1 || !NetworkUtils.isNetworkAvailable(context)) {
                if(progressDialog.isShowing()) {
                    progressDialog.setMessage("下载出错");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                }
            }else{
                // Rebuilds the dialog if progress arrives after it was cleared.
                if (progressDialog == null) {
                    showProgressDialog();
                }
                // Repeated values are dropped; two callbacks that both report 42 update the dialog
                // once.
                if (progressDialog.getProgress() == progress)
                    return;
                if (progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
                // Both 100 and 200 end the download on this side: the dialog closes, and the
                // service is unbound and stopped.
                if (100 == progress) { //下载完成
                    finishDownload();
                }else if(200 == progress){
                    finishDownload();
                }
            }
        }
    };

    /**
     * Exceptions from stopService are printed rather than propagated to the caller.
     */
    public void stopDownloadService(){
        try{
            context.stopService(new Intent(context, DownloadFileService.class));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void unbindDownloadService() {
        try {
            // unbindService throws when the connection was never bound, for instance when no
            // update was chosen; that exception is printed and ignored.
            context.unbindService(serviceConnection);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private HttpCallback checkCallback = new HttpCallback() {
        @Override
        public void onContent(String content) {
            LogUtil.log("update", content);
            UpdateResponse response = JsonUtils.fromJson(content, UpdateResponse.class);
            // Only a non-null parse result with code 1 and data counts as an answer; anything else
            // just notifies the listener, with no message to the user.
            if (response != null && response.getCode() == 1 && response.data != null) {
                UpdateModel updateInfo = response.data;
                // A new version needs both the flag and a non-empty URL. Otherwise a manual check
                // notifies the listener and shows a toast that the app is current, while an
                // automatic check neither shows a toast nor notifies.
                if (updateInfo.isHasNewVersion() && !StringUtils.isEmpty(updateInfo.getUpdateUrl())) {
                    downloadUrl = updateInfo.getUpdateUrl();
                    showUpdateDialog(updateInfo.isForceUpdate(), updateInfo.getTitle(), updateInfo.getContent());
                } else {
                    if (updateMode != MODE_AUTO) {
                        if (updateFinishListener != null) {
                            updateFinishListener.onFinished();
                        }
                        ToastUtils.showToast(context.getApplicationContext(), "当前为最新版本");
                    }
                }
            }else{
                if (updateFinishListener != null) {
                    updateFinishListener.onFinished();
                }
            }
        }

        @Override
        public void onError(int statusCode, Throwable error) {
            // When the error message equals this text, it is shown, as no check succeeded. The
            // listener is notified for every error.
            if("网络不给力，请重试".equals(error.getMessage())) {
                ToastUtils.showToast(context.getApplicationContext(), error.getMessage());
            }
            if (updateFinishListener != null) {
                updateFinishListener.onFinished();
            }
        }

        @Override
        public void onSuccessIntercepted(String response) {
            super.onSuccessIntercepted(response);
            LogUtil.log("AppUpdate", "onSuccessIntercepted response:" + response);
            if (updateFinishListener != null) {
                updateFinishListener.onFinished();
            }
        }
    };


    public void checkUpdate() {
        HttpApi.get(context, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.other.checkVersion", new RequestParams(), checkCallback);
    }

    /**
     * Value for the constructor's mode argument that marks a background check.
     */
    public static final int MODE_AUTO = 1;

    private UpdateFinishListener updateFinishListener;

    public interface UpdateFinishListener {
        void onFinished();
    }

    public void showUpdateDialog(boolean isForceUpdate, String title, String content){
        // 发现新版本，提示用户更新
        if ((updateMode != MODE_AUTO || shouldCheckToday() || isForceUpdate)) {
            // The listener is notified before the dialog appears, so callers carry on without
            // waiting for the user's choice.
            if (updateFinishListener != null) {
                updateFinishListener.onFinished();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // An empty title becomes null so no title is shown, and empty content falls back to a
            // default question.
            if(TextUtils.isEmpty(title))
                title = null;
            builder.setTitle(title);
            if (TextUtils.isEmpty(content))
                content = "是否下载最新版本";
            builder.setMessage(content);
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, DownloadFileService.class);
                    intent.putExtra("updateUrl",downloadUrl);
                    context.startService(intent);
                    // Starting before binding keeps the service running after unbinding, until
                    // stopService. Binding delivers the binder to serviceConnection, which hooks
                    // up progress reporting.
                    context.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
                    showProgressDialog();
                }
            });
            // A forced update gets no cancel button and cannot be dismissed by back or an outside
            // touch, leaving update as the only choice.
            if(!isForceUpdate) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(!isForceUpdate);
            alertDialog.setCanceledOnTouchOutside(!isForceUpdate);
            alertDialog.show();
        }
    }

    public void setUpdateFinishListener(UpdateFinishListener listener) {
        this.updateFinishListener = listener;
    }
}
