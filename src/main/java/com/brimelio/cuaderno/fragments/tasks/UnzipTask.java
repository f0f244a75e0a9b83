/*
 * Extracts a ZIP stream into the temporary directory from StorageUtils on a background thread. It
 * hands that directory, or null on failure, to the static PreviewDataTaskFragment.onUnzipFinished
 * on the UI thread. That directory is the one DefinitionLoadTask expects as its parameter. Each
 * entry's target path goes through entryFile before anything is written.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.AsyncTask;

import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

final class UnzipTask extends AsyncTask<InputStream, File, File>
{

    UnzipTask(PreviewDataTaskFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected final File doInBackground(InputStream... params)
    {
        return unzip(params);
    }

    @Override
    protected final void onPostExecute(File result)
    {
        super.onPostExecute(result);

        PreviewDataTaskFragment.onUnzipFinished(fragment, result);
    }

    private static File unzip(InputStream... params)
    {
        File zipDir = StorageUtils.getTempDirectory();
        ZipInputStream zis = null;
        // A missing temp directory or a null stream returns null without reading anything.
        if (zipDir != null && params[0] != null)
        {
            try
            {
                zis = new ZipInputStream(params[0]);
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null)
                {
                    LogUtil.debug("PreviewDataTaskFragment", "Descomprimiendo " + ze.getName(), null);
                    if (ze.isDirectory())
                    {
                        File dir = entryFile(zipDir, ze.getName());
                        if (!dir.isDirectory())
                            dir.mkdirs();
                    }
                    else
                    {
                        FileOutputStream fout = new FileOutputStream(entryFile(zipDir, ze.getName()));
                        // Copies the current entry one byte at a time until read returns -1, which
                        // marks the end of this entry, not of the whole archive.
                        for (int c = zis.read(); c != -1; c = zis.read())
                        {
                            fout.write(c);
                        }
                        zis.closeEntry();
                        fout.close();
                    }

                }
                // Any ZipException or IOException, including the one entryFile throws for an entry
                // outside zipDir, falls through to return null.
                return zipDir;
            }
            catch (ZipException ex)
            {
                LogUtil.error("PreviewDataTaskFragment", ex);
            }
            catch (IOException ex)
            {
                LogUtil.error("PreviewDataTaskFragment", ex);
            }
            finally
            {
                if (zis != null)
                {
                    try
                    {
                        zis.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves an entry name under baseDir and rejects it unless its canonical path equals baseDir
     * or lies inside it. With base /tmp/z, "a/b.xml" resolves to /tmp/z/a/b.xml and passes, while
     * "../b.xml" resolves to /tmp/b.xml and throws. The appended separator also rejects a sibling
     * such as /tmp/zz.
     */
    private static File entryFile(File baseDir, String name) throws IOException
    {
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
            throw new ZipException("Entrada fuera del directorio de destino: " + name);
        return target;
    }
    final PreviewDataTaskFragment fragment;
}
