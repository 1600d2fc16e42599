/*
 * Shows the tafsir for a range of ayas as a pager. The activity reads a sura and aya from the
 * launching Intent. It asks app.metaData for the marks mStart and mEnd that bound the range
 * holding that verse, then lays out one page per aya between them, plus a header page for each
 * sura in the range that starts at aya 1. TafsirAdapter maps page positions to MetaData.Mark
 * values, and findPosition maps the other way to open on the requested verse, so both must count
 * pages the same way. Each aya page shows the Arabic text, its translation and a nested two-tab
 * pager of tafsir texts.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.Constant;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.CustomViewPager;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayMedium;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.prisabex.tahlil.premium.AdMobHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class TafsirActivity extends AppCompatActivity {
    public static final String SURA = "SURA";
    public static final String AYA = "AYA";
    /**
     * Inclusive bounds of every page this screen can show; set once in onCreate and read by
     * findPosition and all adapter methods, so they must be assigned before the adapter exists.
     */
    private MetaData.Mark mStart, mEnd;
    private App app;

    private CustomViewPager viewPager;
    private AdMobHandler adMobHandler;
    private PrefManager prefManager;
    private boolean hasSubscription = false;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsir);

        app = (App) getApplication();
        // Both extras default to 0 when absent, and those values go straight into metaData.find.
        int sura = getIntent().getIntExtra(SURA, 0);
        int aya = getIntent().getIntExtra(AYA, 0);
        prefManager = new PrefManager(this);

        // find is called with the constant first argument 1, and the same 1 plus the returned
        // index select the start and end marks, so the range always contains the requested verse's
        // lookup result.
        int startDefaultHizb = app.metaData.find(1, sura, aya);
        mStart = app.metaData.getMarkStart(1, startDefaultHizb);
        mEnd = app.metaData.getMarkEnd(1, startDefaultHizb);

        AppCompatImageView backPres = findViewById(R.id.backPres);
        backPres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.animateHeartButton(view);
                onBackPressed();
            }
        });

        AppCompatImageView settBtn = findViewById(R.id.settBtn);
        settBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.animateHeartButton(view);
                startActivity(new Intent(TafsirActivity.this, SettingQuranActivity.class));

            }
        });

        adMobHandler = new AdMobHandler(this);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key counts as not subscribed, so the banner is loaded by default.
        hasSubscription = prefs.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        if(hasSubscription) {
            // Pengguna telah berlangganan
        } else {
            // Pengguna belum berlangganan
            LinearLayout adViewContainer = findViewById(R.id.adViewH);
            adMobHandler.loadBannerAd(this, adViewContainer);
        }

        viewPager = findViewById(R.id.pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setPagingEnabled(false);
        final TafsirAdapter adapter = new TafsirAdapter();
        viewPager.setAdapter(adapter);
        // Must run after setAdapter, because the position is only meaningful against the adapter's
        // count.
        viewPager.setCurrentItem(findPosition(sura, aya));

        ScrollingPagerIndicator ind = findViewById(R.id.indicator);
        ind.attachToPager(viewPager);

        AppCompatImageView nextTafsir = findViewById(R.id.next_tafsir);
        nextTafsir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the index to 0..getCount()-1, so next on the last page or
                // previous on the first leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        AppCompatImageView previousTafsir = findViewById(R.id.previous_tafsir);
        previousTafsir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
    }

    // Page index of the given sura/aya; a sura starting at aya 1 also has a header page
    private int findPosition(int sura, int aya){
        int pos = 0;
        // _aya is the aya offset of the first page: with start aya 5, aya 7 sits at index 2; with
        // start aya 1 it is 0 because the header page takes index 0.
        int _aya = mStart.aya == 1 ? 0 : mStart.aya;

        for(int _s = mStart.sura; _s < sura; _s++){
            // Each whole sura before the target adds its page count; _aya drops to 0 afterwards
            // since later suras begin at their header page.
            pos += app.metaData.getSura(_s).ayas + 1 - _aya;
            _aya = 0;
        }

        // Subtracting 1 for aya 1 opens the sura's header page rather than aya 1's page: with _aya
        // 0, aya 1 gives index 0 and aya 3 gives 3.
        pos += aya - _aya - (aya == 1 ? 1 : 0);

        return pos;
    }

    private class TafsirAdapter extends PagerAdapter {
        public TafsirAdapter() {
        }

        @Override
        public int getCount() {
            int count = 0;
            // Example: start at sura 2 aya 5 of a 10-aya sura, end at sura 3 aya 4; sura 2 adds
            // 10+1-5 = 6 pages (ayas 5..10), then sura 3 adds 4-0+1 = 5 (header and ayas 1..4), 11
            // in all.
            int _aya = mStart.aya == 1 ? 0 : mStart.aya;
            for(int _s = mStart.sura; _s < mEnd.sura; _s++){
                count += app.metaData.getSura(_s).ayas + 1 - _aya;
                _aya = 0;
            }
            count += mEnd.aya - _aya + 1;

            return count;
        }

        /**
         * Inverse of findPosition: skips whole suras while position is past their last page. In
         * the getCount example, position 7 exceeds 10-5 = 5, becomes 7-6 = 1 in sura 3, giving
         * Mark(3, 1); position 6 gives Mark(3, 0), the header.
         */
        public Object getItem(int position){
            int s = mStart.sura;
            int a = mStart.aya == 1 ? 0 : mStart.aya;

            while (position > app.metaData.getSura(s).ayas - a){
                position -= (app.metaData.getSura(s).ayas - a + 1);
                s++;
                a = 0;
            }

            return new MetaData.Mark(s, a + position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also its key object, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MetaData.Mark mark = (MetaData.Mark)getItem(position);

            View view;

            // Aya 0 marks a sura header page, produced by getItem only when a sura's pages start
            // from its header.
            if(mark.aya == 0){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewer_tafisr_first, container, false);
                TextViewSFProDisplayMedium suraName = view.findViewById(R.id.sura_name);
                TextViewSFProDisplayRegular translation = view.findViewById(R.id.sura_traslation);
                suraName.setText("QS. " + App.getSuraName(mark.sura));
                translation.setText(App.getSuraCount(mark.sura) + " Ayat" + " - " + App.getSuraTranslation(mark.sura) + " - " + App.getSuraLocation(mark.sura));

                mark.aya = 1;
            } else {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewer_tafsir_row, container, false);

                TextViewSFProDisplayMedium title = view.findViewById(R.id.title_tafsir);
                title.setText("QS. " + App.getSuraName(mark.sura) + " : Ayat " + mark.aya);

                AppCompatTextView arabic_tafsir = view.findViewById(R.id.arabic_tafsir);

                String arabic = "";

                // getArabic's value selects the text fix-up and typeface; any name other than the
                // two listed falls back to fixArabicUsma with the Uthmani face.
                if (PrefManager.getArabic(app).equals("al-quran-indopak.db")) {
                    arabic = Constant.fixArabicIndo(app.quranText.get(mark.sura, mark.aya));
                    arabic_tafsir.setTypeface(app.faceIndopak);
                } else if (PrefManager.getArabic(app).equals("al-quran-kemenag.db")) {
                    arabic = Constant.fixArabicUsma(app.quranText.get(mark.sura, mark.aya));
                    arabic_tafsir.setTypeface(app.lpmqArabic);
                } else {
                    arabic = Constant.fixArabicUsma(app.quranText.get(mark.sura, mark.aya));
                    arabic_tafsir.setTypeface(app.faceUthmani);
                }

                arabic_tafsir.setText(arabic);

                AppCompatTextView qstranslate = view.findViewById(R.id.translation);
                qstranslate.setTypeface(app.faceArti);
                qstranslate.setText(app.translation.get(mark.sura, mark.aya));


                ViewPager pager_tafsir = view.findViewById(R.id.pager_tafsir);
                SmartTabLayout indicator_tafsir = view.findViewById(R.id.tabs_tafsir);
                // Exactly two tabs: position 0 shows tafsirtahlili, position 1 tafsirwajiz, both
                // parsed as HTML; titles must hold at least getCount() entries or getPageTitle
                // throws.
                pager_tafsir.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view = getLayoutInflater().inflate( R.layout.viewer_tafsir_item, container, false);

                        AppCompatTextView tafsirview = view.findViewById(R.id.tafsirTxt);
                        tafsirview.setTypeface(app.faceArti);
                        if (position == 0) {
                            tafsirview.setText(Html.fromHtml(app.tafsirtahlili.get(mark.sura, mark.aya)));
                        } else {
                            tafsirview.setText(Html.fromHtml(app.tafsirwajiz.get(mark.sura, mark.aya)));
                        }

                        container.addView(view);

                        return view;
                    }

                    private String[] titles = new String[]{"TAHLILI", "WAJIZ"};

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return titles[position];
                    }
                });
                // Bound after setAdapter so SmartTabLayout can read both page titles.
                indicator_tafsir.setViewPager(pager_tafsir);

            }

            // Both page kinds are added here, and the view returned is the key that
            // isViewFromObject compares and destroyItem removes.
            container.addView(view);

            return view;
        }
    }
}
