/*
 * Shows a short toast at the bottom centre through DToast, writing the text into the view named
 * tv_content; a null context or text shows nothing.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dovar.dtoast.DToast;
import com.dovar.dtoast.inner.IToast;

public class DToastUtils {
    public static void showBottomToast(Context context, String tips) {
        if(context == null) { return; }
        if(tips == null) { return; }
        IToast iToast = DToast.make(context);
        TextView tv_content = iToast.getView().findViewById(context.getResources().getIdentifier("tv_content","id",context.getPackageName()));
        if(tv_content != null){
            tv_content.setText(tips);
        }
        // Raised 200 pixels above the bottom edge.
        iToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200).show();
    }
}
