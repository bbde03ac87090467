package com.evrovex.ustv.widget.imageviewcrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;

/**
 * Crops the picture at extra "img_path" to a square. 完成 returns the cropped file's path under
 * the same key with RESULT_OK; back returns nothing.
 */
public class DisplayImageActivity extends BaseActivity {

    private ClipImageLayout mClipImageLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_image;
    }

    @Override
    protected void initData() {
        Bitmap bitmap = decode(getIntent().getStringExtra("img_path"));
        if (bitmap == null) {
            finish();
            return;
        }
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.mClipImageLayout);
        mClipImageLayout.setBitmap(bitmap);

        findViewById(R.id.mBackIV).setOnClickListener(v -> finish());
        findViewById(R.id.mTitleRightTV).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("img_path", mClipImageLayout.clip()));
            finish();
        });
    }

    /** Decodes the file at no more than about the screen's size (halving the sample until it fits). */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
