/*
 * Lists the suras from the app's metadata in a vertical RecyclerView, narrows that list by name
 * when a search query arrives through filter, and opens ViewerActivity at the first aya of the
 * tapped sura. SuraAdapter holds the full list and a filtered copy, and reports each tap back to
 * the fragment as a position in the filtered copy. Unless a subscription flag is stored in shared
 * preferences, the fragment loads an interstitial ad, loads a new one each time the shown ad is
 * dismissed, and uses a click counter to decide when a tap shows it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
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

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class SuraFragment extends Fragment implements RvOnClickListener, QuranlistFragment.FilterableFragment {
    /**
     * Stays null until onCreateView runs, which is why filter checks it before forwarding a query.
     */
    private SuraAdapter suraAdapter;
    /**
     * Holds the most recently loaded ad; it is null until a load succeeds and is set back to null
     * when a load fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Stored in onAttach so that onCreateView can use it for the layout manager, the preferences
     * and the ad loads.
     */
    private Context context;
    private App mApp;
    private AdMobHandler adMobHandler;
    /**
     * Kept in a field so that the dismissal handler can pass the same callback to the next load,
     * which keeps the load, show and reload cycle going.
     */
    private InterstitialAdLoadCallback callback;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";
    /**
     * Read again on every onCreateView; while it is true, no ad is loaded and showInterstitial
     * does nothing.
     */
    private boolean hasSubscription = false;
    /**
     * Starts at -1, so the first ad shows on the fifth click (-1, 0, 1, 2 and 3 are reached on
     * clicks one to four) and after that on every fourth click.
     */
    private int interstitialCount = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        // The context has to be saved here, because onCreateView reads it before it could be
        // fetched any other way.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quran_list, container, false);
        // The adapter reads the sura metadata from this App instance.
        mApp = (App) getActivity().getApplication();
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_skills);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusable(false);

        // The fragment passes itself as the click listener, so row taps come back to onItemClick.
        suraAdapter = new SuraAdapter(this, mApp);
        recyclerView.setAdapter(suraAdapter);

        adMobHandler = new AdMobHandler(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to false, so a user with no stored status counts as not
        // subscribed and gets ads.
        hasSubscription = sharedPreferences.getBoolean(SUBSCRIPTION_STATUS_KEY, false);
        if(!hasSubscription) {
            // If the interstitial id resource is empty, no load is started and mInterstitialAd
            // stays null.
            if(getResources().getString(R.string.ad_interstitial_id).length() > 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                callback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The ad is stored before its dismissal callback is set, so a later
                        // showInterstitial can find it.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Preload the next interstitial once the current one is closed
                                InterstitialAd.load(context, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("INFO", loadAdError.toString());
                        // With the field null, showInterstitial still resets the counter at 3 but
                        // shows nothing.
                        mInterstitialAd = null;
                    }
                };
                // First load. Later loads start only from the dismissal handler above.
                InterstitialAd.load(context, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
            }
        }

        return rootView;
    }

    // Shows the interstitial only when the click counter reaches 3, then restarts counting
    public void showInterstitial() {
        // Worked trace from a count of 0: clicks one to three raise it to 1, 2 and 3, and click
        // four finds 3, shows the ad if one is loaded, and resets the count to 0.
        if(!hasSubscription) {
            if (interstitialCount == 3) {
                if(mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                }
                interstitialCount = 0;
            } else {
                interstitialCount++;
            }
        }
    }

    @Override
    public void filter(String query) {
        if (suraAdapter != null) {
            suraAdapter.filter(query);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The ad check runs before the viewer starts, so the ad is shown over this activity.
        showInterstitial();
        // The position indexes the filtered list, so the sura is read through the adapter and not
        // from the full list.
        MetaData.Sura sura = (MetaData.Sura) suraAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), ViewerActivity.class);
        // The viewer is opened at aya 1 of the chosen sura's index. The PAGING and Surah extras
        // are always the same fixed values.
        intent.putExtra("PAGING", 1);
        intent.putExtra("SURA", sura.index);
        intent.putExtra("AYA", 1);
        intent.putExtra("Surah", true);
        startActivity(intent);
    }

    /**
     * Rows are always bound from suraListFiltered. suraList is the unchanging source that filter
     * rebuilds the filtered list from.
     */
    public class SuraAdapter extends RecyclerView.Adapter<SuraAdapter.ItemRowHolder> {

        private final RvOnClickListener clickListener;
        /**
         * All suras in index order, filled once in the constructor and never changed after that.
         */
        private final List<MetaData.Sura> suraList;
        /**
         * Cleared and refilled by filter. Every adapter position, including the ones sent to
         * onItemClick, indexes this list.
         */
        private final List<MetaData.Sura> suraListFiltered;
        /**
         * Thumbnails in sura order, looked up by sura.index - 1, so index 1 uses surat_001 and
         * index 114 uses surat_114. There are 114 entries, so any index outside 1 to 114 would go
         * out of bounds.
         */
        private final int[] imgSurat = {
                R.drawable.surat_001,
                R.drawable.surat_002,
                R.drawable.surat_003,
                R.drawable.surat_004,
                R.drawable.surat_005,
                R.drawable.surat_006,
                R.drawable.surat_007,
                R.drawable.surat_008,
                R.drawable.surat_009,
                R.drawable.surat_010,
                R.drawable.surat_011,
                R.drawable.surat_012,
                R.drawable.surat_013,
                R.drawable.surat_014,
                R.drawable.surat_015,
                R.drawable.surat_016,
                R.drawable.surat_017,
                R.drawable.surat_018,
                R.drawable.surat_019,
                R.drawable.surat_020,
                R.drawable.surat_021,
                R.drawable.surat_022,
                R.drawable.surat_023,
                R.drawable.surat_024,
                R.drawable.surat_025,
                R.drawable.surat_026,
                R.drawable.surat_027,
                R.drawable.surat_028,
                R.drawable.surat_029,
                R.drawable.surat_030,
                R.drawable.surat_031,
                R.drawable.surat_032,
                R.drawable.surat_033,
                R.drawable.surat_034,
                R.drawable.surat_035,
                R.drawable.surat_036,
                R.drawable.surat_037,
                R.drawable.surat_038,
                R.drawable.surat_039,
                R.drawable.surat_040,
                R.drawable.surat_041,
                R.drawable.surat_042,
                R.drawable.surat_043,
                R.drawable.surat_044,
                R.drawable.surat_045,
                R.drawable.surat_046,
                R.drawable.surat_047,
                R.drawable.surat_048,
                R.drawable.surat_049,
                R.drawable.surat_050,
                R.drawable.surat_051,
                R.drawable.surat_052,
                R.drawable.surat_053,
                R.drawable.surat_054,
                R.drawable.surat_055,
                R.drawable.surat_056,
                R.drawable.surat_057,
                R.drawable.surat_058,
                R.drawable.surat_059,
                R.drawable.surat_060,
                R.drawable.surat_061,
                R.drawable.surat_062,
                R.drawable.surat_063,
                R.drawable.surat_064,
                R.drawable.surat_065,
                R.drawable.surat_066,
                R.drawable.surat_067,
                R.drawable.surat_068,
                R.drawable.surat_069,
                R.drawable.surat_070,
                R.drawable.surat_071,
                R.drawable.surat_072,
                R.drawable.surat_073,
                R.drawable.surat_074,
                R.drawable.surat_075,
                R.drawable.surat_076,
                R.drawable.surat_077,
                R.drawable.surat_078,
                R.drawable.surat_079,
                R.drawable.surat_080,
                R.drawable.surat_081,
                R.drawable.surat_082,
                R.drawable.surat_083,
                R.drawable.surat_084,
                R.drawable.surat_085,
                R.drawable.surat_086,
                R.drawable.surat_087,
                R.drawable.surat_088,
                R.drawable.surat_089,
                R.drawable.surat_090,
                R.drawable.surat_091,
                R.drawable.surat_092,
                R.drawable.surat_093,
                R.drawable.surat_094,
                R.drawable.surat_095,
                R.drawable.surat_096,
                R.drawable.surat_097,
                R.drawable.surat_098,
                R.drawable.surat_099,
                R.drawable.surat_100,
                R.drawable.surat_101,
                R.drawable.surat_102,
                R.drawable.surat_103,
                R.drawable.surat_104,
                R.drawable.surat_105,
                R.drawable.surat_106,
                R.drawable.surat_107,
                R.drawable.surat_108,
                R.drawable.surat_109,
                R.drawable.surat_110,
                R.drawable.surat_111,
                R.drawable.surat_112,
                R.drawable.surat_113,
                R.drawable.surat_114,
        };

        public SuraAdapter(RvOnClickListener clickListener, App app) {
            this.clickListener = clickListener;
            suraList = new ArrayList<>();
            // Sura indices start at 1 and the upper bound is inclusive, so a count of 114 adds
            // indices 1 to 114 in order.
            for (int i = 1; i <= app.metaData.getSuraCount(); i++) {
                suraList.add(app.metaData.getSura(i));
            }
            // Starts as a full copy, so every sura is shown before any query arrives.
            suraListFiltered = new ArrayList<>(suraList);
        }

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sura_row, parent, false);
            return new ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemRowHolder holder, int position) {
            MetaData.Sura sura = suraListFiltered.get(position);

            // Adding "" makes the argument a String. Passing the bare int would call the
            // setText(int) overload, which treats the value as a resource id.
            holder.suraNumber.setText(sura.index + "");
            holder.suraName.setText(App.getSuraName(sura.index));
            // The second text line shows the location and the aya count, for example a location, "
            // - ", then "7 Ayat".
            holder.suraNameArabic.setText(App.getSuraLocation(sura.index) + " - " + App.getSuraCount(sura.index) + " Ayat");

            // Example: a sura with index 2 reads imgSurat[1], which is surat_002.
            holder.iv_cat.setImageResource(imgSurat[sura.index - 1]);
            holder.iv_cat.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The position is read when the tap happens rather than captured at bind time, so it
            // matches the filtered list as it is at that moment.
            holder.lyt_parent.setOnClickListener(view -> clickListener.onItemClick(holder.getAdapterPosition()));
        }

        private String normalizeString(String input) {
            if (input == null) return "";
            // NFD splits each accented letter into its base letter plus combining marks, and the
            // regex then removes the marks. The result is lower-cased and has hyphens and spaces
            // removed, so "Al-Fātiḥah" becomes "alfatihah". Null input gives an empty string.
            return Normalizer.normalize(input, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                    .toLowerCase()
                    .replace("-", "")
                    .replace(" ", "");
        }

        /**
         * Matching is by substring on normalized names and keeps the order of suraList. For
         * example, the query "al fat" becomes "alfat", which is contained in "alfatihah". An empty
         * query brings back the whole list.
         */
        public void filter(String text) {
            suraListFiltered.clear();
            if (text.isEmpty()) {
                suraListFiltered.addAll(suraList);
            } else {
                String normalizedText = normalizeString(text);
                for (MetaData.Sura sura : suraList) {
                    String normalizedSuraName = normalizeString(App.getSuraName(sura.index));
                    if (normalizedSuraName.contains(normalizedText)) {
                        suraListFiltered.add(sura);
                    }
                }
            }
            // A full refresh is used because any number of rows can appear or disappear in one
            // call.
            notifyDataSetChanged();
        }

        /**
         * Returns Object, so the caller has to cast the result to MetaData.Sura.
         */
        public Object getItem(int position) {
            return suraListFiltered.get(position);
        }

        @Override
        public int getItemCount() {
            // The count follows the filtered list, so a query that matches nothing leaves the list
            // empty.
            return suraListFiltered.size();
        }

        /**
         * Looks up the row's views once, by id from main_sura_row, so that rebinding can reuse
         * them without searching again.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {
            public TextViewSFProDisplayMedium suraNumber;
            public TextViewSFProDisplayRegular suraName;
            public TextViewSFProDisplayRegular suraNameArabic;
            public AppCompatImageView iv_cat;
            public RelativeLayout lyt_parent;

            ItemRowHolder(View itemView) {
                super(itemView);
                this.suraNumber = itemView.findViewById(R.id.sura_number);
                this.suraName = itemView.findViewById(R.id.sura_name);
                this.suraNameArabic = itemView.findViewById(R.id.sura_name_arabic);
                this.iv_cat = itemView.findViewById(R.id.iv_cat);
                this.lyt_parent = itemView.findViewById(R.id.rootLayout);
            }
        }
    }
}
