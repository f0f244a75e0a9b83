/*
 * Static helpers that turn dates, numbers and model objects into display text, fill Android views
 * with student, course and criterion details, show grade statistics, and parse numbers with a
 * fallback instead of throwing. Formatting goes through static formatter fields that every caller
 * shares, and formatDate keeps the formatter for the last pattern it used. The two public stats
 * methods regroup their grade maps into INota lists and hand them to showStats, which fills the
 * given text views and bar chart. Several methods return an empty string or a caller-supplied
 * default on null input or a failed conversion.
 */
package com.brimelio.cuaderno.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.IColor;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.view.GraficoBarrasView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TextFormats {

    private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");
    /**
     * formatDate reuses cachedDateFormat as long as the mask equals lastDatePattern. A different
     * mask replaces both fields.
     */
    private static String lastDatePattern;
    private static SimpleDateFormat cachedDateFormat;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 3.456 gives "3.46" and 4.0 gives
     * "4".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public static String formatDate(final Date date, final String mask) {
        return formatDate(date, mask, null);
    }

    /**
     * Returns errorValue when formatting throws, for example on a null date. A null mask fails at
     * mask.equals, before the try, so that exception reaches the caller.
     */
    public static String formatDate(final Date date, final String mask, final String errorValue) {
        String result = errorValue;
        // The null check covers the first call, when no formatter has been built yet.
        if (!mask.equals(lastDatePattern) || cachedDateFormat == null) {
            lastDatePattern = mask;
            cachedDateFormat = new SimpleDateFormat(lastDatePattern);
        }
        try {
            result = cachedDateFormat.format(date);
        } catch (final Exception e) {

        }
        return result;
    }

    public static String formatNumber(final Double number) {
        return formatNumber(number, null);
    }

    /**
     * A null number makes DecimalFormat throw, so errorValue is returned instead. Callers passing
     * a double are autoboxed into this overload.
     */
    public static String formatNumber(final Double number, final String errorValue) {
        String result = errorValue;
        try {
            result = decimalFormat.format(number);
        } catch (final Exception e) {

        }
        return result;
    }

    public static String studentTitle(final Context context, final Alumno alumno) {
        if (context == null || alumno == null) {
            return "";
        }
        // The string resource is chosen by whether a second surname exists, and the surnames come
        // before the first name.
        if (alumno.getApellido2() == null) {
            return context.getString(R.string.titulo_alumno_apellido, alumno.getApellido1(),
                    alumno.getNombre());
        }
        return context.getString(R.string.titulo_alumno_apellidos, alumno.getApellido1(),
                alumno.getApellido2(), alumno.getNombre());
    }

    public static void loadStudentPhoto(final Context context, final ImageView foto, final Alumno alumno) {
        if (foto != null) {
            if (alumno != null && alumno.getFoto() != null) {
                // Loads the photo file resolved by StorageUtils, scaled to fit the view, and shows
                // the default student icon until the file loads.
                Picasso.with(context).load(StorageUtils.getFile(alumno.getFoto())).fit().placeholder(R.drawable.icono_alumnos).into(foto);
            } else {
                // Cancels any earlier request for this view so it cannot later overwrite the
                // default icon set on the next line.
                Picasso.with(context).cancelRequest(foto);
                foto.setImageResource(R.drawable.icono_alumnos);
            }
        }
    }

    public static void bindCourseSummary(final SubjectSnapshot subject, final View view) {
        // A null subject leaves the view exactly as it was.
        if (subject != null) {
            view.setBackgroundColor(subject.color);
            TextView titulo;
            titulo = (TextView) view.findViewById(R.id.asignatura_titulo);
            titulo.setText(subject.description);
            FontUtil.applyDefaultFont(titulo);
            TextView alumnos = (TextView) view.findViewById(R.id.alumnos);
            alumnos.setText(subject.numAlumnos);
            FontUtil.applyDefaultFont(alumnos);
            TextView repetidores = (TextView) view.findViewById(R.id.repetidores);
            repetidores.setText(subject.numRepetidores);
            FontUtil.applyDefaultFont(repetidores);
            TextView especiales = (TextView) view.findViewById(R.id.especiales);
            especiales.setText(subject.numEspeciales);
            FontUtil.applyDefaultFont(especiales);
            // Visibility is set in both branches so a reused view does not keep the tutor badge
            // from an earlier subject.
            if (subject.tutor) {
                view.findViewById(R.id.tutor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tutor).setVisibility(View.GONE);
            }
        }
    }

    public static void setStudentName(final TextView view, final Alumno alumno) {
        setStudentName(view, alumno, true);
    }

    public static void setStudentName(final TextView view, final Alumno alumno, final boolean verticalName) {
        // The first name's length is captured before the surnames are appended, so the bold span
        // later covers only the first name; "Ana" is bolded over characters 0 to 3.
        final int length = alumno.getNombre().length();

        // The SPANNABLE buffer type is what makes the later cast of getText to Spannable valid.
        view.setText(alumno.getNombre(), TextView.BufferType.SPANNABLE);
        if (verticalName) {
            view.append("\n");
        } else {
            view.append(" ");
        }
        view.append(alumno.getApellido1());
        if (alumno.getApellido2() != null) {
            if (verticalName) {
                view.append("\n");
            } else {
                view.append(" ");
            }
            view.append(alumno.getApellido2());
        }
        // The font is applied before the bold span is set on the finished text.
        FontUtil.applyFont(view, "Fuente.ttf");
        ((Spannable) view.getText()).setSpan(new StyleSpan(Typeface.BOLD), 0, length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static String evaluationTitle(final Context context, final Evaluacion evaluacion) {
        if (context == null || evaluacion == null) {
            return "";
        }
        // A non-null recuperacion means the evaluation is shown by name alone, whatever its
        // weight.
        if (evaluacion.getRecuperacion() != null) {
            return evaluacion.getNombre();
        }
        // A weight of 0 uses the default title and a negative weight uses the initial title. A
        // positive weight is printed in the title, so 33.333 appears as "33.33".
        if (evaluacion.getPeso() == 0) {
            return context.getString(R.string.calificar_titulo_evaluacion_defecto,
                    evaluacion.getNombre());
        } else if (evaluacion.getPeso() < 0) {
            return context.getString(R.string.calificar_titulo_evaluacion_inicial,
                    evaluacion.getNombre());
        } else {
            return context.getString(R.string.calificar_titulo_evaluacion,
                    evaluacion.getNombre(), formatNumber(evaluacion.getPeso(), null));
        }
    }

    public static String criterionTitle(final Context context, final Criterio criterio) {
        if (context == null || criterio == null) {
            return "";
        }
        // Sum-type criteria show only their name; every other type also shows its weight and base.
        if (criterio.getTipo() == Criterio.TIPO_SUMA) {
            return context.getString(R.string.calificar_criterio_suma, criterio.getNombre());
        }
        return context.getString(R.string.calificar_criterio, criterio.getNombre(),
                formatNumber(criterio.getPeso(), null), criterio.getBase());
    }

    public static void setCriterionDetail(final TextView view, final Criterio criterio,
                                          final Double nota, final EquivalenciaTable equivalencia) {
        final StringBuilder buffer = new StringBuilder();
        // The first line is the base then the weight, so base 10 with weight 40 gives "B10 40%".
        // Sum-type criteria show " >>" in place of the weight.
        buffer.append("B").append(criterio.getBase()).append(" ");
        if (criterio.getTipo() == Criterio.TIPO_SUMA) {
            buffer.append(" >>");
        } else {
            buffer.append(formatNumber(criterio.getPeso(), null))
                    .append("%");
        }
        buffer.append("\n");
        // The second line is the grade's abbreviation from the equivalence table. "-" is used when
        // the table or the grade is missing, or when the table has no match.
        if (equivalencia != null && nota != null) {
            buffer.append(equivalencia.abbreviationFor(nota.doubleValue(), "-"));
        } else {
            buffer.append("-");
        }
        view.setText(buffer.toString());
    }

    public static String rangeText(final double min, final double max) {
        // For example, min 5 and max 7 give ">= 5" on one line and "<7" on the next.
        return ">= " + formatNumber(min, null) + "\n<" + formatNumber(max, null);
    }

    public static int colorOf(final IColor colorHolder, final int errorValue) {
        // Falls back to errorValue when the holder is null or getColor throws.
        int color = errorValue;
        try {
            if (colorHolder != null) {
                color = colorHolder.getColor();
            }
        } catch (Exception e) {

        }
        return color;
    }

    @SuppressWarnings("unchecked")
    public static void showNotaStats(final SparseArray<List<Nota>> grades, final EquivalenciaTable equivalencia,
                                     final Criterio criterio, final TextView media, final TextView rango,
                                     final TextView aprobados, final TextView suspensos,
                                     final GraficoBarrasView graficoBarras) {
        // Copies each student's grades, keyed the same way, into INota lists so that showStats can
        // serve both grade types.
        SparseArray<List<INota>> notas = new SparseArray<List<INota>>();
        for (int i = 0; i < grades.size(); i++) {
            List<INota> notasAlumno = notas.get(grades.keyAt(i));
            if (notasAlumno == null) {
                notasAlumno = new ArrayList<INota>();
                notas.put(grades.keyAt(i), notasAlumno);
            }
            for (Nota nota : grades.valueAt(i)) {
                notasAlumno.add(nota);
            }
        }
        showStats(notas, equivalencia, criterio, media, rango, aprobados, suspensos, graficoBarras);
    }

    @SuppressWarnings("unchecked")
    public static void showTareaStats(final SparseArray<List<NotaTarea>> grades, final EquivalenciaTable equivalencia,
                                      final Criterio criterio, final TextView media, final TextView rango,
                                      final TextView aprobados, final TextView suspensos,
                                      final GraficoBarrasView graficoBarras) {
        SparseArray<List<INota>> notas = new SparseArray<List<INota>>();
        for (int i = 0; i < grades.size(); i++) {
            List<INota> notasAlumno = notas.get(grades.keyAt(i));
            if (notasAlumno == null) {
                notasAlumno = new ArrayList<INota>();
                notas.put(grades.keyAt(i), notasAlumno);
            }
            for (NotaTarea nota : grades.valueAt(i)) {
                notasAlumno.add(nota);
            }
        }
        showStats(notas, equivalencia, criterio, media, rango, aprobados, suspensos, graficoBarras);
    }

    private static void showStats(final SparseArray<List<INota>> grades,
                                  final EquivalenciaTable equivalencia,
                                  final Criterio criterio, final TextView media, final TextView rango,
                                  final TextView aprobados, final TextView suspensos,
                                  final GraficoBarrasView graficoBarras) {
        int suspensosCount = 0;
        int aprobadosCount = 0;
        double mediaGlobal = 0;
        // min starts at the criterion's base so any lower average replaces it. With no students,
        // min is 0 and criterio is never read.
        double min = grades.size() == 0 ? 0 : criterio.getBase();
        double max = 0;
        List<Double> agrupado = new ArrayList<Double>();
        for (int i = 0; i < grades.size(); i++) {
            double actual = 0;
            int segmentos = 0;
            for (INota nota : grades.valueAt(i)) {
                // Each key's grades are averaged into one value. An empty list divides 0 by 0 and
                // gives NaN.
                actual += nota.getNota();
                segmentos++;
            }
            actual = actual / segmentos;
            agrupado.add(actual);
            mediaGlobal += actual;
            if (min > actual) {
                min = actual;
            }
            if (max < actual) {
                max = actual;
            }
            // For example, with averages 4 and 8 and a pass mark of 5, the views show "X= 6",
            // "4/8", "1/2" passed and "1/2" failed.
            if (actual >= criterio.getAprobado()) {
                aprobadosCount++;
            } else {
                suspensosCount++;
            }
        }
        // Dividing only when there are students keeps the mean at 0 for an empty map.
        mediaGlobal = grades.size() > 0 ? (mediaGlobal / grades.size()) : mediaGlobal;
        media.setText("X= " + formatNumber(mediaGlobal, null));
        rango.setText(formatNumber(min, null) + "/" + formatNumber(max, null));
        aprobados.setText(aprobadosCount + "/" + grades.size());
        suspensos.setText(suspensosCount + "/" + grades.size());
        // The chart receives one average per student, in key order.
        graficoBarras.setDatos(equivalencia, agrupado);
    }

    public static CharSequence importMessage(final Context context, final int cursosImportados,
                                             final int alumnosImportados) {
        // Picks the singular or plural resource for each count; 2 courses and 1 student selects
        // mensaje_importar_cursos_alumno with 2.
        if (cursosImportados == 0) {
            if (alumnosImportados == 1) {
                return context.getString(R.string.mensaje_importar_alumno);
            } else {
                return context.getString(R.string.mensaje_importar_alumnos,
                        alumnosImportados);
            }
        } else if (cursosImportados == 1) {
            if (alumnosImportados == 0) {
                return context.getString(R.string.mensaje_importar_curso);
            } else if (alumnosImportados == 1) {
                return context.getString(R.string.mensaje_importar_curso_alumno);
            } else {
                return context.getString(R.string.mensaje_importar_curso_alumnos,
                        alumnosImportados);
            }
        } else if (alumnosImportados == 0) {
            return context.getString(R.string.mensaje_importar_cursos, cursosImportados);
        } else if (alumnosImportados == 1) {
            return context.getString(R.string.mensaje_importar_cursos_alumno,
                    cursosImportados);
        }
        return context.getString(R.string.mensaje_importar_cursos_alumnos, cursosImportados,
                alumnosImportados);
    }

    public static int parseIntOrZero(final String cadena) {
        return parseIntOr(cadena, 0);
    }

    /**
     * Returns def for null, blank or non-numeric text, so "12" gives 12 and "x" or " 5" gives def.
     * IntegerListPersister relies on this to keep its token loop from throwing.
     */
    public static int parseIntOr(final String cadena, final int def) {
        int valor = def;
        try {
            valor = Integer.parseInt(cadena);
        } catch (final Exception e) {

        }
        return valor;
    }

    public static double parseDouble(final String cadena) {
        return parseDoubleOrZero(cadena);
    }

    /**
     * Returns 0 when the text is null or not a number, so "2,5" gives 0, while Double.parseDouble
     * accepts surrounding whitespace.
     */
    private static double parseDoubleOrZero(final String cadena) {
        double valor = 0;
        try {
            valor = Double.parseDouble(cadena);
        } catch (final Exception e) {

        }
        return valor;
    }

}
