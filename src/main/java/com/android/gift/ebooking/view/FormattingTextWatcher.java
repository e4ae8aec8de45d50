package com.android.gift.ebooking.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Base class for a text watcher that modifies the edited text as you type.
 */
public abstract class FormattingTextWatcher implements TextWatcher {
    /**
     * Set only by the subclass constructor; this is the field whose listener is detached and
     * re-attached around each rewrite.
     */
    private EditText editText;
    /**
     * True when the last change inserted nothing (a pure deletion); afterTextChanged reads it to
     * skip formatting.
     */
    private boolean deleting;

    FormattingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    // Do nothing
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        /*
         * When the length of after is 0, we're in the middle of a user
         * deletion, so we want to ignore that, because otherwise the user
         * wouldn't be able to delete any separators we put in.
         */
        deleting = after == 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        /*
         * Skip formatting while the user is deleting.
         */
        if (deleting) {
            return;
        }

        String text = formatText(s);

        /*
         * We want to replace all the text with our new formatted text,
         * however we don't want to create a loop, so we remove ourself as a
         * listener, do the update, then add ourself back as a listener.
         */
        editText.removeTextChangedListener(this);
        // The whole content is swapped for the formatted text, so formatText must return every
        // input character, not just a suffix.
        s.replace(0, s.length(), text);
        editText.addTextChangedListener(this);
    }

    /**
     * Returns the complete new text for the field; it is never called after a deletion.
     */
    abstract String formatText(Editable s);
}
