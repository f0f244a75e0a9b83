/*
 * Converts a list of integers to and from a single semicolon-separated string so that an ORMLite
 * field can hold it in a text column. javaToSqlArg and sqlArgToJava pass the work to listToString
 * and stringToList, which callers can also use directly. Each token is read through
 * TextFormats.parseIntOrZero.
 */
package com.brimelio.cuaderno.database;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.ArrayList;
import java.util.List;

public class IntegerListPersister extends StringType {

    private static final IntegerListPersister singleton = new IntegerListPersister();

    public static IntegerListPersister getSingleton() {
        return singleton;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
        // Any value that is not a List is treated like null, so it is stored as the empty string.
        return listToString(javaObject == null ? null
                : (javaObject instanceof List<?> ? (List<Integer>) javaObject : null));
    }

    @Override
    public Object sqlArgToJava(final FieldType fieldType, final Object sqlArg, final int columnPos) {
        return stringToList(sqlArg == null ? null
                : (sqlArg instanceof String ? (String) sqlArg : null));
    }

    /**
     * A separator is added before every item except the first, so [3, 7] gives "3;7". A null or
     * empty list gives "".
     */
    public static String listToString(final List<Integer> lista) {
        StringBuilder buffer = null;
        if (lista != null) {
            for (Integer item : lista) {
                if (buffer == null) {
                    buffer = new StringBuilder();
                } else {
                    buffer.append(";");
                }
                buffer.append(item);
            }
        }
        return buffer == null ? "" : buffer.toString();
    }

    public static List<Integer> stringToList(final String cadena) {
        List<Integer> result = new ArrayList<Integer>();
        if (cadena != null && cadena.length() > 0) {
            // parseIntOrZero turns a bad token into 0 instead of throwing, so "3;x;7" yields [3,
            // 0, 7]. split drops trailing empty tokens, so "3;" yields [3].
            String tokens[] = cadena.split(";");
            for (String token : tokens) {
                try {
                    result.add(Integer.valueOf(TextFormats.parseIntOrZero(token)));
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    public IntegerListPersister() {
        super(SqlType.STRING, new Class[]{String.class});
    }

}
