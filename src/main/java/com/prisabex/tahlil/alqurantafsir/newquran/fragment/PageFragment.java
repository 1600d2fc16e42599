/*
 * Lists every start mark of kind 2 from app.metaData as numbered "Halaman" rows in a RecyclerView,
 * lets the parent QuranlistFragment narrow them through filter, and opens ViewerActivity at the
 * tapped row's sura and aya. The inner PageAdapter keeps the full list and a filtered copy. Row
 * positions, clicks and getItem all refer to the filtered copy, while the page number shown comes
 * from the full list. Each tap also runs showInterstitial, which counts taps and shows a preloaded
 * interstitial ad to users whose subscription flag in SharedPreferences is false; the ad is
 * reloaded after each dismissal.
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

public class PageFragment extends Fragment implements RvOnClickListener, QuranlistFragment.FilterableFragment {

    private Context context;
    private PageAdapter pageAdapter;
    private App app;
    private InterstitialAd mInterstitialAd;
    private InterstitialAdLoadCallback callback;
    private AdMobHandler adMobHandler;
    /**
     * Snapshot of the stored subscription flag, taken once per onCreateView; showInterstitial
     * checks only this copy, not the preferences.
     */
    private boolean hasSubscription = false;
    /**
     * Starting at -1 makes the first ad come on the fifth tap. Taps 1 to 4 raise the count from -1
     * to 3, tap 5 sees 3 and shows the ad, and after that every fourth tap shows one.
     */
    private int interstitialCount = -1;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        // Needs the fragment attached to an activity whose Application is App, because the cast
        // would fail otherwise.
        this.app = (App) this.getActivity().getApplication();
        RecyclerView recyclerView = view.findViewById(R.id.rv_skills);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusable(false);
        // The adapter is kept in pageAdapter so that filter can reach it; a filter call that
        // arrives before this line is dropped by the null check in filter.
        recyclerView.setAdapter(this.pageAdapter = new PageAdapter(this, this.app));
        adMobHandler = new AdMobHandler(app);

        // Ambil objek SharedPreferences
        SharedPreferences sharedPreferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so a user with no stored status is treated as unsubscribed
        // and gets ads.
        boolean hasSubscription = sharedPreferences.getBoolean(SUBSCRIPTION_STATUS_KEY, false);
        this.hasSubscription = hasSubscription;

        if (!hasSubscription) {
            // When the ad unit id resource is empty, no request is made and mInterstitialAd stays
            // null, so showInterstitial only advances its counter.
            if (getResources().getString(R.string.ad_interstitial_id).length() > 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                callback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Loads the next ad with the same request and callback once the
                                // current one is closed, so a later show has an ad ready.
                                InterstitialAd.load(app, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("INFO", loadAdError.toString());
                        // With no ad loaded, showInterstitial still resets the counter on the
                        // fourth tap but shows nothing.
                        mInterstitialAd = null;
                    }
                };
                InterstitialAd.load(app, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
            }
        }

        return view;
    }

    public void showInterstitial() {
        if (!hasSubscription) {
            // The counter runs only while the user is unsubscribed; at 3 it resets to 0 whether or
            // not an ad was shown.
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
    public void filter(String text) {
        if (pageAdapter != null) {
            pageAdapter.filter(text);
        }
    }

    public void onItemClick(int position) {
        this.showInterstitial();

        // The position is an index into the filtered list, so the item matches the row that was
        // tapped even while a search is active.
        MetaData.Mark item = (MetaData.Mark) this.pageAdapter.getItem(position);
        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
        // PAGING is sent as 2, the same mark kind the adapter uses to build its rows.
        intent.putExtra("PAGING", 2);
        intent.putExtra("SURA", item.sura);
        intent.putExtra("AYA", item.aya);
        this.startActivity(intent);
    }

    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.ItemRowHolder> {
        private final List<MetaData.Mark> markList;
        private final List<MetaData.Mark> markListFiltered; // Untuk menyimpan data yang telah disaring
        private final RvOnClickListener clickListener;
        private final App app;

        public PageAdapter(RvOnClickListener clickListener, App app) {
            this.clickListener = clickListener;
            this.app = app;
            markList = new ArrayList<>();
            // Mark indexes passed to getMarkStart are 1-based, so row i of the full list holds
            // mark i + 1.
            for (int i = 0; i < app.metaData.getMarkCount(2); ++i) {
                markList.add(app.metaData.getMarkStart(2, i + 1));
            }
            // Filtered list starts as a full copy; filter always rebuilds it from markList, never
            // from its own earlier contents.
            markListFiltered = new ArrayList<>(markList);
        }

        public class ItemRowHolder extends RecyclerView.ViewHolder {
            public TextViewSFProDisplayMedium pageNumber;
            public TextViewSFProDisplayRegular suraName;
            public TextViewSFProDisplayRegular ayaNumber;
            public RelativeLayout lyt_parent;

            ItemRowHolder(View itemView) {
                super(itemView);
                this.pageNumber = itemView.findViewById(R.id.page_number);
                this.suraName = itemView.findViewById(R.id.sura_name);
                this.ayaNumber = itemView.findViewById(R.id.aya_number);
                this.lyt_parent = itemView.findViewById(R.id.rootLayout);
            }
        }

        @Override
        public PageAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_page_row, parent, false);
            return new PageAdapter.ItemRowHolder(view);
        }

        @Override
        public void onBindViewHolder(PageAdapter.ItemRowHolder holder, int position) {
            MetaData.Mark item = markListFiltered.get(position);
            // The index in the unfiltered list gives the true page, so a row still shows its own
            // page number after filtering. For example, when a search leaves only the 12th mark,
            // that row says "Halaman 12" and not 1.
            int page = markList.indexOf(item);
            MetaData.Sura sura = app.metaData.getSura(item.sura);

            // Set data
            holder.pageNumber.setText(String.valueOf(page + 1));
            holder.suraName.setText("Mulai Di : " + sura.index + ". " + App.getSuraName(sura.index) + " - Ayat " + item.aya);
            holder.ayaNumber.setText("Halaman " + (page + 1));

            // The adapter position is read when the click happens, not when the row is bound, so
            // rows that were recycled or moved by a filter still report their current place.
            holder.lyt_parent.setOnClickListener(v -> clickListener.onItemClick(holder.getAdapterPosition()));
        }

        static String normalizeString(String input) {
            if (input == null) {
                return "";
            }
            // NFD splits accented letters into base letter plus combining mark, and the marks are
            // then stripped. For example "Al-Fātiḥah" becomes "alfatihah" after lowercasing and
            // removing the hyphen and spaces.
            return Normalizer.normalize(input, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                    .toLowerCase()
                    .replace("-", "") // Hapus tanda strip
                    .replace(" ", ""); // Hapus spasi
        }

        public void filter(String text) {
            markListFiltered.clear();
            // An empty query restores every row. A query made only of spaces or hyphens normalizes
            // to "", which every name contains, so it also keeps every row.
            if (text.isEmpty()) {
                markListFiltered.addAll(markList);
            } else {
                String normalizedText = normalizeString(text);
                for (int i = 0; i < markList.size(); i++) {
                    MetaData.Mark item = markList.get(i);
                    MetaData.Sura sura = app.metaData.getSura(item.sura);
                    int pageNumber = i + 1;
                    // Page text has no space, so it matches a normalized query. For example
                    // "Halaman 12" becomes "halaman12", which matches pages 12 and 120 to 129, and
                    // "12" alone also matches pages such as 112.
                    String pageText = "halaman" + pageNumber;
                    String suraName = normalizeString(App.getSuraName(sura.index));

                    if (pageText.contains(normalizedText) || suraName.contains(normalizedText)) {
                        markListFiltered.add(item);
                    }
                }
            }
            // Redraws the whole list, because rows can be removed or added anywhere.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return markListFiltered.size();
        }

        public Object getItem(int position) {
            return markListFiltered.get(position);
        }
    }
}
