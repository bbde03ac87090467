/*
 * Fragment base that reloads its content when the user logs in or out. It subscribes to
 * ExitLoginEvent and LoginSuccessEvent each time the view is built and drops both subscriptions in
 * onDestroyView, so events only reach a fragment whose view exists. Both handlers run on the main
 * thread and call initData again.
 */
package com.evrovex.ustv.base;

import android.view.View;

import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.ExitLoginEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.widget.EmptyLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class MyBaseFragment extends SimpleBaseFragment {
    private Subscription mSubExitLogin;
    private Subscription mSubLoginSuccess;

    @Override
    protected void initView(View view) {
        super.initView(view);
        initRxBus();
    }

    private void initRxBus() {
        mSubExitLogin = RxBus.getInstance().toObserverable(ExitLoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ExitLoginEvent>() {
                    @Override
                    public void call(ExitLoginEvent exitLoginEvent) {
                        onExitLogin(exitLoginEvent);
                    }
                });

        mSubLoginSuccess = RxBus.getInstance().toObserverable(LoginSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginSuccessEvent>() {
                    @Override
                    public void call(LoginSuccessEvent loginSuccessEvent) {
                        onLoginEvent(loginSuccessEvent);
                    }
                });
    }

    /**
     * These handlers are final and package-private, so subclasses cannot override them. A login
     * also hides the empty layout before reloading; a logout does not.
     */
    final void onLoginEvent(LoginSuccessEvent loginSuccessEvent) {
        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        initData();
    }

    final void onExitLogin(ExitLoginEvent exitLoginEvent) {
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each subscription is cancelled here because a new view creation subscribes again.
        // Without this, a recreated view would get every event twice and run initData twice.
        if (mSubExitLogin != null && !mSubExitLogin.isUnsubscribed()) {
            mSubExitLogin.unsubscribe();
        }
        if (mSubLoginSuccess != null && !mSubLoginSuccess.isUnsubscribed()) {
            mSubLoginSuccess.unsubscribe();
        }
    }

}
