/*
 * Builds the Quran index screen: a ViewPager of four tab fragments (sura, page, juz, hizb) tied to
 * a SmartTabLayout, a search bar that can be shown or hidden, a last-read shortcut, a bookmark
 * button and a back button to MainActivity. Each change to the search text is passed to the
 * fragment on the current tab if it implements FilterableFragment. PagerAdapter finds that
 * fragment through its map of instantiated fragments. Switching tabs changes the hint and closes
 * and clears any open search. The last-read label and shortcut read sura, aya and paging from
 * PrefManager, and the label is refreshed in onResume.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.base.activity.BaseActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayMedium;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.BookmarkActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class QuranlistFragment extends Fragment {

    private App app;
    private BaseActivity baseActivity;
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private PrefManager prefManager;
    private TextViewSFProDisplayMedium info_surat;
    private LinearLayout searchContainer;
    private EditText searchEditText;
    private AppCompatImageView searchToggleButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, because the cast throws for any other context.
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quranlist, container, false);
        this.app = (App) this.baseActivity.getApplication();
        this.prefManager = new PrefManager(this.baseActivity);

        SmartTabLayout tabLayoutText = view.findViewById(R.id.tabs);
        searchContainer = view.findViewById(R.id.search_container);
        searchEditText = view.findViewById(R.id.search_edit_text);
        searchToggleButton = view.findViewById(R.id.search_toggle_button);

        mAdapter = new PagerAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        tabLayoutText.setViewPager(mPager);

        // The search field starts in whatever visibility the layout gives it; toggleSearchBar only
        // switches between GONE and VISIBLE.
        this.searchToggleButton.setOnClickListener(v -> toggleSearchBar());

        tabLayoutText.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSearchHint(position);
                // Clearing the text fires the text watcher, which sends "" to the filter of the
                // fragment the pager reports as current, the new tab; the tab left behind, where
                // the search was typed, is cleared too.
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.setVisibility(View.GONE);
                    searchEditText.setText("");
                    for (int tab = 0; tab < mAdapter.getCount(); tab++) {
                        Fragment shown = mAdapter.getRegisteredFragment(tab);
                        if (shown instanceof FilterableFragment) ((FilterableFragment) shown).filter("");
                    }
                }
            }
        });

        // Sets the hint for the tab shown at creation, since onPageSelected fires only on later
        // changes.
        updateSearchHint(mPager.getCurrentItem());



        // Implement search functionality
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getRegisteredFragment returns null for a tab not yet instantiated, and
                // instanceof is false for null, so nothing is filtered in that case.
                Fragment fragment = mAdapter.getRegisteredFragment(mPager.getCurrentItem());
                if (fragment instanceof FilterableFragment) {
                    ((FilterableFragment) fragment).filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        view.findViewById(R.id.backPres).setOnClickListener((view1) -> {
            if (this.getActivity() != null) {
                Intent intent = new Intent(this.baseActivity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so MainActivity is
                // the only one left and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
                this.requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });


        LinearLayout index_last_read = view.findViewById(R.id.index_last_read);
        this.info_surat = view.findViewById(R.id.info_surat);

        // Runs here and again in onResume, so the label also updates after returning from
        // ViewerActivity with a new last-read position.
        this.lastReadContainer();


        index_last_read.setOnClickListener(view1 -> {
            Intent intent = new Intent(this.baseActivity, ViewerActivity.class);
            // Paging, sura and aya all come from the saved last-read state, so the viewer opens in
            // the same mode it was last left in.
            intent.putExtra("PAGING", this.prefManager.getLastReadPaging(this.baseActivity));
            intent.putExtra("SURA", this.prefManager.getLastReadSurah(this.baseActivity));
            intent.putExtra("AYA", this.prefManager.getLastReadAyah(this.baseActivity));
            this.startActivity(intent);
        });


        AppCompatImageView imageView = view.findViewById(R.id.openGo);
        imageView.setOnClickListener((view1) -> {
            this.prefManager.animateHeartButton(view1);
            this.startActivity(new Intent(this.baseActivity, BookmarkActivity.class));
        });

        return view;
    }

    private void toggleSearchBar() {
        // A hidden bar is opened and focused so the keyboard has a target. Any other state counts
        // as open and is closed.
        if (searchContainer.getVisibility() == View.GONE) {
            searchContainer.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT); // Show the keyboard when opening the search bar
            }
        } else {
            searchContainer.setVisibility(View.GONE);
            // Clearing the text passes "" through the watcher, so the current tab shows its full
            // list again.
            searchEditText.setText(""); // Clear the search text when closing the search bar
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); // Hide the keyboard when closing the search bar
            }
        }
    }

    /**
     * Hints follow the tab order of PagerAdapter.getItem: 0 sura, 1 page, 2 juz, 3 hizb.
     */
    private void updateSearchHint(int position) {
        if (searchEditText != null) {
            switch (position) {
                case 0:
                    searchEditText.setHint("Cari Nama Surat...");
                    break;
                case 1:
                    searchEditText.setHint("Cari Halaman atau Nama Surat...");
                    break;
                case 2:
                    searchEditText.setHint("Cari Juz atau Nama Surat...");
                    break;
                case 3:
                    searchEditText.setHint("Cari Hizb atau Nama Surat...");
                    break;
                default:
                    searchEditText.setHint("Cari...");
                    break;
            }
        }
    }

    private void lastReadContainer() {

        // Looks up the sura from the saved last-read sura and shows its name with the saved aya.
        MetaData.Sura sura = this.app.metaData.getSura(this.prefManager.getLastReadSurah(baseActivity));
        info_surat.setText("Qs. " + App.getSuraName(sura.index) + " : Ayat " + prefManager.getLastReadAyah(baseActivity));
    }

    @Override
    public void onResume() {
        super.onResume();

        this.lastReadContainer();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected tab index under the key "SURA", so the value there is a tab index
        // and not a sura number.
        outState.putInt("SURA", mPager.getCurrentItem());
    }

    private static class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps each tab position to its live fragment, adding on instantiate and removing on
         * destroy, so search text is never sent to a fragment the adapter has destroyed.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<>();


        public PagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SuraFragment();
                case 1:
                    return new PageFragment();
                case 2:
                    return new JuzFragment();
                case 3:
                    return new HizbFragment();
            }
            // Any position outside 0 to 3 falls back to a SuraFragment.
            return new SuraFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
        String[] titles = new String[]{
                "Sura",
                "Page",
                "Juz",
                "Hizb"
        };
        // Positions come from getCount, which returns 4, so only indexes 0 to 3 are asked for.
        return titles[position];
    }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return an existing fragment restored by the FragmentManager rather than a
            // new one from getItem, and registering here catches both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            // Returns null when the position has no live fragment.
            return registeredFragments.get(position);
        }
    }

    /**
     * Implemented by tab fragments that can narrow their list. QuranlistFragment calls filter with
     * the raw search text on every change, and "" when the search is cleared.
     */
    public interface FilterableFragment {
        void filter(String text);
    }

}
