// Stand-in for the DToast library's toast interface (com.dovar.dtoast.inner.IToast).
package com.dovar.dtoast.inner;

import android.view.View;

public interface IToast {
    View getView();

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();
}
