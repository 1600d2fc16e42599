/*
 * filter rebuilds the list of juz numbers to show, and the adapter binds each to the start mark
 * MetaData gives for mark type 3, so filtering and display share one list. filter first runs in
 * onCreateView before the adapter exists, which is why it checks for null before notifying; later
 * calls through FilterableFragment refresh the rows.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The juz tab of the Quran index: one row per juz (mark type 3) with the sura and aya it starts
 * at. A tap opens the viewer at that start, paged by juz. The search narrows the rows to the juz
 * whose "juz" number or starting sura name holds the query, as the page tab does.
 */
public class JuzFragment extends Fragment implements QuranlistFragment.FilterableFragment {

    /**
     * Juz numbers, 1-based and in order, that pass the current filter; row positions index into
     * this list.
     */
    private final List<Integer> shown = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_skills);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Filled before the adapter is created, so the first layout already has its rows.
        filter("");
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_juz_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int juz = shown.get(position);
                // Mark type 3 is the same paging code the viewer is opened with below, so the
                // row's start matches the viewer's unit.
                MetaData.Mark mark = App.app.metaData.getMarkStart(3, juz);
                ((TextView) holder.itemView.findViewById(R.id.juz_number)).setText("Juz " + juz);
                ((TextView) holder.itemView.findViewById(R.id.sura_name)).setText("Mulai Di : " + mark.sura + ". "
                        + App.getSuraName(mark.sura) + " - Ayat " + mark.aya);
                // The listener is set again on every bind because holders are reused for other
                // juz; each bind captures its own mark.
                holder.itemView.findViewById(R.id.rootLayout).setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), ViewerActivity.class);
                    intent.putExtra("PAGING", 3);
                    intent.putExtra("SURA", mark.sura);
                    intent.putExtra("AYA", mark.aya);
                    startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        });
        return view;
    }

    @Override
    public void filter(String text) {
        shown.clear();
        String query = PageFragment.PageAdapter.normalizeString(text);
        // Runs from 1 through getMarkCount(3) inclusive, the same numbering that onBindViewHolder
        // passes to getMarkStart.
        for (int juz = 1; juz <= App.app.metaData.getMarkCount(3); juz++) {
            String sura = PageFragment.PageAdapter.normalizeString(App.getSuraName(App.app.metaData.getMarkStart(3, juz).sura));
            // The label "juz" plus the number is compared without normalizing, while the sura name
            // is normalized like the query. contains is a substring test, so a query that
            // normalizes to "juz3" keeps both juz 3 and juz 30.
            if (("juz" + juz).contains(query) || sura.contains(query)) shown.add(juz);
        }
        // adapter is null only during the first call from onCreateView, before it is set.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
