/*
 * Implemented by the host: provides the DatabaseHelper and receives finished TaskResults.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;

public interface TaskListener
{
    DatabaseHelper getDbHelper();

    void onTaskFinished(TaskResult result);
    
}
