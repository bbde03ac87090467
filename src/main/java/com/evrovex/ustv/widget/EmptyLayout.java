/*
 * Shows a full-area placeholder for a screen whose content is loading, failed, empty or needs a
 * login, and stays hidden until a state is chosen. setErrorType makes the view visible and then
 * switches the icon, progress bar and two text views for that state. Each state also sets the
 * enable flag, which onClick reads to decide whether the listener given to setClickListener gets
 * the tap. The placeholder layout is inflated once in init, and its children are kept in fields
 * that the state methods rewrite.
 */
package com.evrovex.ustv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.CommonUtils;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    /**
     * State codes taken by setErrorType; any other value leaves the view visible with whatever
     * children the previous state left shown.
     */
    public static final int HIDE_LAYOUT = 1;
    public static final int LOAD_ERROR = 2;
    public static final int NO_DATA = 3;
    public static final int LOADING = 4;
    public static final int NO_LOGIN = 5;
    public static final int NO_DATA_CLICK = 6;
    private ProgressBar progressBar;
    private ImageView iv;
    private RelativeLayout rlRoot;
    private TextView tvHint;
    private TextView tvRefresh;
    /**
     * Gate for forwarding taps: set true by the error, login and clickable no-data states, and
     * false while loading and for plain no-data.
     */
    private boolean enable = true;
    private OnClickListener mListener;

    private Context mContext;

    public EmptyLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        View view = View.inflate(mContext, R.layout.empty_layout, null);
        rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        iv = (ImageView) view.findViewById(R.id.iv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        tvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
        addView(view);
        // Starts hidden, so a new placeholder covers nothing until setErrorType is called; the
        // view handles its own clicks and filters them through onClick.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setErrorType(int errorType) {
        // Made visible before the switch so each state method only manages the children;
        // HIDE_LAYOUT then hides it again.
        this.setVisibility(View.VISIBLE);
        switch (errorType) {
            case HIDE_LAYOUT:
                setVisibility(GONE);
                break;
            case NO_DATA:
                noData(false);
                break;
            case NO_DATA_CLICK:
                noData(true);
                break;
            case LOAD_ERROR:
                loadError();
                break;
            case NO_LOGIN:
                noLogin();
                break;
            case LOADING:
                loading();
                break;
        }
    }

    private void noLogin() {
        enable = true;
        progressBar.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.no_login);
        tvHint.setVisibility(GONE);
        tvRefresh.setVisibility(VISIBLE);
        tvRefresh.setText(mContext.getResources().getString(R.string.click_login));
    }

    private void loading() {
        // Taps are not forwarded while loading, and the hint text is tinted with the app's yellow.
        enable = false;
        progressBar.setVisibility(View.VISIBLE);
        tvRefresh.setVisibility(GONE);
        iv.setVisibility(View.GONE);
        tvHint.setVisibility(VISIBLE);
        tvHint.setTextColor(mContext.getResources().getColor(R.color.app_yellow));
        tvHint.setText(mContext.getResources().getString(R.string.loading));
    }

    private void noData(boolean clickable) {
        enable = clickable;
        progressBar.setVisibility(View.GONE);
        tvRefresh.setVisibility(GONE);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.no_data);
        tvHint.setVisibility(GONE);
    }

    /**
     * The image depends on connectivity at the moment this runs: a working network shows the
     * load-error image, otherwise the no-network image; taps are forwarded either way.
     */
    private void loadError() {
        enable = true;
        progressBar.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        tvHint.setVisibility(GONE);
        tvRefresh.setVisibility(GONE);
        if (CommonUtils.isNetworkAvailable()) {
            iv.setImageResource(R.mipmap.load_error);
        } else {
            iv.setImageResource(R.mipmap.no_network);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap reaches the registered listener only when the current state enabled clicks and a
        // listener was set; otherwise it is dropped.
        if (enable) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }

    public void setClickListener(OnClickListener l) {
        mListener = l;
    }
}
