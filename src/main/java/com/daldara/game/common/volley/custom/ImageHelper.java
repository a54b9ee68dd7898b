/*
 * Loads one image from a URL into an ImageView through a builder. with creates a fresh instance,
 * load, placeholder and error set fields on it, and into starts the work. into shows the
 * placeholder, then downloads and decodes on a new thread. The result is posted back to the main
 * looper, which shows the bitmap or the error image.
 */
package com.daldara.game.common.volley.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：先显示占位图，后台线程下载解码，回到主线程显示图片或错误图。
 * 用法：ImageHelper.with(context).load(url).placeholder(resId).error(resId).into(imageView)
 */
public class ImageHelper {
    private static final int TIMEOUT = 15000;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mUrl;
    /**
     * Resource ids default to 0, which means no placeholder or error image is set and that step is
     * skipped.
     */
    private int mPlaceholderId;
    private int mErrorId;

    private ImageHelper(Context context) {
        mContext = context;
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper(context);
    }

    public ImageHelper load(String url) {
        mUrl = url;
        return this;
    }

    public ImageHelper placeholder(int resId) {
        mPlaceholderId = resId;
        return this;
    }

    public ImageHelper error(int resId) {
        mErrorId = resId;
        return this;
    }

    /**
     * 须在主线程调用
     */
    public void into(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (mPlaceholderId != 0) {
            imageView.setImageResource(mPlaceholderId);
        }
        // Copied into a local before the thread starts, so a later load() on this builder does not
        // change the request already running.
        final String url = mUrl;
        // A null or empty URL shows the error image at once, without starting a thread.
        if (TextUtils.isEmpty(url)) {
            showError(imageView);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the context is a finishing Activity the result is dropped, so views
                        // of a closing screen are not updated.
                        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                        } else {
                            showError(imageView);
                        }
                    }
                });
            }
        }).start();
    }

    private void showError(ImageView imageView) {
        if (mErrorId != 0) {
            imageView.setImageResource(mErrorId);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only status 200 counts. Any other status, a timeout or an exception gives null, and
            // decodeStream also gives null for bytes it cannot decode; into then shows the error
            // image.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
