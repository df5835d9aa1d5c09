/*
 * Shows glossary pages from a web site in a WebView; each URL is built from the device language
 * and an optional term id. openGlossaryWindow loads a page and shows the panel, while
 * closeGlossaryWindow hides it and blanks the WebView. Back returns to the glossary index before
 * closing. Close either hides the parent settings view or closes the glossary and the information
 * screen. A failed load closes the panel and shows a no-connection dialog through the activity's
 * framework fragment manager.
 */
package com.veldadex.euclidea;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veldadex.euclidea.dialog.GlossaryNoConnectionDialog;

import java.util.Locale;

public class GMGlossaryView extends Fragment {

    private View glossaryView;
    private GMProgressManager progressManager = GMProgressManager.getManager();

    private String siteUrl = "http://www.app-site.example/";
    /**
     * Captured at construction; openGlossaryWindow and onClickBackButton read it again, so a
     * locale change after creation is picked up.
     */
    private String languageCode = Locale.getDefault().getLanguage();
    private String glossaryPath = "/glossary/";
    private String urlQuery = "?l=mobile&app=Geom";

    public WebView webView;
    public FragmentManager fragmentManager;
    private ImageView overlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so its fields survive
        // rotation while onCreateView rebuilds the view.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        glossaryView = inflater.inflate(R.layout.glossary_view, container, false);

        // This is the framework manager, not the support one, because the no-connection dialog is
        // an android.app.DialogFragment and its show call needs this type.
        fragmentManager = getActivity().getFragmentManager();

        ImageButton backBtn = (ImageButton)glossaryView.findViewById(R.id.backGlossaryButton);
        final ImageButton closeBtn = (ImageButton)glossaryView.findViewById(R.id.closeGlossaryBtn);

        overlay = (ImageView)glossaryView.findViewById(R.id.glossary_overlay);

        webView = (WebView)glossaryView.findViewById(R.id.webView);


        // The custom client keeps link navigation inside this WebView and turns load errors into
        // the no-connection dialog.
        webView.setWebViewClient(new GlossaryBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton(v);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton(v);
            }
        });

        // Tapping the overlay only hides the glossary, whereas the close button may close more
        // than that.
        View.OnClickListener hideGlossary = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGlossaryWindow();
            }
        };

        // Closing happens on ACTION_UP here. Because this listener returns true for every event,
        // the click listener set on closeBtn above is never reached.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        int color = glossaryView.getResources().getColor(R.color.close_button_background_color_hover);
                        closeBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        onClickCloseButton(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                    default: break;
                }
                return true;
            }
        });
        overlay.setOnClickListener(hideGlossary);
        return glossaryView;
    }

    public void openGlossaryWindow(String termId) {
        languageCode = Locale.getDefault().getLanguage();
        // With language "de", an empty termId gives siteUrl + "de/glossary/?l=mobile&app=Geom", and
        // termId "circle" gives siteUrl + "de/glossary/circle?l=mobile&app=Geom".
        String url = siteUrl + languageCode + glossaryPath + urlQuery;
        if(!termId.equals("")){
            url = siteUrl + languageCode + glossaryPath + termId + urlQuery;
        }
        webView.loadUrl(url);
        glossaryView.setVisibility(View.VISIBLE);
    }

    public void closeGlossaryWindow() {
        glossaryView.setVisibility(View.INVISIBLE);
        // Loading about:blank drops the old page, so the next open starts from an empty view
        // instead of the previous page.
        webView.loadUrl("about:blank");
    }

    /**
     * Back works within the glossary: from any page other than the index it loads the index, and
     * on the index it closes. For example, with language "en", a term page goes to siteUrl +
     * "en/glossary/?l=mobile&app=Geom", and a second press closes the panel.
     */
    public void onClickBackButton(View v) {
        languageCode = Locale.getDefault().getLanguage();
        String url = siteUrl + languageCode + glossaryPath + urlQuery;
        if(!webView.getUrl().equals(url)){
            webView.loadUrl(url);
        } else {
            closeGlossaryWindow();
        }
    }

    /**
     * Inside a SettingsScreen, the whole settings view is hidden. Otherwise the glossary closes,
     * and the information screen closes too if it is visible.
     */
    public void onClickCloseButton(View v) {
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof SettingsScreen){
            ((SettingsScreen) getParentFragment()).setSettingsViewVisibility(false);
        } else {
            closeGlossaryWindow();
            // Assumes the activity hosts a GMInformationScreen under R.id.informationFragment; if
            // none is found, the isVisible call throws.
            GMInformationScreen _informationScreen = (GMInformationScreen)getActivity().getSupportFragmentManager().findFragmentById(R.id.informationFragment);
            if(_informationScreen.isVisible()) {
                _informationScreen.closeInformationWindow();
            }
        }
    }


    private class GlossaryBrowser extends WebViewClient {

        /**
         * Loading the URL here and returning true keeps every link inside this WebView instead of
         * passing it to a browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
            // stopLoading is wrapped so that an exception there does not stop the panel from
            // closing and the dialog from showing.
            try {
                webView.stopLoading();
            } catch (Exception e) {
            }

            if (webView.canGoBack()) {
                webView.goBack();
            }
            closeGlossaryWindow();
            DialogFragment newFragment = GlossaryNoConnectionDialog.newInstance();
            // The dialog is not cancelable, so the user has to dismiss it through its own
            // controls.
            newFragment.setCancelable(false);
            newFragment.show(fragmentManager, "dialog");
            // Blanking the WebView after going back means a later open does not show the failed or
            // previous page.
            webView.loadUrl("about:blank");

            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }
}
