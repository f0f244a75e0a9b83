/*
 * Status an import ended with while no activity was attached.
 */
package com.brimelio.cuaderno.fragments.tasks;

public final class ImportState {
    public int status;
}
