package com.brimelio.cuaderno;

import android.support.v4.app.FragmentManager;

/**
 * Section screen that runs its long jobs in a headless task fragment kept under the tag "task".
 */
abstract class TaskActivity extends BaseActivity {

	/**
	 * Looks for the task fragment and, when it is there, shows its progress or hands on its result.
	 */
	abstract boolean hasActiveTask(FragmentManager fm);

}
