/*
 * Lets the user edit their profile avatar, nickname and sex. initData fills the screen from values
 * stored in SPUtils. Each edit sends a request through the RetrofitHelper user API; on success it
 * writes the new value back to SPUtils, updates the view and posts an EditUserDataEvent on RxBus
 * so other screens can refresh. The avatar flow is a chain of steps: a camera or gallery result
 * goes to the crop screen, then a QiNiu token is fetched if none is cached, the file is uploaded,
 * and the resulting URL is sent to the server. mToken and mIsFinish are shared across those
 * asynchronous callbacks.
 */
package com.evrovex.ustv.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.EditUserDataEvent;
import com.evrovex.ustv.utils.MD5Utils;
import com.evrovex.ustv.utils.PopupWindowSelectPicUtils;
import com.evrovex.ustv.utils.QiNiuUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.utils.permissions.PermissionsUtils;
import com.evrovex.ustv.widget.dialog.DialogShower;
import com.evrovex.ustv.widget.dialog.EditTextDialog;
import com.evrovex.ustv.widget.imageviewcrop.DisplayImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人资料界面
 */
public class PersonalDataActivity extends BaseActivity {
    /**
     * These three codes are how onActivityResult tells the camera, gallery and crop results apart,
     * so their values must stay distinct.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_IMAGE = 2;
    private final int REQUEST_CODE_CROP = 3;

    /**
     * This view is passed to PopupWindowSelectPicUtils, together with the root view, each time a
     * popup is shown.
     */
    @BindView(R.id.mBackGroundV)
    View mBackGroundV;
    @BindView(R.id.mHeadIV)
    ImageView mHeadIV;
    @BindView(R.id.mNameTV)
    TextView mNameTV;
    @BindView(R.id.mSexTV)
    TextView mSexTV;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;

    //七牛token
    private String mToken;
    /**
     * Set only in onDestroy. The upload and token callbacks check it so a late reply cannot
     * dismiss dialogs or start new requests once the screen is gone.
     */
    private boolean mIsFinish;

    /**
     * Reads the cached profile from SPUtils with empty defaults. With nothing stored, the name
     * shows blank and setUserSex clears the sex label.
     */
    @Override
    protected void initData() {
        mTitleTV.setText(getString(R.string.personal_data));
        GlideUtils.showCircleHead(this, SPUtils.getString("user_img", ""), mHeadIV);
        mNameTV.setText(SPUtils.getString("user_name", ""));
        setUserSex(SPUtils.getString("user_sex", ""));
    }

    /**
     * Maps the stored code to a label: "F" becomes the female string and "M" the male string. Any
     * other value, including an empty string, clears the text.
     */
    private void setUserSex(String sex) {
        if (TextUtils.equals("F", sex)) {
            mSexTV.setText(getString(R.string.female));
        } else if (TextUtils.equals("M", sex)) {
            mSexTV.setText(getString(R.string.man));
        } else {
            mSexTV.setText("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_data;
    }

    /**
     * Routes each bound row to its action. The back icon just finishes the activity.
     */
    @OnClick({R.id.mBackIV, R.id.mHeadRL, R.id.mNameRL, R.id.mSexRL})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mBackIV:
                finish();
                break;
            case R.id.mHeadRL:
                //个人头像
                showHeadPopWindow();
                break;
            case R.id.mNameRL:
                //修改名字
                showUpdateNameDialog();
                break;
            case R.id.mSexRL:
                showSexPopWindow();
                break;
        }
    }

