/*
 * Builds the settings screen: switches for display flags, cards that open font-size dialogs and
 * the tajweed screen, and three pickers that choose which database file supplies the Arabic text,
 * the translation and the Latin transliteration. Most switches write static flags on PrefManager,
 * and some also persist through a PrefManager instance. The pickers save a file name through
 * static PrefManager methods and set a label to match. onCreateView binds the views and fills
 * labels and two switches from saved values, and onResume then sets the other switches, so the
 * view must exist before onResume runs.
 */
package com.prisabex.tahlil.alqurantafsir.base.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.BaseActivity;
import com.prisabex.tahlil.alqurantafsir.base.activity.SplashActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.SwitchButton;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.TajweedActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogFontsize;

public class SettingFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; it serves as the Context for PrefManager and the dialogs
     * and supplies the support fragment manager.
     */
    private BaseActivity baseActivity;
    /**
     * Created in onCreateView and shared by the listeners; setDarkSwitch builds its own instance
     * instead.
     */
    private PrefManager prefManager;
    /**
     * Bound in onCreateView and read again by the onResume helpers, which would throw
     * NullPointerException if they ran before the view was created.
     */
    private SwitchButton switch_dark, switch_tampilan, switch_nomor, switch_screen, switch_kata, switch_translation, switch_transliteration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any context that is
        // not a BaseActivity.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setting, container, false);
        prefManager = new PrefManager(baseActivity);

        switch_kata = view.findViewById(R.id.switch_kata);
        switch_translation = view.findViewById(R.id.switch_translation);
        switch_transliteration = view.findViewById(R.id.switch_transliteration);
        switch_screen = view.findViewById(R.id.switch_screen);
        switch_nomor = view.findViewById(R.id.switch_nomor);
        switch_tampilan = view.findViewById(R.id.switch_tampilan);
        switch_dark = view.findViewById(R.id.switch_dark);

        switch_dark.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Flips the stored mode from its current value and ignores isChecked, so each
                // change event inverts the preference once.
                prefManager.setDarkMode(!prefManager.isNightMode());
                Intent intent = new Intent(baseActivity, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing task so the app starts again from
                // SplashActivity with every screen rebuilt; finishing baseActivity ends the old
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                baseActivity.finish();
            }
        });

        switch_tampilan.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only the static field changes; nothing here persists it, unlike the number
                // switch below.
                PrefManager.isRTL = isChecked;
            }
        });

        switch_nomor.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Sets both the static flag read in this process and the stored preference.
                PrefManager.isNomor = isChecked;
                prefManager.set_isNomor(isChecked);
            }
        });

        switch_screen.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Static flag only; it is not written to stored preferences here.
                PrefManager.isKeepScreenOn = isChecked;
            }
        });

        switch_kata.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefManager.isKata = isChecked;
            }
        });

        // These two initial states are set before their listeners are attached, so these
        // setChecked calls cannot run the listeners below and write the values back.
        switch_transliteration.setChecked(prefManager.isLatin());
        switch_translation.setChecked(prefManager.isTerjemah());

        switch_translation.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Like the number switch, updates both the static flag and the stored preference.
                PrefManager.isTranslation = isChecked;
                prefManager.setIS_Terjemah(isChecked);
            }
        });

        switch_transliteration.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefManager.isTransliteration = isChecked;
                prefManager.setIS_Latin(isChecked);
            }
        });

        TextViewSFProDisplayRegular sizearabicText = view.findViewById(R.id.sizearabicText);
        // Shows the saved Arabic text size as returned by PrefManager; the size cards below open
        // dialogs to change it.
        sizearabicText.setText(PrefManager.getSavedTextSizeArab(baseActivity));

        TextViewSFProDisplayRegular sizeterjemahanText = view.findViewById(R.id.sizeterjemahanText);
        sizeterjemahanText.setText(PrefManager.getSavedTextSizeArti(baseActivity));

        TextViewSFProDisplayRegular sizelatinText = view.findViewById(R.id.sizelatinText);
        sizelatinText.setText(PrefManager.getSavedTextSizeLatin(baseActivity));

        LinearLayout cardTajwid = view.findViewById(R.id.cardTajwid);
        cardTajwid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, TajweedActivity.class));
            }
        });

        LinearLayout cardsizeArabic = view.findViewById(R.id.cardsizeArabic);
        cardsizeArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each size card passes its own key to DialogFontsize: "arab" here, then "arti"
                // and "latin" in the next two cards.
                DialogFontsize dialogFontsize = new DialogFontsize("arab");
                // getTag on a fragment that has not been added yet returns null, so the dialog is
                // shown without a tag.
                dialogFontsize.show(baseActivity.getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });

        LinearLayout cardsizeTerjemahan = view.findViewById(R.id.cardsizeTerjemahan);
        cardsizeTerjemahan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFontsize dialogFontsize = new DialogFontsize("arti");
                dialogFontsize.show(baseActivity.getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });

        LinearLayout cardsizeLatin = view.findViewById(R.id.cardsizeLatin);
        cardsizeLatin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFontsize dialogFontsize = new DialogFontsize("latin");
                dialogFontsize.show(baseActivity.getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });

        final TextViewSFProDisplayRegular arabicText = view.findViewById(R.id.arabicText);
        LinearLayout cardArabic = view.findViewById(R.id.cardArabic);
        cardArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // pos is the index of the tapped entry in R.array.arab_names: 0 saves the
                        // Indopak file and 1 saves the Kemenag file; any other index saves nothing
                        // and leaves the label unchanged.
                        if (pos == 0) {
                            PrefManager.saveArabic(baseActivity, "al-quran-indopak.db");
                            arabicText.setText(getResources().getString(R.string.indopak));
                        } else if (pos == 1) {
                            PrefManager.saveArabic(baseActivity, "al-quran-kemenag.db");
                            arabicText.setText(getResources().getString(R.string.kemenag));
                        }
                    }
                };

                // A list built with setItems closes itself when an entry is tapped, so the
                // listener above needs no dismiss call.
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme);
                builder.setTitle(R.string.jenis_penulisan_arabic)
                        .setItems(R.array.arab_names, dialogClickListener)
                        .show();
            }
        });

        // The Indopak and Kemenag file names give their labels. Any other stored value shows the
        // Utsmani label.
        if (PrefManager.getArabic(baseActivity).equals("al-quran-indopak.db")) {
            arabicText.setText(getResources().getString(R.string.indopak));
        } else if (PrefManager.getArabic(baseActivity).equals("al-quran-kemenag.db")) {
            arabicText.setText(getResources().getString(R.string.kemenag));
        } else {
            arabicText.setText(getResources().getString(R.string.utsmani));
        }

        final TextViewSFProDisplayRegular terjemahText = view.findViewById(R.id.terjemahText);
        LinearLayout cardTerjemah = view.findViewById(R.id.cardTerjemah);
        cardTerjemah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // Index 0 of R.array.lang_names saves terjemahan.db with the Kemenag RI
                        // label, and index 1 saves jalalayn.db with the Jalalain label.
                        if (pos == 0) {
                            PrefManager.saveTerjemah(baseActivity, "terjemahan.db");
                            terjemahText.setText(getResources().getString(R.string.kemenag_ri));
                        } else if (pos == 1) {
                            PrefManager.saveTerjemah(baseActivity, "jalalayn.db");
                            terjemahText.setText(getResources().getString(R.string.jalalain_ri));
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme);
                builder.setTitle(R.string.penerjemah)
                        .setItems(R.array.lang_names, dialogClickListener)
                        .show();
            }
        });

        // Any saved translation file other than terjemahan.db shows the Jalalain label, including
        // a value that matches neither option.
        if (PrefManager.getTerjemah(baseActivity).equals("terjemahan.db"))
            terjemahText.setText(getResources().getString(R.string.kemenag_ri));
        else
            terjemahText.setText(getResources().getString(R.string.jalalain_ri));

        final TextViewSFProDisplayRegular latinText = view.findViewById(R.id.latinText);
        LinearLayout cardLatin = view.findViewById(R.id.cardLatin);
        cardLatin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickLatin = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // Index 0 of R.array.lat_names saves latin_biasa.db and index 1 saves
                        // latin_kemenag.db, each with its matching label.
                        if (pos == 0) {
                            PrefManager.saveLatin(baseActivity, "latin_biasa.db");
                            latinText.setText(getResources().getString(R.string.latin_biasa));
                        } else if (pos == 1) {
                            PrefManager.saveLatin(baseActivity, "latin_kemenag.db");
                            latinText.setText(getResources().getString(R.string.latin_kemenag));
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme);
                builder.setTitle(R.string.data_latin)
                        .setItems(R.array.lat_names, dialogClickLatin)
                        .show();
            }
        });

        // Any saved Latin file other than latin_biasa.db shows the Kemenag Latin label.
        if (PrefManager.getLatin(baseActivity).equals("latin_biasa.db"))
            latinText.setText(getResources().getString(R.string.latin_biasa));
        else
            latinText.setText(getResources().getString(R.string.latin_kemenag));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so these switches show the current static and stored values, for
        // example after a return from TajweedActivity.
        setDarkSwitch();
        setKataSwitch();
        setScreenSwitch();
        setNomorSwitch();
        setRTLSwitch();
    }

    private void setDarkSwitch() {
        // The switch is checked when night mode is off, the inverse of isNightMode.
        switch_dark.setChecked(!new PrefManager(baseActivity).isNightMode());
    }

    private void setRTLSwitch() {
        // Shows the static flag as it stands in this process; the RTL flag has no stored copy
        // here.
        switch_tampilan.setChecked(PrefManager.isRTL);
    }

    private void setNomorSwitch() {
        // Reads the static flag, which the number switch's listener keeps in step with the stored
        // preference.
        switch_nomor.setChecked(PrefManager.isNomor);
    }

    private void setScreenSwitch() {
        switch_screen.setChecked((PrefManager.isKeepScreenOn));
    }

    private void setTranslitertionSwitch() {
        switch_translation.setChecked(PrefManager.isTranslation);
    }

    private void setTranslationSwitch() {
        switch_transliteration.setChecked(PrefManager.isTransliteration);
    }

    private void setKataSwitch() {
        switch_kata.setChecked(PrefManager.isKata);
    }
}
