/*
 * Shows a brief intro text in a single TextView. newInstance stores the text in the fragment's
 * arguments, and initView reads it back once the layout root exists.
 */
package com.evrovex.ustv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseFragment;

public class BriefIntroFragment extends BaseFragment {

    private static final String DATA_KEY = "data_key";

    private String mBriefIntro;

    private TextView mBriefIntroTV;

    /**
     * Keeping the text in the arguments rather than in a field keeps it when the system recreates
     * the fragment.
     */
    public static Fragment newInstance(String briefIntro) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY, briefIntro);
        BriefIntroFragment briefIntroFragment = new BriefIntroFragment();
        briefIntroFragment.setArguments(bundle);

        return briefIntroFragment;
    }

    /**
     * Nothing to load; the text comes only from the arguments.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View root) {
        mBriefIntro = getArguments().getString(DATA_KEY);
        mBriefIntroTV = (TextView) root.findViewById(R.id.mBriefIntroTV);
        mBriefIntroTV.setText(mBriefIntro);
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold the view with id mBriefIntroTV, which initView looks up.
        return R.layout.fragment_brief_intro;
    }
}
