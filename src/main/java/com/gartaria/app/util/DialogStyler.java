package com.gartaria.app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.gartaria.app.R;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.util.TextInfo;

/**
 * Gives DialogX dialogs the app's primary colour on their confirm button.
 */
public final class DialogStyler {

    private DialogStyler() {
    }

    /** Returns the same dialog so calls can be chained. */
    public static <T extends MessageDialog> T applyPrimaryActionColor(T dialog, Context context) {
        dialog.setOkTextInfo(new TextInfo().setFontColor(ContextCompat.getColor(context, R.color.app_primary)).setBold(true));
        return dialog;
    }
}
