package com.brimelio.cuaderno.fragments.dialogs;

/**
 * Receives the number of hours chosen for a day and the day to copy from (negative: no copy).
 */
public interface OnHorarioDiaSetListener {

    /**
     * Called once the hour count for a day is chosen; nuevoDia is the index of the day to copy
     * from.
     */
    void onHorasChanged(int limite, int nuevoDia);

}
