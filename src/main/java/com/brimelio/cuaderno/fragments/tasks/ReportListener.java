/*
 * Implemented by the host: provides the DatabaseHelper and receives finished ReportResults.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;

public interface ReportListener
{

    DatabaseHelper getDbHelper();

    void onReportReady(ReportResult result);
    
}
