/*
 * Imports a data XML file into the database, translating every id found in the file into the
 * database id recorded by a DefinicionHandler that parsed the definitions file earlier.
 * startElement opens one of eight sections from the top level and then handles that section's
 * record elements; endElement closes the section and finishes the records that carry text.
 * Timetable hours, student states, task marks and task cells are written as soon as their start
 * tag is read. Diary entries, attendances, annotations and marks are held in a pending field while
 * characters gathers their text, and are written at their end tag. A database failure aborts the
 * parse with a RuntimeException, while records whose ids are unknown are skipped without notice.
 */
package com.brimelio.cuaderno.importacion;

import android.text.TextUtils;
import android.util.SparseArray;

import com.j256.ormlite.table.TableUtils;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.IntegerListPersister;
import com.brimelio.cuaderno.xml.XmlAttributes;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DatosHandler extends DefaultHandler {
// ------------------------------ FIELDS ------------------------------

	private static final String TAG = "DatosHandler";

	/**
	 * 0 at top level; 1 horario, 2 diario, 3 asistencias, 4 anotaciones, 5 estados, 6 notas, 7
	 * notasTareas, 8 celdasTareas.
	 */
	private transient int state;

	private DatabaseHelper dbHelper;
	/**
	 * Day of the current dia element, and the position the next hora receives within that day.
	 */
	private transient int diaActual, ordenHora;
	/**
	 * Maps from file ids (as text) to database ids. evaluacionIds, criterioIds, tareaIds, colorIds
	 * and columnaIds use composite keys such as "asignatura_evaluacion" or
	 * "asignatura_tarea_color", and tareaIds holds Tarea objects instead of Integers.
	 */
	private Map asignaturaIds;
	private Map alumnoIds;
	private Map evaluacionIds;
	private Map criterioIds;
	private Map tareaIds;
	private Map colorIds;
	private Map columnaIds;
	/**
	 * For each task's database id, the list of its column database ids, read by position when
	 * colors are placed in notasTareas.
	 */
	private SparseArray columnasPorTarea;
	/**
	 * True only between the start and end tags of a record whose text is being gathered into text.
	 */
	private transient boolean collecting;
	private transient StringBuilder text;
	/**
	 * Record started by the last accepted start tag, saved together with its gathered text at the
	 * matching end tag.
	 */
	private transient Asistencia asistenciaActual;
	private transient AnotacionAlumno anotacionActual;
	private transient DiarioClase diarioActual;
	private transient Nota notaActual;

// --------------------------- CONSTRUCTORS ---------------------------

	public DatosHandler(DatabaseHelper dbHelper, DefinicionHandler definicionHandler) {
		super();
		this.dbHelper = dbHelper;
		// The maps are read here, so the definitions must already be parsed when this handler is
		// built, which is the order importarDatos uses.
		this.asignaturaIds = definicionHandler.getAsignaturaIds();
		this.alumnoIds = definicionHandler.getAlumnoIds();
		this.evaluacionIds = definicionHandler.getEvaluacionIds();
		this.criterioIds = definicionHandler.getCriterioIds();
		this.tareaIds = definicionHandler.getTareaIds();
		this.colorIds = definicionHandler.getColorTareaIds();
		this.columnaIds = definicionHandler.getColumnaIds();
		this.columnasPorTarea = definicionHandler.getColumnasPorTarea();
	}

// ------------------------ OVERRIDING METHODS ------------------------

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		// Only the state is reset; the id maps carry over from the definitions parse.
		this.state = 0;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (this.state == 0) {
			if ("horario".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 1;

				try {
					// Existing timetable rows are deleted before the new ones are added; if
					// clearing fails it is only logged, and the new rows are added alongside the
					// old ones.
					TableUtils.clearTable(dbHelper.getConnectionSource(), Horario.class);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
				}
			} else if ("diario".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 2;
			} else if ("asistencias".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 3;
			} else if ("anotaciones".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 4;
			} else if ("estados".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 5;
			} else if ("notas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 6;
			} else if ("notasTareas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 7;
			} else if ("celdasTareas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 8;
			}
		} else if (this.state == 1) {
			if ("dia".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				// Each dia restarts hour numbering, so hours are ordered within their own day.
				this.diaActual = XmlAttributes.getDayOfWeek(attributes, "dia");
				this.ordenHora = 0;
			} else if ("hora".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final Horario horario = new Horario();

				horario.setDia(this.diaActual);
				// Post-increment: the first hora of a day gets order 0, the second gets 1, and so
				// on.
				horario.setOrdenHora(this.ordenHora++);
				horario.setHoraInicio(attributes.getValue("horaInicio"));
				horario.setHoraFin(attributes.getValue("horaFin"));
				horario.setColor(XmlAttributes.getInt(attributes, "color"));

				final int asignaturaId = XmlAttributes.getInt(attributes, "asignatura");
				// An id of zero or less means no subject. A positive id is looked up by its
				// decimal text (7 becomes "7"), and an unknown id leaves the hour without a
				// course.
				if (asignaturaId > 0) {
					final Integer idAsignatura = (Integer) this.asignaturaIds.get(Integer.toString(asignaturaId));
					if (idAsignatura != null) {
						horario.setCurso(new Asignatura(idAsignatura.intValue()));
					}
				}

				final String texto = attributes.getValue("texto");
				// An explicit texto attribute wins. Otherwise the text joins the asignatura and
				// aula attributes with a space: "7" and "B2" give "7 B2", aula alone gives "B2",
				// and with neither the text stays unset.
				if (texto == null) {
					StringBuilder sb = null;

					final String txtAsignatura = attributes.getValue("asignatura");
					if (!TextUtils.isEmpty(txtAsignatura)) {
						sb = new StringBuilder();
						sb.append(txtAsignatura);
					}
					final String txtAula = attributes.getValue("aula");
					if (!TextUtils.isEmpty(txtAula)) {
						if (sb == null) {
							sb = new StringBuilder();
						} else {
							sb.append(" ");
						}
						sb.append(txtAula);
					}

					if (sb != null) {
						horario.setTexto(sb.toString());
					}
				} else {
					horario.setTexto(texto);
				}

				try {
					// Rethrown unchecked so that a failed insert stops the whole parse.
					this.dbHelper.getHorarioDao().create(horario);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
					throw new RuntimeException(e);
				}
			}
		} else if (this.state == 2) {
			if ("entrada".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final Date fecha = XmlAttributes.getDate(attributes, "fecha");

				// Entries whose fecha yields no date are skipped; collecting stays false, so their
				// end tag saves nothing.
				if (fecha != null) {
					this.diarioActual = new DiarioClase();
					this.diarioActual.setFecha(fecha);

					// The subject is optional: an unknown or missing id still saves the entry,
					// just without a subject.
					if (idAsignaturaTxt != null && this.asignaturaIds.containsKey(idAsignaturaTxt)) {
						final Asignatura asignatura = new Asignatura();
						asignatura.setId((Integer) this.asignaturaIds.get(idAsignaturaTxt));
						this.diarioActual.setAsignatura(asignatura);
					}

					this.text = new StringBuilder();
					this.collecting = true;
				}
			}
		} else if (this.state == 3) {
			if ("asistencia".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				// Evaluation keys combine the subject's file id with the evaluation's: asignatura
				// "4" and evaluacion "2" give "4_2".
				final String idEvaluacionTxt = idAsignaturaTxt + '_' + attributes.getValue("evaluacion");
				final Date fecha = XmlAttributes.getDate(attributes, "fecha");

				// If any id is unknown or the date is missing, no record is started, and the
				// closing tag is then ignored as well.
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.asignaturaIds.containsKey(idAsignaturaTxt)
				    && this.evaluacionIds.containsKey(idEvaluacionTxt) && fecha != null) {
					this.asistenciaActual = new Asistencia();

					final Alumno alumno = new Alumno();
					alumno.setId((Integer) this.alumnoIds.get(idAlumnoTxt));
					this.asistenciaActual.setAlumno(alumno);

					final Asignatura asignatura = new Asignatura(((Integer) this.asignaturaIds.get(idAsignaturaTxt)).intValue());
					this.asistenciaActual.setAsignatura(asignatura);

					final Evaluacion evaluacion = new Evaluacion(((Integer) this.evaluacionIds.get(idEvaluacionTxt)).intValue());
					this.asistenciaActual.setEvaluacion(evaluacion);

					// A true retraso attribute is stored as asistencia 1; anything else is stored
					// as 0.
					if (XmlAttributes.getBoolean(attributes, "retraso")) {
						this.asistenciaActual.setAsistencia(1);
					} else {
						this.asistenciaActual.setAsistencia(0);
					}

					int horas = XmlAttributes.getInt(attributes, "horas");
					// Zero or negative hours count as one, so horas "-2" is saved as 1.
					if (horas <= 0) {
						horas = 1;
					}
					this.asistenciaActual.setHoras(horas);
					this.asistenciaActual.setFecha(fecha);

					// Text inside the element becomes the attendance's anotacion at the end tag.
					this.text = new StringBuilder();
					this.collecting = true;
				}
			}
		} else if (this.state == 4) {
			if ("anotacion".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final Date fecha = XmlAttributes.getDate(attributes, "fecha");
				final int tipo = XmlAttributes.getTipo(attributes, "tipo");

				// Annotations need known student and subject ids and a date; no evaluation is
				// involved.
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.asignaturaIds.containsKey(idAsignaturaTxt) && fecha != null) {
					this.anotacionActual = new AnotacionAlumno();

					final Alumno alumno = new Alumno();
					alumno.setId((Integer) this.alumnoIds.get(idAlumnoTxt));
					this.anotacionActual.setAlumno(alumno);

					final Asignatura asignatura = new Asignatura();
					asignatura.setId((Integer) this.asignaturaIds.get(idAsignaturaTxt));
					this.anotacionActual.setAsignatura(asignatura);

					this.anotacionActual.setFecha(fecha);
					this.anotacionActual.setTipo(tipo);
					this.anotacionActual.setVista(XmlAttributes.getBoolean(attributes, "vista"));

					this.text = new StringBuilder();
					this.collecting = true;
				}
			}
		} else if (this.state == 5) {
			if ("estado".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final int estado = XmlAttributes.getInt(attributes, "estado");

				// Only positive estados are stored, and the row is written at once because this
				// element carries no text.
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.asignaturaIds.containsKey(idAsignaturaTxt) && estado > 0) {
					final EstadoAlumno estadoAlumno = new EstadoAlumno();

					final Alumno alumno = new Alumno(((Integer) this.alumnoIds.get(idAlumnoTxt)).intValue());
					estadoAlumno.setAlumno(alumno);

					final Asignatura asignatura = new Asignatura(((Integer) this.asignaturaIds.get(idAsignaturaTxt)).intValue());
					estadoAlumno.setAsignatura(asignatura);

					estadoAlumno.setEstado(estado);

					try {
						this.dbHelper.getEstadoAlumnoDao().create(estadoAlumno);
					} catch (SQLException e) {
						LogUtil.error(TAG, e);
						throw new RuntimeException(e);
					}
				}
			}
		} else if (this.state == 6) {
			if ("nota".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final String idEvaluacionTxt = idAsignaturaTxt + '_' + attributes.getValue("evaluacion");
				// Criterion keys extend the evaluation key: "4_2" plus criterio "5" gives "4_2_5",
				// so a criterion file id is only valid inside its subject and evaluation.
				final String idCriterioTxt = idEvaluacionTxt + '_' + attributes.getValue("criterio");
				final Date fecha = XmlAttributes.getDate(attributes, "fecha");
				final double nota = XmlAttributes.getDouble(attributes, "nota");

				// Only the student and criterion keys are checked before the record is started.
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.criterioIds.containsKey(idCriterioTxt) && fecha != null) {
					this.notaActual = new Nota();

					final Alumno alumno = new Alumno();
					alumno.setId((Integer) this.alumnoIds.get(idAlumnoTxt));
					this.notaActual.setAlumno(alumno);

					this.notaActual.setAsignatura(new Asignatura(((Integer) this.asignaturaIds.get(idAsignaturaTxt)).intValue()));
					this.notaActual
							.setEvaluacion(new Evaluacion(((Integer) this.evaluacionIds.get(idEvaluacionTxt)).intValue()));
					this.notaActual.setCriterio(new Criterio(((Integer) this.criterioIds.get(idCriterioTxt)).intValue()));
					this.notaActual.setFecha(fecha);

					this.notaActual.setNota(nota);

					this.text = new StringBuilder();
					this.collecting = true;
				}
			}
		} else if (this.state == 7) {
			if ("notaTarea".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final String idTareaTxt = attributes.getValue("tarea");
				final double nota = XmlAttributes.getDouble(attributes, "nota");
				final String coloresTarea = attributes.getValue("coloresNotaTarea");

				// Task keys combine the subject and task file ids, for example "4_11". The map
				// holds the Tarea itself, which is reused for the mark and for its cells.
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.asignaturaIds.containsKey(idAsignaturaTxt)
				    && this.tareaIds.containsKey(idAsignaturaTxt + '_' + idTareaTxt)) {
					final Alumno alumno = new Alumno(((Integer) this.alumnoIds.get(idAlumnoTxt)).intValue());
					final Asignatura asignatura = new Asignatura(((Integer) this.asignaturaIds.get(idAsignaturaTxt)).intValue());
					final Tarea tarea = (Tarea) this.tareaIds.get(idAsignaturaTxt + '_' + idTareaTxt);

					final NotaTarea notaTarea = new NotaTarea();
					notaTarea.setAlumno(alumno);
					notaTarea.setAsignatura(asignatura);
					notaTarea.setTarea(tarea);
					notaTarea.setNota(nota);

					try {
						this.dbHelper.getNotaTareaDao().create(notaTarea);
					} catch (SQLException e) {
						LogUtil.error(TAG, e);
						throw new RuntimeException(e);
					}

					if (coloresTarea != null) {
						// coloresNotaTarea is parsed by IntegerListPersister into color file ids,
						// which are matched to the task's columns by position.
						final List listaColores = IntegerListPersister.stringToList(coloresTarea);
						List columnas = null;

						// If columnasPorTarea is null, or the task has no entry in it, no cells
						// are created.
						if (this.columnasPorTarea != null) {
							// Looked up by the task's database id, not by its file id.
							columnas = (List) this.columnasPorTarea.get(tarea.getId());
						}

						// each color in the list goes to the column at the same position
						int i = 0;
						// i advances for every color, even skipped ones, so positions stay
						// aligned. With colors [3, 9, 5], two columns and 9 unknown, 3 goes to
						// column 0, 9 is skipped, and 5 is dropped because index 2 is past the
						// list.
						for (final Iterator itColores = listaColores.iterator(); itColores.hasNext(); ) {
							final Integer colorTareaId = (Integer) itColores.next();

							final Integer idBdColor = (Integer) this.colorIds
									.get(idAsignaturaTxt + '_' + idTareaTxt + '_' + colorTareaId);
							if (idBdColor != null && columnas != null && i < columnas.size()) {
								final CeldaTarea celdaTarea = new CeldaTarea();
								celdaTarea.setAlumno(alumno);
								celdaTarea.setAsignatura(asignatura);
								celdaTarea.setTarea(tarea);
								celdaTarea.setColorTarea(new ColorTarea(idBdColor.intValue()));
								celdaTarea.setColumnaTarea(new ColumnaTarea(((Integer) columnas.get(i)).intValue()));

								try {
									this.dbHelper.getCeldaTareaDao().create(celdaTarea);
								} catch (SQLException e) {
									LogUtil.error(TAG, e);
									throw new RuntimeException(e);
								}
							}

							i++;
						}
					}
				}
			}
		} else if (this.state == 8) {
			if ("celdaTarea".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final String idAlumnoTxt = attributes.getValue("alumno");
				final String idAsignaturaTxt = attributes.getValue("asignatura");
				final String idTareaTxt = attributes.getValue("tarea");
				final String idColorTxt = attributes.getValue("colorTarea");
				final String idColumnaTxt = attributes.getValue("columnaTarea");

				// Every part of the cell must be known. Color and column keys take the form
				// "asignatura_tarea_color" and "asignatura_tarea_columna", for example "4_11_2".
				if (this.alumnoIds.containsKey(idAlumnoTxt) && this.asignaturaIds.containsKey(idAsignaturaTxt)
				    && this.tareaIds.containsKey(idAsignaturaTxt + '_' + idTareaTxt)
				    && this.colorIds.containsKey(idAsignaturaTxt + '_' + idTareaTxt + '_' + idColorTxt)
				    && this.columnaIds.containsKey(idAsignaturaTxt + '_' + idTareaTxt + '_' + idColumnaTxt)) {
					final CeldaTarea celdaTarea = new CeldaTarea();

					final Alumno alumno = new Alumno(((Integer) this.alumnoIds.get(idAlumnoTxt)).intValue());
					celdaTarea.setAlumno(alumno);

					final Asignatura asignatura = new Asignatura(((Integer) this.asignaturaIds.get(idAsignaturaTxt)).intValue());
					celdaTarea.setAsignatura(asignatura);

					final Tarea tarea = (Tarea) this.tareaIds.get(idAsignaturaTxt + '_' + idTareaTxt);
					celdaTarea.setTarea(tarea);

					final ColorTarea colorTarea = new ColorTarea(
							((Integer) this.colorIds.get(idAsignaturaTxt + '_' + idTareaTxt + '_' + idColorTxt)).intValue());
					celdaTarea.setColorTarea(colorTarea);

					final ColumnaTarea columnaTarea = new ColumnaTarea(
							((Integer) this.columnaIds.get(idAsignaturaTxt + '_' + idTareaTxt + '_' + idColumnaTxt)).intValue());
					celdaTarea.setColumnaTarea(columnaTarea);

					try {
						this.dbHelper.getCeldaTareaDao().create(celdaTarea);
					} catch (SQLException e) {
						LogUtil.error(TAG, e);
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (this.collecting) {
			// SAX may split one text node across several calls, so the pieces are appended here
			// and trimmed only at the end tag.
			this.text.append(new String(ch, start, length));
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Closing dia or hora needs no action; only the horario tag ends the section.
		if (this.state == 1 && "horario".equals(XmlAttributes.valueOrDefault(localName, qName))) {
			this.state = 0;
		} else if (this.state == 3) {
			if ("asistencias".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			} else if ("asistencia".equals(XmlAttributes.valueOrDefault(localName, qName)) && this.collecting) {
				this.collecting = false;

				this.asistenciaActual.setAnotacion(this.text.toString().trim());
				// Blank attendance text is stored as null, whereas annotations, diary entries and
				// marks keep an empty string.
				if (TextUtils.isEmpty(this.asistenciaActual.getAnotacion())) {
					this.asistenciaActual.setAnotacion(null);
				}

				try {
					this.dbHelper.getAsistenciaDao().create(this.asistenciaActual);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
					throw new RuntimeException(e);
				}
			}
		} else if (this.state == 4) {
			if ("anotaciones".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			} else if ("anotacion".equals(XmlAttributes.valueOrDefault(localName, qName)) && this.collecting) {
				this.collecting = false;

				this.anotacionActual.setTexto(this.text.toString().trim());

				try {
					this.dbHelper.getAnotacionAlumnoDao().create(this.anotacionActual);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
					throw new RuntimeException(e);
				}
			}
		} else if (this.state == 2) {
			if ("diario".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			} else if ("entrada".equals(XmlAttributes.valueOrDefault(localName, qName)) && this.collecting) {
				this.collecting = false;

				this.diarioActual.setTexto(this.text.toString().trim());

				try {
					this.dbHelper.getDiarioClaseDao().create(this.diarioActual);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
					throw new RuntimeException(e);
				}
			}
		} else if (this.state == 6) {
			if ("notas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			} else if ("nota".equals(XmlAttributes.valueOrDefault(localName, qName)) && this.collecting) {
				this.collecting = false;

				this.notaActual.setAnotacion(this.text.toString().trim());

				try {
					this.dbHelper.getNotaDao().create(this.notaActual);
				} catch (SQLException e) {
					LogUtil.error(TAG, e);
					throw new RuntimeException(e);
				}
			}
		} else if (this.state == 5) {
			// These sections write their rows at the start tag, so their closing tag only returns
			// to the top level.
			if ("estados".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			}
		} else if (this.state == 7) {
			if ("notasTareas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			}
		} else if (this.state == 8) {
			if ("celdasTareas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 0;
			}
		}
	}
}
