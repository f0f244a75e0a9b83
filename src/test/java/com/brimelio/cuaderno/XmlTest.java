/*
 * Tests the XML import and export layer on the demo resources, either as they are or after plain
 * text replacements. Each test gets a DatabaseHelper from OpenHelperManager in setUp and releases
 * it in tearDown. In between, it feeds XML streams to ImportarTask.importarDatos and checks the
 * result through the DAOs or through dump. dump makes a snapshot that does not depend on generated
 * keys, so two separate imports can be compared for equality.
 */
package com.brimelio.cuaderno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.exportacion.definicion.DatosExporter;
import com.brimelio.cuaderno.exportacion.definicion.DefinicionExporter;
import com.brimelio.cuaderno.importacion.ImportarTask;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The XML layer: export and re-import of the demo, and records with bad dates. */
@RunWith(RobolectricTestRunner.class)
public class XmlTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    static String raw(int id) {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; an empty resource has no token and next() throws.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static InputStream stream(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    /** Every row of every table, without the generated ids and the foreign keys (which are ids too). */
    private List<String> dump() {
        SQLiteDatabase sql = db.getReadableDatabase();
        List<String> rows = new ArrayList<String>();
        // Tables named sqlite* are SQLite's own, so they are skipped.
        Cursor t = sql.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'", null);
        while (t.moveToNext()) {
            String table = t.getString(0);
            Cursor c = sql.rawQuery("SELECT * FROM " + table, null);
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(table);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns are dropped by their _id suffix, so any column named that way is
                    // left out of the comparison.
                    if (!c.getColumnName(i).endsWith("_id")) {
                        row.append('|').append(c.getColumnName(i)).append('=').append(c.getString(i));
                    }
                }
                rows.add(row.toString());
            }
            c.close();
        }
        t.close();
        // Sorting makes the comparison independent of table order and of the order in which rows
        // were inserted.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void exportedDemoImportsBackWithTheSameRows() throws Exception {
        ImportarTask.importarDatos(db, stream(raw(R.raw.definicion)), stream(raw(R.raw.datos)));
        List<String> before = dump();
        // If the import had loaded nothing, both snapshots would be empty and the equality below
        // would pass trivially; this guards against that.
        assertTrue(before.size() > 100);

        StringWriter definicion = new StringWriter();
        StringWriter datos = new StringWriter();
        new DefinicionExporter(db).writeDefinicion(null, true, true, definicion);
        new DatosExporter(db).exportData(null, true, datos);
        // Without clearing, the re-import would add to the existing rows and the counts would
        // double.
        db.clearAllTables();
        ImportarTask.importarDatos(db, stream(definicion.toString()), stream(datos.toString()));

        assertEquals(before, dump());
    }

    @Test
    public void aRecordWithABadDateIsDroppedAlone() throws Exception {
        // Only Ana's birth date is rewritten, into a day/month/year form. The mark dated
        // 2024-10-15 with value 8.5 gets month 13 and day 45.
        String definicion = raw(R.raw.definicion).replace("fecha=\"2011-03-14 00:00:00\"", "fecha=\"14/03/2011\"");
        String datos = raw(R.raw.datos).replace("fecha=\"2024-10-15 00:00:00\" nota=\"8.5\"",
                "fecha=\"2024-13-45 00:00:00\" nota=\"8.5\"");
        ImportarTask.importarDatos(db, stream(definicion), stream(datos));

        // The student with an unreadable birth date is kept, without the date.
        Alumno ana = (Alumno) db.getAlumnoDao().queryForEq("nombre", "Ana").get(0);
        assertNull(ana.getFechaNacimiento());
        assertEquals(10, db.getAlumnoDao().countOf());
        // Only the mark with the bad date is missing: 14 of the demo's 15.
        assertEquals(14, db.getNotaDao().countOf());
        for (Nota nota : db.getNotaDao().queryForAll()) {
            // The dropped mark is recognised by its value, so this check needs no other demo mark
            // to be 8.5.
            assertFalse(nota.getNota() == 8.5);
        }
    }

    @Test
    public void eachTaskKeepsItsOwnSubjectsEvaluationWhenTwoSubjectsShareAnEvaluationId() throws Exception {
        // Both the task references and the declaration are renumbered from 4 to 1, so two subjects
        // each declare an evaluation with id 1.
        String definicion = raw(R.raw.definicion).replace("evaluacion=\"4\"", "evaluacion=\"1\"")
                .replace("<evaluacion id=\"4\"", "<evaluacion id=\"1\"");
        // A null data stream imports only the definition.
        ImportarTask.importarDatos(db, stream(definicion), null);

        List<Tarea> tareas = db.getTareaDao().queryForAll();
        assertEquals(2, tareas.size());
        for (Tarea tarea : tareas) {
            // The evaluation is reloaded by id to read its subject, which must be the task's own
            // subject and not the other subject's evaluation 1.
            Evaluacion evaluacion = db.getEvaluacionDao().queryForId(tarea.getEvaluacion().getId());
            assertEquals(tarea.getAsignatura().getId(), evaluacion.getAsignatura().getId());
        }
    }
}
