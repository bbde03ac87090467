/*
 * Fragment base that, on each view creation, inflates getLayoutId's layout, binds the views with
 * ButterKnife, and then runs initView and initData; onDestroyView ends every live subscription in
 * mListSub and unbinds.
 */
package com.evrovex.ustv.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.Subscription;

/**
 * Base of the app's fragments: inflates the layout, binds the views, then calls initView and
 * initData. Subscriptions added to mListSub end with the view.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    protected List<Subscription> mListSub = new ArrayList<>();

    private Unbinder mUnbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes first so the bound fields are already set when initView and initData run.
        mUnbinder = ButterKnife.bind(this, view);
        initView(view);
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, so work tied to the old view stops before a new view is
        // made, and the emptied list starts fresh for it.
        for (Subscription subscription : mListSub) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        mListSub.clear();
        // Nulled after use because the binding's unbind throws IllegalStateException when called a
        // second time.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
