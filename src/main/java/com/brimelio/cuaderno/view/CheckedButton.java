/*
 * A Button that implements Checkable by keeping its own flag and adding the platform's checked
 * state to its drawable state, so state-list backgrounds can show a checked look.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckedButton extends Button implements Checkable {

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedButton(Context context) {
        super(context);
    }

    private boolean checked = false;

    public void setChecked(boolean checked) {
        this.checked = checked;

        // Asks the view to rebuild its drawable state, which calls onCreateDrawableState below.
        // invalidate then redraws with that state.
        refreshDrawableState();
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    private final int[] CheckedStateSet = {
            // State added to the drawable state while checked
            android.R.attr.state_checked
    };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Add +1 for the additional custom attribute == checked that is not
        // calculated automatically by standard widget
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

}
