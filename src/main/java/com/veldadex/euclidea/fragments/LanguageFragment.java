/*
 * Shows a list of languages in which the user marks one; the apply button is enabled only while
 * the marked language differs from the app's current one. checkedLanguage is the single piece of
 * state tying the list's check marks, the apply button and the saved instance state together.
 * Applying sets the new locale, reloads resource, level, level-info and hint data from the
 * localized resources, then starts a fresh MainActivity and finishes the current one. The list
 * adapter shows each language's name in that language, with its English name as a hint.
 */
package com.veldadex.euclidea.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.builds.LocaleBuildAdapter;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.Locale;

public class LanguageFragment extends Fragment {
    private static final String TAG = "LanguageFragment";
    /**
     * Bundle key under which the marked language survives recreation.
     */
    private static final String CHECKED_LANGUAGE = "checkedLanguage";

    private View langView;
    private LanguagesAdapter adapter;
    private TextView applyBtn;
    /**
     * Language code marked in the list; it may differ from the app language until it is applied.
     */
    private String checkedLanguage;

    public LanguageFragment() {
    }

    public void open() {
        // Resets the mark to the current app language, so a choice left unapplied from an earlier
        // opening is dropped.
        checkAppLanguage();
        AnimateUtils.animateFadeIn(langView);
    }

    public void close() {
        AnimateUtils.animateFadeOut(langView);
    }

    private void closeParentFragment() {
        ((SettingsWrapperFragment)getParentFragment()).setVisibility(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        langView =  inflater.inflate(R.layout.change_language, container, false);

        ImageButton backBtn = langView.findViewById(R.id.backLanguageBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        ImageButton closeBtn = langView.findViewById(R.id.closeLanguageBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeParentFragment();
            }
        });

        applyBtn = langView.findViewById(R.id.applyLanguage);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLocale(checkedLanguage);
            }
        });

        // applyBtn is looked up before this step because checkLanguage toggles it. The adapter is
        // still null here, so only the button state is updated.
        if (savedInstanceState != null) {
            checkLanguage(savedInstanceState.getString(CHECKED_LANGUAGE));
        } else {
            checkAppLanguage();
        }

        // The adapter is created after checkedLanguage is set, so the first getView compares
        // against a non-null value.
        adapter = new LanguagesAdapter(getActivity());
        ListView list = langView.findViewById(R.id.languageList);

        list.setAdapter(adapter);

        return langView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(CHECKED_LANGUAGE, checkedLanguage);
    }

    /**
     * Change application locale.
     *
     * @param localeCode given locale to apply
     */
    private void applyLocale(String localeCode) {
        // Resources are taken from the context returned by setLocale, so every manager reloads its
        // data in the new language before MainActivity restarts.
        Context context = LocaleUtils.setLocale(getActivity(), localeCode);
        Resources resources = context.getResources();

        ResourceManager.initManager(context);
        LevelManager.getManager().readLevels(context, resources);
        LevelManager.getManager().readLevelInfos(resources);
        HintManager.getManager().readHints(resources);

        // The current activity is finished so only the new MainActivity, built under the new
        // locale, remains.
        startActivity(new Intent(getContext(), MainActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Check a new language.
     *
     * @param lang given language to select
     */
    private void checkLanguage(String lang) {
        checkedLanguage = lang;
        toggleAccessToApplyBtn();
        if (adapter != null) {
            // Redraws the rows so the check mark moves to the newly marked language.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Check the language currently used by the application.
     */
    private void checkAppLanguage() {
        checkLanguage(LocaleUtils.getLanguage(getContext()));
    }

    /**
     * Toggle an access to the "apply" button.
     */
    private void toggleAccessToApplyBtn() {
        // Enables apply only when the mark differs from the app language; with the app in "en",
        // marking "de" enables it and marking "en" again disables it.
        UIUtils.toggleAccessToLinkButton(applyBtn, !LocaleUtils.getLanguage(getContext()).equals(checkedLanguage));
    }

    /**
     * This is a class of custom adapter to represents languages in a ListView.
     */
    public class LanguagesAdapter
            extends ArrayAdapter<String> {

        public LanguagesAdapter(Context context) {
            // Items come from getPickerLanguages, which is given the current app language and the
            // device locales.
            super(context, R.layout.language_item,
                    LocaleBuildAdapter.getPickerLanguages(
                            LocaleUtils.getLanguage(context),
                            LocaleUtils.getDeviceLocales()));
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, and getViewTypeCount matches getCount, so a
            // recycled row is only ever handed back to the same position.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @NonNull
        @Override
        public View getView(int position,
                            @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A new row inflates its layout and caches its child views in a holder. Its click
            // listener reads the holder's lang when clicked, so it follows whatever language the
            // row was last bound to.
            if (convertView == null) {
                view = LayoutInflater
                        .from(getContext()).inflate(R.layout.language_item, parent, false);

                holder = new ViewHolder();
                holder.langName = view.findViewById(R.id.langText);
                holder.hintText = view.findViewById(R.id.hintText);
                holder.checkImage = view.findViewById(R.id.langImg);

                view.setTag(holder);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkLanguage(((ViewHolder)view.getTag()).lang);
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String language = getItem(position);
            // The same string resource is resolved twice: in the row's own language for the label
            // and in English for the hint. For a "fr" row, the label uses French resources.
            String localeResName = getStringByLocale(LocaleBuildAdapter.getLanguageResId(language), language);
            String localeEngName = getStringByLocale(LocaleBuildAdapter.getLanguageResId(language), "en");

            holder = (ViewHolder) view.getTag();
            // Stored so the row's click listener knows which language to mark.
            holder.lang = language;
            holder.langName.setText(localeResName);
            holder.hintText.setText(localeEngName);
            // The check image is visible only on the row matching checkedLanguage.
            holder.checkImage.setVisibility(
                    UIUtils.getViewVisibility(checkedLanguage.equals(language)));

            return view;
        }
    }

    /**
     * This is a holder class of views that represents each language item in a ListView.
     */
    public static class ViewHolder {
        String lang;
        TextView langName;
        TextView hintText;
        ImageView checkImage;

        private ViewHolder() {
        }
    }

    /**
     * Get a localized string from resources.
     *
     * @param resId given resource id of a string to receive
     * @param localeCode given locale code
     * @return localized string from resources
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @NonNull
    private String getStringByLocale(int resId, String localeCode) {
        // Works on a copy of the activity's configuration, so only the temporary context created
        // below uses the requested locale.
        Configuration config = new Configuration(getActivity().getResources().getConfiguration());

        config.setLocale(Locale.forLanguageTag(localeCode));

        Context localeContext = getActivity().createConfigurationContext(config);
        return  localeContext.getResources().getString(resId);
    }
}
