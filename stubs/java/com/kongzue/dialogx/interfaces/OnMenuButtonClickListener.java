// Stand-in for the button callback of DialogX's MessageMenu, which the served DialogX (0.0.49)
// does not have.
package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface OnMenuButtonClickListener<D> {

    /** Returning true keeps the menu open. */
    boolean onClick(D dialog, View v);
}
