/*
 * Shows the details of one level hint inside the hint wrapper: openHintDetailWindow picks a layout
 * by hint type, and each setter fills the shared label, image, text, link and tool-grid views,
 * showing the ones that type needs and hiding the rest. For tool-sequence hints, toolSequence
 * turns the hint's tool codes into a flat array of drawable ids, alternating arrows and tools,
 * which feeds the grid adapter. The id of the shown hint is kept in currentHintId and copied to
 * the activity's lastHintDetailId on close, so the parent wrapper's showView can reopen the same
 * hint. The back actions clear both ids, so the wrapper falls back to the hint list. onCreateView
 * must run before any setter, since it binds every view they touch.
 */
package com.veldadex.euclidea.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.adapters.ToolSequenceHintAdapter;
import com.veldadex.euclidea.builds.HintBuildAdapter;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.ArrayList;
import java.util.Locale;

public class HintDetailsFragment extends Fragment {
    /**
     * Id of the hint on screen, or null when none is open. The wrapper reads it when its overlay
     * is tapped, and it is kept in the saved state.
     */
    public String currentHintId;
    private View hintDetailsWindow;
    private static final String V_LABEL = "vLabel";
    private static final String CURRENT_HINT_ID = "currentHintId";
    private LevelActivity levelActivity;
    /**
     * True while a hint is shown. openHintDetailWindow sets it, closeHintDetailWindow clears it,
     * and it is kept in the saved state.
     */
    private boolean vLabel;
    private TextView hintDetailsLabel, hintDetailsText, hintDetailsLink;
    // Padding of hintDetailsText as inflated, restored by setBaseHint.
    private int[] hintDetailsTextPadding;
    private ImageView hintDetailsImage, externalLink;
    private RelativeLayout divider;
    private GridView gridView;

    private HintWrapperFragment hintWrapper;

    /**
     * Resolves a theme attribute to the resource id the current theme gives it, so the tool and
     * arrow icons follow the theme.
     */
    private int getCurrentResId(int attr) {
        return ThemeUtils.getCurrentResId(getContext(), attr);
    }

    private int getResourceId(Hint hint) {
        // The drawable is looked up by the hint id in lower case. The English locale makes the
        // lowercasing independent of the device language, for example avoiding the Turkish dotless
        // i.
        String hintId = hint.hintId.toLowerCase(Locale.ENGLISH);

        return ThemeUtils.getCurrentDrawableResId(getActivity(), hintId);
    }

    /**
     * Перемещение на веб страницу по ссылке
     *
     * @param link - ссылка
     */
    private void goTo(String link) {
        // Turns the link into an intent through IntentUtils and starts an activity for it.
        Intent intent = IntentUtils.getIntent(link);
        startActivity(intent);
    }

    /**
     * Grid slots come in rows of nine. Even offsets within a row (0, 2, 4, 6, 8) hold arrows and
     * odd ones (1, 3, 5, 7) hold tools, so every row starts and ends with an arrow; slot 9 is
     * offset 0 of the next row.
     */
    private boolean isArrowPosition(int i) {
        return (i % 9) % 2 == 0;
    }
    /**
     * Базовый метод установки окна подсказки
     * @param label - название подсказки ("Метод", "Факт" т.д)
     * @param image - иконинка к подсказке
     * @param text  - описание подсказки
     */
    private void setBaseHint(int label, int image, String text) {
        // Common layout for single-image hints: the image and divider are shown, and the link,
        // link icon and tool grid are hidden. The text is centred, or hidden when null. Callers
        // that need a link turn it back on afterwards.
        hintDetailsLabel.setText(label);

        hintDetailsImage.setImageResource(image);
        hintDetailsImage.setVisibility(View.VISIBLE);

        if (text != null) {
            hintDetailsText.setText(text);
            hintDetailsText.setGravity(Gravity.CENTER_HORIZONTAL);
            hintDetailsText.setPadding(hintDetailsTextPadding[0], hintDetailsTextPadding[1],
                    hintDetailsTextPadding[2], hintDetailsTextPadding[3]);

            hintDetailsText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the window keeps
            // its shape without text.
            hintDetailsText.setVisibility(View.INVISIBLE);
        }

        hintDetailsLink.setVisibility(View.INVISIBLE);
        externalLink.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);

        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Установка подсказки типа "Черновик"
     * @param hint - класс подсказки из уровня
     */
    private void setHintDraft(Hint hint) {
        setBaseHint(R.string.draft, getResourceId(hint), null);
    }

