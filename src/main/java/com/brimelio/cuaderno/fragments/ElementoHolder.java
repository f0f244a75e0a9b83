/*
 * Holds the icon, title and check box of one list row for reuse.
 */
package com.brimelio.cuaderno.fragments;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ElementoHolder {

	ImageView icon;
	TextView title;
	CheckBox checkBox;
}
