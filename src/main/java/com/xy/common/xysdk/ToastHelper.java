/*
 * Builds custom tip popups from layouts looked up by resource name and shows them through
 * TipPopupBuilder. showTipDialog inflates a tip layout, gives it a translucent rounded black
 * background, picks an asset icon by a numeric type and sets the text. The showSuccessTip methods
 * route to it with a chosen gravity. showLoginSuccessToast inflates a separate layout, widens it
 * in landscape, styles its text with the theme's button size and pins it near the top. A null
 * context or text shows nothing, and failures while showing are printed, not thrown.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ButtonStyleUtil;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceUtils;

public class ToastHelper {

    private static void showTipDialog(Context context, String showColor, String tips, int popPosition, int iconType, int yOffset) {
        if(context == null) { return; }
        if(tips == null) { return; }
        View tipsView = View.inflate(context, ResourceUtils.getId(context, "layout", "xyyou_dialog_tip"), null);
        LinearLayout rlLayoutToast = tipsView.findViewById(ResourceUtils.getId(context, "id", "lly_tip_dialog"));
        // #b3000000 is black at alpha 0xb3 (179 of 255, about 70% opacity), drawn with a 5.0f
        // corner value.
        rlLayoutToast.setBackground(ButtonStyleUtil.createRoundedBackground(context, "#b3000000", 5.0f));
        ImageView iv = tipsView.findViewById(ResourceUtils.getId(context, "id", "img_tip_dialog"));
        Log.i("=====", "xOffset" + iconType);
        // Types 1, 2 and 3 load the exclamation, error and correct images from assets; any other
        // value, including the 0 passed by both wrappers below, leaves the icon as the layout
        // inflates it.
        if (iconType == 1) {
            iv.setImageBitmap(ResourceBitmaps.getAssetBitmap(context, "xyyou2_exclamation_point.png"));
        } else if (iconType == 2) {
            iv.setImageBitmap(ResourceBitmaps.getAssetBitmap(context, "xyyou2_error.png"));
        } else if (iconType == 3) {
            iv.setImageBitmap(ResourceBitmaps.getAssetBitmap(context, "xyyou2_correct.png"));
        }
        TextView tv = tipsView.findViewById(ResourceUtils.getId(context, "id", "tv_tip_dialog"));
        tv.setText(tips);
        // 显示弹窗
        try {
            // Any exception from building or showing the popup is printed here and never reaches
            // the caller, so a failed tip stays silent.
            TipPopupBuilder
                    .with(context)
                    .setView(tipsView)
                    .setLocation(popPosition, 0, 0)
                    .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void showLoginSuccessToast(Context context, String tips) {
        if(context == null) { return; }
        if(tips == null) { return; }
        View tipsView = View.inflate(context, ResourceUtils.getId(context, "layout", "xyyou_toast_loginsucc"),null);
        TextView toast_tv = tipsView.findViewById(ResourceUtils.getId(context, "id", "xyyou_tv_tip_toast"));
        RelativeLayout rlLayoutToast = tipsView.findViewById(ResourceUtils.getId(context, "id", "xyyou_rl_layout_toast"));
        int orientation = context.getResources().getConfiguration().orientation;
        // In landscape the toast box is fixed at 350dp wide; portrait keeps the width the layout
        // declares.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = rlLayoutToast.getLayoutParams();
            layoutParams.width = DensityUtils.dpToPx(context, 350.0f);
        }
        ButtonStyleUtil.applyTextStyle(toast_tv, XYTheme.buttonSize, "#333333");
        toast_tv.setText(tips);

        // 显示弹窗
        try {
            // Top-centre gravity with a 35dp downward offset, converted to pixels for the current
            // screen density.
            TipPopupBuilder
                    .with(context)
                    .setView(tipsView)
                    .setLocation(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(context, 35.0f))
                    .show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Centred on screen with no offset.
     */
    public static void showSuccessTip(Context context, String commonTips) {
        showTipDialog(context, "xyyou2_correct", commonTips, Gravity.CENTER, 0, 0);
    }

    /**
     * popPosition is a Gravity value such as Gravity.BOTTOM, passed through as the popup location.
     */
    public static void showSuccessTipAt(Context context, String commonTips, int popPosition) {
        showTipDialog(context, "xyyou2_correct", commonTips, popPosition, 0, 0);
    }

}
