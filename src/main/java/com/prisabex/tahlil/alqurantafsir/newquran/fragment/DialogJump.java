/*
 * Shows a bottom sheet where the user picks a sura and an aya, then opens the reader at that spot.
 * Picking a sura refills the aya spinner's list with that sura's aya count, and each spinner keeps
 * its current 1-based choice in its view tag. On confirm, those tags go out as the SURA and AYA
 * extras, together with the stored paging value. A "HomeActivity" caller gets a new
 * ViewerActivity, while a "ViewerActivity" caller is finished and restarted with its own intent
 * carrying the new extras.
 */
package com.prisabex.tahlil.alqurantafsir.newquran.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.layout.QuranSpinner;
import com.prisabex.tahlil.alqurantafsir.newquran.activity.ViewerActivity;
import com.prisabex.tahlil.alqurantafsir.newquran.model.MetaData;

public class DialogJump extends BottomSheetDialogFragment {
    public static final String TAG = "DialogJump";

    /**
     * Paging mode read back from the arguments; it is passed on unchanged as the PAGING extra.
     */
    private int mPaging;
    /**
     * Name of the screen that opened the sheet. Only "HomeActivity" and "ViewerActivity" lead
     * anywhere on confirm; any other value just closes the sheet.
     */
    private String activity;

    /** For the framework, which re-creates the sheet with its arguments after a rotation. */
    public DialogJump() {
        super();
    }

    /**
     * Puts the values in the arguments Bundle rather than in fields, so a sheet rebuilt through
     * the no-arg constructor gets them back in onCreateView.
     */
    public DialogJump(int paging, String activity) {
        super();
        Bundle args = new Bundle();
        args.putInt("paging", paging);
        args.putString("activity", activity);
        setArguments(args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no Bundle was set, so the sheet must
        // be built through the two-argument constructor.
        mPaging = requireArguments().getInt("paging");
        activity = requireArguments().getString("activity");
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_jump, container, false);

        final QuranSpinner suraSpinner = root.findViewById(R.id.sura_spinner);
        suraSpinner.getBackground().setColorFilter(getResources().getColor(R.color.newtext_primary), PorterDuff.Mode.SRC_ATOP);
        String[] items = getContext().getResources().getStringArray(R.array.sura_name_id);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Rewrites each sura name in place with its 1-based number, so the third entry becomes "3.
        // " plus its name. The pre-increment makes i the number and i - 1 the array index, and
        // resetting the builder keeps names from piling up.
        for (String item : items) {
            sb.append(++i).append(". ").append(item);
            items[i - 1] = sb.toString();
            sb.setLength(0);
        }
        suraSpinner.setAdapter(new ArrayAdapter<>(this.getContext(), R.layout.auto_complete_item, items));

        final QuranSpinner ayaSpinner = root.findViewById(R.id.ayah_spinner);
        ayaSpinner.getBackground().setColorFilter(getResources().getColor(R.color.newtext_primary), PorterDuff.Mode.SRC_ATOP);
        // Starts empty and is filled only by the sura listener; the override centres each dropdown
        // row's text.
        final ArrayAdapter<CharSequence> ayaAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.auto_complete_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getDropDownView(position, convertView, parent);
                item.setGravity(Gravity.CENTER);
                return item;
            }
        };
        ayaSpinner.setAdapter(ayaAdapter);

        suraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null tag marks the first callback. It fills the aya list for the first sura
                // without clearing and stores 1. Later calls clear the list and store the 1-based
                // sura number, so position 1 stores 2 and loads that sura's aya count.
                if (suraSpinner.getTag() == null) {
                    // SURA_NUM_AYAHS[0] holds the aya count of the first sura, which is the
                    // spinner's starting selection.
                    for (int aya = 1; aya <= MetaData.SURA_NUM_AYAHS[0]; ++aya)
                        ayaAdapter.add(MetaData.getLocalizedNumber(aya));
                    suraSpinner.setTag(1);
                } else {
                    // Clearing first keeps the list from growing with every sura pick.
                    ayaAdapter.clear();
                    // getNumAyahs takes the 1-based sura number, hence i + 1.
                    int numAyahs = MetaData.getNumAyahs(i + 1);
                    for (int aya = 1; aya <= numAyahs; ++aya)
                        ayaAdapter.add(MetaData.getLocalizedNumber(aya));
                    suraSpinner.setTag(i + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ayaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same scheme as the sura spinner: the first callback stores 1, and later calls
                // store the 1-based aya number.
                if (ayaSpinner.getTag() == null) {
                    // The tag is what the confirm button reads; the selected position itself is
                    // not kept.
                    ayaSpinner.setTag(1);
                } else {
                    ayaSpinner.setTag(i + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final AppCompatTextView btnCancel = root.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the sheet without navigating.
                DialogJump.this.dismiss();
            }
        });

        AppCompatTextView btnOkey = root.findViewById(R.id.okey);
        btnOkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogJump.this.dismiss();
                // Unboxing these casts relies on both selection callbacks having already set an
                // Integer tag.
                int sura = (int) suraSpinner.getTag();
                int aya = (int) ayaSpinner.getTag();

                if (DialogJump.this.activity.equals("HomeActivity")) {
                    Intent intent = new Intent(getActivity(), ViewerActivity.class);
                    // NO_HISTORY keeps the new viewer out of the back stack once the user leaves
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("PAGING", mPaging);
                    intent.putExtra("SURA", sura);
                    intent.putExtra("AYA", aya);
                    DialogJump.this.startActivity(intent);
                } else if (DialogJump.this.activity.equals("ViewerActivity")){
                    // Reuses the current screen's intent, overwriting its extras, and then
                    // finishes and restarts the screen so it reloads at the chosen place.
                    Intent intent = DialogJump.this.getActivity().getIntent();
                    intent.putExtra("PAGING", mPaging);
                    intent.putExtra("SURA", sura);
                    intent.putExtra("AYA", aya);
                    DialogJump.this.getActivity().finish();
                    DialogJump.this.getActivity().startActivity(intent);
                }
            }
        });

        return root;
    }
}
