package com.brimelio.cuaderno.fragments.dialogs;

import android.os.Bundle;

/**
 * Receives the first and second entered texts along with a Bundle of extra data.
 */
public interface TextDialogListener {

	void onSelected(String texto, String texto2, Bundle args);

}
