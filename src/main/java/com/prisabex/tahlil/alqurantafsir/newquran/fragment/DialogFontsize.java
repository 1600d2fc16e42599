/*
 * Shows a bottom sheet for changing one of three saved text sizes, Arabic, Latin or translation,
 * chosen by the "tagged" argument; only the matching card is shown. Each size pairs a seek bar
 * with an edit field. Moving the bar rewrites the field, and typing in the field moves the bar,
 * using an offset of 22 for Arabic and 14 for the other two. A size is written to PrefManager only
 * when a seek-bar drag ends. The OK card relaunches the hosting activity so it is built again.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;

public class DialogFontsize extends BottomSheetDialogFragment {

    private AppCompatEditText edt_font_size_value_arab, edt_font_size_value_arti, edt_font_size_value_latin;
    private AppCompatSeekBar skBar_value_arab, skBar_value_arti, skBar_value_latin;

    private String tagged;

    /** For the framework, which re-creates the sheet with its arguments after a rotation. */
    public DialogFontsize() {
    }

    /**
     * The tag is kept in the arguments bundle so a re-created sheet shows the same card.
     */
    public DialogFontsize(String tagged) {
        Bundle args = new Bundle();
        args.putString("tagged", tagged);
        setArguments(args);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        tagged = requireArguments().getString("tagged");
        NestedScrollView view = (NestedScrollView) inflater.inflate(R.layout.dialog_fontsize, container, false);

        CardView cardViewArab = view.findViewById(R.id.cardlayarab);
        CardView cardViewArti = view.findViewById(R.id.cardlayarti);
        CardView cardViewLatin = view.findViewById(R.id.cardlaylatin);

        // Only the three listed tags change visibility. Any other value leaves the cards as the
        // layout declares them.
        switch (tagged) {
            case "arab":
                cardViewArab.setVisibility(View.VISIBLE);
                cardViewArti.setVisibility(View.GONE);
                cardViewLatin.setVisibility(View.GONE);
                break;
            case "latin":
                cardViewArab.setVisibility(View.GONE);
                cardViewArti.setVisibility(View.GONE);
                cardViewLatin.setVisibility(View.VISIBLE);
                break;
            case "arti":
                cardViewArab.setVisibility(View.GONE);
                cardViewArti.setVisibility(View.VISIBLE);
                cardViewLatin.setVisibility(View.GONE);
                break;
        }


        // Arab
        String text_size_arab = PrefManager.getSavedTextSizeArab(getContext());
        edt_font_size_value_arab = view.findViewById(R.id.edt_font_size_value_arab);
        skBar_value_arab = view.findViewById(R.id.skBar_value_arab);
        skBar_value_arab.setMax(14);
        // Bar progress is the size minus 22, so a stored "26" puts the bar at 4. A max of 14 spans
        // sizes 22 to 36.
        skBar_value_arab.setProgress(Integer.parseInt(text_size_arab) - 22);
        edt_font_size_value_arab.setText(text_size_arab);
        edt_font_size_value_arab.setSelection(edt_font_size_value_arab.getText().toString().length());
        // Each bar listener echoes the size into the field while dragging, then clamps and saves
        // the value on release.
        skBar_value_arab.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                edt_font_size_value_arab.setText(Integer.toString(i + 22));
                edt_font_size_value_arab.setSelection(edt_font_size_value_arab.getText().toString().length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("----edit size  " + edt_font_size_value_arab.getText().toString().trim());
                // Sizes of 36 or more are saved as 36. Sizes below 22 take the second branch, and
                // anything else is saved as typed.
                if (Integer.parseInt(edt_font_size_value_arab.getText().toString().trim()) >= 36) {
                    edt_font_size_value_arab.setText("36");
                    PrefManager.saveTextSizeArab(getContext(), "36");
                } else if (Integer.parseInt(edt_font_size_value_arab.getText().toString().trim()) < 22) {
                    edt_font_size_value_arab.setText("18");
                    PrefManager.saveTextSizeArab(getContext(), "18");
                } else {
                    PrefManager.saveTextSizeArab(getContext(), edt_font_size_value_arab.getText().toString().trim());
                }
            }
        });
        edt_font_size_value_arab.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String progress = edt_font_size_value_arab.getText().toString().trim();
                // An empty field is skipped, so clearing the text before retyping does not reach
                // parseInt.
                if (!progress.equals("")) {
                    skBar_value_arab.setProgress(Integer.parseInt(progress) - 22);
                    // Keeps the cursor after the last digit, because setProgress triggers
                    // onProgressChanged, which rewrites the text.
                    edt_font_size_value_arab.setSelection(edt_font_size_value_arab.getText().toString().length());
                }
            }
        });

        CardView okay = view.findViewById(R.id.okay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the host and starts it again with its own intent, so the activity is
                // rebuilt from scratch with the sizes saved so far.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
            }
        });



        // Latin

        String text_size_latin = PrefManager.getSavedTextSizeLatin(getContext().getApplicationContext());
        edt_font_size_value_latin = view.findViewById(R.id.edt_font_size_value_latin);
        skBar_value_latin = view.findViewById(R.id.skBar_value_latin);
        skBar_value_latin.setMax(14);
        // The Latin bar uses an offset of 14: a stored "18" gives progress 4, and a max of 14
        // spans 14 to 28.
        skBar_value_latin.setProgress(Integer.parseInt(text_size_latin) - 14);
        edt_font_size_value_latin.setText(text_size_latin);
        edt_font_size_value_latin.setSelection(edt_font_size_value_latin.getText().toString().length());
        skBar_value_latin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                edt_font_size_value_latin.setText(Integer.toString(i + 14));
                edt_font_size_value_latin.setSelection(edt_font_size_value_latin.getText().toString().length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("----edit size  " + edt_font_size_value_latin.getText().toString().trim());
                // At 28 or above, both the field and the preference are set to "30". Below 14,
                // both are set to "14".
                if (Integer.parseInt(edt_font_size_value_latin.getText().toString().trim()) >= 28) {
                    edt_font_size_value_latin.setText("30");
                    PrefManager.saveTextSizeLatin(getContext(), "30");
                } else if (Integer.parseInt(edt_font_size_value_latin.getText().toString().trim()) < 14) {
                    edt_font_size_value_latin.setText("14");
                    PrefManager.saveTextSizeLatin(getContext(), "14");
                } else {
                    PrefManager.saveTextSizeLatin(getContext(), edt_font_size_value_latin.getText().toString().trim());
                }
            }
        });
        edt_font_size_value_latin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String progress = edt_font_size_value_latin.getText().toString().trim();
                if (!progress.equals("")) {
                    // Mirrors the Arabic field's watcher, subtracting 14 instead of 22.
                    skBar_value_latin.setProgress(Integer.parseInt(progress) - 14);
                    edt_font_size_value_latin.setSelection(edt_font_size_value_latin.getText().toString().length());
                }
            }
        });


        // Arti
        String text_size_arti = PrefManager.getSavedTextSizeArti(getContext().getApplicationContext());
        // The translation controls use the unsuffixed ids edt_font_size_value and skBar_value.
        edt_font_size_value_arti = view.findViewById(R.id.edt_font_size_value);
        skBar_value_arti = view.findViewById(R.id.skBar_value);
        skBar_value_arti.setMax(14);
        // The same offset of 14 as Latin applies, so the translation size also runs from 14 to 28
        // on the bar.
        skBar_value_arti.setProgress(Integer.parseInt(text_size_arti) - 14);
        edt_font_size_value_arti.setText(text_size_arti);
        edt_font_size_value_arti.setSelection(edt_font_size_value_arti.getText().toString().length());
        skBar_value_arti.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                edt_font_size_value_arti.setText(Integer.toString(i + 14));
                edt_font_size_value_arti.setSelection(edt_font_size_value_arti.getText().toString().length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("----edit size  " + edt_font_size_value_arti.getText().toString().trim());
                // Clamps the same way as Latin: 28 or more becomes "30" and below 14 becomes "14",
                // written to both the field and the saved translation size.
                if (Integer.parseInt(edt_font_size_value_arti.getText().toString().trim()) >= 28) {
                    edt_font_size_value_arti.setText("30");
                    PrefManager.saveTextSizeArti(getContext(), "30");
                } else if (Integer.parseInt(edt_font_size_value_arti.getText().toString().trim()) < 14) {
                    edt_font_size_value_arti.setText("14");
                    PrefManager.saveTextSizeArti(getContext(), "14");
                } else {
                    PrefManager.saveTextSizeArti(getContext(), edt_font_size_value_arti.getText().toString().trim());
                }
            }
        });
        edt_font_size_value_arti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String progress = edt_font_size_value_arti.getText().toString().trim();
                if (!progress.equals("")) {
                    // Typed digits move the translation bar by subtracting 14. They are saved only
                    // when the next drag on this bar ends.
                    skBar_value_arti.setProgress(Integer.parseInt(progress) - 14);
                    edt_font_size_value_arti.setSelection(edt_font_size_value_arti.getText().toString().length());
                }
            }
        });


        // As in the other sheets, only the OK card closes this one, by restarting the activity.
        setCancelable(false);
        return view;
    }

}
