/*
 * Base for fragments whose Callable work is handed to a TransactionTask, started once on the first
 * onActivityCreated with the host's DatabaseHelper and the argIds ids. Subclasses supply title and
 * error resources and may drop the id requirement.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.database.DatabaseHelper;

import java.util.concurrent.Callable;

public abstract class TaskFragment extends Fragment implements Callable {
    TaskListener host;
    TaskResult result;
    int[] ids;
    private boolean started;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TaskListener) {
            host = (TaskListener) activity;
        }
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    public abstract int getTitleResId();
    public abstract int getErrorResId();
    public final TaskResult getResult() { return result; }
    public final int[] getIds() { return ids; }
    public final DatabaseHelper getDatabase() {
        // Null while no host is attached.
        return host == null ? null : host.getDbHelper();
    }

    /**
     * Subclasses return false to run without argIds.
     */
    protected boolean requiresIds() { return true; }

    /** Called once the result has been handed to the host: the ids are no longer needed. */
    void cleanup() { ids = null; }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (started) return;
        started = true;
        DatabaseHelper dbHelper = null;
        if (host != null) {
            dbHelper = host.getDbHelper();
            if (getArguments() != null) ids = getArguments().getIntArray("argIds");
        }
        // Without a helper, or without required ids, the host gets an empty TaskResult at once and
        // no work runs; with no host nothing is reported.
        if (dbHelper == null || (ids == null && requiresIds())) {
            if (host != null) host.onTaskFinished(new TaskResult());
        }
        else {
            new TransactionTask(this, dbHelper).execute();
        }
    }
}
