/*
 * Saves and loads strings as files under an "alsaria" folder, using the key as the file name. Both
 * the write and the read pick the root folder on each call: external storage if it is mounted,
 * otherwise the app cache directory. Because of this, a string written while external storage was
 * mounted is not found if it is read after storage is unmounted. The write only prepares the
 * folder and file on the calling thread and does the actual writing on a new thread. Most failures
 * are swallowed, so callers get no error signal from a write.
 */
package com.android.gift.ebooking.utils;

import android.os.Environment;

import com.android.gift.ebooking.EBKApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Stores strings in files named by key, inside a "alsaria" folder. The folder is on external
 * storage when it is mounted, otherwise in the app cache directory.
 */
public class CacheFileUtils {
    /**
     * 将内存中的字符串数据写入Cache文件中
     * 
     * @param key
     *            用来索引Cache文件的文件名
     * @param save
     *            内存中的字符串数据
     */
    public static void writeCacheFile(final String key, final String save) {
        // Passes append as false, so any existing content for the key is replaced.
        writeCacheFile(key, save, false);
    }

    /**
     * 将内存中的字符串数据写入Cache文件中
     * 
     * @param key
     *            用来索引Cache文件的文件名
     * @param save
     *            内存中的字符串数据
     */
    public static void writeCacheFile(final String key, final String save, final boolean append) {
        // A null value returns before any folder or file is created. An empty string still creates
        // the file, or truncates it when append is false.
        if (save == null) return;
        try {
            String rootDir = null;
            // The same storage check is repeated in readCacheFile, so both methods resolve the
            // same path only while the mounted state is unchanged.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
            } else {
                rootDir = EBKApp.getInstance().getCacheDir().getAbsolutePath() + File.separator;
            }
            // The "alsaria" folder is made with any missing parents.
            File temp = new File(rootDir + "alsaria");
            if (!temp.exists()) {
                temp.mkdirs();
            }
            final String cacheDir = rootDir + "alsaria" + File.separator;
            temp = new File(cacheDir + key);
            // If createNewFile fails, the failure is ignored. FileOutputStream below still tries
            // to create the file itself.
            if (!temp.exists()) {
                try {
                    temp.createNewFile();
                } catch (IOException e) {
                }
            }
            // The method returns before the data is on disk. A readCacheFile call made right after
            // may see old or empty content, and two quick writes to one key have no fixed order.
            new Thread() {
                public void run() {
                    FileOutputStream fos = null;
                    OutputStreamWriter osw = null;
                    BufferedWriter writer = null;
                    try {
                        fos = new FileOutputStream(cacheDir + key, append);
                        osw = new OutputStreamWriter(fos);
                        writer = new BufferedWriter(osw);
                        writer.write(save);
                    } catch (Exception e) {
                    } finally {
                        // The writer is flushed before it is closed, so buffered text reaches the
                        // stream. A failure in any close skips the closes after it.
                        try {
                            if (writer != null) writer.flush();
                            if (osw != null) osw.flush();
                            if (writer != null) writer.close();
                            if (osw != null) osw.close();
                            if (fos != null) fos.close();
                        } catch (IOException e) {
                        }
                    }
                };
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * 从Cache中读取字符串缓存数据
     * 
     * @param key
     *            用来索引Cache文件的文件名
     * @return 缓存文件中的内容
     */
    public static String readCacheFile(String key) {
        String rootDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
        } else {
            rootDir = EBKApp.getInstance().getCacheDir().getAbsolutePath() + File.separator;
        }
        File temp = new File(rootDir + "alsaria" + File.separator + key);
        // A key that was never written returns null, not an empty string.
        if (!temp.exists()) return null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(rootDir + "alsaria" + File.separator + key);
            isr = new InputStreamReader(fis);
            reader = new BufferedReader(isr);
            String content = null;
            StringBuffer buffer = new StringBuffer();
            // readLine drops line terminators, so text written as "a\nb" is read back as "ab".
            while ((content = reader.readLine()) != null) {
                buffer.append(content);
            }
            reader.close();
            isr.close();
            fis.close();
            return buffer.toString();
        } catch (IOException e1) {
            return null;
        }
    }
}
