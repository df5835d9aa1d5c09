/*
 * Shows the hint list panel and, when hints are limited, a countdown with key icons until the next
 * hint. When its view is created the fragment registers an observer with HintManager, and when
 * destroyed it removes the observer and cancels the timer. Timer updates are posted onto the UI
 * thread before any view is touched. hintTimerAndKeyVisibility records whether the timer and black
 * key should show; it is saved across recreation and reapplied by toggleTimerAndKeys whenever the
 * window opens. The parent HintWrapperFragment opens and closes the panel.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.observers.HintManagerObserver;

import java.util.Locale;

public class HintFragment extends Fragment {
    private boolean vLabel;
    private boolean hintTimerAndKeyVisibility;
    private static final String V_LABEL = "vLabel";
    private static final String HINT_TIMER_AND_KEY_VISIBILITY = "hintTimerAndKeyVisibility";
    private static final String TIMER_FORMAT = "%02d:%02d:%02d";

    private View hintWindow;
    private ImageButton keysPurchaseBtn;
    private ImageView keyWhite, keyBlack;
    private TextView hintTimerTextView;

    /**
     * Updates are ignored when hints are unlimited, because the timer and keys stay hidden then.
     */
    private HintManagerObserver hintManagerObserver = new HintManagerObserver() {
        @Override
        public void onUpdateHintTimer(final long timeDifference) {
            if (HintManager.getManager().areHintsUnlimited()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintTimerAndKeyVisibility = true;

                    // The difference minus one second is formatted as hours, minutes and
                    // seconds.
                    long seconds = Math.max(0L, timeDifference - 1000L) / 1000L;

                    String timerText = String.format(Locale.ENGLISH, TIMER_FORMAT, seconds / 3600L, seconds / 60L % 60L, seconds % 60L);

                    hintTimerTextView.setText(timerText);

                    // A zero difference ends the wait, so the timer and black key are hidden
                    // again.
                    if (timeDifference == 0L) {
                        hintTimerAndKeyVisibility = false;
                    }
                    toggleTimerAndKeys();
                }
            });
        }
    };

    /**
     * Only the black key and timer text follow the flag. The white key and purchase button change
     * only in setInvisibleTimerAndKeys.
     */
    private void toggleTimerAndKeys() {
        if(hintTimerAndKeyVisibility) {
            keyBlack.setVisibility(View.VISIBLE);
            hintTimerTextView.setVisibility(View.VISIBLE);
        } else {
            keyBlack.setVisibility(View.INVISIBLE);
            hintTimerTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Скрываем виджет подсказок
     */
    public void closeHintWindow(){
        hintWindow.setVisibility(View.INVISIBLE);

        vLabel = false;
    }

    /**
     * Создаем необходимые компоненты для отображения виджета подсказок
     * и присваивание на него листенеров
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registering before the timer is created below lets this fragment receive that timer's
        // updates.
        HintManager.getManager().registerObserver(hintManagerObserver);

        hintWindow = inflater.inflate(com.veldadex.euclidea.R.layout.hint_view, container, false);

        ImageButton closeBtn = hintWindow.findViewById(R.id.closeHintsBtn);

        keysPurchaseBtn = hintWindow.findViewById(R.id.keysPurchaseBtn);
        keyBlack = hintWindow.findViewById(R.id.keyBlack);
        keyWhite = hintWindow.findViewById(R.id.keyWhite);

        hintTimerTextView = hintWindow.findViewById(R.id.hintTimerTextView);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HintWrapperFragment hintWrapper = (HintWrapperFragment)getParentFragment();
                hintWrapper.hideView();
            }
        });

        // A fresh fragment starts with the timer hidden until the first update arrives.
        if (savedInstanceState != null) {
            vLabel = savedInstanceState.getBoolean(V_LABEL, false);
            hintTimerAndKeyVisibility = savedInstanceState.getBoolean(HINT_TIMER_AND_KEY_VISIBILITY, false);
        } else {
            hintTimerAndKeyVisibility = false;
        }

        // With unlimited hints, every timer and key view is hidden from the start.
        if (HintManager.getManager().areHintsUnlimited()) {
            setInvisibleTimerAndKeys();
        }

        if (!HintManager.getManager().shouldUnlockHint()) {
            HintManager.getManager().createTimerForHints();
        }

        return hintWindow;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps timer updates from reaching this fragment after it is
        // destroyed.
        HintManager.getManager().unregisterObserver(hintManagerObserver);
        HintManager.getManager().cancelTimer();

        super.onDestroy();
    }

    /**
     * При пересоздавании Fragment
     * @param savedInstanceState - данные
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(V_LABEL, vLabel);
        savedInstanceState.putBoolean(HINT_TIMER_AND_KEY_VISIBILITY, hintTimerAndKeyVisibility);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Same update as the observer, from the whole difference rather than one second less.
     */
    public void onUpdateHintTimer (final long timeDifference) {
        if (HintManager.getManager().areHintsUnlimited()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintTimerAndKeyVisibility = true;

                // The value is in whole seconds. For example, 3723000 ms gives 3723 s, which is 1
                // hour, 2 minutes and 3 seconds, shown as 01:02:03.
                long milliseconds = timeDifference / 1000L;
                final long hour = milliseconds / 3600L;
                final long min = milliseconds / 60L % 60L;
                final long sec = milliseconds % 60L;

                String timeFormat = String.format(Locale.ENGLISH, TIMER_FORMAT, hour, min, sec);

                hintTimerTextView.setText(timeFormat);

                // Zero means the wait is over, so the timer and black key are hidden after this
                // text is set.
                if (timeDifference == 0L) {
                    hintTimerAndKeyVisibility = false;
                }
                toggleTimerAndKeys();
            }
        });
    }

    /**
     * Открываем окно отображение подсказки уровня
     */
    public void openHintWindow() {
        // Opening reapplies the recorded timer state, or hides every timer and key view when hints
        // are unlimited.
        vLabel = true;

        if (HintManager.getManager().areHintsUnlimited()) {
            setInvisibleTimerAndKeys();
        } else {
            toggleTimerAndKeys();
        }

        hintWindow.setVisibility(View.VISIBLE);
    }

    public void setInvisibleTimerAndKeys() {
        keysPurchaseBtn.setVisibility(View.INVISIBLE);
        keyBlack.setVisibility(View.INVISIBLE);
        keyWhite.setVisibility(View.INVISIBLE);

        hintTimerTextView.setVisibility(View.INVISIBLE);
    }
}
