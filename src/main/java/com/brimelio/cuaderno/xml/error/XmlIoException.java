package com.brimelio.cuaderno.xml.error;

import java.io.IOException;

/**
 * Se lanza en caso de error de E/S mientras se lee o escribe un archivo XML.
 * Conserva sólo el mensaje de la excepción original.
 */
public final class XmlIoException extends IOException {

	public XmlIoException(Throwable e) {
		// Only the original exception's message is kept; its type and stack trace are dropped. A
		// null message gives an exception without a message.
		super(e.getMessage());
	}
}
