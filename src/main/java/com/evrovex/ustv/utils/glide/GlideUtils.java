/*
 * Loads remote URLs or local resources into ImageViews through Glide, with optional placeholder
 * and error images, a circle-crop or blur transformation, and disk caching of the original
 * downloaded data. Every method attaches an anonymous GlideDrawableImageViewTarget whose
 * onLoadFailed sends one more request for the same source straight into the same view. That retry
 * has no custom target, so each call makes at most two attempts, and a second failure falls back
 * to Glide's normal error handling. Methods that take no Activity or Context bind the request to
 * UstvApplication.instance, so it is not paused or cleared with any screen's lifecycle.
 */
package com.evrovex.ustv.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GlideUtils {

    /**
     * Loads url with no placeholder or error image. The original download is cached on disk
     * (SOURCE), so the retry and later calls with the same url can be served from that cache
     * instead of the network.
     */
    public static void showImage(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    // Overriding without calling super means this target does not set
                    // errorDrawable on the first failure. The retry below takes over imageView
                    // instead.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Same flow as the url-only overload, but Glide.with(activity) ties both attempts to the
     * activity's lifecycle, so they are paused or cleared when it stops or is destroyed.
     */
    public static void showImage(final Activity activity, final String url, final ImageView imageView) {
        Glide.with(activity).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(activity).load(url)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Crops the image to a circle and shows R.mipmap.default_head while loading and after failure.
     * Because SOURCE keeps only the untransformed data on disk, the circle crop is applied again
     * whenever the image is read back from the disk cache.
     */
    public static void showCircleHead(final Activity activity, final String url, final ImageView imageView) {
        Glide.with(activity).load(url)
                .bitmapTransform(new CropCircleTransformation(activity))
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    // The retry repeats every option, so the circle crop and default head still
                    // apply to the second attempt.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(activity).load(url)
                                .bitmapTransform(new CropCircleTransformation(activity))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Application-context version of the circle head loader; CropCircleTransformation also
     * receives the application context.
     */
    public static void showCircleHead(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .bitmapTransform(new CropCircleTransformation(UstvApplication.instance))
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .bitmapTransform(new CropCircleTransformation(UstvApplication.instance))
                                .placeholder(R.mipmap.default_head)
                                .error(R.mipmap.default_head)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Blurs with BlurTransformation at radius 25 and sets no disk cache strategy, so Glide's
     * default strategy applies to this first request.
     */
    public static void showBlur(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .bitmapTransform(new BlurTransformation(UstvApplication.instance, 25))
                .into(new GlideDrawableImageViewTarget(imageView){
                    // The retry drops the blur and uses SOURCE caching, so if the first load fails
                    // and the second succeeds, the image appears unblurred.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Uses R.mipmap.load_default_h as both the placeholder and the error image. showImage_V and
     * showImage_S follow the same steps and differ only in the drawable they use.
     */
    public static void showImage_H(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .placeholder(R.mipmap.load_default_h)
                .error(R.mipmap.load_default_h)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .placeholder(R.mipmap.load_default_h)
                                .error(R.mipmap.load_default_h)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Same steps as showImage_H, with R.mipmap.load_default_v.
     */
    public static void showImage_V(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .placeholder(R.mipmap.load_default_v)
                .error(R.mipmap.load_default_v)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .placeholder(R.mipmap.load_default_v)
                                .error(R.mipmap.load_default_v)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Same steps again, with R.mipmap.load_default_s.
     */
    public static void showImage_S(final String url, final ImageView imageView) {
        Glide.with(UstvApplication.instance).load(url)
                .placeholder(R.mipmap.load_default_s)
                .error(R.mipmap.load_default_s)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(url)
                                .placeholder(R.mipmap.load_default_s)
                                .error(R.mipmap.load_default_s)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }

    /**
     * Loads a drawable resource id rather than a URL, with load_default_v as the placeholder and
     * error image. The first request follows the given context's lifecycle, while the retry uses
     * UstvApplication.instance, so the second attempt is not cleared with that context.
     */
    public static void showLocal(final Context context, final int resId, final ImageView imageView) {
        Glide.with(context).load(resId)
                .placeholder(R.mipmap.load_default_v)
                .error(R.mipmap.load_default_v)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Glide.with(UstvApplication.instance).load(resId)
                                .placeholder(R.mipmap.load_default_v)
                                .error(R.mipmap.load_default_v)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    }
                });
    }
}
