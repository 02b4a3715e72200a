/*
 * A LinearLayout that fills itself, at full size, with the subclass's view when built.
 */
package com.solsavio.mobile.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/** Base of the person-centre pages: adds the view from bindLayout when built. */
public abstract class GrLinearLayout extends LinearLayout {

    public GrLinearLayout(Context context) {
        super(context);
        // GrR ids are filled first so bindLayout can use them. bindLayout runs before the
        // subclass's constructor body and field initialisers, so it must not rely on them.
        GrR.init(context);
        addView(bindLayout(LayoutInflater.from(context)),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract View bindLayout(LayoutInflater inflater);
}
