/*
 * Shows a bottom sheet offered before the app closes, with a rating bar, a "later" button and a
 * "more apps" button. A user rating above one opens this app's store page, stores RATE_APP as TRUE
 * in preferences and dismisses the sheet. A lower rating hides the bar and dismisses. Both buttons
 * finish the host activity, so the sheet must be attached to a BaseActivity.
 */
package com.prisabex.tahlil.alqurantafsir.base.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.BaseActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.TextViewSFProDisplayMedium;

/**
 * Bottom Dialog to Request User before Exiting Application
 */
public class DialogExit extends BottomSheetDialogFragment {

    /**
     * Host activity, cast in onAttach; the listeners use it for the package name and to finish the
     * app.
     */
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the sheet is attached to any context that is not a
        // BaseActivity.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_exit, container, false);

        PrefManager prefManager = new PrefManager(getContext());

        AppCompatRatingBar rating_bar = view.findViewById(R.id.rating_bar);
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rating changes made in code arrive with fromUser false and are ignored, so only
                // a touch can open the store or dismiss the sheet.
                if (fromUser) {
                    if (rating > 1) {
                        String id = baseActivity.getPackageName();
                        try {
                            // The market scheme is tried first; if no installed app handles it,
                            // the ActivityNotFoundException falls back to the web store URL for
                            // the same package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                        }
                        // Reached only after one of the start calls returns, so the flag is not
                        // written if the web fallback also throws.
                        prefManager.setString(getContext(), "RATE_APP", "TRUE");
                    } else {
                        rating_bar.setVisibility(View.GONE);
                    }
                    // Dismissing leaves the host activity running; unlike the two buttons, rating
                    // does not finish the app.
                    dismiss();
                }
            }
        });

        TextViewSFProDisplayMedium later = view.findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.finish();
            }
        });

        TextViewSFProDisplayMedium more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store link from resources, then finishes the host activity as the
                // "later" button does.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                baseActivity.finish();
            }
        });

        return view;
    }
}
