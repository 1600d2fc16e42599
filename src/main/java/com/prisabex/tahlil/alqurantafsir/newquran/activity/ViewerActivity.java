/*
 * onCreate turns the intent's paging mode and sura:aya into a flat list of marks covering the unit
 * that MetaData finds for them. AyaAdapter renders one row per mark and reads the script, text
 * sizes and switches from PrefManager at bind time. onRestart reloads the data and rebinds the
 * rows, and onResume applies the direction and keep-screen-on switches, so setting changes take
 * effect on return. Playback passes the sura and position through the static Constant fields,
 * which setResultDownload sets before starting PlayerService.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.BaseActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.Constant;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogDownload;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogJump;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.prisabex.tahlil.alqurantafsir.player.LocalAudioManager;
import com.prisabex.tahlil.alqurantafsir.player.PlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ayas of one mark: the sura, page, juz or hizb quarter ("PAGING" 1 to 4) that holds
 * "SURA":"AYA". Each
 * row shows the Arabic in the chosen script, with the aya number, the words, the transliteration
 * and the translation as the settings choose; a tap opens its tafsir and a long tap bookmarks it.
 * The bar plays the sura's murottal (downloading it first), jumps, searches and opens the Quran
 * settings, whose changes show on return. The opened mark is saved as last read.
 */
public class ViewerActivity extends BaseActivity {

    /**
     * Marks in reading order; every adapter position and click position indexes into this list.
     */
    private final List<MetaData.Mark> ayas = new ArrayList<>();
    private int paging;
    private int sura;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        App app = App.app;
        paging = getIntent().getIntExtra("PAGING", 1);
        sura = getIntent().getIntExtra("SURA", 1);
        int aya = getIntent().getIntExtra("AYA", 1);
        // The requested aya is resolved to the index of its unit in this paging mode; the start
        // and end marks of that unit bound the list.
        int index = app.metaData.find(paging, sura, aya);
        MetaData.Mark start = app.metaData.getMarkStart(paging, index);
        MetaData.Mark end = app.metaData.getMarkEnd(paging, index);
        // The loop can span suras: the first sura begins at start.aya, middle suras run from 1 to
        // their aya count, and the last stops at end.aya. Example: for a unit from 2:253 to 3:14,
        // with getSura(2).ayas being 286, the list holds 2:253 to 2:286, then 3:1 to 3:14.
        for (int s = start.sura; s <= end.sura; s++) {
            int last = s == end.sura ? end.aya : app.metaData.getSura(s).ayas;
            for (int a = s == start.sura ? start.aya : 1; a <= last; a++) ayas.add(new MetaData.Mark(s, a));
        }

        PrefManager prefManager = new PrefManager(this);
        // The requested aya is saved as last read, not the unit's start, so reopening returns to
        // the same aya.
        prefManager.setLastReadPaging(this, paging);
        prefManager.setLastReadSurah(this, sura);
        prefManager.setLastReadAyah(this, aya);

