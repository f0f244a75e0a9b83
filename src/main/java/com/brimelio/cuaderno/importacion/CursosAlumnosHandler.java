/*
 * Collects the subjects and students listed in a course XML file into a ListasCurso, without
 * touching the database. A small state machine in startElement and endElement tracks whether the
 * parser is inside an asignaturas section or an alumnos section. Each asignatura or alumno element
 * inside the matching section becomes one model object built from its attributes. startDocument
 * creates a fresh ListasCurso, so getListas returns the result of the last parse, and null before
 * any parse has started.
 */
package com.brimelio.cuaderno.importacion;

import com.brimelio.cuaderno.xml.XmlAttributes;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class CursosAlumnosHandler extends DefaultHandler {
// ------------------------------ FIELDS ------------------------------

	private transient int state;

	private ListasCurso listas;

// --------------------------- CONSTRUCTORS ---------------------------

	public CursosAlumnosHandler() {
		super();
	}

// ------------------------ OVERRIDING METHODS ------------------------

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();

		// A new ListasCurso for each document keeps objects from an earlier parse out of this
		// one's result.
		this.listas = new ListasCurso();
		this.state = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
	 * java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (this.state == 0) {
			if ("asignaturas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 1;
			} else if ("alumnos".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				this.state = 2;
			}
		} else if (this.state == 1) {
			// An asignatura element outside an asignaturas section is ignored, and so is any other
			// element inside that section.
			if ("asignatura".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final Asignatura asignatura = new Asignatura();
				asignatura.setId(XmlAttributes.getInt(attributes, "id"));
				asignatura.setMateria(attributes.getValue("materia"));
				asignatura.setNivel(attributes.getValue("nivel"));
				asignatura.setGrupo(attributes.getValue("grupo"));
				asignatura.setTutor(XmlAttributes.getBoolean(attributes, "tutor"));

				this.listas.asignaturas.add(asignatura);
			}
		} else if (this.state == 2) {
			// id, fecha and the boolean flags go through XmlAttributes converters, while the name
			// fields are stored as raw attribute text, which is null when the attribute is absent.
			if ("alumno".equals(XmlAttributes.valueOrDefault(localName, qName))) {
				final Alumno alumno = new Alumno();
				alumno.setId(XmlAttributes.getInt(attributes, "id"));
				alumno.setNombre(attributes.getValue("nombre"));
				alumno.setApellido1(attributes.getValue("apellido1"));
				alumno.setApellido2(attributes.getValue("apellido2"));
				alumno.setFechaNacimiento(XmlAttributes.getDate(attributes, "fecha"));
				alumno.setPadre(attributes.getValue("padre"));
				alumno.setMadre(attributes.getValue("madre"));
				alumno.setRepetidor(XmlAttributes.getBoolean(attributes, "repetidor"));
				alumno.setAtencionEspecial(XmlAttributes.getBoolean(attributes, "atencionEspecial"));

				this.listas.alumnos.add(alumno);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Only the closing tag of the open section returns to state 0; closing asignatura or
		// alumno elements change nothing.
		if (this.state == 1 && "asignaturas".equals(XmlAttributes.valueOrDefault(localName, qName))) {
			this.state = 0;
		} else if (this.state == 2 && "alumnos".equals(XmlAttributes.valueOrDefault(localName, qName))) {
			this.state = 0;
		}
	}

// --------------------- GETTER / SETTER METHODS ---------------------

	public final ListasCurso getListas() {
		return this.listas;
	}
}
