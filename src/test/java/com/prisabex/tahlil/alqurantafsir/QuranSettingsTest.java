/*
 * Drives the Quran settings through MainActivity's settings tab, TajweedActivity, the
 * DialogFontsize sheet and SettingQuranActivity, and checks each choice both in PrefManager and in
 * how ViewerActivity then draws sura 112. Further tests check that the dark mode switch flips the
 * stored night flag and restarts through SplashActivity, that values written through PrefManager
 * read back after a new PrefManager is made, and that the font size sheet survives an activity
 * recreate. The settingsTab helper must run before any view of the tab is looked up, because it
 * selects the tab and drains the looper so the fragment's view exists.
 */
package com.prisabex.tahlil.alqurantafsir;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.base.activity.SplashActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.navigation.BubbleNavigationLinearView;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.SettingQuranActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.TajweedActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogFontsize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Quran settings, on the settings tab and the viewer's own screen, as the viewer then shows them. */
@RunWith(RobolectricTestRunner.class)
public class QuranSettingsTest {

    @Test
    public void theSettingsReachTheViewerAndItsOwnSettingsShowInTheOpenViewer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View settings = settingsTab(main);

        settings.findViewById(R.id.cardTajwid).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TajweedActivity.class.getName(), opened.getComponent().getClassName());
        TajweedActivity tajweed = Robolectric.buildActivity(TajweedActivity.class, opened).setup().get();
        tajweed.findViewById(R.id.switch_tajwid).performClick();
        assertTrue(PrefManager.getIsTajweed(tajweed));

        settings.findViewById(R.id.cardsizeArabic).performClick();
        ShadowLooper.idleMainLooper();
        DialogFontsize sizes = null;
        // The sheet is found by type among the attached fragments; if none is attached, sizes
        // stays null and the next line fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DialogFontsize) sizes = (DialogFontsize) f;
        SeekBar arabic = sizes.getDialog().findViewById(R.id.skBar_value_arab);
        // Progress 10 is stored as size "32", the size the viewer row is checked against below;
        // the listener is called by hand because setProgress alone never calls
        // onStopTrackingTouch.
        arabic.setProgress(10);
        shadowOf(arabic).getOnSeekBarChangeListener().onStopTrackingTouch(arabic);
        assertEquals("32", PrefManager.getSavedTextSizeArab(main));

        // This is the switch whose effect shows below as a visible word_by_word row in the viewer.
        settings.findViewById(R.id.switch_kata).performClick(); // off: on
        ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class,
                new Intent(main, ViewerActivity.class).putExtra("SURA", 112)).setup();
        ViewerActivity viewer = controller.get();
        ListView ayas = viewer.findViewById(R.id.list_view);
        // getView with no recycled view builds the first aya's row straight from the adapter, so
        // it can be checked without a layout pass.
        View row = ayas.getAdapter().getView(0, null, ayas);
        // The stored size 32 is in sp; converting it with the display metrics gives the pixel size
        // that TextView.getTextSize reports.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, viewer.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row.findViewById(R.id.arabicText)).getTextSize(), 0.01);
        assertSame(App.app.faceIndopak, ((TextView) row.findViewById(R.id.arabicText)).getTypeface());
        assertEquals(View.GONE, row.findViewById(R.id.aya_number).getVisibility());
        ViewGroup words = row.findViewById(R.id.word_by_word);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals("katakanlah", ((TextView) words.getChildAt(0).findViewById(R.id.translation)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.terjemahText).getVisibility());
        // Keep-screen-on and the right-to-left list are both on at this point; the viewer's own
        // settings below turn them off.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, ayas.getLayoutDirection());

        // The viewer's "Atur": aya numbers and translation on (stored off), screen and layout off, and the Kemenag
        // script, seen on return.
        viewer.findViewById(R.id.settBtn).performClick();
        // The viewer is paused and stopped as if covered by its settings screen, so the later
        // restart and resume show whether it picks up the changes on return.
        controller.pause().stop();
        SettingQuranActivity viewerSettings = Robolectric.buildActivity(SettingQuranActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        viewerSettings.findViewById(R.id.switch_nomor).performClick();
        viewerSettings.findViewById(R.id.switch_translation).performClick();
        viewerSettings.findViewById(R.id.switch_screen).performClick();
        viewerSettings.findViewById(R.id.switch_tampilan).performClick();
        viewerSettings.findViewById(R.id.cardArabic).performClick();
        // Item 1 of the script list is picked; the check after return expects App.app.lpmqArabic.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // The earlier row came from getView and was never attached to the list, so it would not
        // show the redraw.
        row = ayas.getChildAt(0); // the row on screen, redrawn
        assertEquals(View.VISIBLE, row.findViewById(R.id.terjemahText).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.aya_number).getVisibility());
        assertSame(App.app.lpmqArabic, ((TextView) row.findViewById(R.id.arabicText)).getTypeface());
        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.LAYOUT_DIRECTION_LTR, ayas.getLayoutDirection());
    }

    @Test
    public void darkModeChosenOnTheSettingsTabIsKeptOnTheNextVisit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The starting flag is read, not assumed, so the test holds whichever mode the preferences
        // begin in.
        boolean night = new PrefManager(main).isNightMode();
        settingsTab(main).findViewById(R.id.switch_dark).performClick();
        assertEquals(!night, new PrefManager(main).isNightMode());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh MainActivity must still see the flipped flag and stay open once its settings tab
        // is shown.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settingsTab(again);
        assertEquals(!night, new PrefManager(again).isNightMode());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void theQuranFlagsAndReminderTimeKeepToTheirFileWhateverCallCameBefore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefManager prefs = new PrefManager(main);
        prefs.setQoriName(main, "Mishary"); // a call with a Context, on the default preferences
        prefs.setDarkMode(false);
        prefs.setAlarmHours(main, 5);
        // getIntPref is called between the writes and again after the new PrefManager is made; the
        // flags must read back unchanged whichever of these calls ran last.
        PrefManager.getIntPref(main, "url_index", 0);
        prefs.setIS_Latin(true);
        // A new PrefManager stands in for the app's next start and must find the values written
        // through the first one.
        PrefManager restarted = new PrefManager(main);
        PrefManager.getIntPref(main, "url_index", 0);
        assertTrue(!restarted.isNightMode());
        assertTrue(restarted.isLatin());
        assertEquals(5, restarted.getAlarmHours());
    }

    @Test
    public void theFontSizeSheetComesBackAfterARotation() {
        ActivityController<SettingQuranActivity> controller = Robolectric.buildActivity(SettingQuranActivity.class).setup();
        controller.get().findViewById(R.id.cardsizeArabic).performClick();
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity as a rotation would, so the sheet must come back through
        // the fragment manager and not through another click.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFontsize sizes = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) if (f instanceof DialogFontsize) sizes = (DialogFontsize) f;
        // The sheet opened from the Arabic card shows the Arabic size card and hides the
        // translation one, and must keep that choice after recreation.
        assertEquals(View.VISIBLE, sizes.getDialog().findViewById(R.id.cardlayarab).getVisibility());
        assertEquals(View.GONE, sizes.getDialog().findViewById(R.id.cardlayarti).getVisibility());
    }

    /**
     * Clicks the second bubble of the bottom navigation and returns the view of the fragment that
     * then sits in fragmentView. The looper is drained before the click so the navigation bar is
     * built, and after it so the fragment transaction has run.
     */
    private static View settingsTab(MainActivity main) {
        ShadowLooper.idleMainLooper();
        ((BubbleNavigationLinearView) main.findViewById(R.id.equal_navigation_bar)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentView).getView();
    }
}
