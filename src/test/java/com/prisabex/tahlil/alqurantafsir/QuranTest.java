/*
 * Exercises the Quran screens end to end under Robolectric: MainActivity's sura and juz lists,
 * ViewerActivity opened from Intents with SURA, AYA and PAGING extras, the tafsir, bookmark,
 * search and jump dialog flows, MetaData's mark lookups, and audio download followed by playback.
 * The @Before method builds a fresh MainActivity for each test; sura builds viewer Intents from it
 * and viewer starts ViewerActivity from any Intent, so tests check an Intent's extras first and
 * then the screen it opens. The find helpers look views up by id or by class, the class search
 * going depth first through the view tree.
 */
package com.prisabex.tahlil.alqurantafsir;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.BookmarkActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.SearchActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.TafsirActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogDownload;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogJump;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;
import com.prisabex.tahlil.alqurantafsir.base.prefs.Constant;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.player.LocalAudioManager;
import com.prisabex.tahlil.alqurantafsir.player.PlayerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Quran jobs, from the main screen's sura list through the viewer, tafsir, bookmarks and search. */
@RunWith(RobolectricTestRunner.class)
public class QuranTest {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drained so that work the main screen posts during setup has run before any test reads
        // its views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingASuraOpensTheViewerWithItsAyas() {
        RecyclerView suras = find(main.getWindow().getDecorView(), RecyclerView.class);
        // The first RecyclerView in tree order is taken as the sura list, and it must hold all 114
        // suras.
        assertEquals(114, suras.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition(0) needs the list already laid out, which setup and the
        // drained looper provide.
        suras.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootLayout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());

