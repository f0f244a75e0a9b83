package com.brimelio.cuaderno.exportacion.definicion;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Clase con utilidades para la generación de archivos XML.
 *
 */
public class XmlUtils {

    /**
     * Escribe un atributo del XML evitando caracteres no válidos.
     *
     * @param serializer Serializador del documento.
     * @param attr       Nombre del atributo.
     * @param value      Valor del atributo.
     * @throws IOException
     */
    public static void writeAttribute(XmlSerializer serializer, String attr, String value) throws IOException {
        if (value == null) return;
        // The first attempt writes the value as it is. Only when the serializer rejects it with
        // IllegalArgumentException is the value written again with the invalid characters removed.
        try {
            serializer.attribute("", attr, value);
        }
        catch (IllegalArgumentException e) {
            serializer.attribute("", attr, stripInvalidChars(value));
        }
    }

    /**
     * Escribe un elemento de texto del XML evitando caracteres no válidos.
     *
     * @param serializer Serializador del documento.
     * @param text       Texto para escribir al archivo.
     * @throws IOException
     */
    public static void writeText(XmlSerializer serializer, String text)
            throws IOException {
        if (text == null) return;
        // This uses the same retry as writeAttribute: the unchanged text first, then the stripped
        // text only if the serializer throws IllegalArgumentException.
        try {
            serializer.text(text);
        }
        catch (IllegalArgumentException e) {
            serializer.text(stripInvalidChars(text));
        }
    }

    /**
     * Elimina del texto los caracteres que no son válidos en XML 1.0.
     *
     * @param text Texto original.
     * @return Texto sin caracteres no válidos, o cadena vacía si es nulo o vacío.
     */
    private static String stripInvalidChars(String text) {
        StringBuilder buf = new StringBuilder();
        // A null or empty input gives an empty string, and no characters are examined.
        if (text == null || "".equals(text)) {
            return "";
        }
        else {
            // Los únicos caracteres legales en XML 1.0 son:
            //   #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
            for (int i = 0; i < text.length(); ) {
                // The loop steps by code point rather than by char, so that surrogate pairs above
                // 0xFFFF are tested and kept as one character.
                int ch = text.codePointAt(i);
                if (ch == 0x9 || ch == 0xA || ch == 0xD
                        || (ch >= 0x20 && ch <= 0xD7FF)
                        || (ch >= 0xE000 && ch <= 0xFFFD)
                        || (ch >= 0x10000 && ch <= 0x10FFFF))
                {
                    buf.appendCodePoint(ch);
                }
                // This advances 2 chars for a supplementary code point and 1 otherwise. For
                // example, U+1F600 takes 2 chars and is kept, while U+0001 takes 1 char and is
                // dropped.
                i += Character.charCount(ch);
            }
            return buf.toString();
        }
    }

}
