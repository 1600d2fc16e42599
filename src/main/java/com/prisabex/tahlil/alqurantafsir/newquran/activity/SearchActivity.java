/*
 * Shows the verses that match a search string and lets the user jump to one. onCreate takes the
 * string from the starting intent and asks the application's translation object for matching
 * verses. It then prints a count line and hands the list to ResultAdapter inside a vertical
 * RecyclerView. Each row names the sura and ayah, shows the verse text with every exact-case
 * occurrence of the string wrapped in bold colored markup, and opens ViewerActivity at that verse
 * when tapped. A banner ad is loaded only when the stored subscription flag is false.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayMedium;
import com.prisabex.tahlil.alqurantafsir.newquran.RvOnClickListener;
import com.prisabex.tahlil.premium.AdMobHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity  extends AppCompatActivity implements RvOnClickListener {
    /**
     * Intent extra holding the search string. The caller must set it, because onCreate reads it
     * once and uses it both for the lookup and for highlighting.
     */
    public static final String EXTRA_QUERY = "EXTRA_QUERY";
    private PrefManager prefManager;
    private AdMobHandler adMobHandler;
    private boolean hasSubscription = false;
    /**
     * The preferences file and boolean key are read once in onCreate. A missing key counts as not
     * subscribed, so the banner is shown.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        prefManager = new PrefManager(this);

        ImageView icBack = findViewById(R.id.backPres);
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefManager.animateHeartButton(v);
                onBackPressed();
            }
        });

        App app = (App) getApplication();
        adMobHandler = new AdMobHandler(this);

        // Cek status langganan dari SharedPreferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        hasSubscription = prefs.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        // Muat iklan banner jika pengguna tidak berlangganan
        if (!hasSubscription) {
            adMobHandler.loadBannerAd(this, (LinearLayout) findViewById(R.id.adViewH));
        }

        String query = getIntent().getStringExtra(EXTRA_QUERY);

        // The result list is built once here, and nothing in this activity adds to it or removes
        // from it afterwards.
        ArrayList<SearchElement> results = app.translation.getSearchList(query);

        TextViewSFProDisplayMedium areaText = findViewById(R.id.search_area);
        int number = results.size();
        // The plural form is chosen by number, and the string is then formatted with the query as
        // the first argument and the count as the second. Under English rules, 1 match picks the
        // singular form and 12 matches pick the plural form.
        areaText.setText(getResources().getQuantityString(R.plurals.search_results,
                number, query, number));

        RecyclerView list = findViewById(R.id.results_list);
        // This holds because the result list is never changed after the adapter is set.
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

        // The activity serves both as the context that starts ViewerActivity and as the row click
        // listener.
        ResultAdapter adapter = new ResultAdapter(this, results, query, this);
        list.setAdapter(adapter);
    }




    /**
     * One search hit: the sura number, the ayah number within it, and the verse text that is shown
     * and highlighted. The fields are public and also have setters.
     */
    public static class SearchElement {
        public int sura;
        public int ayah;
        public String text;

        public void setSura(int sura) {
            this.sura = sura;
        }

        public void setAyah(int ayah) {
            this.ayah = ayah;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Does nothing. The row listener in ResultAdapter calls it and then opens the verse itself.
     */
    @Override
    public void onItemClick(int position) {

    }

    private static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {

        private final List<SearchElement> searchResults;
        private final String query;
        private final SearchActivity searchActivity;
        private final App app;
        private final RvOnClickListener clickListener;

        public ResultAdapter(SearchActivity searchActivity, ArrayList<SearchElement> searchResults, String query, RvOnClickListener clickListener) {
            this.searchResults = searchResults;
            this.query = query;
            this.searchActivity = searchActivity;
            this.clickListener = clickListener;

            // Kept so that each bind can apply the application's faceArti typeface to the verse
            // text.
            app = (App) searchActivity.getApplication();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.viewer_search_result, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            final SearchElement current = searchResults.get(position);

            String sura = App.getSuraName(current.sura);
            // Builds a label such as "QS. <sura name>: 7", with the name looked up from the sura
            // number.
            holder.metadata.setText("QS. " + sura + ": " + current.ayah);

            String startTag = "<font color='#9A7540'><strong>";
            String endTag = "</strong></font>";
            String highlighted = startTag + query + endTag;
           // String.replace is literal and case-sensitive, so for the query "rahmat" the text
           // "Rahmat ... rahmat" gets only the second word wrapped. Html.fromHtml then turns the
           // tags into color and bold spans.
           String text = current.text.replace(query,highlighted);
            holder.text.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            holder.text.setTypeface(app.faceArti);

            // A new listener is set on every bind and replaces the old one, so a recycled row
            // always opens the verse it now shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(holder.getAdapterPosition());

                    Intent intent = new Intent(searchActivity, ViewerActivity.class);
                    // These extra keys must match the names ViewerActivity reads. SURA and AYA
                    // carry the numbers of the tapped hit.
                    intent.putExtra("PAGING", 1);
                    intent.putExtra("SURA", current.sura);
                    intent.putExtra("AYA", current.ayah);
                    searchActivity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

        /**
         * Looks up the verse text, the location label and the row root once per inflated view, so
         * binding needs no further findViewById calls.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView text;
            TextViewSFProDisplayMedium metadata;
            View view;

            MyViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                text = itemView.findViewById(R.id.verseText);
                metadata = itemView.findViewById(R.id.verseLocation);
            }
        }
    }
}
