package com.prisabex.tahlil.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.utils.PrayerScheduleHandler;

/**
 * One page of the main pager: a JavaScript-enabled WebView on the given URL. Links matching
 * Config.OPEN_OUTSIDE_WEBVIEW open outside the app. The page calls Android.open(name) to open one
 * of the app's screens, and once it has loaded, the prayer countdown is shown in it.
 */
public class WebFragment extends Fragment {

    private static final String URL = "url";
    private WebView webView;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observable_web_view, container, false);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                for (String outside : Config.OPEN_OUTSIDE_WEBVIEW) {
                    if (url.contains(outside)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The countdown needs a saved location, as the prayer screen does.
                if (isAdded() && new PreferenceManager(requireContext()).getCity() != null) {
                    new PrayerScheduleHandler(requireContext(), view).updatePrayerSchedule();
                }
            }
        });
        webView.loadUrl(requireArguments().getString(URL));
        return view;
    }

    @JavascriptInterface
    public void open(String screen) {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).openScreen(screen);
    }

    public WebView getWebView() {
        return webView;
    }
}
