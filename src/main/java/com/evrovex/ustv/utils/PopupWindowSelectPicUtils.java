/*
 * Shows a bottom-anchored popup with two caller-labelled options and a cancel entry. A
 * caller-supplied overlay view is made visible while the popup is open and hidden again by the
 * dismiss listener when it closes. Each option closes the popup first, which hides the overlay,
 * and then calls its matching callback if one was given.
 */
package com.evrovex.ustv.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.ustv.R;

public class PopupWindowSelectPicUtils {

    /**
     * 显示选择相片的PopupWindow
     */
    public static void showPopupWindow(Activity activity, View rootView,
                                       final View semitransparentView, String text_1,
                                       String text_2, Text1OnClickListener text1OnClickListener,
                                       Text2OnClickListener text2OnClickListener) {

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_change_avatar, null);
        // The popup spans the full width, and its height comes from the layout content.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置popupwindow焦点
        window.setFocusable(true);
        //设置popupwindow的背景,按下返回键的时候会自动dismiss,此时半透明浮层也移除。
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        //设置popupwindow动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置popupwindow显示位置（从底部升起）
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        //显示半透明浮层
        semitransparentView.setVisibility(View.VISIBLE);

        // Closing through any of the three buttons or the back key runs this listener, so the
        // overlay is hidden in each of those cases.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (semitransparentView != null)
                    semitransparentView.setVisibility(View.GONE);
            }
        });

        // The ids come from the photo layout, but the first two views show whatever text_1 and
        // text_2 hold, so the popup is not limited to photo choices.
        TextView text1 = (TextView) view.findViewById(R.id.take_photo);
        TextView text2 = (TextView) view.findViewById(R.id.choose_album);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        text1.setText(text_1);
        text2.setText(text_2);

        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed before the callback runs, so the overlay is already
                // hidden if the callback opens another screen or dialog.
                window.dismiss();

                if (text1OnClickListener != null)
                    text1OnClickListener.onClick();
            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                window.dismiss();

                if (text2OnClickListener != null)
                    text2OnClickListener.onClick();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * Each option has its own single-method callback. Either callback may be null, in which case
     * that option only closes the popup.
     */
    public interface Text1OnClickListener {
        void onClick();
    }

    public interface Text2OnClickListener {
        void onClick();
    }
}