        ListView ayas = viewer(opened).findViewById(R.id.list_view);
        // Sura 1 gives one adapter row per aya, 7 in all.
        assertEquals(7, ayas.getAdapter().getCount());
        View first = ayas.getAdapter().getView(0, null, ayas);
        assertTrue(((TextView) first.findViewById(R.id.arabicText)).getText().toString().startsWith("بِسْمِ"));
        assertEquals("Dengan nama Allah Yang Maha Pengasih, Maha Penyayang.", ((TextView) first.findViewById(R.id.terjemahText)).getText().toString());
    }

    @Test
    public void theJuzTabOpensTheViewerOnTheWholeJuz() {
        ViewPager tabs = find(main.getWindow().getDecorView(), ViewPager.class);
        // Index 2 is the juz tab; a ViewPager keeps neighbouring pages built, so the juz list is
        // picked out among the pages as the RecyclerView with 30 items.
        tabs.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView juzList = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RecyclerView list = find(tabs.getChildAt(i), RecyclerView.class);
            if (list != null && list.getAdapter().getItemCount() == 30) juzList = list;
        }
        // A holder is created and bound by hand at position 29, the last juz, because that row
        // need not be on screen.
        RecyclerView.ViewHolder last = juzList.getAdapter().createViewHolder(juzList, 0);
        juzList.getAdapter().bindViewHolder(last, 29);
        last.itemView.findViewById(R.id.rootLayout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The juz list opens the viewer with PAGING 3, the kind under which MetaData has 30 marks
        // in the lookup test below.
        assertEquals(3, opened.getIntExtra("PAGING", 0));

        ListView ayas = viewer(opened).findViewById(R.id.list_view);
        MetaData.Mark first = (MetaData.Mark) ayas.getAdapter().getItem(0);
        MetaData.Mark end = (MetaData.Mark) ayas.getAdapter().getItem(ayas.getAdapter().getCount() - 1);
        // The last juz spans 78:1 to 114:6, so the viewer's rows cross many suras; each adapter
        // item is a MetaData.Mark holding its sura and aya.
        assertEquals("78:1 114:6", first.sura + ":" + first.aya + " " + end.sura + ":" + end.aya);

        // Opened at an aya, as the jump dialog or a bookmark does, the viewer shows that aya's row.
        ListView at113 = viewer(new Intent(opened).putExtra("SURA", 113).putExtra("AYA", 4)).findViewById(R.id.list_view);
        // Drained so a posted scroll to the chosen aya has run before the visible range is read.
        ShadowLooper.idleMainLooper();
        int row = 0;
        // Walks the items from the first until the mark for 113:4, leaving row at that mark's
        // position; the assertion then needs it inside the visible range and prints both numbers
        // if it is not.
        for (MetaData.Mark mark = first; mark.sura != 113 || mark.aya != 4; row++) mark = (MetaData.Mark) at113.getAdapter().getItem(row + 1);
        assertTrue(at113.getFirstVisiblePosition() + " " + row, at113.getFirstVisiblePosition() <= row && row <= at113.getLastVisiblePosition());

        // The search narrows the juz by number or starting sura, and closing it shows them all.
        View search = main.findViewById(R.id.search_edit_text);
        main.findViewById(R.id.search_toggle_button).performClick();
        assertTrue(search.isShown());
        ((TextView) search).setText("Naba");
        assertEquals(1, juzList.getAdapter().getItemCount());
        ((TextView) search).setText("30");
        assertEquals(1, juzList.getAdapter().getItemCount());
        main.findViewById(R.id.search_toggle_button).performClick();
        assertTrue(!search.isShown());
        // Closing the search clears the filter, so all 30 rows return.
        assertEquals(30, juzList.getAdapter().getItemCount());
        // Moving to the next tab closes the search and shows this tab, still kept, whole again.
        main.findViewById(R.id.search_toggle_button).performClick();
        ((TextView) search).setText("Naba");
        // Leaving for tab 1 with text still typed must close the search and leave the juz list,
        // kept as a neighbour page, unfiltered.
        tabs.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(!search.isShown());
        assertEquals(30, juzList.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnAyaOpensItsTafsir() {
        ListView ayas = viewer(sura(112)).findViewById(R.id.list_view);
        // Position 1 is the second aya, so the tafsir Intent must carry aya 2 under
        // TafsirActivity's own extra keys.
        shadowOf(ayas).performItemClick(1);
        // The list's context is the ViewerActivity, whose started activities hold the tafsir
        // Intent.
        Intent opened = shadowOf((Activity) ayas.getContext()).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(112, opened.getIntExtra(TafsirActivity.SURA, 0));
        assertEquals(2, opened.getIntExtra(TafsirActivity.AYA, 0));
        Activity tafsir = Robolectric.buildActivity(TafsirActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        // The expected text is read from the app's translation store for 112:2, so the check holds
        // whatever that text is.
        assertEquals(App.app.translation.get(112, 2), find(tafsir.getWindow().getDecorView(), R.id.translation).getText().toString());
    }

    @Test
    public void longTappingAnAyaBookmarksItAndTheBookmarkListOpensIt() {
        ListView ayas = viewer(sura(113)).findViewById(R.id.list_view);
        // Position 2 is the third aya; the long click listener is called directly with a null
        // view.
        ayas.getOnItemLongClickListener().onItemLongClick(ayas, null, 2, 2);
        Activity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = bookmarks.findViewById(R.id.list_view);
        // The bookmark list holds each entry as text, sura name and aya, so the item is compared
        // as a string.
        assertEquals("QS. " + App.getSuraName(113) + " : Ayat 3", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(113, opened.getIntExtra("SURA", 0));
        assertEquals(3, opened.getIntExtra("AYA", 0));

        // A second long press on the same aya removes the bookmark again.
        ayas.getOnItemLongClickListener().onItemLongClick(ayas, null, 2, 2);
        assertTrue(App.app.bookmark.getList().isEmpty());
    }

    @Test
    public void searchListsEveryMatchingAya() {
        Intent intent = new Intent(main, SearchActivity.class).putExtra(SearchActivity.EXTRA_QUERY, "Tuhan");
        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.results_list);
        // The expected count comes from the same translation search, so this checks that every
        // match is listed, and more than one result rules out a list cut to the first match.
        assertEquals(App.app.translation.getSearchList("Tuhan").size(), results.getAdapter().getItemCount());
        assertTrue(results.getAdapter().getItemCount() > 1);
    }

    @Test
    public void marksEndBeforeTheNextStartAndFindLocatesTheirAyas() {
        MetaData meta = App.app.metaData;
        // getMarkEnd(3, n) is the last aya before mark n+1 begins: mark 1 ends at 2:141 because
        // mark 2 starts at 2:142, as find shows below, and mark 30 ends at the last aya, 114:6.
        MetaData.Mark end = meta.getMarkEnd(3, 1);
        assertEquals(2, end.sura);
        assertEquals(141, end.aya);
        end = meta.getMarkEnd(3, 13);
        assertEquals(14, end.sura);
        assertEquals(52, end.aya);
        end = meta.getMarkEnd(3, 30);
        assertEquals(114, end.sura);
        assertEquals(6, end.aya);
        // find(kind, sura, aya) gives the 1-based number of the mark holding that aya: 2:141 is
        // still in mark 1 and 2:142 opens mark 2.
        assertEquals(1, meta.find(3, 2, 141));
        assertEquals(2, meta.find(3, 2, 142));
        assertEquals(30, meta.find(3, 114, 6));
        // Kind 2 has 604 marks, the last starting in sura 112 and holding 114:1; kind 4 has 240,
        // the last aya falling in the last one.
        assertEquals(604, meta.getMarkCount(2));
        assertEquals(604, meta.find(2, 114, 1));
        assertEquals(112, meta.getMarkStart(2, 604).sura);
        assertEquals(240, meta.getMarkCount(4));
        assertEquals(240, meta.find(4, 114, 6));
    }

    @Test
    public void theJumpDialogReopensTheViewerAtTheChosenAya() {
        ViewerActivity viewer = (ViewerActivity) viewer(sura(1));
        viewer.findViewById(R.id.openGo).performClick();
        ShadowLooper.idleMainLooper();
        DialogJump jump = (DialogJump) viewer.getSupportFragmentManager().findFragmentByTag(DialogJump.TAG);
        Spinner suras = jump.getDialog().findViewById(R.id.sura_spinner);
        Spinner ayas = jump.getDialog().findViewById(R.id.ayah_spinner);
        // The call at position 0 stands in for the spinner's first selection; position 111 then
        // picks sura 112, and the aya spinner must reload with its 4 ayas.
        suras.getOnItemSelectedListener().onItemSelected(suras, null, 0, 0);
        suras.getOnItemSelectedListener().onItemSelected(suras, null, 111, 111);
        assertEquals(4, ayas.getAdapter().getCount());
        ayas.getOnItemSelectedListener().onItemSelected(ayas, null, 0, 0);
        // Aya position 2 is aya 3, which the reopened Intent must carry.
        ayas.getOnItemSelectedListener().onItemSelected(ayas, null, 2, 2);
        jump.getDialog().findViewById(R.id.okey).performClick();

        // OK finishes the current viewer and starts a new one at the chosen aya rather than
        // scrolling in place.
        assertTrue(viewer.isFinishing());
        Intent reopened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(112, reopened.getIntExtra("SURA", 0));
        assertEquals(3, reopened.getIntExtra("AYA", 0));
        ViewerActivity at112 = (ViewerActivity) viewer(reopened);
        assertEquals(4, ((ListView) at112.findViewById(R.id.list_view)).getAdapter().getCount());

        // Both spinners left at their first entry, after a rotation: Al-Fatihah from its first aya.
        ActivityController<ViewerActivity> rotated = Robolectric.buildActivity(ViewerActivity.class, reopened).setup();
        rotated.get().findViewById(R.id.openGo).performClick();
        ShadowLooper.idleMainLooper();
        // Recreating with the dialog open checks that DialogJump comes back with both spinners at
        // their first entries, which OK then sends as 1:1.
        rotated.recreate();
        ShadowLooper.idleMainLooper();
        jump = (DialogJump) rotated.get().getSupportFragmentManager().findFragmentByTag(DialogJump.TAG);
        jump.getDialog().findViewById(R.id.okey).performClick();
        Intent firstAya = shadowOf(rotated.get()).getNextStartedActivity();
        assertEquals(1, firstAya.getIntExtra("SURA", 0));
        assertEquals(1, firstAya.getIntExtra("AYA", 0));
        Activity first = viewer(firstAya);
        assertEquals("1. " + App.getSuraName(1), find(first.getWindow().getDecorView(), R.id.sura_name).getText().toString());
        assertEquals(7, ((ListView) first.findViewById(R.id.list_view)).getAdapter().getCount());
        // Opening the viewer at 1:1 also stores aya 1 as the last read aya.
        assertEquals(1, new PrefManager(first).getLastReadAyah(first));
    }

    @Test
    public void playDownloadsTheMissingSuraAudioThenPlaysIt() throws Exception {
        // Port 0 lets the system choose a free port, read back below; the server answers every
        // path with 4096 zero bytes and records each path asked for.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        List<String> requested = new ArrayList<>();
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = new byte[4096];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG")); // a phone whose digits are not ASCII
        try {
            ActivityController<ViewerActivity> rotated = Robolectric.buildActivity(ViewerActivity.class, sura(112)).setup();
            rotated.get().findViewById(R.id.play_pause_button).performClick();
            ShadowLooper.idleMainLooper();
            rotated.recreate(); // the dialog comes back for the same sura
            ShadowLooper.idleMainLooper();
            ViewerActivity viewer = rotated.get();
            DialogDownload download = (DialogDownload) viewer.getSupportFragmentManager().findFragmentByTag("DialogDownload");
            // The download base is pointed at the local server; the sura's file name is appended
            // to it, as the single request for /112.mp3 shows.
            download.urls = "http://localhost:" + server.getAddress().getPort() + "/";
            download.getDialog().findViewById(R.id.download_btnok).performClick();
            Intent play = null;
            // The download runs off the main thread, so the test polls up to 200 times 25 ms
            // apart, about 5 seconds, draining the main looper each time until the viewer starts a
            // service.
            for (int i = 0; i < 200 && play == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                play = shadowOf(viewer).getNextStartedService();
            }
            // Exactly one request, named with ASCII digits even under the Arabic locale.
            assertEquals(List.of("/112.mp3"), requested);
            assertTrue(new LocalAudioManager(viewer).checkStatusFiles(112));
            assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
            assertEquals(PlayerService.ACTION_PLAY, play.getAction());
            assertEquals(112, Constant.suraPos);

            // The service is built from the recorded Intent and given a start command, after which
            // its static exoPlayer must be set to play the downloaded file from the local audio
            // folder.
            Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
            assertTrue(PlayerService.exoPlayer.getPlayWhenReady());
            assertEquals(new LocalAudioManager(viewer).getPathAudio() + "112.mp3",
                    PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        } finally {
            // Put back so later tests do not run under the Arabic locale.
            Locale.setDefault(locale);
            server.stop(0);
        }
    }

    /**
     * A viewer Intent for a whole sura from its first aya, with PAGING 1.
     */
    private Intent sura(int sura) {
        return new Intent(main, ViewerActivity.class).putExtra("PAGING", 1).putExtra("SURA", sura).putExtra("AYA", 1);
    }

    private static Activity viewer(Intent intent) {
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    static TextView find(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Returns the view itself if it has the type, else searches its children depth first in child
     * order, giving the first match or null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
