/*
 * Lets the user change how the Quran reader displays text. onCreate binds six switches, three font
 * size labels, and cards that open the tajweed screen, a font size dialog or a list dialog. The
 * switches write into static flags on PrefManager, and the translation, transliteration and number
 * switches also store their value through the PrefManager instance. Each list dialog saves a
 * database file name through a static PrefManager method and updates its label; the labels are
 * also set from the saved names when the screen opens. onResume copies four static flags back into
 * their switches, and a banner ad is loaded only when the stored subscription flag is false.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.SwitchButton;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.DialogFontsize;
import com.prisabex.tahlil.premium.AdMobHandler;

public class SettingQuranActivity extends AppCompatActivity {

    private PrefManager prefManager;

    /**
     * These views are found in onCreate and kept as fields so that onResume can set their checked
     * state again.
     */
    private SwitchButton switch_kata, switch_transliteration, switch_translation, switch_screen, switch_nomor;
    private SwitchButton switch_tampilan;
    private AdMobHandler adMobHandler;
    private boolean hasSubscription = false;
    /**
     * The same preferences file and key that the search screen reads. A missing key counts as not
     * subscribed.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_quran);
        // Created before any listener that calls animateHeartButton through it.
        prefManager = new PrefManager(this);

        adMobHandler = new AdMobHandler(this);

        // Cek status langganan dari SharedPreferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        hasSubscription = prefs.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        // Muat iklan banner jika pengguna tidak berlangganan
        if (!hasSubscription) {
            // The cast requires adViewH to be a LinearLayout in activity_setting_quran.
            adMobHandler.loadBannerAd(this, (LinearLayout) findViewById(R.id.adViewH));
        }


        AppCompatImageView icBack = findViewById(R.id.backPres);
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the button animation on the tapped icon, then leaves the screen the same
                // way as the system back action.
                prefManager.animateHeartButton(v);
                onBackPressed();
            }
        });

        switch_kata = findViewById(R.id.switch_kata);
        switch_translation = findViewById(R.id.switch_translation);
        switch_transliteration = findViewById(R.id.switch_transliteration);
        switch_screen = findViewById(R.id.switch_screen);
        switch_nomor = findViewById(R.id.switch_nomor);
        switch_tampilan = findViewById(R.id.switch_tampilan);

        switch_tampilan.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                // Only the static flag changes here; nothing is written through prefManager for
                // this switch.
                PrefManager.isRTL = b;
            }
        });

        switch_nomor.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                // The static flag and the stored value are updated together, so both agree after a
                // press.
                PrefManager.isNomor = b;
                prefManager.set_isNomor(b);
            }
        });

        switch_screen.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                // Like switch_tampilan, this switch sets only the static flag.
                PrefManager.isKeepScreenOn = b;
            }
        });



        // Sets only the static flag, which onResume reads back into this switch.
        switch_kata.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                PrefManager.isKata = b;
            }
        });

        // The stored values are applied before the listeners below are attached. This initial
        // state therefore cannot run a listener and write the same value back.
        switch_transliteration.setChecked(prefManager.isLatin());
        switch_translation.setChecked(prefManager.isTerjemah());


        switch_translation.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                // Updates the static flag and the stored value together.
                PrefManager.isTranslation = b;
                prefManager.setIS_Terjemah(b);
            }
        });

        // Follows the same pattern as the translation switch, storing the value through
        // setIS_Latin.
        switch_transliteration.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton swb, boolean b) {
                PrefManager.isTransliteration = b;
                prefManager.setIS_Latin(b);

            }
        });


        TextViewSFProDisplayRegular sizeArab = findViewById(R.id.sizearabicText);
        // The saved sizes are read once, here, when the screen is created.
        sizeArab.setText(PrefManager.getSavedTextSizeArab(this));

        TextViewSFProDisplayRegular sizeTerjemahan = findViewById(R.id.sizeterjemahanText);
        sizeTerjemahan.setText(PrefManager.getSavedTextSizeArti(this));

        TextViewSFProDisplayRegular sizeLatin = findViewById(R.id.sizelatinText);
        sizeLatin.setText(PrefManager.getSavedTextSizeLatin(this));



        LinearLayout cardTajwid = findViewById(R.id.cardTajwid);
        cardTajwid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingQuranActivity.this, TajweedActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout cardsizeArabic= findViewById(R.id.cardsizeArabic);
        cardsizeArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string tells DialogFontsize which text size to edit: "arab" here, and "arti"
                // and "latin" on the two cards below.
                DialogFontsize dialogFontsize = new DialogFontsize("arab");
                dialogFontsize.show(getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });


        LinearLayout cardsizeTerjemahan = findViewById(R.id.cardsizeTerjemahan);
        cardsizeTerjemahan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFontsize dialogFontsize = new DialogFontsize("arti");
                dialogFontsize.show(getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });

        LinearLayout cardsizeLatin = findViewById(R.id.cardsizeLatin);
        cardsizeLatin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFontsize dialogFontsize = new DialogFontsize("latin" );
                dialogFontsize.show(getSupportFragmentManager(), dialogFontsize.getTag());
            }
        });

        final TextViewSFProDisplayRegular arabicText = findViewById(R.id.arabicText);
        LinearLayout cardArabic = findViewById(R.id.cardArabic);
        cardArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // i is the tapped index in R.array.arab_names. Index 0 saves the IndoPak
                        // file and index 1 the Kemenag file; any other index saves nothing and
                        // leaves the label as it was.
                        if (i == 0) {

                            // The file name is saved and the label changed in the same step, so
                            // the label matches the saved choice without reopening the screen.
                            PrefManager.saveArabic(SettingQuranActivity.this, "al-quran-indopak.db");
                            arabicText.setText(getResources().getString(R.string.indopak));

                        } else if (i == 1) {
                            PrefManager.saveArabic(SettingQuranActivity.this, "al-quran-kemenag.db");
                            arabicText.setText(getResources().getString(R.string.kemenag));
                        }

                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingQuranActivity.this,R.style.AlertDialogTheme);

                // A list set with setItems closes the dialog after a tap, so one tap both picks an
                // entry and dismisses the dialog.
                builder.setTitle(R.string.jenis_penulisan_arabic)
                        .setItems(R.array.arab_names, dialogClickListener)
                        .show();

            }
        });

        // The IndoPak and Kemenag file names show their labels; any other stored value shows the
        // Utsmani label.
        if (PrefManager.getArabic(this).equals("al-quran-indopak.db")){

            arabicText.setText(getResources().getString(R.string.indopak));

        } else if (PrefManager.getArabic(this).equals("al-quran-kemenag.db")) {

            arabicText.setText(getResources().getString(R.string.kemenag));

        } else {

            arabicText.setText(getResources().getString(R.string.utsmani));
        }



        final TextViewSFProDisplayRegular terjemahText = findViewById(R.id.terjemahText);
        LinearLayout cardTerjemah = findViewById(R.id.cardTerjemah);
        cardTerjemah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Index 0 in R.array.lang_names saves terjemahan.db with the Kemenag RI
                        // label. Index 1 saves jalalayn.db with the Jalalain label.
                        if (i == 0) {

                            PrefManager.saveTerjemah(SettingQuranActivity.this, "terjemahan.db");
                            terjemahText.setText(getResources().getString(R.string.kemenag_ri));

                        } else if (i == 1) {
                            PrefManager.saveTerjemah(SettingQuranActivity.this, "jalalayn.db");
                            terjemahText.setText(getResources().getString(R.string.jalalain_ri));
                        }

                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingQuranActivity.this,R.style.AlertDialogTheme);

                builder.setTitle(R.string.penerjemah)
                        .setItems(R.array.lang_names, dialogClickListener)
                        .show();

            }
        });

        // Only "terjemahan.db" maps to the Kemenag RI label; any other saved name, jalalayn.db
        // included, shows the Jalalain label.
        if (PrefManager.getTerjemah(this).equals("terjemahan.db")){

            terjemahText.setText(getResources().getString(R.string.kemenag_ri));

        } else {

            terjemahText.setText(getResources().getString(R.string.jalalain_ri));
        }



        final TextViewSFProDisplayRegular latinText = findViewById(R.id.latinText);
        LinearLayout cardLatin = findViewById(R.id.cardLatin);
        cardLatin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Index 0 in R.array.lat_names saves latin_biasa.db and index 1 saves
                        // latin_kemenag.db, each with its matching label.
                        if (i == 0) {

                            PrefManager.saveLatin(SettingQuranActivity.this, "latin_biasa.db");
                            latinText.setText(getResources().getString(R.string.latin_biasa));

                        } else if (i == 1) {
                            PrefManager.saveLatin(SettingQuranActivity.this, "latin_kemenag.db");
                            latinText.setText(getResources().getString(R.string.latin_kemenag));
                        }

                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingQuranActivity.this,R.style.AlertDialogTheme);

                builder.setTitle(R.string.data_latin)
                        .setItems(R.array.lat_names, dialogClickListener)
                        .show();

            }
        });

        // Only "latin_biasa.db" shows its own label; every other saved name, latin_kemenag.db
        // included, shows the Kemenag label.
        if (PrefManager.getLatin(this).equals("latin_biasa.db")){

            latinText.setText(getResources().getString(R.string.latin_biasa));

        } else {

            latinText.setText(getResources().getString(R.string.latin_kemenag));
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
        // The four switches backed only by static flags are set again on each resume, so changes
        // made on other screens show on return. SwitchButton reports presses only, so setChecked
        // reaches no listener.
        setKataSwitch();
        setScreenSwitch();
        setNomorSwitch();
        setRTLSwitch();

    }

    /**
     * Mirrors PrefManager.isRTL into switch_tampilan. The three helpers below do the same for
     * their own flags and switches.
     */
    private void setRTLSwitch() {
        if (PrefManager.isRTL) {
            switch_tampilan.setChecked(true);
        } else {
            switch_tampilan.setChecked(false);
        }
    }

    private void setNomorSwitch() {
        if (PrefManager.isNomor) {
            switch_nomor.setChecked(true);
        } else {
            switch_nomor.setChecked(false);
        }
    }

    private void setScreenSwitch() {

        if (PrefManager.isKeepScreenOn) {
            switch_screen.setChecked(true);
        } else {
            switch_screen.setChecked(false);
        }
    }

    private void setKataSwitch() {

        if (PrefManager.isKata) {
            switch_kata.setChecked(true);
        } else {
            switch_kata.setChecked(false);
        }
    }
}
