/*
 * Downloads a URL into a file on a background DownloadTask and reports progress to a
 * ProgressListener on the thread whose Looper was current when the FileDownloader was built. The
 * task chooses downloadHttps or downloadHttp from the URL prefix. Each of those methods streams
 * the body into the file and posts percentages through the handler. On failure, the method posts
 * 200 and opens the URL in a browser activity. When the task ends without completion,
 * onPostExecute deletes the file unless its size matches the reported length. The fields completed
 * and totalLength are written on the worker thread and read in onPostExecute.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.android.gift.ebooking.EBKApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader {

    /**
     * Must be set before a download starts, because handleMessage calls it without a null check.
     */
    private ProgressListener listener;

    /**
     * Holds the last value delivered, so repeated equal values are dropped. It starts at -1, so
     * the first 0 is delivered.
     */
    private int lastProgress = -1;

    /**
     * Set only after the whole body has been read. onPostExecute relies on it to keep the file.
     */
    private boolean completed;

    /**
     * Holds -1 when the server sends no length.
     */
    private long totalLength;

    private void downloadHttp(String urlString, String outFilePath) {
        HttpURLConnection conn = null;
        InputStream input = null;
        FileOutputStream fos = null;

        int progress = -1;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();

            File file = new File(outFilePath);

            totalLength = conn.getContentLength();

            // A path with no parent folder makes getParentFile return null. The resulting
            // exception is caught and takes the failure path.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Removing an old file first means a shorter new body never leaves stale bytes at the
            // end.
            if (file.exists()) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);

            input = conn.getInputStream();
            byte[] buffer = new byte[1024];

            int length = -1;

            int received = 0;

            while ((length = input.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                received += length;
                // Percent of bytes received so far; for example, 512 of 2048 bytes gives 25.
                // Values above 100 are not sent. Without a length it stays 0 until the end.
                progress = totalLength > 0 ? (int) (received * 100L / totalLength) : 0;
                if (progress <= 100) {
                    notifyProgress(progress);
                }
            }
            // The whole body has arrived, also when the server sent no length.
            progress = 100;
            completed = true;

        } catch (Exception e) {
            e.printStackTrace();
            // 200 lies outside 0–100, so the listener can tell failure apart from progress.
            notifyProgress(200);//下载失败，打开网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EBKApp.getInstance().startActivity(intent);
        } finally {
            try {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } finally {
                    // The body and the connection are released also when the file could not be
                    // made or closed.
                    if (input != null) {
                        input.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The final 100 is posted after the streams are closed. If 100 was already posted
                // in the loop, handleMessage drops this repeat.
                if (progress == 100) {
                    notifyProgress(progress);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * A Handler built with no Looper binds to the constructing thread, so a FileDownloader has to
     * be created on a thread that has one, such as the main thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With 1024-byte chunks, many chunks fall into the same percent, for example every
            // chunk of a 1 MB file within one 1% step. Only changes reach the listener.
            if (lastProgress != msg.arg1) {
                lastProgress = msg.arg1;
                listener.onProgress(lastProgress);
            }
        }
    };

    private void notifyProgress(int progress) {
        Message msg = progressHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = progress;
        progressHandler.sendMessage(msg);
    }

    /**
     * Works like downloadHttp. The cast to HttpsURLConnection fails for a plain http URL, which is
     * why DownloadTask picks the method by prefix.
     */
    private void downloadHttps(String urlString, String outFilePath) {
        HttpsURLConnection conn = null;
        InputStream input = null;
        FileOutputStream fos = null;

        int progress = -1;
        try {
            conn = (HttpsURLConnection) new URL(urlString).openConnection();

            File file = new File(outFilePath);

            totalLength = conn.getContentLength();

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);

            input = conn.getInputStream();
            byte[] buffer = new byte[1024];

            int length = -1;

            int received = 0;

            while ((length = input.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                received += length;
                progress = totalLength > 0 ? (int) (received * 100L / totalLength) : 0;
                if (progress <= 100) {
                    notifyProgress(progress);
                }
            }
            progress = 100;
            completed = true;

        } catch (Exception e) {
            e.printStackTrace();
            notifyProgress(200);//下载失败，打开网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EBKApp.getInstance().startActivity(intent);
        } finally {
            try {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (progress == 100) {
                    notifyProgress(progress);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An inner class, so it is created from an instance, for example downloader.new
     * DownloadTask(...), and shares that instance's fields.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, String> {

        private String url;

        private String savePath;

        public DownloadTask(Context context, String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (url.startsWith("https")) {
                downloadHttps(url, savePath);
            } else {
                downloadHttp(url, savePath);
            }
            // Returns savePath whether or not the download succeeded. completed tells the two
            // cases apart.
            return savePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When totalLength is -1, no file length can equal it, so an incomplete download
            // without a known length is always deleted.
            if (!completed) {
                File file = new File(savePath);
                if (file.length() != totalLength) {
                    file.delete();
                }
            }
        }

    }
}
