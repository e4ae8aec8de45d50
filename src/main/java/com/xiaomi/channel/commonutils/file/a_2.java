/*
 * Static file helpers: they write a file or folder tree into a zip archive, create a file with its
 * missing parent folders, gzip a byte array, and close streams quietly. Zipping starts at the
 * two-argument method, which opens the archive, hands off to the recursive stream method, and then
 * closes it. Failures are logged or swallowed rather than thrown, so callers see only the log or a
 * false return.
 */
package com.xiaomi.channel.commonutils.file;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class a_2 {
    static {
        String[] imageExtensions = {
                "jpg", "png", "bmp", "gif", "webp"
        };
    }

    // Writes the given file or directory into a new zip archive.
    public static void a(File zip, File file) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zip, false));
            a(zos, file, null, null);
        } catch (FileNotFoundException e) {
            com.xiaomi.channel.commonutils.logger.b_2.a("zip file failure + " + e.getMessage());
        } catch (IOException ex) {
            com.xiaomi.channel.commonutils.logger.b_2.a("zip file failure + " + ex.getMessage());
        } finally {
            // Closing the zip stream finishes the archive by writing its central directory.
            a(zos);
        }
    }

    public static void a(InputStream is) {
        try {
            if (is == null)
                return;
            is.close();
        } catch (IOException ignored) {
        }
    }

    public static void a(OutputStream os) {
        if (os == null)
            return;
        try {
            // Flush and close are tried separately, so the stream still closes after a failed
            // flush.
            os.flush();
        } catch (IOException ignored) {
        }
        try {
            os.close();
        } catch (IOException ignored) {
        }
    }

    public static void a(RandomAccessFile raf) {
        try {
            if (raf == null)
                return;
            raf.close();
        } catch (IOException ignored) {
        }
    }

    public static void a(Reader reader) {
        try {
            if (reader == null)
                return;
            reader.close();
        } catch (IOException ignored) {
        }
    }

    public static void a(Writer writer) {
        try {
            if (writer == null)
                return;
            writer.close();
        } catch (IOException ignored) {
        }
    }

    // Adds a file, or a directory recursively, to the zip stream under the given entry name.
    public static void a(ZipOutputStream zos, File file, String baseName, FileFilter filter) {
        // Example with "/" as separator: zipping folder logs, which holds a.txt and folder x
        // containing b.txt, gives entries "/", "a.txt", "x/" and "x/b.txt". The top folder's own
        // name is left out.
        if (baseName == null)
            baseName = "";
        InputStream in = null;
        try {
            if (file.isDirectory()) {
                File[] files;
                if (filter != null) {
                    files = file.listFiles(filter);
                } else {
                    files = file.listFiles();
                }
                // An entry whose name ends with the separator is stored as a directory in the zip.
                zos.putNextEntry(new ZipEntry(baseName + File.separator));
                String prefix = "";
                if (!TextUtils.isEmpty(baseName)) {
                    prefix = baseName + File.separator;
                }
                // A folder that cannot be listed gives null and adds no children.
                for (int i = 0; files != null && i < files.length; i++) {
                    // Files are added here; folders are added once, below, with the filter, so it
                    // applies at every level.
                    if (files[i].isDirectory()) {
                        continue;
                    }
                    a(zos, files[i], prefix + files[i].getName(), null);
                }
                files = file.listFiles(new b_2());
                if (files != null) {
                    for (File dirFile : files) {
                        a(zos, dirFile, prefix + dirFile.getName(), filter);
                    }
                }
                return;
            }
            ZipEntry entry = null;
            // A single file passed with no name is stored as the current epoch milliseconds
            // followed by .txt.
            if (!TextUtils.isEmpty(baseName)) {
                entry = new ZipEntry(baseName);
            } else {
                Date date = new Date();
                entry = new ZipEntry(String.valueOf(date.getTime())
                        + ".txt");
            }
            // putNextEntry closes the previous entry, so no explicit closeEntry is needed between
            // files.
            zos.putNextEntry(entry);
            in = new FileInputStream(file);
            int count;
            byte[] buf = new byte[1024];
            while ((count = in.read(buf)) != -1) {
                zos.write(buf, 0, count);
            }
        } catch (IOException e) {
            // An error stops only this file or folder; the caller's loop goes on with the next
            // sibling.
            com.xiaomi.channel.commonutils.logger.b_2.d("zipFiction failed with exception:" + e.toString());
        } finally {
            // The input is closed even when copying fails; it stays null for folders.
            a(in);
        }
    }

    // Creates the file and its parent directories if needed.
    public static boolean a(File file) {
        try {
            // An existing folder at this path counts as failure, and an existing file counts as
            // success.
            if (file.isDirectory()) {
                return false;
            }
            if (file.exists()) {
                return true;
            }
            File parent = file.getParentFile();
            // getParentFile is null for a bare name such as x.txt; the resulting exception is
            // caught below, so the method returns false.
            if (!parent.exists() && !parent.mkdirs()) {
                return false;
            }
            return file.createNewFile();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    // Gzips the content; returns the input unchanged on failure.
    public static byte[] a(byte[] content) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(content);
            // finish writes the gzip trailer before the bytes are taken; without it the output
            // would be cut short.
            gos.finish();
            gos.close();
            content = os.toByteArray();
            os.close();
        } catch (Exception ignore) {
        }
        // On any exception, including null input, the original array comes back unchanged.
        return content;
    }
}
