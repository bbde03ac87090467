/*
 * Wraps Qiniu cloud storage uploads. One shared UploadManager is built lazily with fixed chunk,
 * timeout, zone and URL settings, uploadPic sends a file through it, and getToken fetches an
 * upload token from the app's backend. A caller gets the token first and then passes it with the
 * file and key to uploadPic. The getNewCorpParams overloads build query suffixes that begin with
 * ?imageMogr2.
 */
package com.evrovex.ustv.utils;

import android.text.TextUtils;

import com.evrovex.ustv.network.RetrofitHelper;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QiNiuUtils {
    private static UploadManager mUploadManager;

    public static UploadManager getUploadManager(){
        // The check is repeated inside the class lock, so two threads that both reach this point
        // build only one manager.
        if (mUploadManager == null){
            synchronized (QiNiuUtils.class){
                if (mUploadManager == null){
                    // Files over the 512K threshold are sent in 256K pieces, so a 1 MB file goes
                    // as four chunks, while smaller files go in one request.
                    Configuration config = new Configuration.Builder()
                            .chunkSize(256 * 1024) //分片上传的片大小，256K
                            .putThreshhold(512 * 1024) //启用分片上传的阈值，512K
                            .connectTimeout(10) //超时时间，10秒
                            .responseTimeout(60) //任务超时时间，60秒
                            .zone(Zone.zone0) //设置存储区域
                            // With the ustv.server setting, every upload URL goes to that server.
                            .urlConverter(RetrofitHelper::serverUrl)
                            .build();
                    mUploadManager = new UploadManager(config);
                }
            }
        }
        return mUploadManager;
    }

    public static void uploadPic(File file, String key, String token, final UploadPicListener listener){
        UploadManager uploadManager = getUploadManager();
        // The key given to onSuccess is the one the completion handler receives. Every non-OK
        // response maps to onFail with no detail, and the final null means no extra upload
        // options.
        uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK())
                            listener.onSuccess(key);
                        else
                            listener.onFail();
                    }
                }, null
        );
    }

    /**
     * 获取七牛的token
     * @param listener 获取token的回调接口
     */
    public static void getToken(final TokenListener listener) {
        RetrofitHelper.getQiniuApi()
                .getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Only a busCode of exactly "0" counts as success. Any other code, including
                    // null, reports failure without a toast, while a network or parsing error also
                    // shows the no-network toast.
                    if (TextUtils.equals("0", entity.busCode)){
                        if(listener != null) listener.onSuccess(entity.token);
                    }else {
                        if(listener != null) listener.onFail();
                    }
                }, throwable -> {
                    if(listener != null) listener.onFail();
                    ToastUtil.showNotNetworkToast();
                });
    }

    /**
     * 获取七牛图片裁剪的字符串参数 w h x y
     */
    public static String getNewCorpParams(int w , int h , int x , int y,String imgparam){
        // Produces "?imageMogr2/crop/!" plus WxH, "a", x, "a", y and then the extra parameters.
        // For w=100, h=200, x=10, y=20 and "" this gives "?imageMogr2/crop/!100x200a10a20".
        String newCorpParams = "";
        newCorpParams+="?imageMogr2/crop/!"+w+"x"+h+"a"+x+"a"+y;
        newCorpParams+=imgparam;
        return newCorpParams;
    }
    /**
     * No crop step is added. imgparam is appended directly after "?imageMogr2", so it has to carry
     * its own separator.
     */
    public static String getNewCorpParams(String imgparam){
        String newCorpParams = "";
        newCorpParams+="?imageMogr2"+imgparam;
        return newCorpParams;
    }
    public static String getNewCorpParams(int w , int h , int x , int y){
        return getNewCorpParams(w,h,x,y,"");
    }
    /**
     * Crops from the origin: (100, 200, imgparam) equals (100, 200, 0, 0, imgparam), which gives
     * "...!100x200a0a0" followed by imgparam.
     */
    public static String getNewCorpParams(int w , int h ,String imgparam){
        return getNewCorpParams(w,h,0,0,imgparam);
    }

    public interface UploadPicListener{
        void onSuccess(String picName);
        void onFail();
    }

    public interface TokenListener{
        void onSuccess(String token);
        void onFail();
    }
}