    private void setHintESeq(Hint hint){
        setHintToolTypeSequence(hint, R.string.you_can_receive_estar_by_completing_level_with_the_sequence_of_tools);
    }
    /**
     * Установка подсказки типа "Факт"
     * @param hint - класс подсказки из уровня
     */
    private void setHintFact(Hint hint) {
        // Fact hints reuse the base layout with the fact title as text, then switch the link views
        // back on, because setBaseHint hides them.
        setBaseHint(R.string.fact, getResourceId(hint), hint.localizedFactTitle);

        String LinkText = hint.localizedLinkText;
        String Link = hint.localizedLink;

        hintDetailsLink.setText(LinkText);
        hintDetailsLink.setGravity(Gravity.CENTER_HORIZONTAL);

        hintDetailsLink.setVisibility(View.VISIBLE);
        hintDetailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link text and the icon beside it both open the same link.
                goTo(Link);
            }
        });

        // The icon is shown only when the hint has link text.
        externalLink.setVisibility(UIUtils.getViewVisibility(LinkText != null));
        externalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(Link);
            }
        });

        new HintBuildAdapter().setLinkVisibility(hintDetailsLink, externalLink, LinkText != null);
    }

    private void setHintLSeq(Hint hint){
        setHintToolTypeSequence(hint, R.string.you_can_receive_lstar_by_completing_level_with_the_sequence_of_tools);
    }
    /**
     * Установка подсказки типа "Метод"
     * @param hint - класс подсказки из уровня
     */
    private void setHintMethod(Hint hint) {
        setBaseHint(R.string.method, getResourceId(hint), null);
    }

    /**
     * Установка подсказки типа "Последовательность действий"
     * @param hint -  класс подсказки из уровня
     */
    private void setHintSeq(Hint hint){
        setHintToolTypeSequence(hint, R.string.you_can_receive_stars_by_completing_level_with_the_sequence_of_tools);
    }

    private void setHintToolTypeSequence(Hint hint, int description){
        // Sequence hints swap the image for a grid of tool icons. The image is GONE so the grid
        // takes its place, the description is left-aligned with padding, and the divider and links
        // are hidden.
        hintDetailsLabel.setText(R.string.moves);

        hintDetailsImage.setVisibility(View.GONE);

        gridView.setVisibility(View.VISIBLE);
        // The grid shows the icon ids that toolSequence builds from the hint's tool codes.
        gridView.setAdapter(new ToolSequenceHintAdapter(getContext(), toolSequence(hint.toolTypeSequence)));

        hintDetailsText.setVisibility(View.VISIBLE);
        hintDetailsText.setText(description);
        hintDetailsText.setGravity(Gravity.START);
        hintDetailsText.setPadding(30, 30, 15, 0);

        hintDetailsLink.setVisibility(View.INVISIBLE);
        externalLink.setVisibility(View.INVISIBLE);

        divider.setVisibility(View.INVISIBLE);
    }
    /**
     * Установка подсказки типа "V-звезда"
     * @param hint -  класс подсказки из уровня
     */
    private void setHintVStar(Hint hint) {
        LevelManager levelManager = LevelManager.getManager();
        Level level = levelManager.levelWithId(hint.levelId);
        // Only levels with a V-star report their variants count and the V-star icon; other levels
        // report one variant with a different icon.
        boolean hasVStar = level.hasVStar;

        // For example, a V-star level with variantsCount 3 passes 3 into the number_of_variants
        // string, while a level without one gets 1.
        String message = getString(R.string.number_of_variants, (hasVStar ? level.variantsCount : 1));

        int image = hasVStar ? R.drawable.v_star_for_hints : R.drawable.no_v_star_for_hints_;

        setBaseHint(R.string.vstar, image, message);
    }

    private Integer[] toolSequence(ArrayList<String> sequence){
        int sequenceCount = sequence.size();
        // Each tool gets one arrow, plus one extra arrow for each row of nine started after the
        // first, since every row begins and ends with an arrow. For 5 tools, 2*5 + (5-1)/4 = 11
        // slots: A T A T A T A T A, then A T. For 4 tools it is 8 slots with no extra arrow. For
        // none, (0-1)/4 truncates to 0, so the array is empty.
        int arraySize = (2 * sequenceCount + (sequenceCount - 1) / 4);
        // Index into the tool codes. It advances only on tool slots, so arrows do not consume
        // codes.
        int currentSequencePos = 0;

        Integer[] data = new Integer[arraySize];
        for (int i = 0; i < arraySize; i++) {
            // arrow design
            if (isArrowPosition(i)) {
                data[i] = getCurrentResId(R.attr.tool_hint_arrow);
            } else {

                // Each one-character tool code maps to the inactive icon of that tool in the
                // current theme.
                String tool = sequence.get(currentSequencePos);
                switch (tool){
                    case  ".": { // Инструмент точка
                        data[i] = getCurrentResId(R.attr.tool_point_tool_inactive);
                        break;
                    }
                    case "O": { // Инструмент окружность
                        data[i] = getCurrentResId(R.attr.tool_circle_tool_inactive);
                        break;
                    }
                    case "Q": { // Инструмент циркуль
                        data[i] = getCurrentResId(R.attr.tool_compass_tool_inactive);
                        break;
                    }
                    case "I": { // Инструмент линейка
                        data[i] = getCurrentResId(R.attr.tool_line_tool_inactive);
                        break;
                    }
                    case "+": { // Инструмент серединный перпендикуляр
                        data[i] = getCurrentResId(R.attr.tool_p_bisect_tool_inactive);
                        break;
                    }
                    case "A": { // Инструмент биссектриса угла
                        data[i] = getCurrentResId(R.attr.tool_a_bisect_tool_inactive);
                        break;
                    }
                    case "Z": { // Инструмент параллельная линия
                        data[i] = getCurrentResId(R.attr.tool_parallel_tool_inactive);
                        break;
                    }
                    case "L": { // Инструмент перпендикулярная линия
                        data[i] = getCurrentResId(R.attr.tool_perp_tool_inactive);
                        break;
                    }
                }

                // Moves to the next tool code once a tool slot has been filled.
                if (currentSequencePos <= sequenceCount) {
                    currentSequencePos++; // current set index for tools and make arrow as next element
                }
            }
        }

        return data;
    }

    /**
     * Закрытие окна с подсказкой
     */
    public void closeHintDetailWindow(){
        // Remembering the hint in the activity lets the wrapper's showView reopen it the next time
        // the hints are shown.
        levelActivity.lastHintDetailId = currentHintId;

        hintDetailsWindow.setVisibility(View.INVISIBLE);
        vLabel = false;
    }
    /**
     * В нажатие аппаратной кнопки назад
     */
    public void onClickHardBack() {
        // Back returns to the hint list: after closing, the remembered id is cleared, so the
        // wrapper's showView opens the list instead of this hint.
        closeHintDetailWindow();
        currentHintId = null;
        levelActivity.lastHintDetailId = null;

        hintWrapper.showView();
    }

    /**
     * Создаем необходимые компоненты для отображения
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching; the view is returned for the framework to attach.
        hintDetailsWindow = inflater.inflate(R.layout.hint_detail_view, container, false);

        ImageButton backHintButton = hintDetailsWindow.findViewById(R.id.backHintDetailsBtn);
        ImageButton closeHintButton = hintDetailsWindow.findViewById(R.id.closeHintDetailsBtn);

        hintDetailsLabel = hintDetailsWindow.findViewById(R.id.hintDetailsLabel);

        hintDetailsImage = hintDetailsWindow.findViewById(R.id.hint_details_image);
        hintDetailsText = hintDetailsWindow.findViewById(R.id.hint_details_text);
        hintDetailsTextPadding = new int[]{hintDetailsText.getPaddingLeft(), hintDetailsText.getPaddingTop(),
                hintDetailsText.getPaddingRight(), hintDetailsText.getPaddingBottom()};
        hintDetailsLink = hintDetailsWindow.findViewById(R.id.hint_details_link);

        // Both casts assume this fragment lives in a LevelActivity and inside a
        // HintWrapperFragment; otherwise they throw ClassCastException.
        levelActivity = (LevelActivity)getActivity();

        hintWrapper = (HintWrapperFragment)getParentFragment();

        gridView = hintDetailsWindow.findViewById(R.id.tool_seq_grid_view);
        divider = hintDetailsWindow.findViewById(R.id.hint_divider);

        externalLink = hintDetailsWindow.findViewById(R.id.hint_image_link);

        // Only the flag and hint id come back here. The views are not refilled until
        // openHintDetailWindow is called again.
        if (savedInstanceState != null) {
            vLabel = savedInstanceState.getBoolean(V_LABEL, false);

            currentHintId = savedInstanceState.getString(CURRENT_HINT_ID);
        }

        // Same steps as onClickHardBack: close, forget the hint, show the list.
        backHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHintDetailWindow();

                currentHintId = null;
                levelActivity.lastHintDetailId = null;

                hintWrapper.showView();
            }
        });

        // Close hides the whole wrapper. When this window is visible, the wrapper's hideView
        // closes it through closeHintDetailWindow, so the hint id stays remembered.
        closeHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintWrapper.hideView();
            }
        });

        return hintDetailsWindow;
    }

    /**
     * При пересоздавании Fragment
     * @param savedInstanceState - данные
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // These keys match the ones read back in onCreateView.
        savedInstanceState.putBoolean(V_LABEL, vLabel);
        savedInstanceState.putString(CURRENT_HINT_ID, currentHintId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Вызов окна с информацией о подсказки
     * @param hint - класс подсказки из уровня
     */
    public void openHintDetailWindow(Hint hint) {
        // The window becomes visible before the type is checked, so a type with no case shows the
        // views as the last hint left them. The E-prefixed method, fact and draft types share
        // their plain type's layout.
        hintDetailsWindow.setVisibility(View.VISIBLE);
        switch (hint.hintType) {
            case "Method":
            case "EMethod": {
                setHintMethod(hint);
                break;
            }
            case "Fact":
            case "EFact": {
                setHintFact(hint);
                break;
            }
            case "Draft":
            case "EDraft": {
                setHintDraft(hint);
                break;
            }
            case "VStar": {
                setHintVStar(hint);
                break;
            }
            case "Seq": {
                setHintSeq(hint);
                break;
            }
            case "ESeq": {
                setHintESeq(hint);
                break;
            }
            case "LSeq": {
                setHintLSeq(hint);
                break;
            }
        }

        vLabel = true;

        // Recorded after the views are filled, so closeHintDetailWindow later saves this id.
        currentHintId = hint.hintId;
    }

}
