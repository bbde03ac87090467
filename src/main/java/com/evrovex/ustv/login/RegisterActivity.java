/*
 * Serves both sign-up and password reset on one screen, chosen by the "type" intent extra
 * ("register" or "forgot_password"). initData reads the type, sets the title, masks the password
 * and attaches watchers to the phone, code and password fields. The watchers enable the code
 * button once the phone passes CommonUtils.checkPhone, and enable the complete button only when
 * the phone and password are valid and the code is non-empty. Each network call shows a pending
 * dialog, runs on the io scheduler, returns to the main thread and is added to mListSub. A
 * successful code request starts a 60-second TimeCount that locks the phone field and code button
 * until it finishes.
 */
package com.evrovex.ustv.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.rxjava.event.RegisterEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 注册界面
 */

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mPhoneET)
    EditText mPhoneET;
    @BindView(R.id.mPassWordET)
    EditText mPassWordET;
    @BindView(R.id.mCodeTV)
    TextView mCodeTV;
    @BindView(R.id.mCodeET)
    EditText mCodeET;
    @BindView(R.id.mEyeIV)
    ImageView mEyeIV;
    /**
     * Holds the countdown started by the last successful code request so onDestroy can cancel it;
     * each new request replaces it.
     */
    private CountDownTimer mTimer;
    /**
     * False means the password is masked; the eye icon flips it.
     */
    private boolean mIsShowPW = false;
    @BindView(R.id.mCompleteTV)
    TextView mCompleteTV;
    /**
     * Must be non-null, since switching on a null String throws NullPointerException; any value
     * other than the two handled ones leaves the title unchanged and makes complete() do nothing.
     */
    private String mType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        mType = getIntent().getStringExtra("type");
        setTypeUI();
        setPhoneInputListener();
        // Applies the masked state, because mIsShowPW starts false.
        setShowPwUI();
        setCodeInputListener();
        setPwInputListener();
    }

    private void setTypeUI() {
        switch (mType) {
            case "register":
                mTitleTV.setText(getString(R.string.register));
                break;
            case "forgot_password":
                mTitleTV.setText(getString(R.string.forgot_password));
                break;
        }
    }

    //监听验证码输入
    private void setCodeInputListener() {
        // Re-checks the full completion rule on each code edit, so the button state stays right
        // whichever field the user fills last.
        mCodeET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = mCodeET.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    String pw = mPassWordET.getText().toString();
                    String phone = mPhoneET.getText().toString();
                    if (CommonUtils.checkPhone(phone) && CommonUtils.checkPassWord(pw)) {
                        mCompleteTV.setEnabled(true);
                        mCompleteTV.setBackgroundResource(R.drawable.selector_yellow_round_4);
                        return;
                    }
                }

                // Reached when the code is empty or the phone or password fails its check.
                mCompleteTV.setEnabled(false);
                mCompleteTV.setBackgroundResource(R.drawable.round_5_gray);
            }
        });
    }

    //监听密码输入
    private void setPwInputListener() {
        // Same rule as the code watcher, checked in the order password, phone, code; any failure
        // falls through to the gray, disabled state.
        mPassWordET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pw = mPassWordET.getText().toString();

                if (CommonUtils.checkPassWord(pw)) {
                    String phone = mPhoneET.getText().toString();
                    if (CommonUtils.checkPhone(phone)) {
                        String code = mCodeET.getText().toString();
                        if (!TextUtils.isEmpty(code)) {
                            mCompleteTV.setEnabled(true);
                            mCompleteTV.setBackgroundResource(R.drawable.selector_yellow_round_4);
                            return;
                        }
                    }
                }

                mCompleteTV.setEnabled(false);
                mCompleteTV.setBackgroundResource(R.drawable.round_5_gray);
            }
        });
    }

    private void setShowPwUI() {
        if (mIsShowPW) {
            mEyeIV.setImageResource(R.mipmap.pwd_gone);
            mPassWordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            CharSequence charSequence = mPassWordET.getText();
            // Only Spannable text can carry a selection, so the cursor is moved to the end only in
            // that case.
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

    //手机号输入监听
    private void setPhoneInputListener() {
        mPhoneET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A valid number moves focus to the code field and enables the code button; this
                // runs on every edit while the number stays valid.
                if (CommonUtils.checkPhone(mPhoneET.getText().toString())) {
                    mPhoneET.clearFocus();
                    mCodeET.requestFocus();
                    mCodeTV.setEnabled(true);
                    mCodeTV.setBackgroundResource(R.drawable.selector_yellow_round_4);
                } else {
                    mCodeTV.setEnabled(false);
                    mCodeTV.setBackgroundResource(R.drawable.round_5_gray);
                }
                // The code and password may have been entered first.
                boolean complete = CommonUtils.checkPhone(mPhoneET.getText().toString())
                        && CommonUtils.checkPassWord(mPassWordET.getText().toString()) && !TextUtils.isEmpty(mCodeET.getText());
                mCompleteTV.setEnabled(complete);
                mCompleteTV.setBackgroundResource(complete ? R.drawable.selector_yellow_round_4 : R.drawable.round_5_gray);
            }
        });
    }

    @OnClick({R.id.mEyeIV, R.id.mCodeTV, R.id.mCompleteTV, R.id.mBackIV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mEyeIV:
                // Flips the flag first so setShowPwUI draws the new state.
                mIsShowPW = !mIsShowPW;
                setShowPwUI();
                break;
            case R.id.mCodeTV:
                sendCode();
                break;
            case R.id.mCompleteTV:
                complete();
                break;
            case R.id.mBackIV:
                finish();
                break;
        }
    }

    private void complete() {
        // The complete button only becomes enabled after the watchers' checks pass, so both
        // branches receive a valid phone, valid password and non-empty code.
        switch (mType) {
            case "register":
                register();
                break;
            case "forgot_password":
                forgotPassword();
                break;
        }
    }

    private void forgotPassword() {
        // The dialog is dismissed in both the success and error callbacks.
        final AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mPhoneET.getText().toString());
        // The password is passed through CommonUtils.md5UserMobilePwd before it is sent; the same
        // call is used in register.
        map.put("psw", CommonUtils.md5UserMobilePwd(mPassWordET.getText().toString()));
        map.put("valid", mCodeET.getText().toString());

        mListSub.add(RetrofitHelper.getUserApi().resetPassword(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(empty -> {
            dialog.dismiss();
            // A busCode of "0" means the reset worked; any other code shows the server's busMsg
            // and keeps the screen open.
            if (TextUtils.equals("0", empty.busCode)) {
                ToastUtil.showToast(getString(R.string.password_update_success));
                finish();
            } else {
                ToastUtil.showToast(empty.busMsg);
            }
        }, throwable -> {
            dialog.dismiss();
            ToastUtil.showNotNetworkToast();
        }));
    }

    /**
     * 注册
     */
    private void register() {
        final AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mPhoneET.getText().toString());
        map.put("psw", CommonUtils.md5UserMobilePwd(mPassWordET.getText().toString()));
        map.put("valid", mCodeET.getText().toString());

        mListSub.add(RetrofitHelper.getUserApi().register(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginEntity -> {
            dialog.dismiss();
            // Success needs both busCode "0" and a non-null mem; a "0" with no mem falls to the
            // else branch and shows busMsg.
            if (TextUtils.equals("0", loginEntity.busCode) && loginEntity.mem != null) {
                LoginEntity.DataBean user = loginEntity.mem;
                UserUtils.saveUser(user);
                // Records "phone" as the last login type together with the user's image.
                UserUtils.saveLastLoginUser("phone", user.userImg);
                // RegisterEvent is posted before LoginSuccessEvent, then MainActivity is started
                // and this screen finished.
                RxBus.getInstance().post(new RegisterEvent());
                RxBus.getInstance().post(new LoginSuccessEvent());

                ToastUtil.showToast(getString(R.string.register_success));
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                ToastUtil.showToast(loginEntity.busMsg);
            }
        }, throwable -> {
            dialog.dismiss();
            ToastUtil.showNotNetworkToast();
        }));
    }

    private void sendCode() {
        final AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mPhoneET.getText().toString());
        // "c" is sent for registration and "f" for any other type.
        map.put("tp", "register".equals(mType) ? "c" : "f");

        mListSub.add(RetrofitHelper.getUserApi().sendCode(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(emptyEntity -> {
            dialog.dismiss();
            if (TextUtils.equals("0", emptyEntity.busCode)) {
                // 60000 ms total with 1000 ms ticks; a tick at 45500 ms left shows "(45s)" because
                // integer division drops the fraction.
                mTimer = new TimeCount(60000, 1000).start();
                ToastUtil.showToast(getString(R.string.send_success));
            } else {
                ToastUtil.showToast(emptyEntity.busMsg);
            }
        }, throwable -> {
            dialog.dismiss();
            ToastUtil.showNotNetworkToast();
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null if no code was ever sent; cancelling stops ticks from touching this
        // activity's views after it is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * An inner class, so its callbacks can reach the activity's views directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Restores the code button's label, clickability and yellow background and unlocks the
            // phone field so a new code can be requested.
            mCodeTV.setText(getString(R.string.get_identifying_code));
            mCodeTV.setClickable(true);
            mCodeTV.setBackgroundResource(R.drawable.selector_yellow_round_4);
            mPhoneET.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Locks the phone field each tick so the number cannot change while the code is
            // outstanding; the button is blocked through setClickable rather than setEnabled.
            mPhoneET.setEnabled(false);
            mCodeTV.setText(getString(R.string.get_identifying_code) + "(" + millisUntilFinished / 1000 + "s)");
            mCodeTV.setClickable(false);
            mCodeTV.setBackgroundResource(R.drawable.round_5_gray);
        }
    }
}
