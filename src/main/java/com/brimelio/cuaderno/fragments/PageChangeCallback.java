package com.brimelio.cuaderno.fragments;

/**
 * Pager pages can report whether they hold unsaved changes.
 */
public interface PageChangeCallback {

    void onPageChanged(int newPageIndex);

    boolean isDirty();
}
