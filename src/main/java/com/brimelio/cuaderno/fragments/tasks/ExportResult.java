/*
 * Carries an export's outcome: the zip file, or a nonzero error code.
 */
package com.brimelio.cuaderno.fragments.tasks;

import java.io.File;

public final class ExportResult {
    public File outputFile;
    public int errorCode;
}
