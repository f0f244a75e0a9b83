/*
 * Outcome of a report export: the written file or an error code.
 */
package com.brimelio.cuaderno.fragments.tasks;

import java.io.File;

public final class ReportResult {
    public File file;
    public int errorCode;
}
