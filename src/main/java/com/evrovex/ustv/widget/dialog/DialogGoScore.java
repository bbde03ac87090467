/*
 * Builds and at once shows a rating dialog with five stars, a close icon and a commit button.
 * Commit passes the rating to the caller's CommitListener as a whole-number score, along with the
 * dialog. The commit button does not dismiss anything, so the listener closes the dialog it
 * receives when it chooses.
 */
package com.evrovex.ustv.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.evrovex.ustv.R;

public class DialogGoScore {
    private Dialog mDialog;

    public DialogGoScore(Activity activity, final CommitListener listener) {
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);

        View dialogGoScore = View.inflate(activity, R.layout.dialog_go_score, null);
        dialogGoScore.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final RatingBar ratingBar = (RatingBar) dialogGoScore.findViewById(R.id.ratingBar);
        // 按星星图片的高度设置RatingBar的高度
        int starsImgHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        try {
            // The star image's height becomes the bar's height; if decoding fails, the exception
            // is printed and the height stays WRAP_CONTENT.
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.rating_bar_default);

            starsImgHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cast requires the rating bar's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = starsImgHeight;
        ratingBar.setLayoutParams(lp);
        ratingBar.setNumStars(5);

        dialogGoScore.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The score is twice the star rating, so 3.5 stars gives 7 and five stars
                    // gives 10.
                    listener.commit((int) (ratingBar.getRating()*2),mDialog);
                }
            }
        });

        mDialog.setContentView(dialogGoScore);
        mDialog.show();
    }

    public interface CommitListener {
        void commit(int score, Dialog dialog);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
