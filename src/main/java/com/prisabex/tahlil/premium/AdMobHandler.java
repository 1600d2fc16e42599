package com.prisabex.tahlil.premium;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Banner ads for users without a subscription; the callers check the subscription first. The ad
 * service is a stand-in here (see README), so no banner loads and the container stays hidden.
 */
public class AdMobHandler {

    private final Context context;

    public AdMobHandler(Context context) {
        this.context = context;
    }

    public void loadBannerAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
