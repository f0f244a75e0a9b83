/*
 * Shows a newly chosen separator in the preference summary by formatting it into a string
 * resource, and accepts the change by returning true.
 */
package com.brimelio.cuaderno;

import android.preference.Preference;

import com.brimelio.cuaderno.lite.R;

final class SeparadorChangeListener implements Preference.OnPreferenceChangeListener {
    final AjustesActivity activity;

    SeparadorChangeListener(AjustesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // The value is cast to String, so the preference must store text.
        preference.setSummary(activity.getString(R.string.ajustes_separador_resumen, (String) value));
        return true;
    }
}
