/*
 * Builds themed text styles and background drawables from colour strings and dp sizes. Every dp
 * value is converted through DensityUtils, and the target view can optionally be resized.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.common.xysdk.ResourceBitmaps;

/**
 * 按主题生成文字样式与背景
 */
public class ButtonStyleUtil {

    /**
     * A size of 0 or less keeps the view's current size. The colour string goes through
     * Color.parseColor, which throws on unparseable input.
     */
    public static void applyTextStyle(TextView view, float size, String color) {
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        view.setTextColor(Color.parseColor(color));
    }

    public static void setTextStyle(TextView view, float size, String color) {
        applyTextStyle(view, size, color);
    }

    /**
     * Draws no border: a stroke width of 0 skips the setStroke branch.
     */
    public static Drawable createBackground(Context context, View view, int w, int h, String color, float radius) {
        return createBackground(context, view, w, h, color, 0, 0, 0, radius);
    }

    /**
     * w/h (dp, 0 = 不改) 设置到 view；strokeWidth (dp)、strokeColor、dashWidth (dp) 为边框
     */
    public static Drawable createBackground(Context context, View view, int w, int h, String color, int strokeWidth, int strokeColor, int dashWidth, float radius) {
        // Resizes the view as a side effect but returns the drawable without setting it; the
        // caller applies it. At density 2, radius 8 gives 16px corners and strokeWidth 1 gives a
        // 2px border.
        resize(context, view, w, h);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(DensityUtils.dpToPx(context, radius));
        if (strokeWidth > 0) {
            // dashWidth sets both the dash length and the gap; 0 draws a solid line.
            drawable.setStroke(DensityUtils.dpToPx(context, strokeWidth), strokeColor, DensityUtils.dpToPx(context, dashWidth), DensityUtils.dpToPx(context, dashWidth));
        }
        return drawable;
    }

    public static void setImageBackground(Context context, View view, int w, int h, String png) {
        resize(context, view, w, h);
        view.setBackground(new BitmapDrawable(context.getResources(), ResourceBitmaps.getAssetBitmap(context, png)));
    }

    public static Drawable createRoundedBackground(Context context, String color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(DensityUtils.dpToPx(context, radius));
        return drawable;
    }

    /**
     * Views without layout params, such as ones not yet added to a parent, are left unchanged.
     * Zero or negative sizes keep the current dimension.
     */
    private static void resize(Context context, View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (w > 0) {
            lp.width = DensityUtils.dpToPx(context, w);
        }
        if (h > 0) {
            lp.height = DensityUtils.dpToPx(context, h);
        }
        view.setLayoutParams(lp);
    }
}