        ((TextView) findViewById(R.id.sura_name)).setText(sura + ". " + App.getSuraName(sura));
        list = findViewById(R.id.list_view);
        list.setAdapter(new AyaAdapter());
        // If the requested aya is not in the list, find gives null and indexOf gives -1, and max
        // clamps that to the first row.
        list.setSelection(Math.max(0, ayas.indexOf(find(sura, aya))));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, TafsirActivity.class);
            intent.putExtra(TafsirActivity.SURA, ayas.get(position).sura);
            intent.putExtra(TafsirActivity.AYA, ayas.get(position).aya);
            startActivity(intent);
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            MetaData.Mark mark = ayas.get(position);
            // A true result from toggle picks the message for an added bookmark. Returning true
            // consumes the long tap, so the tafsir screen of the plain tap does not open as well.
            boolean kept = app.bookmark.toggle(mark.sura, mark.aya);
            Toast.makeText(this, (kept ? "Ditandai: QS. " : "Tanda dihapus: QS. ") + mark.sura + ":" + mark.aya, Toast.LENGTH_SHORT).show();
            return true;
        });

        findViewById(R.id.backPres).setOnClickListener(v -> finish());
        findViewById(R.id.settBtn).setOnClickListener(v -> startActivity(new Intent(this, SettingQuranActivity.class)));
        findViewById(R.id.openGo).setOnClickListener(v -> {
            DialogJump dialogJump = new DialogJump(paging, "ViewerActivity");
            dialogJump.show(getSupportFragmentManager(), DialogJump.TAG);
        });
        findViewById(R.id.btnSearch).setOnClickListener(v -> showSearch());
        findViewById(R.id.play_pause_button).setOnClickListener(v -> {
            // Plays at once when checkStatusFiles reports the sura's audio present; otherwise
            // DialogDownload is shown first, with start position 0. Only the sura from the intent
            // is played, even when the list spans several suras.
            if (new LocalAudioManager(this).checkStatusFiles(sura)) {
                setResultDownload(sura, 0);
            } else {
                new DialogDownload(sura, 0).show(getSupportFragmentManager(), "DialogDownload");
            }
        });
    }

    @Override
    protected void onRestart() {
        // onRestart runs only when returning from a stopped state, not on first creation, where
        // BaseActivity.onCreate has already loaded the data.
        super.onRestart();
        // Back from another screen, such as the settings, which may have changed the files and switches.
        App.app.loadAllData();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static switches are read on every resume because the settings screen may change
        // them. The keep-screen-on flag is both added and cleared, so turning the switch off takes
        // effect.
        list.setLayoutDirection(PrefManager.isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if (PrefManager.isKeepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private MetaData.Mark find(int s, int a) {
        for (MetaData.Mark mark : ayas) if (mark.sura == s && mark.aya == a) return mark;
        return null;
    }

    /** Plays the downloaded sura from the given aya position. */
    public void setResultDownload(int surahId, int position) {
        // Constant carries the sura and the aya position to the player, so both fields are set
        // before the start intent goes out.
        Constant.suraPos = surahId;
        Constant.playPos = position;
        Intent intent = new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_PLAY);
        // From Android O a service started from the app must be started as a foreground service,
        // so startForegroundService is used there and startService on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent);
        else startService(intent);
    }

    private void showSearch() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search, null);
        EditText query = view.findViewById(R.id.et_search);
        new AlertDialog.Builder(this).setTitle(R.string.search).setView(view)
                .setPositiveButton(R.string.search, (dialog, which) -> {
                    Intent intent = new Intent(this, SearchActivity.class);
                    // The text is read only when the search button is pressed and is passed on as
                    // typed, even if empty.
                    intent.putExtra(SearchActivity.EXTRA_QUERY, query.getText().toString());
                    startActivity(intent);
                }).show();
    }

    private class AyaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ayas.size();
        }

        @Override
        public Object getItem(int position) {
            return ayas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the list of marks does not change after
            // onCreate.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_aya_row, parent, false);
            MetaData.Mark mark = ayas.get(position);
            App app = App.app;
            TextView arabic = view.findViewById(R.id.arabicText);
            // Sizes come from PrefManager as strings and are parsed on every bind, so a changed
            // size shows once the rows rebind.
            arabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(PrefManager.getSavedTextSizeArab(parent.getContext())));
            // The script's face and fix-up, as TafsirActivity picks them.
            String script = PrefManager.getArabic(app);
            // Only the IndoPak file gets the IndoPak face and its sukun fix. Every other script
            // gets the Uthmani fix, with the LPMQ face for the kemenag file and the Uthmani face
            // for the rest.
            if (script.equals("al-quran-indopak.db")) {
                arabic.setTypeface(app.faceIndopak);
                arabic.setText(Constant.fixArabicIndo(app.quranText.get(mark.sura, mark.aya)));
            } else {
                arabic.setTypeface(script.equals("al-quran-kemenag.db") ? app.lpmqArabic : app.faceUthmani);
                arabic.setText(Constant.fixArabicUsma(app.quranText.get(mark.sura, mark.aya)));
            }
            TextView number = view.findViewById(R.id.aya_number);
            number.setVisibility(PrefManager.isNomor ? View.VISIBLE : View.GONE);
            number.setText(mark.sura + ":" + mark.aya);
            LinearLayout words = view.findViewById(R.id.word_by_word);
            words.setVisibility(PrefManager.isKata ? View.VISIBLE : View.GONE);
            // Rows are recycled, so the previous aya's word views are removed before new ones are
            // added, even when word-by-word is off.
            words.removeAllViews();
            if (PrefManager.isKata) {
                // Each word is a pair: index 0 holds the Arabic and index 1 its translation.
                for (String[] word : app.quranWord.get(mark.sura, mark.aya)) {
                    View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_by_word, words, false);
                    ((TextView) item.findViewById(R.id.arabic)).setText(word[0]);
                    ((TextView) item.findViewById(R.id.translation)).setText(word[1]);
                    words.addView(item);
                }
            }
            TextView latin = view.findViewById(R.id.latinText);
            latin.setVisibility(PrefManager.isTransliteration ? View.VISIBLE : View.GONE);
            latin.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(PrefManager.getSavedTextSizeLatin(parent.getContext())));
            // Text is set even when the view is hidden, so turning the switch on needs only a
            // rebind.
            latin.setText(app.transliterasi.get(mark.sura, mark.aya));
            TextView translation = view.findViewById(R.id.terjemahText);
            translation.setVisibility(PrefManager.isTranslation ? View.VISIBLE : View.GONE);
            translation.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(PrefManager.getSavedTextSizeArti(parent.getContext())));
            translation.setText(app.translation.get(mark.sura, mark.aya));
            return view;
        }
    }
}
