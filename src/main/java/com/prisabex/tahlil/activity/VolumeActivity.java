/*
 * Screen for alarm-sound settings. It reads saved values from the "prayer_alarm" preferences into
 * a volume slider, four switches and a sahur offset field, then writes each change back to the
 * same preferences. Switches that affect alarms also call Helper to cancel alarms or set them
 * again. A test button plays the packaged adzan sound at the volume these settings would give. The
 * MediaPlayer used for the test is kept in a field, so a new test or onStop releases the previous
 * one.
 */
package com.prisabex.tahlil.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.MaterialToolbar;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.utils.Helper;

public class VolumeActivity extends AppCompatActivity {

    private static final String TAG = "VolumeSettingsActivity";
    /**
     * Keys in the "prayer_alarm" preferences; the volume and follow-phone keys are written as
     * string literals at their call sites instead.
     */
    private static final String KEY_MUTE_ALL_ADZAN = "is_all_adzan_mute";
    private static final String KEY_PRE_NOTIF = "pre_prayer_notif_active";
    private static final String KEY_SAHUR_ALARM = "is_sahur_alarm_active";
    private static final String KEY_SAHUR_OFFSET = "sahur_offset";


    private SeekBar volumeSeekBar;
    private TextView volumeValueText;
    private Button test;
    private SwitchCompat switchFollowPhoneRules, switchMuteAllAdzan, switchPreNotif, switchSahurAlarm;
    private EditText editSahurOffset;
    private CardView cardMuteAll, cardFollowPhone, cardPreNotif, cardSahurAlarm;
    private LinearLayout layoutMuteAll, layoutFollowPhone, layoutPreNotif, layoutSahurAlarm;

    private SharedPreferences prefs;
    private AudioManager audioManager;
    /**
     * Player for the test sound; null when none is held, replaced by playTestSound and released in
     * onStop.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume);

        volumeSeekBar = findViewById(R.id.volume_seekbar);
        volumeValueText = findViewById(R.id.text_volume_value);
        test = findViewById(R.id.button_test_volume);
        switchFollowPhoneRules = findViewById(R.id.switch_follow_phone_rules);
        switchMuteAllAdzan = findViewById(R.id.switch_mute_all_adzan);
        switchPreNotif = findViewById(R.id.switch_pre_notif);
        switchSahurAlarm = findViewById(R.id.switch_sahur_alarm);
        editSahurOffset = findViewById(R.id.edit_sahur_offset);

        cardMuteAll = findViewById(R.id.card_mute_all);
        cardFollowPhone = findViewById(R.id.card_follow_phone);
        cardPreNotif = findViewById(R.id.card_pre_notif);
        cardSahurAlarm = findViewById(R.id.card_sahur_alarm);

        layoutMuteAll = findViewById(R.id.layout_mute_all);
        layoutFollowPhone = findViewById(R.id.layout_follow_phone);
        layoutPreNotif = findViewById(R.id.layout_pre_notif);
        layoutSahurAlarm = findViewById(R.id.layout_sahur_alarm);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // WidgetSettingsActivity opens the same preferences file name, so both screens read and
        // write one store.
        prefs = getSharedPreferences("prayer_alarm", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs before any listener is attached, so the setChecked, setProgress and setText calls
        // inside it restore the screen without saving values again or calling Helper.
        loadAndSetInitialSettings();

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb while dragging; the value is saved once, when
                // the touch ends.
                volumeValueText.setText(String.format("%d%%", progress));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveVolume(seekBar.getProgress());
            }
        });

        // Listener Saklar-saklar
        switchFollowPhoneRules.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saves first, then greys out the slider, since with this on playTestSound uses the
            // current system volume instead of the slider percentage.
            saveFollowPhoneRulesSetting(isChecked);
            updateSeekBarStatus(isChecked);
            updateFollowPhoneUI(isChecked);
        });

        switchMuteAllAdzan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveMuteAllAdzanSetting(isChecked);
            updateMuteAllUI(isChecked);
            // Muting cancels all alarms through Helper; unmuting calls Helper.setAlarm on the UI
            // thread, unlike the switches below, which call it on a new thread.
            if (isChecked) {
                Helper.cancelAllAlarms(this);
            }else{
                Helper.setAlarm(this, null);
            }
        });

        switchPreNotif.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stores the choice and restyles the card, then calls Helper.setAlarm with the
            // application context on a separate thread so the call stays off the UI thread.
            prefs.edit().putBoolean(KEY_PRE_NOTIF, isChecked).apply();
            updatePreNotifUI(isChecked);
            new Thread(() -> {
                Helper.setAlarm(getApplicationContext(), null);
            }).start();
        });

        switchSahurAlarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean(KEY_SAHUR_ALARM, isChecked).apply();
            updateSahurUI(isChecked);
            new Thread(() -> {
                Helper.setAlarm(getApplicationContext(), null);
            }).start();
        });

        editSahurOffset.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, such as while the field is cleared before retyping, saves nothing
                // and keeps the previous offset.
                if (!s.toString().isEmpty()) {
                    try {
                        // Text that is not an int, for example "-" alone or a number beyond
                        // Integer.MAX_VALUE, throws and is only logged; a valid value such as "30"
                        // is stored and Helper.setAlarm runs in the background.
                        int offset = Integer.parseInt(s.toString());
                        prefs.edit().putInt(KEY_SAHUR_OFFSET, offset).apply();
                        new Thread(() -> {
                            Helper.setAlarm(getApplicationContext(), null);
                        }).start();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        test.setOnClickListener(v -> playTestSound());
    }

    private void loadAndSetInitialSettings() {
        // Defaults when nothing is saved: volume 100 percent, every switch off, sahur offset 45.
        int savedVolume = prefs.getInt("notification_volume", 100);
        volumeSeekBar.setProgress(savedVolume);
        // Set by hand because the slider listener is not attached yet, so onProgressChanged would
        // not update the label here.
        volumeValueText.setText(savedVolume + "%");

        boolean followPhoneRules = prefs.getBoolean("follow_phone_rules", false);
        switchFollowPhoneRules.setChecked(followPhoneRules);
        updateSeekBarStatus(followPhoneRules);
        updateFollowPhoneUI(followPhoneRules);

        boolean isMuted = prefs.getBoolean(KEY_MUTE_ALL_ADZAN, false);
        switchMuteAllAdzan.setChecked(isMuted);
        updateMuteAllUI(isMuted);

        boolean preNotifActive = prefs.getBoolean(KEY_PRE_NOTIF, false);
        switchPreNotif.setChecked(preNotifActive);
        updatePreNotifUI(preNotifActive);

        boolean sahurActive = prefs.getBoolean(KEY_SAHUR_ALARM, false);
        switchSahurAlarm.setChecked(sahurActive);
        updateSahurUI(sahurActive);

        int sahurOffset = prefs.getInt(KEY_SAHUR_OFFSET, 45);
        editSahurOffset.setText(String.valueOf(sahurOffset));
    }

    /**
     * Muted gets a faint tinted card at full opacity; unmuted greys the card and dims its row to
     * 0.6 alpha.
     */
    private void updateMuteAllUI(boolean isMuted) {
        if (isMuted) {
            cardMuteAll.setCardBackgroundColor(Color.parseColor("#FFF5F5")); // Warna samar kemerahan
            layoutMuteAll.setAlpha(1.0f);
        } else {
            cardMuteAll.setCardBackgroundColor(Color.parseColor("#F5F5F5")); // Warna abu-abu pudar
            layoutMuteAll.setAlpha(0.6f);
        }
    }

