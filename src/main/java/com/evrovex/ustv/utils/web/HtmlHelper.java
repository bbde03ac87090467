/*
 * Copies two bundled asset images, a loading placeholder and an error image, into the app's
 * writable directory so WebView pages can use them as local files. ensurePlaceHolder checks each
 * target path and, when a file is absent, opens the asset and passes the stream to save. save
 * creates the file through createNewFile and copies the bytes into it.
 */
package com.evrovex.ustv.utils.web;

import android.util.Log;

import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlHelper {
    private final static String mPlaceHolder = "webview_loading.png";
    private final static String mLoadError = "webview_error.png";

    public static void ensurePlaceHolder() {
        try {
            String path = FileUtils.getWritePath();
            String placeHolderPath = path + "/" + mPlaceHolder;                    //默认图片
            String loadErrorPath = path + "/" + mLoadError;                    //加载失败图片

            File file = new File(placeHolderPath);
            if (!file.exists()) {
                try (InputStream in = UstvApplication.instance.getAssets().open(mPlaceHolder)) {
                    save(in, mPlaceHolder);
                }
            }
            File errorFile = new File(loadErrorPath);
            if (!errorFile.exists()) {
                try (InputStream in = UstvApplication.instance.getAssets().open(mLoadError)) {
                    save(in, mLoadError);
                }
            }

        } catch (IOException e) {
            // An IOException while opening either asset ends the whole method, so if the
            // placeholder asset fails to open, the error image is not copied either.
            e.printStackTrace();
        }
    }

    // 仅当文件已存在时返回true
    public static boolean save(InputStream inputStream, String fileName) {
        boolean existed = false;

        File file = new File(FileUtils.trans2Local(fileName));
        if (file.exists()) {
            existed = true;
        } else {
            createNewFile(file);
            FileOutputStream fileOutputStream = null;
            // Copies in 1024-byte chunks until read returns -1 or 0. The caller still owns
            // inputStream and must close it. Copy errors are printed, not rethrown, so a failed
            // copy still returns false.
            try {
                try {
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return existed;
    }

    public static boolean createNewFile(File filepath) {
        // Returns true when the file already existed or was just created, and false only if
        // createNewFile threw. The parent directory is not created here.
        boolean created = true;
        if (!filepath.exists()) {
            try {
                filepath.createNewFile();
            } catch (IOException e) {
                created = false;
                Log.e("存储出错", e.getMessage());
            }
        }
        return created;
    }

}
