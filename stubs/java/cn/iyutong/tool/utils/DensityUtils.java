// Stand-in for the cn.iyutong.tool library (no registry serves it): dp to pixels.
package cn.iyutong.tool.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
