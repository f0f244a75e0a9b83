package com.brimelio.cuaderno.xml.error;

import org.xml.sax.SAXException;

/**
 * Se lanza en caso de error al analizar un archivo XML.
 *
 */
public final class XmlParseException extends SAXException {
}
