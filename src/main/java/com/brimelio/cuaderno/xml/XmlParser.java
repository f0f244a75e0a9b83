package com.brimelio.cuaderno.xml;

import com.brimelio.cuaderno.xml.error.XmlIoException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Analizador SAX de los archivos XML de definición y datos.
 */
public class XmlParser {

	/**
	 * Analiza el flujo con el manejador indicado. El flujo no se cierra; lo cierra quien lo abrió.
	 * Los errores de lectura o de formato se devuelven como XmlIoException; las RuntimeException
	 * del manejador pasan sin cambios.
	 */
	public void parse(InputStream in, DefaultHandler handler) throws XmlIoException {
		try {
			// A new factory and parser on each call, so separate calls share no parser state.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace-aware, so the handler gets namespace URIs and local names in its element
			// callbacks.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		} catch (SAXException e) {
			throw new XmlIoException(e);
		} catch (ParserConfigurationException e) {
			throw new XmlIoException(e);
		} catch (IOException e) {
			throw new XmlIoException(e);
		}
	}
}
