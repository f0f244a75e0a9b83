/*
 * Runs the TaskFragment as a Callable inside one ORMLite transaction on a background thread and
 * reports a TaskResult back. onPostExecute delivers the result to the fragment's host, then clears
 * it and calls cleanup. With no host, it stores the result on the fragment instead.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.AsyncTask;

import com.j256.ormlite.misc.TransactionManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;

final class TransactionTask extends AsyncTask<Void, Object, TaskResult>
{


    public TransactionTask(TaskFragment fragment, DatabaseHelper dbHelper)
    {
        this.fragment = fragment;
        this.dbHelper = dbHelper;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    private TaskResult runInTransaction()
    {
        TaskResult result = new TaskResult();
        // Skips the transaction when the fragment requires ids but has none, which returns success
        // false.
        if ( !fragment.requiresIds() || fragment.ids != null)
        {
            try
            {
                int[] ids = (int[]) TransactionManager.callInTransaction( dbHelper.getConnectionSource(), fragment );
                // A null return and a SQLException, which makes callInTransaction roll back, both
                // leave success false.
                if ( ids != null )
                {
                    result.success = true;
                    result.ids = ids;
                }
            }
            catch(SQLException ex)
            {
                LogUtil.error("TaskFragment", ex);
            }
        }
        return result;
    }

    @Override
    protected final TaskResult doInBackground(Void... params)
    {
        return runInTransaction();
    }

    @Override
    protected final void onPostExecute(TaskResult result)
    {
        super.onPostExecute(result);

        if ( fragment.host == null )
            fragment.result = result;
        else
        {
            fragment.host.onTaskFinished(result);
            fragment.result = null;
            fragment.cleanup();
        }
    }
    
    final TaskFragment fragment;
    private DatabaseHelper dbHelper;
}
