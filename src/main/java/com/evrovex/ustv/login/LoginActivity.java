/*
 * Signs a user in by one of two paths. The first checks the phone number and password locally,
 * then posts them to the user API. The second runs QQ authorization through UMShareAPI, fetches
 * the QQ profile and posts it to the third-party login endpoint. Both network paths show a pending
 * dialog, run the request on the io scheduler and handle the reply on the main thread; on success
 * they save the user, post a LoginSuccessEvent on RxBus and finish. Register and forgot-password
 * open RegisterActivity, and a RegisterEvent arriving on RxBus closes this screen. The RxBus
 * subscription and UMShareAPI are created in initData and released in onDestroy.
 */
package com.evrovex.ustv.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.rxjava.event.RegisterEvent;
import com.evrovex.ustv.utils.AppSignUtils;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.LogUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.widget.dialog.AgreementDialog;
import com.evrovex.ustv.widget.dialog.DialogShower;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    /**
     * Views injected by ButterKnife from the ids in activity_login; the code below reads them, so
     * it can run only after binding has taken place.
     */
    @BindView(R.id.mPhoneET) EditText mPhoneET;
    @BindView(R.id.mPassWordET) EditText mPassWordET;
    @BindView(R.id.mTitleTV) TextView mTitleTV;
    @BindView(R.id.mLastLoginWeiXinLL) LinearLayout mLastLoginWeiXinLL;
    @BindView(R.id.mLastLoginWeiXinIV) ImageView mLastLoginWeiXinIV;
    @BindView(R.id.mLastLoginQQLL) LinearLayout mLastLoginQQLL;
    @BindView(R.id.mLastLoginQQIV) ImageView mLastLoginQQIV;
    @BindView(R.id.mLastLoginSinaLL) LinearLayout mLastLoginSinaLL;
    @BindView(R.id.mLastLoginSinaIV) ImageView mLastLoginSinaIV;
    @BindView(R.id.mEyeIV) ImageView mEyeIV;
    /**
     * Subscription to RegisterEvent, held so onDestroy can cancel it.
     */
    private Subscription mSubscription;
    /**
     * Starts false, so the password is masked and the eye shows pwd_visible until the first tap on
     * mEyeIV.
     */
    private boolean mIsShowPW = false;
    /**
     * Set in initData and used by both QQ flows and by checkInstall.
     */
    private UMShareAPI mUMShareAPI;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        mTitleTV.setText(getString(R.string.login));

        setPhoneInputListener();

        setShowPwUI();

        // Subscribes before the user can reach the register screen, so a RegisterEvent posted from
        // there is not missed.
        initRxBus();

        mUMShareAPI = UMShareAPI.get(this);
    }

    private void initRxBus() {
        mSubscription = RxBus.getInstance()
            .toObserverable(RegisterEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> onRegisterSuccess(event));
    }

    /**
     * Runs on the main thread because of observeOn in initRxBus; the event's content is not read,
     * and any RegisterEvent closes this screen.
     */
    final void onRegisterSuccess(RegisterEvent event) {
        finish();
    }

    /**
     * Applies mIsShowPW to the eye icon and the password field; both branches differ only in the
     * icon and the transformation method.
     */
    private void setShowPwUI() {
        if (mIsShowPW) {
            mEyeIV.setImageResource(R.mipmap.pwd_gone);
            mPassWordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            CharSequence charSequence = mPassWordET.getText();
            // Swapping the transformation method resets the cursor, so it is placed back at the
            // end; for "abc123" the selection becomes 6. The Spannable check guards the cast.
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        } else {
            mEyeIV.setImageResource(R.mipmap.pwd_visible);
            mPassWordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            CharSequence charSequence = mPassWordET.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    // Moves focus to the password field once a valid phone number has been typed
    private void setPhoneInputListener() {
        // onTextChanged fires on every edit, so each edit that leaves a valid number, not only the
        // first, moves focus to the password field again.
        mPhoneET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (CommonUtils.checkPhone(mPhoneET.getText().toString())) {
                    mPhoneET.clearFocus();
                    mPassWordET.requestFocus();
                }
            }
        });
    }

    @OnClick({R.id.mBackIV, R.id.mLoginTV, R.id.mRegisterTV,
        R.id.mForgotPasswordTV, R.id.mQQIV, R.id.mEyeIV, R.id.mRulesTV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mEyeIV:
                // Each tap flips the flag, and setShowPwUI redraws the icon and field to match it.
                mIsShowPW = !mIsShowPW;
                setShowPwUI();
                break;
            case R.id.mLoginTV:
                checkData();
                break;
            case R.id.mRegisterTV:
                register();
                break;
            case R.id.mForgotPasswordTV:
                forgotPassword();
                break;
            case R.id.mQQIV:
                // Authorization starts only when checkInstall finds the QQ app; otherwise
                // checkInstall has already shown a toast.
                if (checkInstall(SHARE_MEDIA.QQ)) {
                    doAuthLogin(SHARE_MEDIA.QQ);
                }
                break;

            case R.id.mRulesTV:
                new AgreementDialog(this, getString(R.string.agreement)).show();
                break;
            // Falls through into default, which only breaks, so nothing else runs after finish.
            case R.id.mBackIV:
                finish();
            default:
                break;
        }
    }

    private void doAuthLogin(final SHARE_MEDIA authMedia) {
        mUMShareAPI.doOauthVerify(this, authMedia, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                ToastUtil.showToast("正在获取授权...");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Any non-null result, even an empty map, counts as success and leads to the
                // profile fetch; the auth values themselves are not used here.
                if (map != null) {
                    ToastUtil.showToast(getString(R.string.auth_success));
                    getUserInfo(authMedia);
                } else {
                    ToastUtil.showToast(getString(R.string.auth_error));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.showToast(getString(R.string.auth_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.showToast(getString(R.string.auth_cancel));
            }
        });
    }

    private void getUserInfo(final SHARE_MEDIA authMedia) {
        mUMShareAPI.getPlatformInfo(this, authMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                ToastUtil.showToast("获取用户资料...");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The fields start empty, so for any media other than QQ, thirdLogin is called
                // with five empty strings.
                String tfr = "";
                String tcode = "";
                String uname = "";
                String uimg = "";
                String sex = "";
                if (map != null) {
                    if (authMedia == SHARE_MEDIA.QQ) {
                        tfr = "qq";
                        tcode = map.get("openid").toString();
                        uname = map.get("screen_name").toString();
                        uimg = map.get("profile_image_url").toString();
                        sex = map.get("gender").toString();
                        // The two recognized gender strings become "M" and "F", and any other
                        // string becomes empty, so the server gets one of three values.
                        if (TextUtils.equals(sex, "男")) {
                            sex = "M";
                        } else if (TextUtils.equals(sex, "女")) {
                            sex = "F";
                        } else {
                            sex = "";
                        }
                    }
                    thirdLogin(tfr, tcode, uname, uimg, sex);
                } else {
                    ToastUtil.showToast("获取用户信息出错");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.showToast("获取用户信息失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.showToast("取消获取用户信息");
            }
        });
    }

    private void thirdLogin(String tfr, String tcode, String uname, String uimg, String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("tfr", tfr);
        params.put("tcode", tcode);
        params.put("uname", uname);
        params.put("uimg", uimg);
        params.put("sex", sex);
        // The dialog is shown before subscribing and dismissed in both the success and error
        // handlers, so it never outlives the request.
        final AlertDialog dialog = DialogShower.showPending(this);
        RetrofitHelper.getUserApi()
            .thirdLogin(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(entity -> {
                dialog.dismiss();
                // Success needs busCode "0" and a non-null mem; a "0" code without mem still falls
                // to the else branch and shows busMsg.
                if (TextUtils.equals("0", entity.busCode) && entity.mem != null) {
                    LoginEntity.DataBean user = entity.mem;
                    UserUtils.saveUser(user);
                    UserUtils.saveLastLoginUser("phone", user.userImg);
                    ToastUtil.showToast(getString(R.string.login_success));
                    // Other screens subscribed to LoginSuccessEvent learn of the login before this
                    // screen closes.
                    RxBus.getInstance().post(new LoginSuccessEvent());
                    finish();
                } else {
                    ToastUtil.showToast(entity.busMsg);
                }
            }, throwable -> {
                dialog.dismiss();
                throwable.printStackTrace();
                ToastUtil.showNotNetworkToast();
            });
    }

    private boolean checkInstall(SHARE_MEDIA share_media) {
        // Returns false and shows the app_no_install toast when the platform app is missing;
        // callers skip authorization in that case.
        boolean result = true;
        if (!mUMShareAPI.isInstall(this, share_media)) {
            ToastUtil.showToast(getString(R.string.app_no_install));
            result = false;
        }
        return result;
    }

    /**
     * Fetches platform info and only reports the outcome with a toast. On error it logs the app
     * signing MD5 and SHA1, and any exception raised while computing them is caught and printed.
     */
    private void authorize(SHARE_MEDIA platform) {
        mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {}

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (data != null) {
                    ToastUtil.showToast(getString(R.string.authorize_success));
                } else {
                    ToastUtil.showToast(getString(R.string.authorize_fail));
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                try {
                    LogUtils.e("md5=" + AppSignUtils.getSignMD5());
                    LogUtils.e("sha1=" + AppSignUtils.getSignSHA1());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtil.showToast(getString(R.string.authorize_cancel));
            }
        });
    }

    private void forgotPassword() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The "type" extra tells RegisterActivity which flow to run; register() sends "register"
        // instead.
        intent.putExtra("type", "forgot_password");
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", "register");
        startActivity(intent);
    }

    private void checkData() {
        // && short-circuits, so a bad phone number stops the check before the password is read,
        // and the user sees one toast at a time.
        if (checkPhone() && checkPassWord()) {
            login();
        }
    }

    private void login() {
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> params = new HashMap<>();
        // The phone number is sent as typed, while the password is sent only after
        // md5UserMobilePwd has been applied.
        params.put("mobile", mPhoneET.getText().toString());
        params.put("psw", CommonUtils.md5UserMobilePwd(mPassWordET.getText().toString()));
        RetrofitHelper.getUserApi()
            .phoneLogin(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(entity -> {
                dialog.dismiss();
                // Same success rule and follow-up as in thirdLogin: save the user, toast, post
                // LoginSuccessEvent, finish.
                if (TextUtils.equals("0", entity.busCode) && entity.mem != null) {
                    LoginEntity.DataBean user = entity.mem;
                    UserUtils.saveUser(user);
                    UserUtils.saveLastLoginUser("phone", user.userImg);
                    ToastUtil.showToast(getString(R.string.login_success));
                    RxBus.getInstance().post(new LoginSuccessEvent());
                    finish();
                } else {
                    ToastUtil.showToast(entity.busMsg);
                }
            }, throwable -> {
                dialog.dismiss();
                ToastUtil.showNotNetworkToast();
            });
    }

    /**
     * Returns true only for a non-empty password accepted by CommonUtils.checkPassWord. An empty
     * field and an invalid one each get their own toast.
     */
    private boolean checkPassWord() {
        boolean result = false;
        String pw = mPassWordET.getText().toString();
        if (TextUtils.isEmpty(pw)) {
            ToastUtil.showToast(getString(R.string.please_input_pass_word));
        } else if (!CommonUtils.checkPassWord(pw)) {
            ToastUtil.showToast(getString(R.string.please_input_legitimate_pass_word));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same three-way check as checkPassWord: an empty number gets the input toast, a number that
     * fails CommonUtils.checkPhone gets the invalid toast, and only a valid one returns true.
     */
    private boolean checkPhone() {
        boolean result = false;
        String phone = mPhoneET.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getString(R.string.please_input_phone_code));
        } else if (!CommonUtils.checkPhone(phone)) {
            ToastUtil.showToast(getString(R.string.please_input_legitimate_phone_code));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops RxBus from calling onRegisterSuccess on a destroyed activity; the null
        // and isUnsubscribed checks make a second call harmless.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // Releases the UMShareAPI resources tied to this activity after the auth flows that used
        // them.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to UMShareAPI so the authorization flows started here can
        // deliver their callbacks to the listeners above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
