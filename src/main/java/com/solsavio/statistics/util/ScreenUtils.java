/*
 * Screen helpers that report the resolution, draw a dialog's window into a bitmap, and write a
 * bitmap to a PNG that is also added to the media store. Their types line up, so snapShotDialog's
 * result can be passed straight to saveBitmap.
 */
package com.solsavio.statistics.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenUtils {

    /** "widthxheight" in pixels. */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** A picture of the dialog's window. */
    public static Bitmap snapShotDialog(Activity activity, Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        // A view that is not laid out yet reports 0, and createBitmap throws on a zero size, so
        // clamping to 1 gives a 1x1 image instead.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture as a PNG in the pictures folder, so the player keeps the account. */
    public static void saveBitmap(Activity activity, Bitmap bitmap) {
        try {
            // Falls back to internal storage when the external app directory is unavailable and
            // comes back null.
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            dir.mkdirs();
            // A millisecond timestamp keeps names distinct across saves.
            File file = new File(dir, "solsavio_account_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // insertImage also copies the picture into the shared gallery; any failure here or
            // above is only printed.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
