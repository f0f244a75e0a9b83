package com.brimelio.cuaderno.fragments.dialogs;

import android.os.Bundle;

/**
 * Receives the chosen title and message along with a Bundle of extra data.
 */
public interface TextDialogListener {

	void onSelected(String title, String message, Bundle data);

}
