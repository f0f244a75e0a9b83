package com.brimelio.cuaderno.fragments.acerca;

import android.content.DialogInterface;

/**
 * Cancel of the database terms dialog: the database is not attached.
 */
final class ContactoClickListener implements DialogInterface.OnClickListener
{
	final ContactoFragment fragment;

	ContactoClickListener(ContactoFragment fragment)
	{
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// Unticks baseDatos whichever button fired; which is ignored.
		fragment.baseDatos.setChecked(false);
	}
}
