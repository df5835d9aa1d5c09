/*
 * Routes key and editor-action events from two chip text fields into a shared TimeModel and moves
 * the checked chip between the fields. a() must run first to register this object as a listener.
 * After that, onKey reads v.y to choose a handler: 12 selects e, and any other value selects d.
 * Both handlers call c to switch chips and record the new value.
 */
package com.google.android.material.timepicker;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class l_2 implements TextView.OnEditorActionListener, View.OnKeyListener {
    public final TimeModel v;
    public final ChipTextInputComboView b;
    public final ChipTextInputComboView c;
    /**
     * True only while one onKey dispatch runs, so a key event delivered during that time returns
     * false and is not handled.
     */
    public boolean w = false;

    public l_2(ChipTextInputComboView hourChip, ChipTextInputComboView minuteChip, TimeModel timeModel) {
        this.b = hourChip;
        this.c = minuteChip;
        this.v = timeModel;
    }

    public void a() {
        TextInputLayout hourTextInputLayout = this.b.f();
        TextInputLayout minuteTextInputLayout = this.c.f();
        EditText hourEditText = hourTextInputLayout.getEditText();
        EditText minuteEditText = minuteTextInputLayout.getEditText();

        hourEditText.setImeOptions(268435461);
        minuteEditText.setImeOptions(268435462);

        // Only the first field gets the editor-action listener.
        hourEditText.setOnEditorActionListener(this);
        hourEditText.setOnKeyListener(this);
        minuteEditText.setOnKeyListener(this);
    }

    // Clears a full two-digit field when the cursor is at its start
    public final void b(EditText editText) {
        if (editText.getSelectionStart() == 0 && editText.length() == 2) {
            editText.getText().clear();
        }
    }

    /**
     * Keeps the chips and v.y in step: 12 checks the second chip, 10 checks the first, and any
     * other value unchecks both.
     */
    public final void c(int value) {
        this.c.setChecked(value == 12);
        this.b.setChecked(value == 10);
        this.v.y = value;
    }

    public final boolean d(int i, KeyEvent keyEvent, EditText editText) {
        CharSequence text = editText.getText();
        if (text == null) {
            return false;
        }
        // Example: with text "09" and the cursor after both characters, an action-1 event with
        // code 9 switches to the second chip.
        if (i >= 7 && i <= 16 && keyEvent.getAction() == 1) {
            int selectionStart = editText.getSelectionStart();
            if (selectionStart == 2 && text.length() == 2) {
                c(12);
                return true;
            }
        }
        if (i >= 7 && i <= 16) {
            b(editText);
        }
        return false;
    }

    public final boolean e(int i, KeyEvent keyEvent, EditText editText) {
        // This fires only on an empty field, so the press that empties it does not switch; a
        // further press returns to the first chip.
        if (i == 67 && keyEvent.getAction() == 0 && TextUtils.isEmpty(editText.getText())) {
            c(10);
            return true;
        }
        if (i >= 7 && i <= 16) {
            b(editText);
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled = i == 5;
        if (handled) {
            c(12);
        }
        return handled;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (this.w) {
            return false;
        }
        this.w = true;
        EditText editText = (EditText)view;
        // Every value other than 12 selects d, including one never set through c.
        boolean z = this.v.y == 12 ? this.e(i, keyEvent, editText) : this.d(i, keyEvent, editText);
        this.w = false;
        return z;
    }
}