    private void updateFollowPhoneUI(boolean isFollowing) {
        if (isFollowing) {
            cardFollowPhone.setCardBackgroundColor(Color.parseColor("#FFFFFF")); // Warna putih normal
            layoutFollowPhone.setAlpha(1.0f);
        } else {
            cardFollowPhone.setCardBackgroundColor(Color.parseColor("#F5F5F5")); // Warna abu-abu pudar
            layoutFollowPhone.setAlpha(0.6f);
        }
    }

    private void updatePreNotifUI(boolean isActive) {
        if (isActive) {
            cardPreNotif.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            layoutPreNotif.setAlpha(1.0f);
        } else {
            cardPreNotif.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            layoutPreNotif.setAlpha(0.6f);
        }
    }

    /**
     * Besides the card style, the offset field can only be edited while the sahur alarm is on.
     */
    private void updateSahurUI(boolean isActive) {
        if (isActive) {
            cardSahurAlarm.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            layoutSahurAlarm.setAlpha(1.0f);
            editSahurOffset.setEnabled(true);
        } else {
            cardSahurAlarm.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            layoutSahurAlarm.setAlpha(0.6f);
            editSahurOffset.setEnabled(false);
        }
    }

    /**
     * While following phone rules the slider is disabled and half transparent, because its value
     * is then not used for playback.
     */
    private void updateSeekBarStatus(boolean isFollowingRules) {
        volumeSeekBar.setEnabled(!isFollowingRules);
        volumeSeekBar.setAlpha(isFollowingRules ? 0.5f : 1.0f);
    }

    private void saveVolume(int volume) {
        prefs.edit().putInt("notification_volume", volume).apply();
    }

    private void saveFollowPhoneRulesSetting(boolean isFollowing) {
        prefs.edit().putBoolean("follow_phone_rules", isFollowing).apply();
    }

    private void saveMuteAllAdzanSetting(boolean isMuted) {
        prefs.edit().putBoolean(KEY_MUTE_ALL_ADZAN, isMuted).apply();
    }

    private void playTestSound() {
        // With all adzan muted the test returns at once and plays nothing.
        if (prefs.getBoolean(KEY_MUTE_ALL_ADZAN, false)) {
            return;
        }

        // Releases any earlier test player so repeated taps do not play overlapping copies.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }

        int volumePercentage = volumeSeekBar.getProgress();
        int maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        if (prefs.getBoolean("follow_phone_rules", false)) {
            mediaPlayer = new MediaPlayer();
            int currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

            // Player gain is the current alarm-stream level as a fraction of its maximum; e.g.
            // level 9 of 15 gives 0.6 on both channels.
            float relativeVolume = (float) currentSystemVolume / maxSystemVolume;
            mediaPlayer.setVolume(relativeVolume, relativeVolume);

        } else {
            // Otherwise the alarm stream, which the alarm usage below plays on, is set from the
            // slider and the player runs at full gain; e.g. 60 percent of a maximum of 15 gives
            // (int)(15 * 0.6) = 9, with the fraction dropped, and flag 0 shows no system volume UI.
            int targetVolume = (int) (maxSystemVolume * (volumePercentage / 100.0f));
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, targetVolume, 0);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        mediaPlayer.setAudioAttributes(audioAttributes);

        try {
            // Builds an android.resource URI that names the packaged raw adzan sound by its
            // resource id.
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.adzan);
            mediaPlayer.setDataSource(this, soundUri);
            // prepare() loads synchronously on the UI thread before start(); any failure is only
            // logged and no sound plays.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Toolbar up arrow behaves the same as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the test player once the screen is no longer visible, which also stops a sound
        // still playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
