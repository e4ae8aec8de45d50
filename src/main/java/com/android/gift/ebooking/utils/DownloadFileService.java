/*
 * Bound and started service that downloads the update package to a fixed path on external storage.
 * It shows progress in a custom notification and forwards progress to a listener set by the bound
 * client. onStartCommand takes the URL from the first intent that carries one and starts a
 * FileDownloader task unless one is still running; the task reports through progressCallback. At
 * 100 the notification is cleared and the service stops itself. The package is then offered for
 * install only if its package name and signature set match the installed app.
 */
package com.android.gift.ebooking.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.gift.ebooking.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * des: 启动下载文件服务，通过ProgressListener回调下载进度
 */
public class DownloadFileService extends Service {

    /**
     * Notification管理类
     */
    private NotificationManager notificationManager;

    /**
     * Built anew by startDownload for each download and updated in place as progress arrives; it
     * is posted and cancelled under notification id 0.
     */
    private Notification notification;
    /**
     * 下载保存路径
     */
    private String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"apks"+File.separator+"ebooking_35.apk";

    /**
     * Set by the bound client. progressCallback calls it directly, so it must be set before
     * progress arrives while showProgress is true.
     */
    private ProgressListener progressListener;

    private FileDownloader downloadHelper;

    private FileDownloader.DownloadTask downloadTask;

    /**
     * Set true by the client on connect and false when its progress dialog is dismissed; it gates
     * both notification and listener updates.
     */
    private boolean showProgress;

    /**
     * 记录上一次通知栏的进度
     */
    private int lastProgress = -1;

    /**
     * Empty until a start intent supplies it; once set, later start intents do not change it.
     */
    private String updateUrl = "";

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first URL received is kept, and a null intent leaves the field unchanged.
        if(TextUtils.isEmpty(updateUrl) && intent != null){
            updateUrl = intent.getStringExtra("updateUrl");
        }
        if(!TextUtils.isEmpty(updateUrl))
            startDownloadIfIdle();
        // START_STICKY lets the system recreate the service after it is killed and call this with
        // a null intent. The new instance then has an empty URL, so no download starts.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class DownloadBinder extends Binder {

        public DownloadFileService getService() {

            return DownloadFileService.this;
        }
    }

    private void restartDownload(){
        startDownload();
    }

    private void updateNotification() {
        if (notification != null && notificationManager != null) {
            // Uses id 0, the same id as the cancel in progressCallback, so each update replaces
            // the same notification.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * 启动文件下载任务
     */
    private void startDownload() {
        //通过Notification通知消息来显示下载进度
        notification = buildNotification(this);
        downloadHelper = new FileDownloader();
        downloadHelper.setListener(this.progressCallback);
        // DownloadTask is an inner class of FileDownloader, so it is created through the helper
        // instance; every start replaces both the helper and the task.
        downloadTask = downloadHelper.new DownloadTask(this,updateUrl, apkPath);
        downloadTask.execute();
    }

    public void setProgressVisible(boolean visible){
        showProgress = visible;
    }

    /**
     * 回调函数 更新下载进度
     */
    private ProgressListener progressCallback = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
            PendingIntent contentIntent = PendingIntent.getActivity(DownloadFileService.this, 0, new Intent(), 0);

            // Runs only while showProgress is true. When the dialog hides progress, both
            // notification updates and listener calls stop; the end at 100 is handled either way.
            if (notification != null
                    && DownloadFileService.this.lastProgress != progress
                    && progressCallback != null
                    && DownloadFileService.this.showProgress) {
                notification.contentView.setProgressBar(R.id.progress_bar, 100, progress,
                        false);
                // Values up to 100 are shown as a percentage and forwarded to the listener.
                // Anything above 100 is treated as a failure: it is forwarded as -1, and
                // FLAG_AUTO_CANCEL replaces the no-clear flag so the user can remove the
                // notification.
                if (progress <= 100) {
                    notification.contentView.setTextViewText(R.id.tv_progress, "已下载"
                            + progress + "%");
                    progressListener.onProgress(progress);
                }else{
                    progressListener.onProgress(-1);
                    notification.contentView.setTextViewText(R.id.tv_progress, "下载出错");
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
                notification.contentIntent = contentIntent;
                updateNotification();
            }
            // Runs whether or not progress is shown. It removes the notification, cancels the
            // task, stops the service, and starts the installer only when the file passes
            // isSignedAsInstalledApp.
            if (100 == progress) { //下载完成
                notificationManager.cancel(0);
                downloadTask.cancel(true);
                DownloadFileService.this.stopSelf();
                if (isSignedAsInstalledApp(apkPath)) {
                    startActivity(buildInstallIntent(apkPath));
                }
            }
        }
    };

    /**
     * 下载通知栏
     *
     * @param context 上下文
     * @return 通知栏
     */
    private Notification buildNotification(Context context) {
        Notification newNotification;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notiflayout);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.icon);
        remoteViews.setTextViewText(R.id.tv_progress, "已下载0%...");
        remoteViews.setProgressBar(R.id.progress_bar, 100, 0, false);
        newNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setTicker("E-Booking").setContent(remoteViews).
                setWhen(when).build();
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user while the download
        // runs.
        newNotification.flags = Notification.FLAG_NO_CLEAR;

        return newNotification;
    }

    private Intent buildInstallIntent(String filePath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File apkFile = new File(filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            uri = FileProvider.getUriForFile(this, "com.android.gift.ebooking.fileProvider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     */
    private boolean isSignedAsInstalledApp(String filePath) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archive = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        // Rejects an archive the package manager cannot read, one with no signatures, or one whose
        // package name differs from this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares the two signature sets regardless of order. The same single signing
            // certificate on both sides matches; any extra or different certificate fails.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Reached from onStartCommand, so a repeated start command while a download is still running
     * does nothing.
     */
    private void startDownloadIfIdle(){
        // A task that is neither cancelled nor finished blocks a new start.
        if (downloadTask != null && !downloadTask.isCancelled()
                && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        restartDownload();
    }
}
