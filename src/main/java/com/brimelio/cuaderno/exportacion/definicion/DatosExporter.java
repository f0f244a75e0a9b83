/*
 * Writes the database contents to the caller's Writer as one XML document. The root "datos"
 * element gets an optional "horario" block, then the diary, attendance, annotation, state, mark,
 * task-mark and task-cell sections, always in that order. Each section is read through its DAO.
 * When subject IDs are given, the query is restricted to those subjects, and a section's wrapper
 * element is written only if its query returns rows. Diary and annotation text, schedule "texto"
 * values and other notes go through the inherited helpers, which retry without characters that XML
 * 1.0 forbids.
 */
package com.brimelio.cuaderno.exportacion.definicion;

import android.text.TextUtils;
import android.util.Xml;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.xml.XmlAttributes;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Exporta los datos en formato XML.
 *
 */
public final class DatosExporter extends XmlUtils {

    /**
     * Set once by the constructor and used only to obtain the DAOs that exportData queries.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Constructor.
     *
     * @param helper Manejador de la BD.
     */
    public DatosExporter(DatabaseHelper helper) {
        databaseHelper = helper;
    }

    /**
     * Exporta los datos de la base de datos en formato XML.
     *
     * @param idAsignaturas array de IDs de las asignaturas, para exportar los datos de la evaluación. Si es nulo, se exportan los datos para todas las asignaturas.
     */
    public final void exportData(int[] idAsignaturas, boolean exportarHorario, Writer writer)
            throws IOException, SQLException {
        // All DAOs are obtained before the serializer is created, so a failure here leaves the
        // Writer untouched.
        Dao<DiarioClase, Integer> diarioDao = databaseHelper.getDiarioClaseDao();
        Dao<Asistencia, Integer> faltaDao = databaseHelper.getAsistenciaDao();
        Dao<AnotacionAlumno, Integer> anotacionDao = databaseHelper.getAnotacionAlumnoDao();
        Dao<EstadoAlumno, Integer> estadoDao = databaseHelper.getEstadoAlumnoDao();
        Dao<Nota, Integer> notaDao = databaseHelper.getNotaDao();
        Dao<NotaTarea, Integer> notaTareaDao = databaseHelper.getNotaTareaDao();
        Dao<CeldaTarea, Integer> celdaTareaDao = databaseHelper.getCeldaTareaDao();

        // A new serializer is created on each call and writes straight into the caller's Writer;
        // the Writer is not closed here.
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "datos");
        // The format version is a constant 11 written on the root; it doesn't depend on the
        // arguments or the data.
        serializer.attribute("", "version", Integer.toString(11));
        // Exporta la información del horario.
        if (exportarHorario) {
            Dao<Horario, Integer> horarioDao = databaseHelper.getHorarioDao();
            QueryBuilder<Horario, Integer> qb = horarioDao.queryBuilder();
            // Sorting by day and then by hour order is what makes the grouping below work. The
            // loop opens a new "dia" element only when the day value changes, so unsorted rows
            // would split one day into several "dia" elements.
            qb.orderBy("dia", true).orderBy("ordenHora", true);
            List<Horario> horarios = horarioDao.query(qb.prepare());
            if (!horarios.isEmpty()) {
                serializer.startTag("", "horario");
                // -1 marks that no "dia" element is open yet. For rows with days 0, 0, 1 the loop
                // opens dia 0, writes two "hora" elements, closes it when day 1 appears, and then
                // opens dia 1.
                int diaAnt = -1;
                for (Horario hora : horarios) {
                    if (diaAnt != hora.getDia()) {
                        if (diaAnt >= 0) {
                            serializer.endTag("", "dia");
                        }
                        serializer.startTag("", "dia");
                        serializer.attribute("", "dia", XmlAttributes.dayToString(hora.getDia()));
                        diaAnt = hora.getDia();
                    }
                    serializer.startTag("", "hora");
                    // A null start or end time is written as an empty attribute, whereas
                    // "asignatura" is left out entirely when the hour has no course.
                    serializer.attribute("", "horaInicio", hora.getHoraInicio() == null ? "" : hora.getHoraInicio());
                    serializer.attribute("", "horaFin", hora.getHoraFin() == null ? "" : hora.getHoraFin());
                    if (hora.getCurso() != null) {
                        serializer.attribute("", "asignatura", Integer.toString(hora.getCurso().getId()));
                    }
                    if (hora.getTexto() != null) {
                        // Only "texto" goes through writeAttribute, which retries with invalid
                        // control characters removed; the other attributes are passed to the
                        // serializer directly.
                        writeAttribute(serializer, "texto", hora.getTexto());
                    }
                    serializer.attribute("", "color", Integer.toString(hora.getColor()));
                    serializer.endTag("", "hora");
                }
                // This is reached only with a non-empty list, so exactly one "dia" is still open
                // here and must be closed before "horario".
                serializer.endTag("", "dia");
                serializer.endTag("", "horario");
            }
        }
        // With IDs {3, 7} the filter becomes asignatura_id = 3 OR asignatura_id = 7. With a null
        // array no where clause is set and every row is exported. Each later section builds the
        // same filter.
        QueryBuilder<DiarioClase, Integer> qbDiario = diarioDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<DiarioClase, Integer> where = qbDiario.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbDiario.setWhere(where);
        }
        // Diary entries are written in ascending date order.
        qbDiario.orderBy("fecha", true);

        List<DiarioClase> entradas = diarioDao.query(qbDiario.prepare());
        if (!entradas.isEmpty()) {
            serializer.startTag("", "diario");
            for (DiarioClase entrada : entradas) {
                serializer.startTag("", "entrada");
                if (entrada.getAsignatura() != null) {
                    serializer.attribute("", "asignatura", Integer.toString(entrada.getAsignatura().getId()));
                }
                serializer.attribute("", "fecha", XmlAttributes.formatDate(entrada.getFecha()));
                // The diary is the only section that catches exceptions from writing text. A
                // failure is logged, the entry is still closed, and the export goes on; in every
                // other section such exceptions propagate to the caller.
                try {
                    writeText(serializer, entrada.getTexto());
                } catch (Exception e) {
                    LogUtil.error("ExportadorDatos", e);
                }
                serializer.endTag("", "entrada");
            }
            serializer.endTag("", "diario");
        }
        // Exporta la información de asistencia.
        QueryBuilder<Asistencia, Integer> qbAsistencias = faltaDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<Asistencia, Integer> where = qbAsistencias.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbAsistencias.setWhere(where);
        }
        qbAsistencias.orderBy("fecha", true);

        List<Asistencia> listaFaltas = faltaDao.query(qbAsistencias.prepare());
        if (!listaFaltas.isEmpty()) {
            serializer.startTag("", "asistencias");
            for (Asistencia asistencia : listaFaltas) {
                serializer.startTag("", "asistencia");
                // Every attendance row must have a student, subject and evaluation; each one is
                // dereferenced without a check, so a missing one throws and stops the export
                // midway.
                serializer.attribute("", "alumno", Integer.toString(asistencia.getAlumno().getId()));
                serializer.attribute("", "asignatura", Integer.toString(asistencia.getAsignatura().getId()));
                serializer.attribute("", "evaluacion", Integer.toString(asistencia.getEvaluacion().getId()));
                serializer.attribute("", "fecha", XmlAttributes.formatDate(asistencia.getFecha()));
                // Only an attendance value of exactly 1 adds retraso="true"; for any other value
                // the attribute is left out.
                if (asistencia.getAsistencia() == 1) {
                    serializer.attribute("", "retraso", "true");
                }
                // Hours of zero or less are exported as 1, so horas = 0 is written as "1". The
                // change is made on the loaded object only; no update is sent to the DAO here.
                if (asistencia.getHoras() <= 0) {
                    asistencia.setHoras(1);
                }
                serializer.attribute("", "horas", Integer.toString(asistencia.getHoras()));
                // TextUtils.isEmpty is true for both null and "", so neither case produces a text
                // node.
                if (!TextUtils.isEmpty(asistencia.getAnotacion())) {
                    writeText(serializer, asistencia.getAnotacion());
                }
                serializer.endTag("", "asistencia");
            }
            serializer.endTag("", "asistencias");
        }
        // Comentarios y otras anotaciones.
        QueryBuilder<AnotacionAlumno, Integer> qbAnotaciones = anotacionDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<AnotacionAlumno, Integer> where = qbAnotaciones.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbAnotaciones.setWhere(where);
        }
        qbAnotaciones.orderBy("fecha", true);

        List<AnotacionAlumno> listaComentarios = anotacionDao.query(qbAnotaciones.prepare());
        if (!listaComentarios.isEmpty()) {
            serializer.startTag("", "anotaciones");
            for (AnotacionAlumno comentario : listaComentarios) {
                // Se omiten las anotaciones sin alumno o sin asignatura.
                if (comentario.getAlumno() == null || comentario.getAsignatura() == null) {
                    continue;
                }
                serializer.startTag("", "anotacion");
                serializer.attribute("", "alumno", Integer.toString(comentario.getAlumno().getId()));
                serializer.attribute("", "asignatura", Integer.toString(comentario.getAsignatura().getId()));
                serializer.attribute("", "fecha", XmlAttributes.formatDate(comentario.getFecha()));
                // tipo is converted by XmlAttributes.tipoToString, and vista is always written as
                // "true" or "false".
                serializer.attribute("", "tipo", XmlAttributes.tipoToString(comentario.getTipo()));
                serializer.attribute("", "vista", Boolean.toString(comentario.isVista()));
                // writeText returns without writing when the text is null, so such an annotation
                // is exported as an element with attributes only.
                writeText(serializer, comentario.getTexto());
                serializer.endTag("", "anotacion");
            }
            serializer.endTag("", "anotaciones");
        }
        // Exporta los estados de los alumnos (información no temporal).
        QueryBuilder<EstadoAlumno, Integer> qbEstados = estadoDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<EstadoAlumno, Integer> where = qbEstados.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbEstados.setWhere(where);
        }
        // The states query has no ordering, so rows are written in whatever order the DAO returns
        // them.
        List<EstadoAlumno> listaEstados = estadoDao.query(qbEstados.prepare());
        if (!listaEstados.isEmpty()) {
            serializer.startTag("", "estados");
            for (EstadoAlumno estado : listaEstados) {
                // Only states greater than zero are written. The "estados" wrapper depends on the
                // query result, not on this filter, so when every row is zero it is written with
                // no children.
                if (estado.getEstado() > 0) {
                    serializer.startTag("", "estado");
                    serializer.attribute("", "alumno", Integer.toString(estado.getAlumno().getId()));
                    serializer.attribute("", "asignatura", Integer.toString(estado.getAsignatura().getId()));
                    serializer.attribute("", "estado", Integer.toString(estado.getEstado()));
                    serializer.endTag("", "estado");
                }
            }
            serializer.endTag("", "estados");
        }
        // Exporta las notas de los alumnos.
        QueryBuilder<Nota, Integer> qbNotas = notaDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<Nota, Integer> where = qbNotas.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbNotas.setWhere(where);
        }
        qbNotas.orderBy("fecha", true);

        List<Nota> listaNotas = notaDao.query(qbNotas.prepare());
        if (!listaNotas.isEmpty()) {
            serializer.startTag("", "notas");
            for (Nota nota : listaNotas) {
                serializer.startTag("", "nota");
                serializer.attribute("", "alumno", Integer.toString(nota.getAlumno().getId()));
                serializer.attribute("", "asignatura", Integer.toString(nota.getAsignatura().getId()));
                serializer.attribute("", "evaluacion", Integer.toString(nota.getEvaluacion().getId()));
                serializer.attribute("", "criterio", Integer.toString(nota.getCriterio().getId()));
                serializer.attribute("", "fecha", XmlAttributes.formatDate(nota.getFecha()));
                // Double.toString gives values such as "7.5", and a whole mark of 10 becomes
                // "10.0".
                serializer.attribute("", "nota", Double.toString(nota.getNota()));
                // The annotation is written only if it contains non-whitespace characters, and
                // then it is written untrimmed: "  ok " keeps its spaces, while "   " is skipped.
                if (nota.getAnotacion() != null && nota.getAnotacion().trim().length() > 0) {
                    writeText(serializer, nota.getAnotacion());
                }
                serializer.endTag("", "nota");
            }
            serializer.endTag("", "notas");
        }
        // Exporta las notas de tareas
        QueryBuilder<NotaTarea, Integer> qbNotasTareas = notaTareaDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<NotaTarea, Integer> where = qbNotasTareas.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbNotasTareas.setWhere(where);
        }
        // Task marks are not ordered and carry no date or evaluation attributes.
        List<NotaTarea> listaNotaTarea = notaTareaDao.query(qbNotasTareas.prepare());
        if (!listaNotaTarea.isEmpty()) {
            serializer.startTag("", "notasTareas");
            for (NotaTarea notaTarea : listaNotaTarea) {
                // Rows without a student are skipped, but subject and task are still required. The
                // "notasTareas" wrapper is written as soon as the query returns rows, even if all
                // of them are skipped.
                if (notaTarea.getAlumno() != null) {
                    serializer.startTag("", "notaTarea");
                    serializer.attribute("", "alumno", Integer.toString(notaTarea.getAlumno().getId()));
                    serializer.attribute("", "asignatura", Integer.toString(notaTarea.getAsignatura().getId()));
                    serializer.attribute("", "tarea", Integer.toString(notaTarea.getTarea().getId()));
                    serializer.attribute("", "nota", Double.toString(notaTarea.getNota()));
                    serializer.endTag("", "notaTarea");
                }
            }
            serializer.endTag("", "notasTareas");
        }
        // Exporta los colores de las celdas de notas de tareas.
        QueryBuilder<CeldaTarea, Integer> qbCeldasTareas = celdaTareaDao.queryBuilder();
        if (null != idAsignaturas) {
            Where<CeldaTarea, Integer> where = qbCeldasTareas.where();
            for (int i = 0; i < idAsignaturas.length; i++) {
                if (i > 0) {
                    where.or();
                }
                where.eq("asignatura_id", idAsignaturas[i]);
            }
            qbCeldasTareas.setWhere(where);
        }
        List<CeldaTarea> listaCeldaTarea = celdaTareaDao.query(qbCeldasTareas.prepare());
        if (!listaCeldaTarea.isEmpty()) {
            serializer.startTag("", "celdasTareas");
            for (CeldaTarea celda : listaCeldaTarea) {
                // As with task marks, only rows with a student are written, and subject, task,
                // colour and column must all be non-null for each one.
                if (celda.getAlumno() != null) {
                    serializer.startTag("", "celdaTarea");
                    serializer.attribute("", "alumno", Integer.toString(celda.getAlumno().getId()));
                    serializer.attribute("", "asignatura", Integer.toString(celda.getAsignatura().getId()));
                    serializer.attribute("", "tarea", Integer.toString(celda.getTarea().getId()));
                    serializer.attribute("", "colorTarea", Integer.toString(celda.getColorTarea().getId()));
                    serializer.attribute("", "columnaTarea", Integer.toString(celda.getColumnaTarea().getId()));
                    serializer.endTag("", "celdaTarea");
                }
            }
            serializer.endTag("", "celdasTareas");
        }

        // The root is closed only after every section. Under the XmlPull contract, endDocument
        // then closes any tags still open and flushes the output to the Writer.
        serializer.endTag("", "datos");
        serializer.endDocument();
    }

}
