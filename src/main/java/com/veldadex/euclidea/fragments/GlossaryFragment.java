/*
 * Shows a glossary of terms from HTML assets in a WebView, one page per term id under a language
 * folder. Every page load goes through loadTerm. In the light theme it loads the asset URL
 * directly. In the night theme it reads the page, swaps in the dark style sheet and inlines each
 * diagram with a light fill before loading the result as data. GlossaryBrowser intercepts link
 * clicks and pushes the current term onto backStack, and the back button pops it. Both values are
 * saved in the instance bundle, and every open starts with an empty back stack.
 */
package com.veldadex.euclidea.fragments;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlossaryFragment extends Fragment {
    private static final String TAG = GlossaryFragment.class.getSimpleName();

    /**
     * Matches diagram references like src="../../svg/circle.svg", capturing circle as the file
     * name to read under ASSET_SVG_DIR.
     */
    private static final Pattern DIAGRAM_SRC = Pattern.compile("src=\"\\.\\./\\.\\./svg/(\\w+)\\.svg\"");
    private static final Pattern FILE_NAME = Pattern.compile("/(\\w+)\\.html");
    private static final String ASSET_HTML_DIR = "glossary/html/";
    private static final String ASSET_SVG_DIR = "glossary/svg/";
    private static final String INDEX = "index";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";
    private static final String HTML_FILE_EXT = ".html";
    private static final String SVG_FILE_EXT = ".svg";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String UTF_8 = "UTF-8";
    private static final String STYLE_SHEET_LINK = "href=\"../gloss_mobile.css\"";
    private static final String DARK_STYLE_SHEET_LINK = "href=\"../gloss_mobile_dark.css\"";
    /**
     * Only the opening of the root tag is rewritten, adding a fill that child elements without
     * their own fill inherit, so their labels come out light.
     */
    private static final String SVG_TAG_WITH_DARK_LABELS = "<svg fill=\"#dcdcdc\"";
    private static final String SVG_TAG = "<svg";
    private static final String DATA_URL_PREFIX = "src=\"data:image/svg+xml;base64,";
    private static final String DATA_URL_SUFFIX = "\"";

    private static final String CURRENT_TERM_ID = "currentTermId";
    private static final String BACK_STACK = "backStack";

    /**
     * NO_WRAP keeps the Base64 text free of line breaks inside the single src attribute.
     */
    private static String asDataUrl(String svg) {
        return DATA_URL_PREFIX
                + Base64.encodeToString(svg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + DATA_URL_SUFFIX;
    }

    private WebView webView;
    private View glossaryView;
    private static final String BLANK = "about:blank";
    /**
     * Term ids visited before the current one, with the most recent last; replaced by the saved
     * list when one is restored.
     */
    private ArrayList<String> backStack = new ArrayList<>();
    private String currentTermId = INDEX;
    private AssetManager assets;

    private String assetPathFor(String currentTermId) {
        // With language code en and term index, this gives glossary/html/en/index.html. The same
        // path is used by readAsset and, with the asset prefix added, as the WebView URL.
        return ASSET_HTML_DIR + LocaleUtils.getLanguage(getContext()) + '/' + currentTermId + HTML_FILE_EXT;
    }

    private String getUrlForCurrentLanguage(String currentTermId) {
        return ASSET_URL_PREFIX + assetPathFor(currentTermId);
    }

    private void loadTerm(String currentTermId) {
        String url = getUrlForCurrentLanguage(currentTermId);
        // Only the night theme needs the page rewritten. A null here, or a failed read, falls back
        // to loading the unmodified asset URL.
        String contents = ThemeUtils.isNightTheme(getContext())
                ? readPageWithDarkStyleSheet(currentTermId)
                : null;
        if (contents == null) {
            webView.loadUrl(url);
        } else {
            // The asset URL is passed as the base so that relative links such as
            // ../gloss_mobile_dark.css still resolve against the asset folders. It is also
            // recorded as the page's history URL.
            webView.loadDataWithBaseURL(url, contents, HTML_MIME_TYPE, UTF_8, url);
        }
    }

    private void onClickCloseButton() {
        // Inside a settings wrapper, the whole wrapper is hidden. Otherwise the glossary closes
        // itself and also hides the information fragment's view if it is visible.
        if (getParentFragment() instanceof SettingsWrapperFragment) {
            SettingsWrapperFragment settingsWrapper = (SettingsWrapperFragment) getParentFragment();
            settingsWrapper.setVisibility(false);
        } else {
            closeGlossaryWindow();

            if (getActivity() == null) {
                return;
            }
            InformationFragment information = (InformationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.informationFragment);
            if (information.isVisible()) {
                information.getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    private String readAsset(String filename) {
        StringBuilder contents = new StringBuilder();
        // Reads the asset as UTF-8 in 4096-character chunks. Any open or read error is logged and
        // returned as null, and callers then fall back to the plain page or keep the original
        // diagram reference.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(assets.open(filename), UTF_8))) {
            char[] buffer = new char[4096];
            for (int len = r.read(buffer); len != -1; len = r.read(buffer)) {
                contents.append(buffer, 0, len);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Cannot read " + filename, ex);
            return null;
        }
        return contents.toString();
    }

    private String readPageWithDarkStyleSheet(String currentTermId) {
        String contents = readAsset(assetPathFor(currentTermId));
        if (contents == null) {
            return null;
        }
        return withDarkDiagrams(contents.replace(STYLE_SHEET_LINK, DARK_STYLE_SHEET_LINK));
    }

    // Inlines each referenced diagram as a data URL with light label colour; keeps the original reference if unreadable.
    private String withDarkDiagrams(String contents) {
        Matcher matcher = DIAGRAM_SRC.matcher(contents);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String diagram = readAsset(ASSET_SVG_DIR + matcher.group(1) + SVG_FILE_EXT);
            String replacementForMatch = (diagram != null && diagram.startsWith(SVG_TAG))
                    ? asDataUrl(SVG_TAG_WITH_DARK_LABELS + diagram.substring(SVG_TAG.length()))
                    : matcher.group();
            // quoteReplacement stops any $ or backslash in the replacement from being read as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementForMatch));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public void closeGlossaryWindow() {
        // Clearing the back stack, history and cache and then loading about:blank resets the
        // WebView, so the last viewed page is not left behind for the next open.
        backStack.clear();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(BLANK);
        AnimateUtils.animateFadeOut(glossaryView);
    }

    public void onClickBackButton() {
        // An empty stack means the current page is the one the window was opened with, so back
        // closes the window instead.
        if (backStack.isEmpty()) {
            closeGlossaryWindow();
        } else {
            currentTermId = backStack.remove(backStack.size() - 1);
            loadTerm(currentTermId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps backStack and currentTermId across configuration changes;
        // the bundle restore covers the case where the fragment is created anew.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            currentTermId = savedInstanceState.getString(CURRENT_TERM_ID);
            ArrayList<String> savedBackStack = savedInstanceState.getStringArrayList(BACK_STACK);
            if (savedBackStack != null) {
                backStack = savedBackStack;
            }
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        glossaryView = inflater.inflate(R.layout.glossary_view, container, false);

        // The application context's AssetManager is kept for readAsset.
        assets = inflater.getContext().getApplicationContext().getAssets();
        webView = glossaryView.findViewById(R.id.webView);
        webView.setWebViewClient(new GlossaryBrowser());
        // The background comes from the theme's windowBodyColor, so the WebView matches the panel
        // behind a loading page or about:blank.
        webView.setBackgroundColor(ThemeUtils.getCurrentColor(inflater.getContext(), R.attr.windowBodyColor));
        WebSettings defaultSettings = webView.getSettings();
        defaultSettings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        ImageButton back = glossaryView.findViewById(R.id.backGlossaryButton);
        UIUtils.setSingleClickListener(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton();
            }
        });

        ImageButton close = glossaryView.findViewById(R.id.closeGlossaryBtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });
        // The close button has both a click listener and a touch listener; the touch listener runs
        // the same action through UIUtils.changeColorOnImageButtonTouch.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        onClickCloseButton();
                    }
                });
            }
        });

        ImageView overlay = glossaryView.findViewById(R.id.glossary_overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay closes only the glossary; it hides neither a settings
                // wrapper nor the information fragment.
                closeGlossaryWindow();
            }
        });

        return glossaryView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(CURRENT_TERM_ID, currentTermId);
        outState.putStringArrayList(BACK_STACK, backStack);
        super.onSaveInstanceState(outState);
    }

    public void openGlossaryWindow() {
        openGlossaryWindow(INDEX);
    }

    public void reopenGlossaryWindow() {
        // Reloads the current term with the current theme and language, but clears the back stack
        // like any other open.
        openGlossaryWindow(currentTermId);
    }

    public void openGlossaryWindow(String currentTermId) {
        backStack.clear();
        this.currentTermId = currentTermId;
        loadTerm(currentTermId);
        AnimateUtils.animateFadeIn(glossaryView);
    }

    public class GlossaryBrowser extends WebViewClient {
        private GlossaryBrowser() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to glossary pages are routed through loadTerm, so the new page gets the
            // language folder and night styling; any other URL is loaded directly. The method
            // always returns true, so every navigation is performed by this code rather than by
            // the WebView.
            Matcher match = FILE_NAME.matcher(url);
            if (!match.find()) {
                view.loadUrl(url);
                return true;
            }
            backStack.add(currentTermId);
            currentTermId = match.group(1);
            loadTerm(currentTermId);
            return true;
        }
    }
}
