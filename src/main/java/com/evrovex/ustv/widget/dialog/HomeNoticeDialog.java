/*
 * Shows a notice popup whose image comes from the notice and whose tap action is chosen by the
 * notice's clickType. The constructor builds and shows the AlertDialog at once, logs an exposure
 * analytics event and wires a close button. That button is hidden when isClose is 0; the popup
 * then closes only through an image tap whose clickType is 1 to 6. Both listeners log an analytics
 * event before acting, and clickEvent dismisses the popup before starting a download service, a
 * web page, a browser or a market link.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.NoticeEntity;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.WebViewDownloadService;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.webview.WebViewNewActivity;
import com.umeng.analytics.MobclickAgent;

public class HomeNoticeDialog {
    private Activity mActivity;
    private AlertDialog mDialog;

    public HomeNoticeDialog(Activity ctx, NoticeEntity.NoticeBean noticeEntity) {
        mActivity = ctx;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_home_notice,null,false);
        ImageView notice_bg = (ImageView) view.findViewById(R.id.notice_bg);
        ImageView notice_close =  (ImageView) view.findViewById(R.id.notice_close);
        GlideUtils.showImage_H(noticeEntity.showImg, notice_bg);

        // mDialog is assigned later in this constructor, before show(), so it is set by the time a
        // click can arrive.
        notice_close.setOnClickListener(v -> {
            MobclickAgent.onEvent(mActivity,"home_notice_key","关闭");
            mDialog.dismiss();
        });

        if(noticeEntity.isClose == 0){
            notice_close.setVisibility(View.GONE);
        }

        notice_bg.setOnClickListener(v -> {
            MobclickAgent.onEvent(mActivity,"home_notice_key","点击");
            clickEvent(noticeEntity);
        });

        MobclickAgent.onEvent(mActivity, "home_notice_key", "曝光");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        mDialog = builder.create();
        // Neither back nor an outside touch closes the popup; only the close button or an image
        // action does.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        Window dialogWindow = mDialog.getWindow();
        // The transparent window background removes the default dialog frame around the layout.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = mActivity.getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
        // The width is set after show(): it is 80% of the display width, so a 1080px display gives
        // 864px. The height wraps the content.
        mDialog.show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度的80%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Each handled type first closes the popup and then uses clickUrl. Types 2 and 6 only close
     * it. Any other value leaves the popup open and does nothing.
     */
    private void clickEvent(NoticeEntity.NoticeBean noticeEntity) {
        switch (noticeEntity.clickType) {
            case 1: // 启动下载服务
                dismiss();
                Intent intent = new Intent(mActivity, WebViewDownloadService.class);
                intent.putExtra("url",noticeEntity.clickUrl);
                // From API 26 (O), a service started from the background must be started with
                // startForegroundService, which requires it to go into the foreground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mActivity.startForegroundService(intent);
                }else{
                    mActivity.startService(intent);
                }
                break;
            case 2:
                dismiss();
                break;
            case 3: // 跳转到 WEB 界面
                dismiss();
                WebViewNewActivity.launch(mActivity, noticeEntity.clickUrl);
                break;
            case 4: // 跳转到浏览器
                dismiss();
                Intent localIntent = new Intent(Intent.ACTION_VIEW);
                // clickUrl is parsed as it stands, and ACTION_VIEW lets the system choose the app
                // that handles it.
                localIntent.setData(Uri.parse(noticeEntity.clickUrl));
                mActivity.startActivity(localIntent);
                break;
            case 5: // 打开应用商店
                dismiss();
                Utils.jumpToMarket(mActivity, noticeEntity.clickUrl);
                break;
            case 6:
                dismiss();
                break;
            default:
                break;
        }
    }
}
