package com.brimelio.cuaderno.fragments.tasks;

/**
 * Mutable tally of total, completed and failed items.
 */
public final class Counts
{
    public int total;
    public int done;
    public int failed;

    public Counts()
    {
    }
    
}
