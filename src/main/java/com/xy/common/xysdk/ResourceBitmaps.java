/*
 * Decodes a bitmap from a file in the app's assets.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 从 assets 读取图片
 */
public class ResourceBitmaps {
    public static Bitmap getAssetBitmap(Context context, String fileName) {
        // The stream is always closed; a missing file prints and returns null, and decodeStream
        // also returns null for undecodable data, so callers must check.
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
