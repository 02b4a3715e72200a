/*
 * Draws a horizontal progress bar: a grey rounded track across the whole view, then a fill in
 * XYTheme.mainColor whose width is currentCount/maxCount of the view width. Each setter stores its
 * value and calls invalidate, so onDraw repaints from the fields alone.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;

/**
 * 下载进度条
 */
public class XY_SpringProgressView extends View {
    private int maxCount = 100;
    private int currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public XY_SpringProgressView(Context context) {
        super(context);
    }

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        // Clamps only the top: 150 with maxCount 100 is stored as 100. A negative value is kept
        // and draws no fill.
        this.currentCount = Math.min(currentCount, maxCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#E0E0E0"));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // With maxCount 0 the division is never reached.
        if (maxCount > 0 && currentCount > 0) {
            paint.setColor(Color.parseColor(XYTheme.mainColor));
            // Example: width 300, currentCount 25, maxCount 100 gives 7500 / 100f, a fill 75
            // pixels wide.
            rect.set(0, 0, getWidth() * currentCount / (float) maxCount, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