    /**
     * 显示选择性别的PopupWindow
     */
    private void showSexPopWindow() {
        // The first option sends "M" and the second sends "F". These codes must match the ones
        // setUserSex recognises, or the label would be cleared after a successful update.
        PopupWindowSelectPicUtils.showPopupWindow(this,
                findViewById(R.id.mRootViewRL), mBackGroundV,
                getString(R.string.man), getString(R.string.female),
                new PopupWindowSelectPicUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        updateSexRequest("M");
                    }
                }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        updateSexRequest("F");
                    }
                });
    }

    /**
     * 修改用户性别
     *
     * @param sex 性别
     */
    private void updateSexRequest(final String sex) {
        // The pending dialog is dismissed in both the success and the error branch, so it cannot
        // stay on screen.
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("sex", sex);
        // The subscription is kept in mListSub, inherited from BaseActivity. The SPUtils write and
        // the label change run only on success, so the local copy changes only once the server has
        // accepted the value.
        mListSub.add(RetrofitHelper.getUserApi().editUserSex(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    ToastUtil.showToast(getString(R.string.update_success));
                    // Persisting here is what lets initData show the new sex the next time the
                    // screen opens.
                    SPUtils.put("user_sex", sex);
                    setUserSex(sex);
                    //更新到我界面
                    RxBus.getInstance().post(new EditUserDataEvent());
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 显示编辑昵称的dialog
     */
    private void showUpdateNameDialog() {
        // The dialog is prefilled with at most the first 10 characters. For example, a
        // 12-character name shows only its first 10.
        String name = mNameTV.getText().toString();
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        // The dialog's callback hands the entered text straight to updateNameRequest; no length or
        // empty check is made at this point.
        new EditTextDialog(this, name, null, text -> updateNameRequest(text));
    }


    /**
     * 更新昵称
     */
    private void updateNameRequest(String text) {
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("memname", text);
        // Follows the same pattern as updateSexRequest. The new name is stored and shown only
        // after the server succeeds.
        mListSub.add(RetrofitHelper.getUserApi().editUserName(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    ToastUtil.showToast(getString(R.string.update_success));
                    SPUtils.put("user_name", text);
                    mNameTV.setText(text);
                    //更新到我界面
                    RxBus.getInstance().post(new EditUserDataEvent());
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 显示选择头像的PopupWindow
     */
    private void showHeadPopWindow() {
        // The first option opens the camera and the second opens the gallery.
        PopupWindowSelectPicUtils.showPopupWindow(this,
                findViewById(R.id.mRootViewRL), mBackGroundV,
                getString(R.string.take_a_picture), getString(R.string.choose_from_album),
                new PopupWindowSelectPicUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        takeAPhoto();
                    }
                }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        choosePictureFromGallery();
                    }
                });
    }

    /**
     * 从相册中选择图片
     */
    private void choosePictureFromGallery() {
        // The picker opens only from getSucceed, that is, after the storage permission check
        // passes.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拍照
     */
    private void takeAPhoto() {
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                // The photo always goes to a fixed head.jpg in external storage. onActivityResult
                // rebuilds this same path, so the two places must stay in step.
                File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With EXTRA_OUTPUT set, the camera returns no data. That is why the camera branch
        // rebuilds the path instead of reading the intent.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    String path = Environment.getExternalStorageDirectory() + "/head.jpg";
                    cropPhoto(path);
                }
                break;
            case REQUEST_CODE_IMAGE:
                //相册
                if (data != null && data.getData() != null) {
                    String pic = SystemUtils.getSmartFilePath(
                            UstvApplication.instance, data.getData());
                    cropPhoto(pic);
                }
                break;
            case REQUEST_CODE_CROP:
                // The crop screen returns the cropped file under "img_path". A missing intent or
                // an empty path is ignored.
                if (data != null) {//获取到已经裁剪好的图片
                    String imgPath = data.getStringExtra("img_path");
                    if (!TextUtils.isEmpty(imgPath)) {
                        // Without a cached token, the token is fetched first and the upload is
                        // chained from its success callback. Otherwise the upload starts at once.
                        if (TextUtils.isEmpty(mToken)) {
                            getQiNiuToken(imgPath);
                        } else {
                            uploadToQiNiuHttp(imgPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 上传图片到七牛
     *
     * @param imgPath 图片路径
     */
    private void uploadToQiNiuHttp(final String imgPath) {
        final AlertDialog dialog = DialogShower.showPending(this);
        // The object name is the MD5 of the user id, a timestamp to the second and "android". Two
        // uploads by the same user within the same second would therefore get the same name.
        String headName = MD5Utils.encode(SPUtils.getUserId() +
                new SimpleDateFormat("yyyyMMddHHmmss").
                        format(new Date(System.currentTimeMillis())) + "android");
        // Both callbacks do nothing once mIsFinish is set, so a late reply after onDestroy touches
        // neither dialogs nor the network.
        QiNiuUtils.uploadPic(new File(imgPath), headName, mToken, new QiNiuUtils.UploadPicListener() {
            @Override
            public void onSuccess(final String imageUrl) {
                if (!mIsFinish) {
                    dialog.dismiss();
                    // The full avatar URL is the serverUrl result followed by the key returned
                    // from the upload. updateUserHead then shows its own pending dialog.
                    updateUserHead(RetrofitHelper.serverUrl("http://pic.cdn.example/") + imageUrl);
                }
            }

            @Override
            public void onFail() {
                if (!mIsFinish) {
                    dialog.dismiss();
                    ToastUtil.showToast(getString(R.string.pic_upload_fail));
                }
            }
        });
    }

    /**
     * 修改用户头像
     *
     * @param url 头像地址
     */
    private void updateUserHead(final String url) {
        // On success the new URL is loaded into the avatar view and saved as user_img, so initData
        // shows it on the next open.
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("memimg", url);
        mListSub.add(RetrofitHelper.getUserApi().editUserHeadImg(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    ToastUtil.showToast(getString(R.string.update_success));
                    GlideUtils.showCircleHead(PersonalDataActivity.this, url, mHeadIV);
                    SPUtils.put("user_img", url);
                    //更新到我界面
                    RxBus.getInstance().post(new EditUserDataEvent());
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    /**
     * 获取七牛token
     */
    private void getQiNiuToken(final String imgPath) {
        final AlertDialog dialog = DialogShower.showPending(this);
        // A successful token is cached in mToken, so later crops skip this step. On failure mToken
        // stays empty, and the next crop tries again.
        QiNiuUtils.getToken(new QiNiuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                if (!mIsFinish) {
                    dialog.dismiss();
                    mToken = token;
                    uploadToQiNiuHttp(imgPath);
                }
            }

            @Override
            public void onFail() {
                if (!mIsFinish) {
                    dialog.dismiss();
                    ToastUtil.showToast(getString(R.string.get_token_fail));
                }
            }
        });
    }

    //跳转到图片裁剪界面进行裁剪
    private void cropPhoto(String pic) {
        // DisplayImageActivity receives the source path as "img_path" and reports back under
        // REQUEST_CODE_CROP.
        Intent intent = new Intent(this, DisplayImageActivity.class);
        intent.putExtra("img_path", pic);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    protected void onDestroy() {
        // Once this flag is set, the pending QiNiu callbacks stop acting.
        super.onDestroy();
        mIsFinish = true;
    }
}
