package com.brimelio.cuaderno.fragments.tasks;

/**
 * Outcome of a data file preview: a status code and the numbers of subjects and students found.
 */
public final class PreviewState
{
    /**
     * All fields start at 0 until the preview sets them.
     */
    public int status;
    public int asignaturas;
    public int alumnos;

    public PreviewState()
    {
    }
    
}
