/*
 * Shows a dialog-styled screen with an image and a close icon, driven by a DaySignBean passed as
 * the day_sign extra. Without that extra the screen closes at once; otherwise the image loads, and
 * a close value of 2 hides the close icon. Tapping the image branches on clickType to a video
 * detail screen, an in-app web page or the external browser. While close is 2, finish() shows a
 * toast instead of closing, so only the video path, which calls super.finish(), leaves.
 */
package com.evrovex.ustv.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.network.entity.DaySignEntity;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.widget.webview.WebViewActivity;

public class HomeTipsDialogActivity extends BaseActivity {

    @BindView(R.id.mImg)
    ImageView mImg;
    @BindView(R.id.mCloseIV)
    ImageView mCloseIV;

    private DaySignEntity.DaySignBean mDaySign;

    @Override
    protected void initData() {
        mDaySign = (DaySignEntity.DaySignBean) getIntent().getSerializableExtra("day_sign");
        if (mDaySign == null) {
            finish();
        } else {
            if (mDaySign.close == 2) { // 强制关闭
                mCloseIV.setVisibility(View.GONE);
            }

            GlideUtils.showImage_S(mDaySign.img, mImg);
        }
    }


    @OnClick({R.id.mImg, R.id.mCloseIV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mImg:
                onImgClick();
                break;
            case R.id.mCloseIV:
                finish();
                break;
            default:
                break;
        }
    }

    private void onImgClick() {
        // clickType values other than 2, 3 and 4 make the tap do nothing, and the screen stays
        // open after the web and browser cases.
        switch (mDaySign.clickType) {
            case 2: // 视频
                intentVideoDetail();
                break;
            case 3: // h5
                intentWebView();
                break;
            case 4: // browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mDaySign.clickUrl));
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void intentWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("h5_url", mDaySign.clickUrl);
        startActivity(intent);
    }

    private void intentVideoDetail() {
        Intent intent2Detail = new Intent(this, VideoDetailActivity.class);
        intent2Detail.putExtra("vid", mDaySign.vid);
        startActivity(intent2Detail);
        super.finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_tips_dialog;
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so that leaving this screen plays no transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void finish() {
        // A null mDaySign takes the normal close, which is what lets initData dismiss the screen
        // when no extra was passed.
        if (mDaySign == null || mDaySign.close != 2) {
            super.finish();
        } else { // 强制关闭
            ToastUtil.showToast("您必须升级后才能继续使用");
        }
    }
}
