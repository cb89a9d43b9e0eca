package com.norlavex.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norlavex.support.base.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    public interface OnLoadImageCallback {
        /** The image, or null when it could not be loaded. */
        void onLoaded(Bitmap bitmap);
    }

    /** The bitmap as PNG bytes; with recycle the bitmap is freed afterwards. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /** A new bitmap of the drawable, the caller's to recycle. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A size x size thumbnail of the image file at the path, or of the app icon when the path names no file that decodes. */
    public static Bitmap thumbnail(String path, int size) {
        Bitmap image = null;
        if (!FormatUtil.isEmpty(path) && new File(path).isFile()) {
            image = BitmapFactory.decodeFile(path);
        }
        if (image == null) {
            image = drawableToBitmap(Settings.appIconDrawable);
        }
        Bitmap thumb = Bitmap.createScaledBitmap(image, size, size, true);
        if (thumb != image) image.recycle();
        return thumb;
    }

    /** Downloads the image in the background and hands it to the callback there. */
    public static void uriToBitmap(final String url, final OnLoadImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(NetUtil.TIMEOUT);
                    connection.setReadTimeout(NetUtil.TIMEOUT);
                    InputStream in = connection.getInputStream();
                    byte[] data = NetUtil.readBytes(in);
                    in.close();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    LogUtil.error("ImageUtil -> uriToBitmap(" + url + "):" + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
                callback.onLoaded(bitmap);
            }
        }).start();
    }
}
