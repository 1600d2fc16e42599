/*
 * Lists every hizb quarter in a RecyclerView and opens ViewerActivity at a quarter's starting sura
 * and aya when its row is tapped. Rows and clicks both map a 0-based position to app.metaData mark
 * type 4 at the 1-based index. A subscription flag in shared preferences decides ads: without it,
 * and with a non-empty ad id, an interstitial is loaded and then reloaded after each dismissal.
 * Each row tap goes through showInterstitial, which counts taps and shows the loaded ad only at
 * set intervals.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayMedium;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.alqurantafsir.newquran.RvOnClickListener;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.prisabex.tahlil.premium.AdMobHandler;

public class HizbFragment extends Fragment implements RvOnClickListener {
    /**
     * Application object; its metaData supplies the marks, suras and counts.
     */
    private App app;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";
    private boolean hasSubscription = false;
    /**
     * Starting at -1 makes the first ad come on the fifth tap: taps one to four raise the count to
     * 3, the fifth shows and resets it to 0, and every fourth tap after that shows again.
     */
    private int interstitialCount = -1;
    private AdMobHandler adMobHandler;
    private InterstitialAd mInterstitialAd;
    /**
     * Captured in onAttach; used for preferences and for every ad load, including the reload in
     * the dismissal callback.
     */
    private Context context;
    /**
     * Kept in a field so the dismissal handler can pass this same callback back into the reload.
     */
    private InterstitialAdLoadCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);

        // Cast to App so the adapter and click handler can reach metaData.
        app = (App) getActivity().getApplication();
        final RecyclerView recyclerView = view.findViewById(R.id.rv_skills);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(new HizbAdapter(this));

        adMobHandler = new AdMobHandler(context);
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Periksa status langganan
        hasSubscription = preferences.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        // Periksa status interstitial
        if (!hasSubscription && getResources().getString(R.string.ad_interstitial_id).length() > 0) {
            // Built once and reused by the reload after each dismissal.
            AdRequest adRequest = new AdRequest.Builder().build();
            callback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            super.onAdDismissedFullScreenContent();
                            // Loads a fresh ad once the current one closes, since the next show
                            // needs a newly loaded ad.
                            InterstitialAd.load(context,getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d("INFO", loadAdError.toString());
                    // With a null ad, showInterstitial skips the display but still resets its
                    // counter.
                    mInterstitialAd = null;
                }
            };
            InterstitialAd.load(context, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
        }

        return view;
    }

    public void showInterstitial() {
        if (!hasSubscription) {
            // The counter resets at 3 even when no ad is loaded, so a missed showing is not
            // carried over to the next tap.
            if (interstitialCount == 3) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                }
                interstitialCount = 0;
            } else {
                interstitialCount++;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        showInterstitial();
        Intent intent = new Intent(getActivity(), ViewerActivity.class);
        // Same mapping the adapter uses: mark type 4 with the 1-based index position + 1.
        MetaData.Mark mark = app.metaData.getMarkStart(4, position + 1);
        intent.putExtra("PAGING", 4);
        intent.putExtra("SURA", mark.sura);
        intent.putExtra("AYA", mark.aya);
        startActivity(intent);
    }

    public class HizbAdapter extends RecyclerView.Adapter<HizbAdapter.ItemRowHolder> {
        private final RvOnClickListener clickListener;

        public HizbAdapter(RvOnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_hizb_row, parent, false);
            return new ItemRowHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemRowHolder holder, final int position) {
            // getItem returns Object, so the mark is cast back here.
            final MetaData.Mark mark = (MetaData.Mark) getItem(position);
            final MetaData.Sura sura = app.metaData.getSura(mark.sura);

            final String[] dec = new String[]{"", "¼", "½", "¾"};
            // Four quarters per hizb: position 5 gives hizb 5 / 4 + 1 = 2 and quart 1, so the row
            // reads part 6 and "Hizb 2¼", while quart 0 adds nothing.
            int hizb = position / 4 + 1;
            int quart = position % 4;
            holder.partNumber.setText("" + (position + 1));
            holder.suraName.setText("Mulai Di : " + sura.index + ". " + App.getSuraName(sura.index) + " - Ayat " + mark.aya);
            holder.ayaNumber.setText("Hizb " + hizb + dec[quart]);
            holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, so the click follows the row's
                    // current adapter position rather than the one it was bound with.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            });

        }

        @Override
        public int getItemCount() {
            // Row count comes straight from metaData's type 4 mark count.
            return app.metaData.getMarkCount(4);
        }

        /**
         * Returns the start mark for the 0-based row, mapped to a 1-based mark index.
         */
        public Object getItem(int position) {
            return app.metaData.getMarkStart(4, position + 1);
        }

        public class ItemRowHolder extends RecyclerView.ViewHolder {
            public TextViewSFProDisplayMedium partNumber;
            public TextViewSFProDisplayRegular suraName;
            public TextViewSFProDisplayRegular ayaNumber;
            public RelativeLayout lyt_parent;

            /**
             * Looks up the row views once per holder, so binding only sets their text and click
             * listener.
             */
            ItemRowHolder(View itemView) {
                super(itemView);
                partNumber = itemView.findViewById(R.id.part_number);
                suraName = itemView.findViewById(R.id.sura_name);
                ayaNumber = itemView.findViewById(R.id.aya_number);
                lyt_parent = itemView.findViewById(R.id.rootLayout);
            }
        }
    }
}
