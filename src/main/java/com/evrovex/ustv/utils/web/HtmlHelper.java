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
            String temp = path + "/" + mPlaceHolder;                    //默认图片
            String temp1 = path + "/" + mLoadError;                    //加载失败图片

            File file = new File(temp);
            if (!file.exists()) {
                try (InputStream in = UstvApplication.instance.getAssets().open(mPlaceHolder)) {
                    save(in, mPlaceHolder);
                }
            }
            File errorFile = new File(temp1);
            if (!errorFile.exists()) {
                try (InputStream in = UstvApplication.instance.getAssets().open(mLoadError)) {
                    save(in, mLoadError);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 仅当文件已存在时返回true
    public static boolean save(InputStream inputStream, String fileName) {
        boolean b = false;

        File file = new File(FileUtils.trans2Local(fileName));
        if (file.exists()) {
            b = true;
        } else {
            createNewFile(file);
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(file);
                    byte[] bts = new byte[1024];
                    int i = 0;
                    while ((i = inputStream.read(bts)) > 0) {
                        fileOutputStream.write(bts, 0, i);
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
        return b;
    }

    public static boolean createNewFile(File filepath) {
        boolean isok = true;
        if (!filepath.exists()) {
            try {
                filepath.createNewFile();
            } catch (IOException e) {
                isok = false;
                Log.e("存储出错", e.getMessage());
            }
        }
        return isok;
    }

}
