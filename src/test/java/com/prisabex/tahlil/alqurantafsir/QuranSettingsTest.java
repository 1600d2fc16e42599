package com.prisabex.tahlil.alqurantafsir;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.SwitchButton;
import com.prisabex.tahlil.alqurantafsir.layout.navigation.BubbleNavigationLinearView;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.SettingQuranActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.TajweedActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogFontsize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Quran settings tab: tajweed, text sizes and translation, as the viewer then shows them. */
@RunWith(RobolectricTestRunner.class)
public class QuranSettingsTest {

    @Test
    public void theSettingsTabSetsTajweedSizesAndTranslationForTheViewer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((BubbleNavigationLinearView) main.findViewById(R.id.equal_navigation_bar)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.fragmentView).getView();

        settings.findViewById(R.id.cardTajwid).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TajweedActivity.class.getName(), opened.getComponent().getClassName());
        TajweedActivity tajweed = Robolectric.buildActivity(TajweedActivity.class, opened).setup().get();
        ((SwitchButton) tajweed.findViewById(R.id.switch_tajwid)).setChecked(true);
        assertTrue(PrefManager.getIsTajweed(tajweed));

        settings.findViewById(R.id.cardsizeArabic).performClick();
        ShadowLooper.idleMainLooper();
        DialogFontsize sizes = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DialogFontsize) sizes = (DialogFontsize) f;
        SeekBar arabic = sizes.getDialog().findViewById(R.id.skBar_value_arab);
        arabic.setProgress(10);
        shadowOf(arabic).getOnSeekBarChangeListener().onStopTrackingTouch(arabic);
        assertEquals("32", PrefManager.getSavedTextSizeArab(main));

        ((SwitchButton) settings.findViewById(R.id.switch_translation)).setChecked(false);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
                new Intent(main, ViewerActivity.class).putExtra("SURA", 1)).setup().get();
        ListView ayas = viewer.findViewById(R.id.list_view);
        View row = ayas.getAdapter().getView(0, null, ayas);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, viewer.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row.findViewById(R.id.arabicText)).getTextSize(), 0.01);
        assertEquals(View.GONE, row.findViewById(R.id.terjemahText).getVisibility());

        viewer.findViewById(R.id.settBtn).performClick();
        Intent fromViewer = shadowOf(viewer).getNextStartedActivity();
        SettingQuranActivity viewerSettings = Robolectric.buildActivity(SettingQuranActivity.class, fromViewer).setup().get();
        ((SwitchButton) viewerSettings.findViewById(R.id.switch_translation)).setChecked(true);
        row = ayas.getAdapter().getView(0, null, ayas);
        assertEquals(View.VISIBLE, row.findViewById(R.id.terjemahText).getVisibility());
    }
}
