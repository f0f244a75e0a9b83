/*
 * Imports a course-notebook definition from XML into the database through SAX callbacks. It
 * creates equivalence tables, subjects with their evaluations, criteria, tasks, task colours and
 * columns, then students with contacts, notes and subject enrolments, and finally student colours.
 * startElement and endElement drive an integer state machine held in estado that records which
 * section is open, so the same tag name (color, asignaturas) is read differently depending on the
 * section. XML ids are mapped to created rows or their database ids in maps keyed by
 * underscore-joined XML ids. Cross references such as recovery links, task evaluations and missing
 * task colours are resolved when the enclosing element closes. The getters expose the maps after
 * the parse so other import steps can translate XML ids.
 */
package com.brimelio.cuaderno.importacion;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.IntegerListPersister;
import com.brimelio.cuaderno.modelo.ColorAlumno;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.alumnos.Informacion;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.xml.XmlAttributes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Define XML tags handler.
 */
public final class DefinicionHandler extends DefaultHandler {

    /**
     * Log tag passed to LogUtil.error whenever a database call fails during the parse.
     */
    private final static String TAG = "DefinicionHandler";
    /**
     * Comienzo del analizador SAX.
     */
    private static final int STATE_START = 0;
    /**
     * Definición de tablas de equivalencia.
     */
    private static final int STATE_TABLAS_EQ = 1;
    /**
     * Definición de asignaturas.
     */
    private static final int STATE_ASIGNATURAS = 2;
    /**
     * Definición de evaluaciones.
     */
    private static final int STATE_EVALUACIONES = 3;
    /**
     * Definición de criterios.
     */
    private static final int STATE_CRITERIOS = 4;
    /**
     * Definición de colores de asignaturas.
     */
    private static final int STATE_COLORES_CURSO = 5;
    /**
     * Definición de tareas.
     */
    private static final int STATE_TAREAS = 6;
    /**
     * Definición de colores de tareas.
     */
    private static final int STATE_COLORES_TAREAS = 7;
    /**
     * Definición de columnas de tareas.
     */
    private static final int STATE_COLUMNAS_TAREAS = 8;
    /**
     * Definición de alumnos.
     */
    private static final int STATE_ALUMNOS = 9;
    /**
     * Definición de la información de contacto para un alumno.
     */
    private static final int STATE_CONTACTO = 10;
    /**
     * Definición de la información de un alumno.
     */
    private static final int STATE_INFORMACION = 11;
    /**
     * Definición de las asignaturas de un alumno.
     */
    private static final int STATE_ALU_ASIGNATURA = 12;
    /**
     * Definición de los colores de la aplicación.
     */
    private static final int STATE_APP_COLORS = 13;
    /**
     * Definición de tablas de equivalencia.
     */
    private static final String TAG_TABLAS_EQ = "tablasEquivalencias";
    /**
     * Definición de una tabla de equivalencia.
     */
    private static final String TAG_TABLA_EQ = "tablaEquivalencia";
    /**
     * Definición de una equivalencia.
     */
    private static final String TAG_EQUIVALENCIA = "equivalencia";
    /**
     * Definición de asignaturas.
     */
    private static final String TAG_ASIGNATURAS = "asignaturas";
    /**
     * Definición de asignaturas.
     */
    private static final String TAG_ASIGNATURA = "asignatura";
    /**
     * Definición de evaluaciones.
     */
    private static final String TAG_EVALUACIONES = "evaluaciones";
    /**
     * Definición de evaluación.
     */
    private static final String TAG_EVALUACION = "evaluacion";
    /**
     * Definición de criterios.
     */
    private static final String TAG_CRITERIOS = "criterios";
    /**
     * Definición de criterios.
     */
    private static final String TAG_CRITERIO = "criterio";
    /**
     * Definición de tareas.
     */
    private static final String TAG_TAREAS = "tareas";
    /**
     * Definición de tareas.
     */
    private static final String TAG_TAREA = "tarea";
    /**
     * Definición de columnas de una tarea.
     */
    private static final String TAG_COLUMNAS_TAREA = "columnasTarea";
    /**
     * Definición de una columna de una tarea.
     */
    private static final String TAG_COLUMNA_TAREA = "columna";
    /**
     * Definición de colores de una tarea.
     */
    private static final String TAG_COLORES_TAREA = "coloresTarea";
    /**
     * Definición de un color de una tarea.
     */
    private static final String TAG_COLOR_TAREA = "color";
    /**
     * Colores Curso.
     */
    private static final String TAG_COLORES_CURSO = "coloresCurso";
    /**
     * Color Curso.
     */
    private static final String TAG_COLOR_CURSO = "color";
    /**
     * Alumnos.
     */
    private static final String TAG_ALUMNOS = "alumnos";
    /**
     * Alumno.
     */
    private static final String TAG_ALUMNO = "alumno";
    /**
     * Informaciones de Alumno.
     */
    private static final String TAG_INFORMACIONES = "informaciones";
    /**
     * Información de Alumno.
     */
    private static final String TAG_INFORMACION = "informacion";
    /**
     * Contactos de Alumno.
     */
    private static final String TAG_CONTACTOS = "contactos";
    /**
     * Contacto de Alumno.
     */
    private static final String TAG_CONTACTO = "contacto";
    /**
     * Asignaturas de Alumno.
     */
    private static final String TAG_ALU_ASIGNATURAS = "asignaturas";
    /**
     * Asignaturas de Alumno.
     */
    private static final String TAG_ALU_ASIGNATURA = "asignatura";
    /**
     * Colores de la aplicación.
     */
    private static final String TAG_COLORES_ALUMNOS = "coloresAlumnos";
    /**
     * Id de la aplicación para el colores.
     */
    private static final String TAG_COLOR = "color";
    /**
     * Proveedor de acceso a base de datos.
     */
    private DatabaseHelper proveedorBd;
    /**
     * Evaluaciones que recuperan otras evaluaciones.
     */
    private transient Map recuperacionEvaluaciones;
    /**
     * Criterios que recuperan otros criterios.
     */
    private transient Map recuperacionCriterios;

