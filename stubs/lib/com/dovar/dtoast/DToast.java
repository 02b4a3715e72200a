// Stand-in for the DToast library (com.dovar.dtoast.DToast): hands on to android.widget.Toast with the
// layout "dtoast_view" (TextView tv_content).
package com.dovar.dtoast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dovar.dtoast.inner.IToast;

public class DToast {
    public static IToast make(Context context) {
        final Toast toast = new Toast(context.getApplicationContext());
        final View view = LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier("dtoast_view", "layout", context.getPackageName()), null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return new IToast() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public IToast setGravity(int gravity, int xOffset, int yOffset) {
                toast.setGravity(gravity, xOffset, yOffset);
                return this;
            }

            @Override
            public void show() {
                toast.show();
            }
        };
    }
}
