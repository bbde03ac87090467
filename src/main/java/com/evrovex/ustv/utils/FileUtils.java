/*
 * Path and file helpers for app storage. They build the cache and writable directory paths, name
 * image files by the MD5 of their URL, format byte counts, and read, write and delete files. Most
 * methods catch exceptions and print the stack trace instead of throwing, so callers see a failure
 * only as an empty or default result. getWritePath is the base that trans2Local joins names onto,
 * and readFile and writeFile form the text round trip ImeUtils uses for its stored device id.
 * deleteFolder runs on ThreadPoolUtils, so it returns before anything is removed.
 */
package com.evrovex.ustv.utils;

import android.os.Environment;

import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.video.download.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Builds <external storage>/Android/data/<package>/cache and creates it with its parents if
     * absent; the path is returned even when mkdirs fails.
     */
    public static String getExternalCachePath() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/"+UstvApplication.instance.getPackageName()+"/cache";
        File folder = new File(path);

        if (!folder.exists()){
            folder.mkdirs();
        }

        return path;
    }

    /**
     * Removes a single file if it exists; the result of delete is dropped and exceptions are only
     * printed.
     */
    public static void deleteFile(String strPath) {
        try {
            File file = new File(strPath);
            if(file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the deletion on ThreadPoolUtils and returns at once, so callers cannot count on the
     * folder being gone when this returns.
     */
    public static void deleteFolder(final String strPath) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(strPath);
                    // A plain file or a missing path goes to the else branch and is deleted
                    // directly.
                    if(file.isDirectory()) {
                        File[] fileChilds = file.listFiles();
                        // listFiles gives null when the directory cannot be listed, and deleting
                        // it then only succeeds if it is empty.
                        if(fileChilds == null) {
                            file.delete();
                        } else {
                            int nLength = fileChilds.length;
                            if(nLength > 0) {
                                for(File fileChild : fileChilds) {
                                    if(fileChild.isDirectory()) {
                                        // Nested directories are handed to Utils.deleteDir; files
                                        // at this level are deleted here.
                                        Utils.deleteDir(fileChild);
                                    } else {
                                        fileChild.delete();
                                    }
                                }

                                // The folder itself is deleted last, after its children, because a
                                // non-empty directory cannot be deleted.
                                file.delete();
                            } else {
                                file.delete();
                            }
                        }
                    } else {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the text after the last dot, or def when fileName is null or has no dot: "clip.mp4"
     * gives "mp4", "clip" gives def, and "clip." gives an empty string.
     */
    public static String getFileExt(String fileName, String def) {
        if (fileName != null) {
            int pos = fileName.lastIndexOf(".");
            if (pos >= 0)
                def = fileName.substring(pos + 1);
        }
        return def;
    }

    /**
     * Uses the app-specific directory on external storage when storage is emulated and
     * getExternalFilesDir returns a directory (it can return null); otherwise it falls back to the
     * internal files directory.
     */
    public static String getWritePath() {
        // 技巧：查找设备的可写路径
        if (Environment.isExternalStorageEmulated()) {
            File f = UstvApplication.instance.getExternalFilesDir(null);
            if (f != null) {
                return f.getAbsolutePath();
            }
        }
        return UstvApplication.instance.getFilesDir().getAbsolutePath();
    }

    /**
     * The extension comes from the first of jpg, png and gif found anywhere in url, query string
     * included, so "a.png?f=jpg" gives ".jpg", and no match gives no extension. The name is the
     * MD5 of the whole url, so the same url always maps to the same file name.
     */
    public static String getImageSavePath(String url) {
        String end = "";
        if (url.contains("jpg")) {
            end = ".jpg";
        } else if (url.contains("png")) {
            end = ".png";
        } else if (url.contains("gif")) {
            end = ".gif";
        }

        String encode = MD5Utils.encode(url);
        return encode + end;
    }

    /**
     * Joins getWritePath and url with a slash, treating url as a relative file name.
     */
    public static String trans2Local(String url) {
        String writePath = getWritePath();
        return writePath + "/" + url;
    }

    /**
     * 转换文件大小
     */
    public static String showFileSize(long size) {
        // Thresholds are powers of 1024, and anything above bytes gets one decimal: 1023 gives
        // "1023B", 1536 gives "1.5KB", 3145728 gives "3.0MB". String.format uses the default
        // locale, so the decimal mark may be a comma.
        String fileSize;
        if (size < 1024) {
            fileSize = size + "B";
        } else if (size < 1024 * 1024) {
            fileSize = String.format("%.1f", size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            fileSize = String.format("%.1f", size / (1024 * 1024.0)) + "MB";
        } else {
            fileSize = String.format("%.1f", size / (1024 * 1024 * 1024.0)) + "GB";
        }

        return fileSize;
    }

    public static String readFile(File file) {

        // Returns an empty string for a null or missing file and on any read error, because stream
        // is only assigned after the bytes are decoded.
        String stream = "";
        try {
            if (null == file || !file.exists()) {
                return stream;
            }
            FileInputStream fin = new FileInputStream(file);
            // The whole file goes into one buffer sized from its length and is decoded as UTF-8.
            int length = (int) file.length();

            byte[] buff = new byte[length];
            fin.read(buff);
            fin.close();

            stream = new String(buff, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * Overwrites file with strText in the platform default charset (UTF-8 on Android); a null
     * strText throws before the stream is opened, so the file is left untouched.
     */
    public static void writeFile(File file, String strText) {
        FileOutputStream stream = null;
        try {
            byte[] bytes = strText.getBytes();
            stream = new FileOutputStream(file);
            stream.write(bytes);
            //清空缓存
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when write or flush throws.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
