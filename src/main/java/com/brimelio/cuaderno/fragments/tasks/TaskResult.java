/*
 * Set by TransactionTask: success is true, with ids, only when the transaction returned ids.
 */
package com.brimelio.cuaderno.fragments.tasks;

public final class TaskResult
{

    public int[] ids;
    public boolean success;
        
}
