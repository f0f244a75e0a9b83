package com.brimelio.cuaderno.fragments;

/**
 * Host of the section list: receives the selected section and tells whether two panes are shown.
 */
public interface PageChangeCallback {

    void onPageChanged(int newPageIndex);

    boolean isDosPaneles();
}