    /**
     * Relación entre equivalencias.
     */
    private Map tablaIds;
    /**
     * Relación entre asignaturas.
     */
    private Map asignaturaIds;
    /**
     * Relación entre alumnos.
     */
    private Map alumnoIds;
    /**
     * Relación entre evaluaciones.
     */
    private Map evaluacionIds;
    /**
     * Relaciones entre criterios.
     */
    private Map criterioIds;
    /**
     * Relaciones entre tareas.
     */
    private Map tareaIds;
    /**
     * Claves de las tareas asignadas a cada evaluación (id XML de la
     * asignatura y de la evaluación).
     */
    private Map tareasPorEvaluacion;
    /**
     * Definición de colores de curso usados en tareas.
     */
    private Map colorCursoIds;
    /**
     * Definición identificadores de colores de las tareas
     */
    private Map colorTareaIds;
    /**
     * Definición identificadores columnas de tareas.
     */
    private Map columnaIds;

    /**
     * Colores definidos para una tarea.
     */
    private SparseArray colorTareasPorTarea;
    /**
     * Relación entre los ids de las columnas de una tarea.
     */
    private SparseArray columnasPorTarea;
    /**
     * Estado actual del analizador.
     */
    private transient int estado;
    /**
     * Equivalencia con la que se esta trabajando.
     */
    private transient TablaEquivalencia tablaActual;
    /**
     * Asignaturas con la que se esta trabajando.
     */
    private transient Asignatura asignaturaActual;
    /**
     * ID xml de la asignaturas.
     */
    private transient String asignaturaIdXml;
    /**
     * Evaluación con la que se esta trabajando.
     */
    private transient Evaluacion evaluacionActual;
    /**
     * ID xml de la evaluación.
     */
    private transient String evaluacionIdXml;
    /**
     * Alumnos actual.
     */
    private transient Alumno alumnoActual;
    /**
     * Tarea actual.
     */
    private transient Tarea tareaActual;
    /**
     * Id de la tarea actual.
     */
    private transient String tareaIdXml;
    /**
     * Información Actual.
     */
    private transient Informacion informacionActual;
    /**
     * Texto de la información.
     */
    private transient StringBuilder bufferTexto;
    /**
     * Indica si se está definiendo el texto de la información o no.
     */
    private transient boolean enTextoInformacion;

    /**
     * Colores de la aplicación.
     */
    private ColorAlumno[] coloresAlumno = new ColorAlumno[12];

    /**
     * Crea una instancia de esta clase.
     * 
     * @param proveedor Proveedor de acceso a base de datos.
     */
    public DefinicionHandler(final DatabaseHelper proveedor) {
        // Every DAO used while parsing is obtained from this helper. The id maps are only created
        // in startDocument, so the handler must be driven by a SAX parser, which calls
        // startDocument before any element.
        this.proveedorBd = proveedor;
    }

    /**
     * Este método es llamado al comienzo del documento.
     * 
     * @throws SAXException SAXException
     */
    @Override
    public void startDocument() throws SAXException {
        // Keep the default handler behaviour before resetting the per-document state below.
        super.startDocument();
        // Each parse gets new maps, so XML ids from a document parsed earlier by the same handler
        // cannot resolve references in this one.
        this.recuperacionEvaluaciones = new HashMap();
        this.recuperacionCriterios = new HashMap();
        this.tablaIds = new HashMap();
        this.asignaturaIds = new HashMap();
        this.evaluacionIds = new HashMap();
        this.criterioIds = new HashMap();
        this.tareaIds = new HashMap();
        this.tareasPorEvaluacion = new HashMap();
        this.alumnoIds = new HashMap();
        this.colorCursoIds = new HashMap();
        this.colorTareaIds = new HashMap();
        this.columnaIds = new HashMap();
        // Both sparse arrays are keyed by the task's generated database id, not by its XML id.
        this.colorTareasPorTarea = new SparseArray();
        this.columnasPorTarea = new SparseArray();
        // Parsing begins outside any section; only the four top-level section tags are recognised
        // from here.
        this.estado = STATE_START;
    }

