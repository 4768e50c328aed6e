package com.gartaria.app.tool;

import android.view.View;
import android.widget.TextView;

import com.gartaria.app.R;

/**
 * Shows a list screen's state views (statewu, holding the icon statetb and the text statewz).
 */
public final class Atool {

    public static final int CONTENT = 0;
    public static final int LOADING = 1;
    public static final int EMPTY = 2;

    private Atool() {
    }

    /** 0 shows the content, 1 the loading state, 2 the empty state. */
    public static void State(View root, int state) {
        if (state == CONTENT) {
            root.findViewById(R.id.statewu).setVisibility(View.GONE);
        } else if (state == LOADING) {
            show(root, R.drawable.state_loading, "加载中…");
        } else {
            show(root, R.drawable.state_empty, "暂无内容");
        }
    }

    /** Shows the error state with the message. */
    public static void State(View root, String message) {
        show(root, R.drawable.state_not, message);
    }

    private static void show(View root, int icon, String text) {
        root.findViewById(R.id.statewu).setVisibility(View.VISIBLE);
        root.findViewById(R.id.statetb).setBackgroundResource(icon);
        ((TextView) root.findViewById(R.id.statewz)).setText(text);
    }
}
