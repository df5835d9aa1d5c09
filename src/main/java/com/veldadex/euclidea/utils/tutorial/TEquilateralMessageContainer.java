/*
 * Shows a hint text that changes with a fade. updateMessage fades the container out, and its
 * callback sets the new text and fades back in. pause sets a flag, and if that flag is still set
 * when the fade-out ends, the new text is dropped and the container stays hidden.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

import androidx.annotation.Nullable;

public class TEquilateralMessageContainer extends LinearLayout {

    private TextView messageTextView;
    private boolean isAnimationCanceled = false;

    public TEquilateralMessageContainer(Context context) {
        super(context);
    }

    public TEquilateralMessageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TEquilateralMessageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks the child up lazily; hide clears the cached reference, so the next call finds it
     * again.
     */
    private TextView getMessageTextView() {
        if (messageTextView == null) {
            messageTextView = findViewById(R.id.hint_message);
        }
        return messageTextView;
    }

    private void setMessage(String message) {
        getMessageTextView().setText(message);
    }

    public void hide(boolean animated, Runnable callback) {
        if (animated) {
            AnimateUtils.animateFadeOut(this, callback);
        } else {
            this.setVisibility(View.GONE);
        }
        messageTextView = null;
    }

    public boolean isAnimationCanceled() {
        return isAnimationCanceled;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        getMessageTextView();
    }

    public void pause() {
        isAnimationCanceled = true;
    }

    public void reveal() {
        AnimateUtils.animateFadeIn(this);
    }

    public void updateMessage(final String message) {
        // Clears any earlier pause so that this update can reveal itself.
        isAnimationCanceled = false;
        // Nothing happens when the same text is already showing.
        if (getMessageTextView().getText().equals(message)
                && UIUtils.isVisible(TEquilateralMessageContainer.this)) {
            return;
        }

        hide(true, new Runnable() {
            @Override
            public void run() {
                // The flag is read when the fade-out ends, not when the update starts, so a pause
                // in between leaves the container hidden with its old text.
                if (!isAnimationCanceled()) {
                    setMessage(message);
                    reveal();
                }
            }
        });

    }
}
