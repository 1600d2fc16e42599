/*
 * Builds a fixed reference screen of tajweed rules, each an Indonesian description rendered from
 * inline HTML followed by an Arabic example with one run of characters coloured. Every example
 * passes through Constant.fixArabicIndo before a ForegroundColorSpan is set on fixed character
 * offsets, so those offsets index the processed string, not the literal. A switch writes the
 * tajweed preference through PrefManager, and onResume sets the switch from the stored value. A
 * banner ad is loaded unless the subscription flag in "MyPrefs" is true.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.Constant;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.SwitchButton;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewQalamajeed;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayRegular;
import com.prisabex.tahlil.premium.AdMobHandler;

public class TajweedActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and read in onResume; onResume always follows onCreate, so it is set by
     * then.
     */
    private SwitchButton switch_tajwid;
    private PrefManager prefManager;

    private AdMobHandler adMobHandler;
    private boolean hasSubscription = false;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tajweed);

        prefManager = new PrefManager(TajweedActivity.this);

        adMobHandler = new AdMobHandler(this);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, which shows the banner.
        hasSubscription = prefs.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        if(hasSubscription) {
            // Pengguna telah berlangganan
        } else {
            // Pengguna belum berlangganan
            LinearLayout adViewContainer = findViewById(R.id.adViewH);
            adMobHandler.loadBannerAd(this, adViewContainer);
        }

        AppCompatImageView backPres = findViewById(R.id.backPres);
        backPres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button animation is started before leaving, then back navigation runs.
                prefManager.animateHeartButton(view);
                onBackPressed();
            }
        });

        switch_tajwid = findViewById(R.id.switch_tajwid);
        // Writes the preference on every change; nothing else in this activity reads it until the
        // next onResume.
        switch_tajwid.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefManager.setIsTajweed(TajweedActivity.this,isChecked);
            }
        });

        TextViewSFProDisplayRegular ghunnadet = findViewById(R.id.ghunnadet);
        // Html.fromHtml turns the <strong> and <font color> tags into styled spans. The hex
        // colours are written in the markup and are separate from the colour resources used on the
        // examples, so changing one never changes the other.
        ghunnadet.setText(Html.fromHtml("<br>Ghunnah dipakai untuk kaidah tajwid ketika huruf <strong><font color='#ffa028'>nun ber-tasydid (\u0646\u0651)</font></strong> atau <strong><font color='#ffa028'>mim ber-tasydid (\u0645\u0651)</font></strong> dimana huruf sebelumnya bukan <strong><font color='#ffa028'>nun mati</font></strong> atau <strong><font color='#ffa028'>tanwin</font></strong>. Cara membacanya dengan suara didengungkan</br><br>sebagaimana contoh berikut ini:</br>"));

        // If fixArabicIndo changes the text's length, the highlight shifts, and setSpan throws
        // IndexOutOfBoundsException once an end offset passes the length.
        SpannableString str = new SpannableString(Constant.fixArabicIndo("\u0623\u064e\u0644\u06e1\u0642\u0650\u064a\u064e\u0627 \u0641\u0650\u064a \u062c\u064e\u0647\u064e\u0646\u0651\u064e\u0645\u064e \u0643\u064f\u0644\u0651\u064e \u0643\u064e\u0641\u0651\u064e\u0627\u0631\u064d \u0639\u064e\u0646\u0650\u064a\u062f\u0656  "));
        // Colours characters 18, 19 and 20 (end 21 exclusive); INCLUSIVE_EXCLUSIVE means text
        // inserted at the start would join the span but text at the end would not.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ghunna)), 18, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed ghunnaex = findViewById(R.id.ghunnaex);
        ghunnaex.setText(str);

        TextViewSFProDisplayRegular ikfadet = findViewById(R.id.ikfadet);
        // The letter list sits inside one <font> tag, so every listed letter gets the same colour.
        ikfadet.setText(Html.fromHtml("<br>Kaidah tajwid yang mengharuskan membunyikan <strong><font color='#d93941'>nun mati atau tanwin</font></strong> menjadi samar ( ikhfa' ) jika bertemu dengan salah satu di antara 15 huruf yaitu :</br><br> <strong><font color='#d93941'>\u062a \u060c \u062b \u060c \u062c \u060c \u062f \u060c \u0630 \u060c \u0632 \u060c \u0633 \u060c \u0634 \u060c \u0635 \u060c \u0636 \u060c \u0637 \u060c \u0638 \u060c \u0641 \u060c \u0642 \u060c \u0643</font></strong></br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strikfa = new SpannableString(Constant.fixArabicIndo("\u0648\u064e\u0645\u064e\u0627 \u064a\u064e\u0646\u0637\u0650\u0642\u064f \u0639\u064e\u0646\u0650 \u0671\u0644\u06e1\u0647\u064e\u0648\u064e\u0649\u0670\u0653  "));
        // Offsets 8..11 colour three characters of the processed string.
        strikfa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ikhfa)), 8, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed ikhfaex = findViewById(R.id.ikhfaex);
        ikhfaex.setText(strikfa);


        TextViewSFProDisplayRegular ikhfasyadet = findViewById(R.id.ikhfasyadet);
        ikhfasyadet.setText(Html.fromHtml("<br>Ikhfa syafawi berarti menyamarkan bacaan di bibir. Ikhfa syafawi ini terjadi apabila <strong><font color='#f980cf'>mim mati (sukun)</font></strong> bertemu dengan huruf <strong><font color='#f980cf'>\u0628 (ba\u2019).</font></strong> </br><br>Cara membacanya dengan menyamarkannya di bibir sambil mendengungkannya.</br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strikfasya = new SpannableString(Constant.fixArabicIndo("\u0641\u064e\u0645\u064e\u0627 \u0638\u064e\u0646\u0651\u064f\u0643\u064f\u0645 \u0628\u0650\u0631\u064e\u0628\u0651\u0650 \u0671\u0644\u06e1\u0639\u064e\u0670\u0644\u064e\u0645\u0650\u064a\u0646\u064e  "));
        // Offsets 13..17 colour four characters, end exclusive.
        strikfasya.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ikhfasya)), 13, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed ikhfasyaex = findViewById(R.id.ikhfasyaex);
        ikhfasyaex.setText(strikfasya);

        TextViewSFProDisplayRegular qalqdet = findViewById(R.id.qalqdet);
        qalqdet.setText(Html.fromHtml("<br>Menurut bahasa qalqalah artinya gerak, sedangkan menurut istilah qalqalah adalah bunyi huruf yang memantul bila ia mati atau dimatikan, atau suara membalik dengan bunyi rangkap.</br><br>Adapun huruf qalqalah terdiri atas lima huruf, yaitu :<strong><font color='#1ba11a'> \u0642 , \u0637 , \u0628 , \u062c , \u062f </font></strong> agar mudah dihafal dirangkai menjadi <strong><font color='#1ba11a'> \u0642\u064f\u0637\u0652\u0628\u064f \u062c\u064e\u062f\u064d </font></strong></br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strqalq = new SpannableString(Constant.fixArabicIndo("\u0642\u064e\u0627\u0644\u064f\u0648\u0653\u0627\u0652 \u0625\u0650\u0646\u0651\u064e\u0627 \u0643\u064f\u0646\u0651\u064e\u0627 \u0642\u064e\u0628\u06e1\u0644\u064f \u0641\u0650\u064a\u0653 \u0623\u064e\u0647\u06e1\u0644\u0650\u0646\u064e\u0627 \u0645\u064f\u0634\u06e1\u0641\u0650\u0642\u0650\u064a\u0646\u064e  "));
        // Offsets 26..28 colour just two characters, the shortest highlight on this screen.
        strqalq.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_qalqala)), 26, 28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed qalqex = findViewById(R.id.qalqex);
        qalqex.setText(strqalq);

        TextViewSFProDisplayRegular idgahmdet = findViewById(R.id.idgahmdet);
        idgahmdet.setText(Html.fromHtml("<br>Idgham Bighunnah (dilebur dengan disertai dengung) Yaitu memasukkan/meleburkan huruf <strong><font color='#a149ad'>nun mati</font></strong> atau <strong><font color='#a149ad'>tanwin</font></strong> kedalam huruf sesudahnya dengan disertai (ber)dengung, jika bertemu dengan salah satu huruf yang empat, yaitu: <br><strong><font color='#a149ad'>\u064a \u060c \u0646 \u060c \u0645 \u060c \u0648</font></strong></br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strigham = new SpannableString(Constant.fixArabicIndo("\u0648\u064e\u0623\u064e\u0639\u06e1\u0637\u064e\u0649\u0670 \u0642\u064e\u0644\u0650\u064a\u0644\u0657\u0627 \u0648\u064e\u0623\u064e\u0643\u06e1\u062f\u064e\u0649\u0670\u0653  "));
        // Offsets 16..22 colour six characters with color_idgham.
        strigham.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_idgham)), 16, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed idghamex = findViewById(R.id.idghamex);
        idghamex.setText(strigham);

        TextViewSFProDisplayRegular idghambidet = findViewById(R.id.idghambidet);
        idghambidet.setText(Html.fromHtml("<br>Idgham Bilaghunnah (dilebur tanpa dengung) Yaitu memasukkan/meleburkan huruf <strong><font color='#a6a6a6'>nun mati</font></strong> atau <strong><font color='#a6a6a6'>tanwin</font></strong> kedalam huruf sesudahnya tanpa disertai dengung, jika  bertemu dengan huruf <strong><font color='#a6a6a6'>\u0644 (lam)</font></strong> atau <strong><font color='#a6a6a6'>\u0631 (ra)</font></strong>.</br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strigham1 = new SpannableString(Constant.fixArabicIndo("\u0641\u064e\u0648\u064e\u064a\u06e1\u0644\u065e \u064a\u064e\u0648\u06e1\u0645\u064e\u0626\u0650\u0630\u0656 \u0644\u0651\u0650\u0644\u06e1\u0645\u064f\u0643\u064e\u0630\u0651\u0650\u0628\u0650\u064a\u0646\u064e  "));
        // Offsets 17..23 colour six characters, using the separate color_idghamwo resource.
        strigham1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_idghamwo)), 17, 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed idghambiex = findViewById(R.id.idghambiex);
        idghambiex.setText(strigham1);

        TextViewSFProDisplayRegular idghamidet = findViewById(R.id.idghamidet);
        idghamidet.setText(Html.fromHtml("<br>Idgham Mitslain sering disebut juga Idgham Mimi. Cara membacanya adalah seperti menyuarakan mim rangkap atau mim yang ditasydidkan. Idgham Mimi terjadi apabila <strong><font color='#c0ca33'>mim mati</font></strong> bertemu dengan huruf <strong><font color='#c0ca33'>mim</font></strong>.</br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString strigham2 = new SpannableString(Constant.fixArabicIndo("\u064a\u064f\u0631\u06e1\u0633\u0650\u0644\u0650 \u0671\u0644\u0633\u0651\u064e\u0645\u064e\u0627\u0653\u0621\u064e \u0639\u064e\u0644\u064e\u064a\u06e1\u0643\u064f\u0645 \u0645\u0651\u0650\u062f\u06e1\u0631\u064e\u0627\u0631\u0657\u0627  "));
        // Offsets 29..34 colour five characters, the latest start offset of any example here.
        strigham2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_idghammistlain)), 29, 34, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed idghamiex = findViewById(R.id.idghamiex);
        idghamiex.setText(strigham2);

        TextViewSFProDisplayRegular iqlabdet = findViewById(R.id.iqlabdet);
        // Unlike the other descriptions, this markup uses two literal colours, one for the rule's
        // trigger letters and one for the sounds they turn into.
        iqlabdet.setText(Html.fromHtml("<br>Iqlab artinya menukar atau mengganti. Apabila ada <strong><font color='#0076d6'>nun mati</font></strong> atau <strong><font color='#0076d6'>tanwin</font></strong> bertemu dengan huruf <strong><font color='#0076d6'>ba (\u0628)</font></strong>, maka cara membacanya dengan menyuarakan/merubah bunyi <strong><font color='#a6a6a6'>nun mati (\u0646\u0652)</font></strong> atau <strong><font color='#a6a6a6'>tanwin</font></strong> menjadi suara <strong><font color='#a6a6a6'>mim (\u0645\u0652)</font></strong>, dengan merapatkan dua bibir serta mendengung.</br><br>sebagaimana contoh berikut ini:</br>"));

        SpannableString striqlab = new SpannableString(Constant.fixArabicIndo("\u062c\u064e\u0632\u064e\u0627\u0653\u0621\u064e\u06e2 \u0628\u0650\u0645\u064e\u0627 \u0643\u064e\u0627\u0646\u064f\u0648\u0627\u0652 \u064a\u064e\u0639\u06e1\u0645\u064e\u0644\u064f\u0648\u0646\u064e  "));
        // Offsets 6..12 colour six characters, the earliest start offset on the screen.
        striqlab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_iqlab)), 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextViewQalamajeed iqlabex = findViewById(R.id.iqlabex);
        iqlabex.setText(striqlab);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, not just after creation, so the switch shows the stored preference
        // whenever this screen returns to the foreground.
        setTajweedSwitch();
    }

    private void setTajweedSwitch(){
        // Reads the same preference that the switch listener writes.
        switch_tajwid.setChecked(PrefManager.getIsTajweed(this));
    }
}
