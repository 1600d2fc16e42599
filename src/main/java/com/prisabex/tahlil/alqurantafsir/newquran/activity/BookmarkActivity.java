/*
 * onResume rebuilds the list each time the screen comes forward, so bookmarks changed in the
 * viewer show on return. The row texts and the tap targets come from the same snapshot, which
 * keeps their positions aligned.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bookmarked ayas; a tap opens the viewer at one of them.
 */
public class BookmarkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        findViewById(R.id.backPres).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The copy keeps the click handler's indexes matching the rows even if the bookmark store
        // changes while this list is shown.
        List<MetaData.Mark> marks = new ArrayList<>(App.app.bookmark.getList());
        List<String> rows = new ArrayList<>();
        for (MetaData.Mark mark : marks) rows.add("QS. " + App.getSuraName(mark.sura) + " : Ayat " + mark.aya);
        ListView list = findViewById(R.id.list_view);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.no_fav).setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ViewerActivity.class);
            // PAGING 1 opens the whole sura that holds the mark, and SURA and AYA give the aya the
            // viewer scrolls to.
            intent.putExtra("PAGING", 1);
            intent.putExtra("SURA", marks.get(position).sura);
            intent.putExtra("AYA", marks.get(position).aya);
            startActivity(intent);
        });
    }
}
