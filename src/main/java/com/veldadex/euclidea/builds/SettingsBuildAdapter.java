/*
 * Wires up the settings screen. The instance part finds the child language fragment, binds the
 * language button to open it, and saves and restores that window's visibility through one bundle
 * key. The static part binds, for a given activity, the unlock text field and the social, rate,
 * purchases, donate and feedback buttons. Browser and mail intents both go through
 * IntentUtils.startActivitySafely, and a toast is shown when nothing could start. The constructor
 * calls findViewById and the child fragment lookup, so the view must already be inflated. The
 * language fragment must exist in it, because later methods dereference langFragment without a
 * null check.
 */
package com.veldadex.euclidea.builds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.DonateDialog;
import com.veldadex.euclidea.dialogs.PurchaseCatalogDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.fragments.LanguageFragment;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.RateUsUtils;
import com.veldadex.euclidea.utils.SettingsUtils;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class SettingsBuildAdapter {
    public static final boolean IS_CHEAT_CODE_ENABLED = true;
    /**
     * Bundle key for the language window's visibility. onSaveInstanceState and
     * setFragmentVisibility must use the same key, or a restore finds nothing.
     */
    private static final String LANG_WINDOW_VISIBILITY = "langWindowVisibility";
    private final Fragment parentFragment;
    private final View view;
    private LanguageFragment langFragment;

    /**
     * The fields are assigned before addLanguageFragment because it reads both parentFragment and
     * view. Visibility is restored only when a saved bundle exists, which happens on recreation,
     * and only after langFragment has been found.
     */
    public SettingsBuildAdapter(Fragment parentFragment, View view, Bundle savedInstanceState) {
        this.parentFragment = parentFragment;
        this.view = view;
        addLanguageFragment();
        if (null != savedInstanceState) {
            setFragmentVisibility(savedInstanceState);
        }
    }

    /**
     * Static, so it depends only on the activity and the inflated view, not on an adapter
     * instance. Every id looked up here must exist in the view, or the following setter call
     * throws.
     */
    public static void addAdditionalSettingsToFragment(final FragmentActivity activity, View view) {
        EditText unlockText = view.findViewById(R.id.unlockText);
        unlockText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the down/up pair from one Enter press applies
                // the code once. Returning false in every case lets the key event continue to
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String cheatCode = unlockText.getText().toString();
                            SettingsUtils.applyCheatCode(activity, cheatCode);
                            // After applying the code, the field is hidden, the soft keyboard is
                            // dismissed and the navigation bar is hidden again. The field then
                            // stays invisible for the rest of this view's life, so it takes one
                            // entry.
                            unlockText.setVisibility(View.INVISIBLE);
                            TextInputUtils.hideSoftKeyboard(unlockText, activity);
                            UIUtils.hideNavigation(activity.getWindow());
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Each social button gets its page address from a string resource. The resource is
        // resolved at click time inside setSocialClickListener.
        ImageButton fbButton = view.findViewById(R.id.fbBtn);
        ImageButton twButton = view.findViewById(R.id.twBtn);
        ImageButton vkButton = view.findViewById(R.id.vkBtn);
        ImageButton igButton = view.findViewById(R.id.igBtn);

        setSocialClickListener(activity, R.string.social_fb, fbButton);
        setSocialClickListener(activity, R.string.social_tw, twButton);
        setSocialClickListener(activity, R.string.social_vk, vkButton);
        setSocialClickListener(activity, R.string.social_ig, igButton);

        Button rateItBtn = view.findViewById(R.id.rateItBtn);
        rateItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateUsUtils.goToMarket(activity);
            }
        });
        Button purchasesBtn = view.findViewById(R.id.purchasesBtn);
        purchasesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(new PurchaseCatalogDialog(), activity);
            }
        });
        Button donateBtn = view.findViewById(R.id.donateBtn);
        donateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(DonateDialog.create(0), activity);
            }
        });
        Button feedbackBtn = view.findViewById(R.id.feedbackBtn);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportMail(activity);
            }
        });
    }

    /**
     * The click listener reads the langFragment field when tapped, not when bound. If the child
     * fragment was not found, the tap throws.
     */
    private void addLanguageFragment() {
        langFragment = (LanguageFragment) findChildFragmentById(R.id.languageFragment);
        Button langBtn = view.findViewById(R.id.langBtn);
        langBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langFragment.open();
            }
        });
    }

    /**
     * Resolves the SKU from a string resource and reports one of three outcomes by toast: not
     * owned, consumed (consumeOwned returned true), or consume failed (it returned false).
     * Ownership is checked first, so a consume is never attempted for an unowned SKU.
     */
    public static void consumeOwned(final FragmentActivity activity, int resId) {
        Context context = activity.getApplicationContext();
        String sku = activity.getString(resId);
        if (!ProductManager.getManager().checkOwned(sku)) {
            Toast.makeText(context, "It seems not bought", Toast.LENGTH_SHORT).show();
        } else if (ProductManager.getManager().consumeOwned(sku)) {
            Toast.makeText(context, "SUCCESS", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches only the parent fragment's child manager, so the id must belong to a fragment
     * nested in that parent's layout. FragmentManager returns null when no fragment has that id.
     */
    private Fragment findChildFragmentById(int id) {
        return parentFragment.getChildFragmentManager().findFragmentById(id);
    }

    /**
     * Wraps the page intent in a chooser titled with select_browser. It returns false and shows
     * cant_open_page when startActivitySafely reports that nothing started.
     */
    public static boolean openSocialPage(Context context, String webAdress) {
        Intent intent = Intent.createChooser(IntentUtils.getIntent(webAdress), context.getString(R.string.select_browser));
        if ( ! IntentUtils.startActivitySafely(context, intent)) {
            Toast.makeText(context.getApplicationContext(), R.string.cant_open_page, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * On failure it shows a long toast whose text is support_mail_unavailable formatted with the
     * support_mail address, so the user can still see where to write.
     */
    public static boolean openSupportMail(Context context) {
        Intent intent = IntentUtils.getSendMailIntent();
        if ( ! IntentUtils.startActivitySafely(context, intent)) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.support_mail_unavailable, context.getString(R.string.support_mail)), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * referenceId is captured as a resource id and turned into a string on every click, so the
     * current locale's value is used.
     */
    private static void setSocialClickListener(final FragmentActivity activity, final int referenceId, ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialPage(activity, activity.getString(referenceId));
            }
        });
    }

    /**
     * Returns langFragment only while it is visible. null means the language window is not
     * showing.
     */
    public Fragment getVisibleFragment() {
        if (langFragment.isVisible()) {
            return langFragment;
        }
        return null;
    }

    /**
     * Writes the visibility under LANG_WINDOW_VISIBILITY. setFragmentVisibility reads it back with
     * the same key.
     */
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        UIUtils.putVisibilityToBundle(langFragment, LANG_WINDOW_VISIBILITY, savedInstanceState);
    }

    /**
     * Called by the constructor on recreation. It is public, so the restore can also be triggered
     * with any bundle that holds the key.
     */
    public void setFragmentVisibility(Bundle savedInstanceState) {
        UIUtils.setVisibilityFromBundle(langFragment, LANG_WINDOW_VISIBILITY, savedInstanceState);
    }
}
