// Stand-in for the ad network's banner, which is not rebuilt here: it puts a visible placeholder,
// one solid bar with the word "Ad", into the layout it is given.
package com.qualador.peliculasyserieshd.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerAds {

    public static void ShowSmartBannerAds(Context context, LinearLayout layout) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
