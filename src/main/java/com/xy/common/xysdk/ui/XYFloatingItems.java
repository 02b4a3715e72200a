/*
 * Shows a round "助手" button pinned near the top-left of the game screen. Clicking it opens a
 * dialog that either hides it for this session or hides it for good. All methods share one static
 * `ball` view. `create` must run before `display`, because it builds the view and attaches it
 * hidden, and `display` only makes an existing view visible. The session choice sets the in-memory
 * `StringUtils.isHideFloat` flag. The permanent choice saves "isForeverHideFloat" through
 * `SharedPreferencesUtil`. Either choice removes the view with `destroy`, and
 * `XYLoginCenter.showFloatball` checks both flags before showing the ball again.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 悬浮球：游戏界面左上方的一个圆形按钮，点击可选择本次隐藏或永久隐藏（摇一摇手机重新显示）
 */
public class XYFloatingItems {
    /**
     * The only ball instance. It is null before `create` and after `destroy`, and `display` and
     * `destroy` both handle that case.
     */
    private static TextView ball;

    public static void destroy() {
        // Removes the view only if it is still attached, so calling `destroy` twice or before
        // `create` does nothing.
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }

    public static void create(final Activity activity) {
        // Width and height are both 48 dp, so the oval background set below draws a circle.
        int size = DensityUtils.dpToPx(activity, 48);
        ball = new TextView(activity);
        ball.setText("助手");
        ball.setTextColor(Color.parseColor(XYTheme.buttonColor));
        ball.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor(XYTheme.mainColor));
        ball.setBackground(bg);
        // Starts hidden and becomes visible only when `display` is called.
        ball.setVisibility(View.GONE);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideMenu(activity);
            }
        });
        // Anchored top-left inside the decor view with an 80 dp top margin, so it sits over the
        // game content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        lp.topMargin = DensityUtils.dpToPx(activity, 80);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ball, lp);
    }

    public static void display() {
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
            // Raises the ball above any views added to the decor view after it.
            ball.bringToFront();
        }
    }

    private static void showHideMenu(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("隐藏悬浮球")
                .setNegativeButton("本次隐藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the in-memory flag is set, so the ball comes back after a process
                        // restart.
                        StringUtils.isHideFloat = true;
                        destroy();
                    }
                })
                .setPositiveButton("永久隐藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Persisted flag. `showFloatball` reads it with a default of false, so the
                        // ball stays hidden across restarts.
                        SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", true);
                        destroy();
                        Toast.makeText(activity, "摇一摇手机可重新显示悬浮球", Toast.LENGTH_LONG).show();
                    }
                })
                .setNeutralButton("取消", null)
                .show();
    }
}