    /**
     * Este método es llamado al comienzo de cada elemento.
     * 
     * @param uri URI.
     * @param localName Name.
     * @param qName qName.
     * @param attributes Attributes.
     * @throws SAXException SAXException
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // Keep the default handler behaviour; all element handling follows inside the try block.
        super.startElement(uri, localName, qName, attributes);
        // Any SQLException from a DAO call in this block is logged and rethrown as a
        // RuntimeException, which stops the parse at that element. Rows created before the failure
        // are not removed here.
        try {
            // In STATE_START only tablasEquivalencias, asignaturas, alumnos and coloresAlumnos
            // open a section; any other element is ignored. Each tag is compared with the name
            // that XmlAttributes.valueOrDefault returns for localName and qName.
            if (this.estado == DefinicionHandler.STATE_START) {
                if (DefinicionHandler.TAG_TABLAS_EQ.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    this.estado = DefinicionHandler.STATE_TABLAS_EQ;
                } else if (DefinicionHandler.TAG_ASIGNATURAS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_ASIGNATURAS;
                } else if (DefinicionHandler.TAG_ALUMNOS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_ALUMNOS;
                } else if (DefinicionHandler.TAG_COLORES_ALUMNOS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_APP_COLORS;
                }
            } else if (this.estado == DefinicionHandler.STATE_TABLAS_EQ) {
                if (DefinicionHandler.TAG_TABLA_EQ.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The table row is created first so that its generated id can be stored under
                    // the XML id. For example, XML id "t1" maps to whatever id create assigned,
                    // and a later asignatura with equivalencia="t1" is linked to that row.
                    String id = attributes.getValue("id");
                    this.tablaActual = new TablaEquivalencia();
                    this.tablaActual.setNombre(attributes.getValue("nombre"));
                    this.proveedorBd.getTablaEquivalenciaDao().create(this.tablaActual);
                    this.tablaIds.put(id, this.tablaActual.getId());
                } else if (DefinicionHandler.TAG_EQUIVALENCIA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // An equivalencia element is attached to tablaActual, which is the table
                    // opened most recently in the document. The ranges therefore belong to the
                    // enclosing tablaEquivalencia.
                    Equivalencia eq = new Equivalencia();
                    eq.setTablaEquivalencia(this.tablaActual);
                    eq.setMinimo(XmlAttributes.getDouble(attributes, "minimo"));
                    eq.setMaximo(XmlAttributes.getDouble(attributes, "maximo"));
                    eq.setNombre(attributes.getValue("nombre"));
                    eq.setAbreviatura(attributes.getValue("abreviatura"));
                    this.proveedorBd.getEquivalenciaDao().create(eq);
                }
            } else if (this.estado == DefinicionHandler.STATE_ASIGNATURAS) {
                if (DefinicionHandler.TAG_ASIGNATURA.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The subject's XML id prefixes every key built for its tasks, evaluations,
                    // criteria and colours until the next asignatura starts. Because of this
                    // prefix, two subjects can both use evaluation id "1" without their keys
                    // colliding.
                    this.asignaturaIdXml = attributes.getValue("id");
                    this.asignaturaActual = new Asignatura();
                    this.asignaturaActual.setMateria(attributes.getValue("materia"));
                    this.asignaturaActual.setNivel(attributes.getValue("nivel"));
                    this.asignaturaActual.setGrupo(attributes.getValue("grupo"));
                    this.asignaturaActual.setTutor(XmlAttributes.getBoolean(attributes, "tutor"));
                    this.asignaturaActual.setColor(XmlAttributes.getInt(attributes, "color"));
                    this.asignaturaActual.setDescripcion(attributes.getValue("descripcion"));
                    // Tabla de equivalencia.
                    String tablaId = attributes.getValue("equivalencia");
                    // The equivalence reference resolves only when that table was defined earlier
                    // in the document. An absent or unknown id leaves the subject without a table.
                    // Otherwise a TablaEquivalencia carrying only the stored id is set as the
                    // reference.
                    if (tablaId != null && this.tablaIds.containsKey(tablaId)) {
                        this.asignaturaActual.setTablaEquivalencia(new TablaEquivalencia(
                                ((Integer) this.tablaIds.get(tablaId)).intValue()));
                    }
                    // After create assigns the id, it is recorded under the XML id. Student
                    // enrolments in the alumnos section look subjects up through this map, so
                    // subjects must appear before students.
                    this.proveedorBd.getAsignaturaDao().create(this.asignaturaActual);
                    this.asignaturaIds.put(this.asignaturaIdXml, this.asignaturaActual.getId());
                } else if (DefinicionHandler.TAG_EVALUACIONES.equals(XmlAttributes
                        .valueOrDefault(localName, qName))) {
                    // Nested sections switch state here. The matching end tags in endElement
                    // return to STATE_ASIGNATURAS, so several evaluaciones, coloresCurso and
                    // tareas blocks can follow one another.
                    this.estado = DefinicionHandler.STATE_EVALUACIONES;
                } else if (DefinicionHandler.TAG_COLORES_CURSO.equals(XmlAttributes
                        .valueOrDefault(localName, qName))) {
                    this.estado = DefinicionHandler.STATE_COLORES_CURSO;
                } else if (DefinicionHandler.TAG_TAREAS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_TAREAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_COLORES_CURSO) {
                if (DefinicionHandler.TAG_COLOR_CURSO.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Identificador de color proporcionado en el XML.
                    final String colorId = attributes.getValue("id");
                    // Valor del color.
                    final int color = XmlAttributes.getInt(attributes, "color");
                    // The colour value is stored under "subject_colour". For example, subject "A1"
                    // with color id "3" gives key "A1_3". coloresTarea elements later look the
                    // value up by their color attribute, and the map is cleared when the subject
                    // ends.
                    this.colorCursoIds.put(this.asignaturaIdXml + "_" + colorId, color);
                }
            } else if (this.estado == DefinicionHandler.STATE_TAREAS) {
                if (DefinicionHandler.TAG_TAREA.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The task's XML id is kept for building column and colour keys while its
                    // columnasTarea and coloresTarea blocks are open.
                    this.tareaIdXml = attributes.getValue("id");
                    this.tareaActual = new Tarea();
                    this.tareaActual.setAsignatura(this.asignaturaActual);
                    this.tareaActual.setNombre(attributes.getValue("nombre"));
                    this.tareaActual.setColorValor(XmlAttributes.getBoolean(attributes,
                            "valorColor"));
                    this.tareaActual.setTipo(XmlAttributes.getInt(attributes, "tipo"));
                    this.tareaActual.setMostrarValor(XmlAttributes.getBoolean(attributes,
                            "mostrar"));
                    // The task is created before any linking so it has an id. tareaIds keeps the
                    // Tarea object itself, under "subject_task", so the evaluacion and criterio
                    // handling can change its evaluation and update it later.
                    this.proveedorBd.getTareaDao().create(this.tareaActual);
                    this.tareaIds.put(this.asignaturaIdXml + "_" + this.tareaIdXml,
                            this.tareaActual);
                    // Evaluación asignada a la tarea.
                    String evalId = attributes.getValue("evaluacion");
                    // The evaluation link is deferred: the task key is appended to a list under
                    // "subject_evaluation". For example, task "T2" with evaluacion="E1" in subject
                    // "A1" adds "A1_T2" under "A1_E1". The link is applied only when an evaluacion
                    // with id "E1" starts later in the same subject.
                    if (evalId != null) {
                        List lista = (List) this.tareasPorEvaluacion.get(this.asignaturaIdXml + "_"
                                + evalId);
                        if (lista == null) {
                            lista = new ArrayList();
                            this.tareasPorEvaluacion.put(this.asignaturaIdXml + "_" + evalId, lista);
                        }
                        lista.add(this.asignaturaIdXml + "_" + this.tareaIdXml);
                    }
                    // Creo la lista de colores para la tarea.
                    this.colorTareasPorTarea.put(this.tareaActual.getId(),
                            new ArrayList());
                    // Creo la lista de columnas de la tarea.
                    List columnas = new ArrayList();
                    // An empty colour list is registered for every task. coloresTarea uses it to
                    // count defined colours, and the end of the subject uses it to add the missing
                    // default colours.
                    this.columnasPorTarea.put(this.tareaActual.getId(), columnas);
                    // The numero attribute creates that many unnamed columns with orden 0 to n-1
                    // and records their ids in columnasPorTarea. For example, numero="3" gives
                    // three columns ordered 0, 1 and 2. Non-numeric text parses as zero and
                    // creates none.
                    String numColumnas = attributes.getValue("numero");
                    if (numColumnas != null) {
                        int nColumnas = TextFormats.parseIntOrZero(numColumnas);
                        for (int n = 0; n < nColumnas; n++) {
                            ColumnaTarea columna = new ColumnaTarea();
                            columna.setTarea(this.tareaActual);
                            columna.setOrden(n);
                            this.proveedorBd.getColumnaTareaDao().create(columna);
                            columnas.add(Integer.valueOf(columna.getId()));
                        }
                    }
                } else if (DefinicionHandler.TAG_COLUMNAS_TAREA.equals(XmlAttributes
                        .valueOrDefault(localName, qName))) {
                    // The column and colour blocks both return to STATE_TAREAS on their end tag,
                    // so they must sit inside the tareas section after the task they describe.
                    this.estado = DefinicionHandler.STATE_COLUMNAS_TAREAS;
                } else if (DefinicionHandler.TAG_COLORES_TAREA.equals(XmlAttributes
                        .valueOrDefault(localName, qName))) {
                    this.estado = DefinicionHandler.STATE_COLORES_TAREAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_COLUMNAS_TAREAS) {
                if (DefinicionHandler.TAG_COLUMNA_TAREA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Named columns need a task opened earlier. They are keyed
                    // "subject_task_column" in columnaIds and are not added to the
                    // columnasPorTarea list filled from numero.
                    if (this.tareaActual != null) {
                        final String colId = attributes.getValue("id");
                        ColumnaTarea columna = new ColumnaTarea();
                        columna.setTarea(this.tareaActual);
                        columna.setOrden(XmlAttributes.getInt(attributes, "orden"));
                        columna.setNombre(attributes.getValue("nombre"));
                        this.proveedorBd.getColumnaTareaDao().create(columna);
                        this.columnaIds.put(this.asignaturaIdXml + "_" + this.tareaIdXml + "_"
                                + colId, columna.getId());
                    }
                }
            } else if (this.estado == DefinicionHandler.STATE_COLORES_TAREAS) {
                if (DefinicionHandler.TAG_COLOR_TAREA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Colour definitions are ignored until a task has been opened. The code below
                    // caps each task at DatabaseHelper.defaultColors.length colours, counted
                    // through colorTareasPorTarea.
                    if (this.tareaActual != null) {
                        // Identificador de color del recurso.
                        final String colorId = attributes.getValue("id");
                        // Identificador de color proporcionado en el XML.
                        final String colorRefId = attributes.getValue("color");
                        // Identificador del color proporcionado si no se indica refId.
                        final int colorIdPorDefecto = XmlAttributes.getInt(attributes,
                                "colorTarea");
                        ColorTarea color = null;
                        // Lista de colores ya definidos para la tarea.
                        List coloresDefinidos = (List) this.colorTareasPorTarea.get(this.tareaActual
                                .getId());
                        // Solo se guardan definiciones mientras queden colores por asignar.
                        if (coloresDefinidos != null && coloresDefinidos.size() < DatabaseHelper.defaultColors.length) {
                            // With a color reference, the course colour must already be defined in
                            // this subject's coloresCurso, so that block has to come first. An
                            // unknown reference creates nothing. Without a reference, the numeric
                            // colorTarea attribute is used directly.
                            if (colorRefId != null) {
                                final Integer colorCurso = (Integer) this.colorCursoIds
                                        .get(this.asignaturaIdXml + "_" + colorRefId);
                                if (colorCurso != null) {
                                    color = new ColorTarea();
                                    color.setColorCurso(colorCurso.intValue());
                                }
                            } else {
                                color = new ColorTarea();
                                color.setColorCurso(colorIdPorDefecto);
                            }
                            // The activa attribute defaults to true when absent. The colour id is
                            // stored under "subject_task_colour". The colour value is added to the
                            // task's list, both to count towards the cap and so that the
                            // end-of-subject fill skips it.
                            if (color != null) {
                                color.setTarea(this.tareaActual);
                                color.setTexto(attributes.getValue("texto"));
                                color.setValor(XmlAttributes.getDouble(attributes, "valor"));
                                color.setActiva(XmlAttributes.getBooleanOrDefault(attributes,
                                        "activa", true));
                                this.proveedorBd.getColorTareaDao().create(color);
                                this.colorTareaIds.put(this.asignaturaIdXml + "_" + this.tareaIdXml
                                        + "_" + colorId, color.getId());
                                coloresDefinidos.add(Integer.valueOf(color.getColor()));
                            }
                        }
                    }
                }
            } else if (this.estado == DefinicionHandler.STATE_EVALUACIONES) {
                if (DefinicionHandler.TAG_EVALUACION.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The evaluation's XML id is kept because criteria keys and recovery keys are
                    // built from it.
                    this.evaluacionIdXml = attributes.getValue("id");
                    String recuperacion = attributes.getValue("recuperacion");
                    this.evaluacionActual = new Evaluacion();
                    this.evaluacionActual.setAsignatura(this.asignaturaActual);
                    this.evaluacionActual.setNombre(attributes.getValue("nombre"));
                    this.evaluacionActual.setPeso(XmlAttributes.getDouble(attributes, "peso"));
                    this.evaluacionActual.setOrden(XmlAttributes.getInt(attributes, "orden"));
                    int sesiones = XmlAttributes.getInt(attributes, "sesiones");
                    // A sesiones value read as 0 is stored as 1, so every evaluation has at least
                    // one session.
                    if (sesiones == 0) {
                        sesiones = 1;
                    }
                    this.evaluacionActual.setSesiones(sesiones);
                    this.evaluacionActual.setRecuperarTodo(XmlAttributes.getBoolean(attributes,
                            "recuperarTodo"));
                    this.evaluacionActual.setMayorRecuperacion(XmlAttributes.getBoolean(attributes,
                            "valeMayor"));
                    this.proveedorBd.getEvaluacionDao().create(this.evaluacionActual);
                    // The key "subject_evaluation" maps to the generated id. findEvaluacionKey
                    // searches these entries in reverse when a criterion's task conflicts.
                    this.evaluacionIds.put(this.asignaturaIdXml + "_" + this.evaluacionIdXml,
                            this.evaluacionActual.getId());
                    // A blank or missing recuperacion attribute is ignored. Otherwise "A1_E3"
                    // pointing to "A1_E1" is stored and resolved when evaluaciones closes, since
                    // the target evaluation may appear later in the block.
                    if (recuperacion != null && recuperacion.trim().length() > 0) {
                        this.recuperacionEvaluaciones.put(this.asignaturaIdXml + "_"
                                + this.evaluacionIdXml, this.asignaturaIdXml + "_" + recuperacion);
                    }
                    // Si la evaluación se asoció a una tarea.
                    List lista = (List) this.tareasPorEvaluacion.get(this.asignaturaIdXml + "_"
                            + this.evaluacionIdXml);
                    // Tasks whose evaluacion attribute named this evaluation earlier are linked
                    // now, and each is updated at once. A task naming an evaluation that was
                    // already processed is never linked by this path.
                    if (lista != null && !lista.isEmpty()) {
                        Iterator iTareas = lista.iterator();
                        while (iTareas.hasNext()) {
                            String claveTarea = (String) iTareas.next();
                            Tarea tarea = (Tarea) this.tareaIds.get(claveTarea);
                            if (tarea != null) {
                                tarea.setEvaluacion(this.evaluacionActual);
                                this.proveedorBd.getTareaDao().update(tarea);
                            }
                        }
                    }
                } else if (DefinicionHandler.TAG_CRITERIOS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_CRITERIOS;
                }
            } else if (this.estado == DefinicionHandler.STATE_CRITERIOS) {
                if (DefinicionHandler.TAG_CRITERIO.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The criterion's XML id is local to its evaluation; it becomes part of the
                    // "subject_evaluation_criterion" key.
                    final String criterioId = attributes.getValue("id");
                    String recuperacion = attributes.getValue("recuperacion");
                    Criterio criterio;
                    criterio = new Criterio();
                    criterio.setEvaluacion(this.evaluacionActual);
                    criterio.setNombre(attributes.getValue("nombre"));
                    criterio.setTipo(XmlAttributes.getInt(attributes, "tipo"));
                    criterio.setOrden(XmlAttributes.getInt(attributes, "orden"));
                    criterio.setGrupo(XmlAttributes.getBoolean(attributes, "grupo"));
                    // This value is replaced a few lines below by the defaulted aprobado computed
                    // after the base is known.
                    criterio.setAprobado(XmlAttributes.getDouble(attributes, "aprobado"));
                    criterio.setMayorRecuperacion(XmlAttributes.getBoolean(attributes, "valeMayor"));
                    // nota_corte is read only when the attribute is present; otherwise the
                    // Criterio keeps whatever default it has.
                    if (attributes.getIndex("nota_corte") >= 0) {
                        criterio.setNotaCorte(XmlAttributes.getDouble(attributes, "nota_corte"));
                    }
                    // A TIPO_SUMA criterion is forced to weight 0 and base 10, whatever the XML
                    // says. Other types read peso, and a missing or non-positive base becomes 10.
                    if (criterio.getTipo() == Criterio.TIPO_SUMA) {
                        criterio.setPeso(0.0);
                        criterio.setBase(10);
                    } else {
                        criterio.setPeso(XmlAttributes.getDouble(attributes, "peso"));
                        int base = XmlAttributes.getInt(attributes, "base");
                        if (base <= 0) {
                            base = 10;
                        }
                        criterio.setBase(base);
                    }
                    // -1 marks an absent attribute. An absent or negative aprobado becomes half
                    // the base. For example, base 10 gives 5 and base 20 gives 10.
                    double aprobado = XmlAttributes.getDoubleOrDefault(attributes, "aprobado", -1.0);
                    if (aprobado < 0) {
                        aprobado = criterio.getBase() / 2;
                    }
                    criterio.setAprobado(aprobado);
                    // Si se asoció a una tarea.
                    String tareaId = attributes.getValue("tarea");
                    // The task is looked up under "subject_task", so only tasks defined earlier in
                    // the same subject can be linked to this criterion.
                    if (tareaId != null) {
                        Tarea tarea = (Tarea) this.tareaIds.get(this.asignaturaIdXml + "_"
                                + tareaId);
                        if (tarea != null) {
                            criterio.setTarea(tarea);
                            // A task without an evaluation takes the criterion's evaluation, but
                            // only in memory here. The pass at the end of evaluaciones persists
                            // it.
                            if (tarea.getEvaluacion() == null) {
                                tarea.setEvaluacion(criterio.getEvaluacion());
                            } else if (tarea.getEvaluacion().getId() != criterio.getEvaluacion()
                                    .getId()) {
                                // When the task already has a different evaluation, both XML keys
                                // are recovered from their ids. The link is kept only if one
                                // evaluation recovers the other in recuperacionEvaluaciones,
                                // checked in both directions. For example, with "A1_E3" recovering
                                // "A1_E1", a task in E1 used by a criterion of E3 keeps E1.
                                String clave = findEvaluacionKey(criterio.getEvaluacion().getId());
                                String claveEsta = findEvaluacionKey(tarea.getEvaluacion().getId());
                                boolean asociada = false;
                                if (clave != null && claveEsta != null) {
                                    String esta = (String) this.recuperacionEvaluaciones
                                            .get(clave);
                                    if (esta != null && esta.equals(claveEsta)) {
                                        asociada = true;
                                    } else {
                                        esta = (String) this.recuperacionEvaluaciones.get(claveEsta);
                                        if (esta != null && esta.equals(clave)) {
                                            asociada = true;
                                        }
                                    }
                                }
                                // Otherwise the task is marked with an Evaluacion of id 0. The end
                                // of evaluaciones turns that marker into no evaluation. A marked
                                // task compares unequal to any later criterion's evaluation, and
                                // its key lookup finds no entry, so the marker stays.
                                if (!asociada) {
                                    tarea.setEvaluacion(new Evaluacion(0));
                                }
                            }
                        }
                    }
                    // The criterion is created after its task link is set, so the stored row
                    // carries the task reference.
                    this.proveedorBd.getCriterioDao().create(criterio);
                    // The criterion id is stored under "subject_evaluation_criterion", for example
                    // "A1_E1_C2". The recovery pass at the end of criterios resolves references
                    // through this map.
                    this.criterioIds.put(this.asignaturaIdXml + "_" + this.evaluacionIdXml + "_"
                            + criterioId, criterio.getId());
                    // Recovery targets are keyed inside the same subject and evaluation, so a
                    // criterion can only recover another criterion of its own evaluation.
                    if (recuperacion != null && recuperacion.trim().length() > 0) {
                        this.recuperacionCriterios.put(this.asignaturaIdXml + "_"
                                + this.evaluacionIdXml + "_" + criterioId, this.asignaturaIdXml
                                + "_" + this.evaluacionIdXml + "_" + recuperacion);
                    }
                }
            } else if (this.estado == DefinicionHandler.STATE_ALUMNOS) {
                if (DefinicionHandler.TAG_ALUMNO.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The student's XML id is mapped to the new database id once the contact is
                    // attached.
                    String id = attributes.getValue("id");
                    this.alumnoActual = new Alumno();
                    this.alumnoActual.setNombre(attributes.getValue("nombre"));
                    this.alumnoActual.setApellido1(attributes.getValue("apellido1"));
                    this.alumnoActual.setApellido2(attributes.getValue("apellido2"));
                    this.alumnoActual.setFechaNacimiento(XmlAttributes.getDate(attributes, "fecha"));
                    this.alumnoActual.setPadre(attributes.getValue("padre"));
                    this.alumnoActual.setMadre(attributes.getValue("madre"));
                    this.alumnoActual.setRepetidor(XmlAttributes.getBoolean(attributes, "repetidor"));
                    this.alumnoActual.setAtencionEspecial(XmlAttributes.getBoolean(attributes,
                            "atencionEspecial"));
                    this.alumnoActual.setFoto(attributes.getValue("foto"));

                    // Only colour ids 1 to 12 are accepted, matching the twelve slots of
                    // coloresAlumno. Other values, including a missing attribute read as 0, leave
                    // the colour unset.
                    int idColor1 = XmlAttributes.getInt(attributes, "color1");
                    if (idColor1 > 0 && idColor1 < 13) {
                        this.alumnoActual.setColor1(new ColorAlumno(idColor1));
                    }
                    int idColor2 = XmlAttributes.getInt(attributes, "color2");
                    if (idColor2 > 0 && idColor2 < 13) {
                        this.alumnoActual.setColor2(new ColorAlumno(idColor2));
                    }
                    // IntegerListPersister.stringToList converts the alumnoIconos text into the
                    // icon id list stored on the student.
                    List iconos = IntegerListPersister.stringToList(attributes.getValue("alumnoIconos"));
                    this.alumnoActual.setIconos(iconos);

                    // The student is created first so the contact can reference its generated id.
                    // Then the student is updated to store the contact reference; both rows point
                    // at each other after these steps.
                    this.proveedorBd.getAlumnoDao().create(this.alumnoActual);
                    // Creo inmediatamente el contacto para el alumno.
                    Contacto contacto = new Contacto();
                    contacto.setAlumno(this.alumnoActual);
                    this.proveedorBd.getContactoDao().create(contacto);
                    this.alumnoActual.setContacto(contacto);
                    this.proveedorBd.getAlumnoDao().update(this.alumnoActual);
                    // Each XML id gets one entry; a repeated XML id overwrites the earlier
                    // database id.
                    this.alumnoIds.put(id, this.alumnoActual.getId());
                } else if (DefinicionHandler.TAG_CONTACTOS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // These sections close back to STATE_ALUMNOS in endElement, so each must
                    // follow the alumno it belongs to.
                    this.estado = DefinicionHandler.STATE_CONTACTO;
                } else if (DefinicionHandler.TAG_INFORMACIONES.equals(XmlAttributes
                        .valueOrDefault(localName, qName))) {
                    this.estado = DefinicionHandler.STATE_INFORMACION;
                } else if (DefinicionHandler.TAG_ASIGNATURAS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // The name asignaturas here is the same as the top-level subjects section.
                    // Only the current state makes it mean the student's enrolments.
                    this.estado = DefinicionHandler.STATE_ALU_ASIGNATURA;
                }
            } else if (this.estado == DefinicionHandler.STATE_CONTACTO) {
                if (DefinicionHandler.TAG_CONTACTO.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // Each contacto fills one field of the contact created with the current
                    // student. A tipo outside the four known values changes nothing, though the
                    // row is still updated.
                    Contacto contacto = this.alumnoActual.getContacto();
                    String tipo = attributes.getValue("tipo");
                    String valor = attributes.getValue("valor");
                    if ("TELEFONO_1".equals(tipo)) {
                        contacto.setTelefono1(valor);
                    } else if ("TELEFONO_2".equals(tipo)) {
                        contacto.setTelefono2(valor);
                    } else if ("CORREO_1".equals(tipo)) {
                        contacto.setCorreo1(valor);
                    } else if ("CORREO_2".equals(tipo)) {
                        contacto.setCorreo2(valor);
                    }
                    this.proveedorBd.getContactoDao().update(contacto);
                }
            } else if (this.estado == DefinicionHandler.STATE_INFORMACION) {
                if (DefinicionHandler.TAG_INFORMACION.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // Opening an informacion starts a new text buffer. The text collected by
                    // characters is stored when the element closes.
                    this.informacionActual = new Informacion();
                    this.informacionActual.setAlumno(this.alumnoActual);
                    this.informacionActual.setTitulo(attributes.getValue("nombre"));
                    this.enTextoInformacion = true;
                    this.bufferTexto = new StringBuilder();
                }
            } else if (this.estado == DefinicionHandler.STATE_ALU_ASIGNATURA) {
                if (DefinicionHandler.TAG_ALU_ASIGNATURA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Enrolments refer to subjects by XML id. An id that does not match a subject
                    // defined earlier is skipped.
                    Integer idAsigantura = (Integer) this.asignaturaIds.get(attributes
                            .getValue("id"));
                    Dao daoAlu = this.proveedorBd.getAlumnoAsignaturaDao();
                    if (idAsigantura != null) {
                        QueryBuilder builder = daoAlu.queryBuilder();
                        Where where = builder.where().eq("alumno_id",
                                this.alumnoActual.getId()).and().eq(
                                "asignatura_id", idAsigantura);
                        builder.setCountOf(true).setWhere(where);
                        // The count query checks for an existing row with this student and
                        // subject. Listing the same subject twice for one student therefore
                        // creates a single enrolment, with the numero of the first occurrence.
                        if (daoAlu.countOf(builder.prepare()) == 0) {
                            AlumnoAsignatura alumnoAsignatura = new AlumnoAsignatura();
                            alumnoAsignatura.setAlumno(this.alumnoActual);
                            // A subject carrying only the id is enough for the foreign key column
                            // of the enrolment.
                            Asignatura asignatura = new Asignatura();
                            asignatura.setId(idAsigantura);
                            alumnoAsignatura.setAsignatura(asignatura);
                            alumnoAsignatura.setNumero(XmlAttributes.getInt(attributes, "numero"));
                            daoAlu.create(alumnoAsignatura);
                        }
                    }
                }
            } else if (this.estado == DefinicionHandler.STATE_APP_COLORS) {
                if (DefinicionHandler.TAG_COLOR.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    int idColor = XmlAttributes.getInt(attributes, "id");
                    // Ids 1 to 12 fill slots 0 to 11 of coloresAlumno, and createOrUpdate keeps
                    // one row per id. For example, id 12 fills slot 11. Ids outside the range are
                    // ignored, so endDocument later fills those slots with defaults.
                    if (idColor > 0 && idColor <= this.coloresAlumno.length) {
                        final ColorAlumno ca = new ColorAlumno();
                        ca.setId(idColor);
                        ca.setColor(XmlAttributes.getInt(attributes, "color"));
                        ca.setTexto(attributes.getValue("texto"));
                        this.coloresAlumno[idColor - 1] = ca;
                        this.proveedorBd.getColorAlumnoDao().createOrUpdate(ca);
                    }
                }
            }
        } catch (SQLException e) {
            // The failure is logged and then rethrown unchecked, because the SAX callback cannot
            // throw SQLException.
            LogUtil.error(DefinicionHandler.TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Busca la clave XML de la evaluación con un id determinado.
     * 
     * @param id Identificador en base de datos de la evaluación.
     * @return Clave encontrada o null si no existe.
     */
    private String findEvaluacionKey(final int id) {
        // This is a linear reverse lookup over evaluacionIds, which holds evaluations of every
        // subject parsed so far. It returns the first key whose id matches, in the map's iteration
        // order, or null when none does.
        Iterator iterator = this.evaluacionIds.keySet().iterator();
        String clave = null;
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            final Integer ide = (Integer) this.evaluacionIds.get(key);
            if (ide.intValue() == id) {
                clave = key;
                break;
            }
        }
        return clave;
    }

    /**
     * Método llamado cuando se leen los caracteres del elemento.
     * 
     * @param ch ch
     * @param start start
     * @param length length
     * @throws SAXException exception
     */
    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text is kept only while an informacion element is open. A parser may deliver one text
        // node in several chunks, which is why each chunk is appended.
        if (this.enTextoInformacion) {
            this.bufferTexto.append(new String(ch, start, length));
        }
    }

    /**
     * Método llamado cuando se encuentra el final del tag.
     * 
     * @throws SAXException SAXException
     */
    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        // Keep the default handler behaviour; each section's closing tag is handled below.
        super.endElement(uri, localName, qName);
        try {
            // Closing criterios resolves the recovery links collected for this evaluation's
            // criteria. Both ends must have been created: a link to an unknown criterion is
            // dropped.
            if (this.estado == DefinicionHandler.STATE_CRITERIOS) {
                if (DefinicionHandler.TAG_CRITERIOS.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    Iterator iterator = this.recuperacionCriterios.keySet().iterator();
                    while (iterator.hasNext()) {
                        final String criterioDef = (String) iterator.next();
                        if (this.criterioIds.containsKey(criterioDef)) {
                            final Criterio criterio = new Criterio();
                            criterio.setId(((Integer) this.criterioIds.get(criterioDef))
                                    .intValue());
                            final String recupera = (String) this.recuperacionCriterios
                                    .get(criterioDef);
                            if (this.criterioIds.containsKey(recupera)) {
                                // The refresh loads the stored columns into the id-only object
                                // before the update. ORMLite's update writes every field, so
                                // updating the bare object would blank the criterion's other
                                // columns.
                                this.proveedorBd.getCriterioDao().refresh(criterio);
                                final Criterio recupCrit = new Criterio();
                                recupCrit.setId(((Integer) this.criterioIds.get(recupera))
                                        .intValue());
                                criterio.setRecuperacion(recupCrit);
                                this.proveedorBd.getCriterioDao().update(criterio);
                            }
                        }
                    }
                    // The pending links are cleared so the next evaluation's criteria start empty.
                    // The state returns to the evaluations section.
                    this.recuperacionCriterios.clear();
                    this.estado = DefinicionHandler.STATE_EVALUACIONES;
                }
            } else if (this.estado == DefinicionHandler.STATE_EVALUACIONES) {
                if (DefinicionHandler.TAG_EVALUACIONES.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Closing evaluaciones resolves recovery links between evaluations of this
                    // subject, with the same refresh-then-update sequence as for criteria.
                    Iterator iterator = this.recuperacionEvaluaciones.keySet().iterator();
                    while (iterator.hasNext()) {
                        final String evalDef = (String) iterator.next();
                        if (this.evaluacionIds.containsKey(evalDef)) {
                            final Evaluacion eval = new Evaluacion();
                            eval.setId(((Integer) this.evaluacionIds.get(evalDef)).intValue());
                            final String recupera = (String) this.recuperacionEvaluaciones
                                    .get(evalDef);
                            if (this.evaluacionIds.containsKey(recupera)) {
                                this.proveedorBd.getEvaluacionDao().refresh(eval);
                                final Evaluacion recupEval = new Evaluacion();
                                recupEval.setId(((Integer) this.evaluacionIds.get(recupera))
                                        .intValue());
                                eval.setRecuperacion(recupEval);
                                this.proveedorBd.getEvaluacionDao().update(eval);
                            }
                        }
                    }
                    this.recuperacionEvaluaciones.clear();
                    // Verificaciones extra de tareas. Por si se pone la
                    // evaluación a ninguna.
                    Iterator iTareas = this.tareaIds.keySet().iterator();
                    // Every task parsed so far, from all subjects, that has an evaluation is
                    // updated. This persists links set only in memory by criterion handling. The
                    // id-0 marker becomes no evaluation, so a task used by two unrelated
                    // evaluations ends up unassigned.
                    while (iTareas.hasNext()) {
                        final String claveTarea = (String) iTareas.next();
                        final Tarea tarea = (Tarea) this.tareaIds.get(claveTarea);
                        if (tarea.getEvaluacion() != null) {
                            if (tarea.getEvaluacion().getId() == 0) {
                                tarea.setEvaluacion(null);
                            }
                            this.proveedorBd.getTareaDao().update(tarea);
                        }
                    }
                    this.estado = DefinicionHandler.STATE_ASIGNATURAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_COLORES_CURSO) {
                if (DefinicionHandler.TAG_COLORES_CURSO.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_ASIGNATURAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_TABLAS_EQ) {
                if (DefinicionHandler.TAG_TABLAS_EQ.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    this.estado = DefinicionHandler.STATE_START;
                }
            } else if (this.estado == DefinicionHandler.STATE_ASIGNATURAS) {
                if (DefinicionHandler.TAG_ASIGNATURAS.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // Closing the subjects section returns to STATE_START, where students or
                    // colour sections can follow.
                    this.estado = DefinicionHandler.STATE_START;
                } else if (DefinicionHandler.TAG_ASIGNATURA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    // Fin de la definición de la asignatura.
                    // Creo la asignación de todos los colores que falten.
                    for (int c = 0; c < this.colorTareasPorTarea.size(); c++) {
                        // When one subject ends, each of its tasks gets an active ColorTarea for
                        // every default colour not already defined. For example, a task that
                        // defined two of the defaults gets rows for all the others.
                        final int keyTarea = this.colorTareasPorTarea.keyAt(c);
                        List colorTareas = (List) this.colorTareasPorTarea.valueAt(c);
                        for (int color : DatabaseHelper.defaultColors) {
                            if (!colorTareas.contains(color)) {
                                ColorTarea colorTarea = new ColorTarea();
                                colorTarea.setTarea(new Tarea(keyTarea));
                                colorTarea.setColorCurso(color);
                                colorTarea.setActiva(true);
                                this.proveedorBd.getColorTareaDao().create(colorTarea);
                            }
                        }
                    }
                    // Both structures are cleared so course colour keys and task colour lists do
                    // not carry over into the next subject.
                    this.colorCursoIds.clear();
                    this.colorTareasPorTarea.clear();
                }
            } else if (this.estado == DefinicionHandler.STATE_CONTACTO) {
                if (DefinicionHandler.TAG_CONTACTOS.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    this.estado = DefinicionHandler.STATE_ALUMNOS;
                }
            } else if (this.estado == DefinicionHandler.STATE_INFORMACION) {
                if (DefinicionHandler.TAG_INFORMACION.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    // The collected text is trimmed, so whitespace around the note body in the XML
                    // is not stored.
                    this.informacionActual.setContenido(this.bufferTexto.toString().trim());
                    // Clearing the flag stops characters from appending text that lies between
                    // informacion elements.
                    this.enTextoInformacion = false;
                    this.proveedorBd.getInformacionDao().create(this.informacionActual);
                } else if (DefinicionHandler.TAG_INFORMACIONES.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_ALUMNOS;
                }
            } else if (this.estado == DefinicionHandler.STATE_ALU_ASIGNATURA) {
                if (DefinicionHandler.TAG_ALU_ASIGNATURAS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_ALUMNOS;
                }
            } else if (this.estado == DefinicionHandler.STATE_ALUMNOS) {
                if (DefinicionHandler.TAG_ALUMNOS.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    this.estado = DefinicionHandler.STATE_START;
                }
            } else if (this.estado == DefinicionHandler.STATE_COLUMNAS_TAREAS) {
                if (DefinicionHandler.TAG_COLUMNAS_TAREA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_TAREAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_COLORES_TAREAS) {
                if (DefinicionHandler.TAG_COLORES_TAREA.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_TAREAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_TAREAS) {
                if (DefinicionHandler.TAG_TAREAS.equals(XmlAttributes.valueOrDefault(localName,
                        qName))) {
                    this.estado = DefinicionHandler.STATE_ASIGNATURAS;
                }
            } else if (this.estado == DefinicionHandler.STATE_APP_COLORS) {
                if (DefinicionHandler.TAG_COLORES_ALUMNOS.equals(XmlAttributes.valueOrDefault(
                        localName, qName))) {
                    this.estado = DefinicionHandler.STATE_START;
                }
            }
        } catch (SQLException e) {
            LogUtil.error(DefinicionHandler.TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Método llamado cuando se encuentra el final del documento.
     * 
     * @throws SAXException SAXException
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Every student colour slot not set by a coloresAlumno element is saved with id n + 1 and
        // the value at index n of DatabaseHelper.defaultColors. For example, a missing id 5 gets
        // defaultColors[4].
        for (int n = 0; n < this.coloresAlumno.length; n++) {
            if (this.coloresAlumno[n] == null) {
                final ColorAlumno ca = new ColorAlumno();
                ca.setId(n + 1);
                ca.setColor(DatabaseHelper.defaultColors[n]);
                this.coloresAlumno[n] = ca;
                try {
                    this.proveedorBd.getColorAlumnoDao().createOrUpdate(ca);
                } catch (SQLException e) {
                    LogUtil.error(DefinicionHandler.TAG, e);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 
     * @return Relación entre asignaturas.
     */
    public Map getAsignaturaIds() {
        // These maps are null until startDocument runs and hold the live maps filled during the
        // parse. Keys are XML ids and values are database ids.
        return this.asignaturaIds;
    }

    /**
     * 
     * @return Relación de alumnos.
     */
    public Map getAlumnoIds() {
        // Keys are the students' XML id attributes; values are the generated student ids.
        return this.alumnoIds;
    }

    /**
     * 
     * @return Relación de evaluaciones.
     */
    public Map getEvaluacionIds() {
        // Keys are "subject_evaluation" XML ids.
        return this.evaluacionIds;
    }

    /**
     * 
     * @return Relaciones entre criterios.
     */
    public Map getCriterioIds() {
        // Keys are "subject_evaluation_criterion" XML ids.
        return this.criterioIds;
    }

    /**
     * 
     * @return Relaciones entre tareas.
     */
    public Map getTareaIds() {
        // Unlike the other maps, values here are the Tarea objects themselves, keyed
        // "subject_task".
        return this.tareaIds;
    }

    /**
     * 
     * @return colorTareaIds
     */
    public Map getColorTareaIds() {
        // Keys are "subject_task_colour" XML ids; only colours defined in coloresTarea appear, not
        // the defaults added when a subject ends.
        return this.colorTareaIds;
    }

    /**
     * 
     * @return columnaIds
     */
    public Map getColumnaIds() {
        // Keys are "subject_task_column" XML ids of the named columns from columnasTarea blocks.
        return this.columnaIds;
    }

    /**
     * 
     * @return Ids de las columnas definidas por tarea.
     */
    public SparseArray getColumnasPorTarea() {
        // Holds, per task database id, only the column ids created from the numero attribute, in
        // orden sequence.
        return this.columnasPorTarea;
    }
}
