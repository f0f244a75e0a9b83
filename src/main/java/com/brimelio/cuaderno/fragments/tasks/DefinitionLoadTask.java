/*
 * Reads definicion.xml from an extracted directory on a background thread and parses it with
 * XmlParser into a ListasCurso through CursosAlumnosHandler. The parsed lists, or null, go on the
 * UI thread to the static PreviewDataTaskFragment.onPreviewFinished, together with the fragment
 * given at construction.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.AsyncTask;

import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.importacion.CursosAlumnosHandler;
import com.brimelio.cuaderno.importacion.ListasCurso;
import com.brimelio.cuaderno.xml.error.XmlIoException;
import com.brimelio.cuaderno.xml.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class DefinitionLoadTask extends AsyncTask<File, ListasCurso, ListasCurso>
{
    DefinitionLoadTask(PreviewDataTaskFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected final ListasCurso doInBackground(File... params)
    {
        return loadDefinition(params);
    }

    @Override
    protected final void onPostExecute(ListasCurso result)
    {
        super.onPostExecute(result);

        PreviewDataTaskFragment.onPreviewFinished(fragment, result);
    }

    private static ListasCurso loadDefinition(File... params)
    {
        ListasCurso listas = null;
        // params[0] must be the directory returned by the unzip step; if no definicion.xml is
        // found, null goes to onPreviewFinished.
        File definicionFile = new File(params[0], "definicion.xml");
        if ( definicionFile.exists() )
        {
            CursosAlumnosHandler handler = new CursosAlumnosHandler();
            XmlParser parser = new XmlParser();

            FileInputStream fInputStream = null;
            try
            {
                fInputStream = new FileInputStream(definicionFile);

                parser.parse(fInputStream, handler);
                // Reached only if parse returned without throwing; a FileNotFoundException or
                // XmlIoException leaves listas null, so a failed parse and a missing file look the
                // same to the fragment.
                listas = handler.getListas();
            }
            catch (FileNotFoundException e)
            {
                LogUtil.error("PreviewDataTaskFragment", e);
            }
            catch(XmlIoException e)
            {
                LogUtil.error("PreviewDataTaskFragment", e);
            }
            finally
            {
                // The stream is closed on every path once it was opened; a close failure is only
                // logged and does not change the returned lists.
                if ( fInputStream != null )
                {
                    try { fInputStream.close(); } catch (IOException e) { LogUtil.error("PreviewDataTaskFragment", e); }
                }
            }
        }
        return listas;
    }

    final PreviewDataTaskFragment fragment;
}
