/*
 * Shows and edits one student's details in an expandable list whose header holds navigation,
 * photo, number, status, two colors, two flags and eight toggle icons, while AlumnoDatosAdapter
 * builds the rows from the student, its contact and its information entries. The host activity
 * must implement AlumnoEvaluacionCallback: it supplies the student list, database helper,
 * per-student subject data and states, and it receives save, edit and navigation requests.
 * onActivityCreated picks the student, then refresh reads contact and information rows from the
 * database and fills every view. Row clicks reach onCampoClick, which either launches a dial, mail
 * or browser intent or opens a text or date dialog. Those dialogs report back to onSelected or
 * onDateSelected, which change the student and call saveAlumno.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.AlumnoActivity;
import com.brimelio.cuaderno.AsistenciaActivity;
import com.brimelio.cuaderno.CalificarActivity;
import com.brimelio.cuaderno.NotasActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.callbacks.AlumnoEvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.ColorAlumno;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.alumnos.Informacion;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AdaptadorColores;
import com.brimelio.cuaderno.view.AlumnoDatosAdapter;
import com.brimelio.cuaderno.view.CampoAlumno;
import com.brimelio.cuaderno.view.CampoAlumnoListener;
import com.brimelio.cuaderno.view.TipoCampo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlumnoDetalleFragment extends ListFragment implements
        View.OnClickListener, OnDatePickedListener, TextDialogListener,
        CampoAlumnoListener {
    private static final String TAG = "AlumnoDetalleFragment";

    /**
     * Bundle key for the student id, used in the fragment arguments, in the saved instance state
     * and as the intent extra for the activities opened from onClick.
     */
    private static final String KEY_ID_ALUMNO = "id_alumno";

    /**
     * Header view ids of the eight toggle icons; position i here matches row i of iconDrawables
     * and entry i of the student's icon list.
     */
    private static final int[] iconIds = new int[]{R.id.alumno_icono_1,
            R.id.alumno_icono_2, R.id.alumno_icono_3, R.id.alumno_icono_4,
            R.id.alumno_icono_5, R.id.alumno_icono_6, R.id.alumno_icono_7,
            R.id.alumno_icono_8};

    /**
     * Per-icon images, where column 0 is used for a stored value of 0 and column 1 for a stored
     * value of 1; refresh and onClick index it by the stored value, so icon values must stay 0 or
     * 1.
     */
    private static final int[][] iconDrawables = new int[][]{
            new int[]{R.drawable.icono_alumno_def_01_off,
                    R.drawable.icono_alumno_def_01_on},
            new int[]{R.drawable.icono_alumno_def_02_off,
                    R.drawable.icono_alumno_def_02_on},
            new int[]{R.drawable.icono_alumno_def_03_off,
                    R.drawable.icono_alumno_def_03_on},
            new int[]{R.drawable.icono_alumno_def_04_off,
                    R.drawable.icono_alumno_def_04_on},
            new int[]{R.drawable.icono_alumno_def_05_off,
                    R.drawable.icono_alumno_def_05_on},
            new int[]{R.drawable.icono_alumno_def_06_off,
                    R.drawable.icono_alumno_def_06_on},
            new int[]{R.drawable.icono_alumno_def_07_off,
                    R.drawable.icono_alumno_def_07_on},
            new int[]{R.drawable.icono_alumno_def_08_off,
                    R.drawable.icono_alumno_def_08_on}};

    /**
     * Host activity as callback, set in onAttach and cleared in onDetach; the event handlers
     * return early when it is null.
     */
    private AlumnoEvaluacionCallback listener;

    private View botonAnterior;
    private View botonSiguiente;
    private TextView nombre;
    private ImageView foto;
    private View colorIzqBoton;
    private View colorIzq;
    private View colorDerBoton;
    private View colorDer;
    private ImageView repetidor;
    private ImageView especial;
    private ImageView[] iconos;
    private TextView numero;
    private ImageView abcd;

    /**
     * Created on the first refresh and then updated in place with the current student and
     * information entries.
     */
    private AlumnoDatosAdapter adapter;

    /**
     * Compiled in onActivityCreated; parseUrl depends on it, so information clicks are handled
     * only after that point.
     */
    private Pattern urlPattern;
    private Alumno alumno;
    /**
     * Index of alumno in the host's student list; it drives the enabled state of the previous and
     * next buttons and the bounds checks in onClick.
     */
    private int posicion;
    /**
     * Information rows of the current student, reloaded on every refresh and after each
     * information edit, plus one unsaved blank entry while fewer than four are stored.
     */
    private List informaciones;
    /**
     * Color choices for the color dialog, loaded on first use and kept for the life of this
     * fragment instance.
     */
    List colores;

    /**
     * Stores the id in the arguments so onActivityCreated can find the student when there is no
     * saved state.
     */
    public static AlumnoDetalleFragment newInstance(int alumnoId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID_ALUMNO, alumnoId);

        AlumnoDetalleFragment fragment = new AlumnoDetalleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header is added as a list header view, so it scrolls together with the rows the
        // adapter supplies later.
        View view = inflater.inflate(R.layout.fragment_alumno_detail,
                container, false);
        ExpandableListView elv = (ExpandableListView) view
                .findViewById(android.R.id.list);

        View header = inflater.inflate(R.layout.fragment_alumno_detail_header,
                elv, false);

        // Views checked for null here may be absent from the layout; the views wired directly
        // further down must exist or the method throws.
        botonAnterior = header.findViewById(R.id.alumno_anterior_boton);
        if (botonAnterior != null) {
            botonAnterior.setOnClickListener(this);
        }

        botonSiguiente = header.findViewById(R.id.alumno_siguiente_boton);
        if (botonSiguiente != null) {
            botonSiguiente.setOnClickListener(this);
        }

        View anotacion = header.findViewById(R.id.alumno_anotacion);
        if (anotacion != null) {
            anotacion.setOnClickListener(this);
        }

        nombre = (TextView) header.findViewById(R.id.alumno_nombre);
        foto = (ImageView) header.findViewById(R.id.alumno_foto);

        // The number and status views are only looked up and wired when the photo view exists.
        if (foto != null) {
            View fotoLayout = header.findViewById(R.id.alumno_foto_layout);
            fotoLayout.setOnClickListener(this);

            numero = (TextView) header.findViewById(R.id.alumno_numero);
            numero.setOnClickListener(this);

            abcd = (ImageView) header.findViewById(R.id.alumno_abcd);
            abcd.setOnClickListener(this);
        }

        colorIzq = header.findViewById(R.id.alumno_color_izq);
        colorIzqBoton = header.findViewById(R.id.alumno_color_izq_button);
        colorIzqBoton.setOnClickListener(this);

        colorDer = header.findViewById(R.id.alumno_color_der);
        colorDerBoton = header.findViewById(R.id.alumno_color_der_button);
        colorDerBoton.setOnClickListener(this);

        repetidor = (ImageView) header.findViewById(R.id.alumno_repetidor);
        repetidor.setOnClickListener(this);

        especial = (ImageView) header.findViewById(R.id.alumno_especial);
        especial.setOnClickListener(this);

        iconos = new ImageView[iconIds.length];

        for (int i = 0; i < iconIds.length; i++) {
            iconos[i] = (ImageView) header.findViewById(iconIds[i]);
            iconos[i].setOnClickListener(this);
        }

        elv.addHeaderView(header);

        view.findViewById(R.id.alumno_calificar).setOnClickListener(this);
        view.findViewById(R.id.alumno_asistencia).setOnClickListener(this);
        view.findViewById(R.id.alumno_notas).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when attached to an activity without the callbacks, since nearly every method
        // here reads from listener.
        if (!(activity instanceof AlumnoEvaluacionCallback)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        listener = (AlumnoEvaluacionCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        urlPattern = Pattern
                .compile("\\s*(([Hh][Tt][Tt][Pp]://[Ww]{3}\\.)|([Ww]{3}\\.)|([Hh][Tt][Tt][Pp]://))(.+)\\s*");

        // The id comes from the student already shown first, then from the saved state, then from
        // the arguments; with none of them it stays 0.
        int alId = 0;
        if (alumno != null) {
            alId = alumno.getId();
        } else if (savedInstanceState != null) {
            alId = savedInstanceState.getInt(KEY_ID_ALUMNO);
        } else if (getArguments() != null) {
            alId = getArguments().getInt(KEY_ID_ALUMNO);
        }

        List list = listener.getListado();

        posicion = 0;
        alumno = null;

        if (list != null && !list.isEmpty()) {
            // Counts the entries skipped before a match, so posicion ends as the student's index;
            // a match on the third element leaves posicion at 2.
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                Alumno candidato = (Alumno) it.next();

                if (candidato.getId() == alId) {
                    alumno = candidato;
                    break;
                } else {
                    posicion++;
                }
            }

            if (alumno == null) {
                // Alumno no encontrado, mostrar el primero
                alumno = (Alumno) list.get(0);
                posicion = 0;
            }
        }

        // With a null or empty list alumno stays null and refresh returns without touching the
        // views.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only written when a student is shown; otherwise onActivityCreated falls back to the
        // arguments.
        if (alumno != null) {
            outState.putInt(KEY_ID_ALUMNO, alumno.getId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A short click acts on the value: it dials a phone, offers an email chooser or opens the
     * information's web address. A long click opens an editor whose result returns through
     * onSelected or onDateSelected. The first block covers phone, email and information fields;
     * the second block handles the long click for the date and for every other field type.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onCampoClick(final CampoAlumno campo, boolean isLong) {
        String title = null;
        // Phone fields switch to phone input; title stays null for the field types the first block
        // does not handle.
        int type = InputType.TYPE_CLASS_TEXT;

        if (campo.getTipo() == TipoCampo.TELEFONO_1 || campo.getTipo() == TipoCampo.TELEFONO_2) {
            type = InputType.TYPE_CLASS_PHONE;

            if (isLong) {
                title = campo.getTipo() == TipoCampo.TELEFONO_1 ? getString(R.string.editar_alumno_dialogo_telefono_1)
                        : getString(R.string.editar_alumno_dialogo_telefono_2);
            } else {
                String telefono = (String) campo.getValor();
                if (!TextUtils.isEmpty(telefono)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + campo.getValor()));
                    startSafely(intent);
                }
            }
        } else if (campo.getTipo() == TipoCampo.CORREO_1
                || campo.getTipo() == TipoCampo.CORREO_2) {
            if (isLong) {
                title = campo.getTipo() == TipoCampo.CORREO_1 ? getString(R.string.editar_alumno_dialogo_correo_1)
                        : getString(R.string.editar_alumno_dialogo_correo_2);
            } else {
                String correo = (String) campo.getValor();
                if (!TextUtils.isEmpty(correo)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type is the usual type for mail, and the empty subject and body
                    // are left for the user to fill in.
                    intent.setType("message/rfc822");

                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{correo});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");

                    startSafely(Intent.createChooser(intent,
                            getString(R.string.alumno_enviar_correo)));
                }
            }
        } else if (campo.getTipo() == TipoCampo.INFORMACION) {
            Informacion info = (Informacion) campo.getValor();
            if (isLong) {
                // Two-input dialog: the title goes in the first input and the content in a
                // four-line multiline second input.
                TextDialogFragment dialog = new TextDialogFragment();
                Bundle args = new Bundle();

                args.putString("titleArg", getString(R.string.editar_alumno_dialogo_informacion));

                args.putString("textArg", info.getTitulo());
                args.putString("hintTextArg", getString(R.string.editar_alumno_dialogo_informacion_titulo));
                args.putString("text2Arg", info.getContenido());
                args.putString("hintText2Arg", getString(R.string.editar_alumno_dialogo_informacion_valor));

                args.putInt("typeArg", InputType.TYPE_CLASS_TEXT);
                args.putInt("type2Arg", InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                args.putInt("numLines2Arg", 4);
                // The field type and information id come back through onSelected's args, so the
                // result can be routed to the right field and entry.
                args.putSerializable("campo_seleccionado", campo.getTipo());
                args.putInt("id_informacion", info.getId());
                args.putBoolean("secondInputArg", true);

                dialog.setArguments(args);
                dialog.setListener(this);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "textPicker");
            } else {
                // Only content that parseUrl recognises as a web address opens a browser; anything
                // else does nothing.
                Uri uri = parseUrl(info.getContenido());
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startSafely(intent);
                }
            }
        }

        if (isLong) {
            // The current date is passed under the key fecha, and the picked date comes back in
            // onDateSelected.
            if (campo.getTipo() == TipoCampo.FECHA) {
                DatePickerFragment dialog = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putSerializable("fecha",
                        (Date) campo.getValor());

                dialog.setArguments(args);
                dialog.setDateListener(this);
                dialog.show(getFragmentManager(), "datePicker");
            } else if (campo.getTipo() != TipoCampo.INFORMACION) {
                Bundle args = new Bundle();
                args.putSerializable("campo_seleccionado", campo.getTipo());

                // Single-line text editor seeded with the current value; the field type travels in
                // args so onSelected knows which property to set.
                TextDialogFragment.newDialog(title, null, (String) campo.getValor(),
                        type, 1, args, this, getFragmentManager());
            }
        }
    }

    private Uri parseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = urlPattern.matcher(url);

            if (matcher.matches()) {
                String www = "";
                if (matcher.group(2) != null || matcher.group(3) != null) {
                    www = "www.";
                }

                // A parse failure is swallowed and falls through to null.
                try {
                    return Uri.parse("http://" + www + matcher.group(5));
                } catch (Exception e) {
                    // URL no válida
                }
            }
        }

        return null;
    }

    /**
     * Catches any failure to launch, such as having no installed app for the intent, and only logs
     * it, so a failed launch does not propagate out of the click handler.
     */
    private void startSafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Applies a text dialog result to the field named in args. Information entries are found by id
     * in informaciones; the entry is then deleted when both values are empty and its id is
     * positive, or otherwise created or updated with the new title and content, and the list is
     * reloaded. Other fields are written onto alumno or its contact and saved through the host.
     * Both paths finish by pushing the student and the entries into the adapter.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onSelected(String value1, String value2, Bundle args) {
        // A result that arrives after detach, or before any student is loaded, is dropped.
        if (listener == null || alumno == null) {
            return;
        }

        TipoCampo tipo = (TipoCampo) args.getSerializable("campo_seleccionado");
        if (tipo == TipoCampo.INFORMACION) {
            int informacionId = args.getInt("id_informacion");
            Informacion info = null;

            // An id that is no longer in the list leaves info null, and then only the reload below
            // runs.
            for (Iterator it = informaciones.iterator(); it.hasNext(); ) {
                Informacion candidato = (Informacion) it.next();

                if (candidato.getId() == informacionId) {
                    info = candidato;
                    break;
                }
            }

            if (info != null) {
                Dao<Informacion, Integer> dao = listener.getDbHelper().getInformacionDao();

                // Clearing both inputs means delete; a blank entry that was never stored is simply
                // left as it was.
                if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
                    if (informacionId > 0) {
                        try {
                            dao.delete(info);
                        } catch (SQLException e) {
                            LogUtil.error(TAG, e);
                        }
                    }
                } else {
                    info.setTitulo(value1);
                    info.setContenido(value2);

                    try {
                        dao.createOrUpdate(info);
                    } catch (SQLException e) {
                        LogUtil.error(TAG, e);
                    }
                }
            }

            // Reloads so the list matches the stored rows, with a fresh blank entry added while
            // fewer than four are stored.
            loadInformaciones(listener.getDbHelper(), alumno);
        } else {
            if (tipo == TipoCampo.NOMBRE) {
                alumno.setNombre(value1);
            } else if (tipo == TipoCampo.APELLIDO_1) {
                alumno.setApellido1(value1);
            } else if (tipo == TipoCampo.APELLIDO_2) {
                alumno.setApellido2(value1);
            } else if (tipo == TipoCampo.TUTOR_1) {
                alumno.setPadre(value1);
            } else if (tipo == TipoCampo.TUTOR_2) {
                alumno.setMadre(value1);
            } else if (tipo == TipoCampo.TELEFONO_1 || tipo == TipoCampo.TELEFONO_2
                    || tipo == TipoCampo.CORREO_1 || tipo == TipoCampo.CORREO_2) {
                // A contact is created and linked on the first phone or email edit when the
                // student has none.
                Contacto contacto = alumno.getContacto();
                if (contacto == null) {
                    contacto = new Contacto();
                    contacto.setAlumno(alumno);

                    alumno.setContacto(contacto);
                }

                if (tipo == TipoCampo.TELEFONO_1) {
                    contacto.setTelefono1(value1);
                } else if (tipo == TipoCampo.TELEFONO_2) {
                    contacto.setTelefono2(value1);
                } else if (tipo == TipoCampo.CORREO_1) {
                    contacto.setCorreo1(value1);
                } else {
                    contacto.setCorreo2(value1);
                }
            }

            // Text edits to the student fields pass false to saveAlumno, while the repeater and
            // special-attention toggles in onClick pass true.
            listener.saveAlumno(false);
        }

        adapter.update(alumno, informaciones);
    }

    /**
     * Sets the birth date from the picker, redraws the rows and saves; it does nothing when
     * detached or when no student is set.
     */
    @Override
    public final void onDateSelected(Date value, Bundle args) {
        if (listener != null && alumno != null) {
            alumno.setFechaNacimiento(value);
            adapter.notifyDataSetChanged();
            listener.saveAlumno(false);
        }
    }

    /**
     * Shows another student chosen by the host. posicion counts the entries before the first one
     * with the same id, so the first student gives 0; with a null student or null list it stays 0.
     * Unlike onActivityCreated there is no fallback to the first entry. The fragment must be
     * attached, since listener is read without a null check.
     */
    public final void setAlumno(Alumno al) {
        alumno = al;
        List list = listener.getListado();

        posicion = 0;
        if (list != null && al != null) {
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                Alumno candidato = (Alumno) it.next();

                if (candidato.getId() == al.getId()) {
                    break;
                } else {
                    posicion++;
                }
            }
        }

        refresh();
    }

    /**
     * Rebuilds the whole screen for alumno and does nothing until the view exists and a student is
     * set.
     */
    private void refresh() {
        if (getView() == null || alumno == null) {
            return;
        }
        AlumnoAsignatura datos;
        // Subject data keyed by student id; a missing map or a missing entry shows the number as 0
        // below.
        if (listener.getAlumnoAsignaturas() == null) {
            datos = null;
        } else {
            datos = (AlumnoAsignatura) listener.getAlumnoAsignaturas().get(
                    alumno.getId());
        }

        DatabaseHelper helper = listener.getDbHelper();
        Contacto contacto = alumno.getContacto();

        // The contact is read from the database when it is missing or not linked back to the
        // student, taking the first row whose alumno_id matches; on an error or with no row the
        // student ends up with a null contact.
        if (contacto == null || contacto.getAlumno() == null) {
            Dao<Contacto, Integer> dao = helper.getContactoDao();
            try {
                QueryBuilder builder = dao.queryBuilder();
                Where where = builder.where().eq("alumno_id", alumno.getId());
                builder.setWhere(where);

                contacto = (Contacto) dao.queryForFirst(builder.prepare());
            } catch (SQLException e) {
                contacto = null;
                LogUtil.error(TAG, e);
            }
            alumno.setContacto(contacto);
        }

        // Reloaded on each refresh, so the adapter receives fresh rows plus the blank entry.
        loadInformaciones(helper, alumno);

        // Navigation, name, photo, number and status are only updated when the host reports
        // isActivo as false; the colors, flags and icons below are updated in both cases.
        if (!listener.isActivo()) {
            int alumnoCount = listener.getListado() == null ? 0 : listener.getListado().size();

            // With 5 students, posicion 0 disables previous and posicion 4 disables next; a single
            // student disables both.
            botonAnterior.setEnabled(posicion > 0);
            botonSiguiente.setEnabled(posicion < alumnoCount - 1);

            TextFormats.setStudentName(nombre, alumno);
            TextFormats.loadStudentPhoto(getActivity(), foto, alumno);

            numero.setText(datos == null ? "0" : Integer.toString(datos
                    .getNumero()));

            SparseArray estados = listener.getEstados();
            EstadoAlumno estadoAlumno = estados == null ? null : (EstadoAlumno) estados.get(alumno.getId());

            // The status image and tag are set from the entry when one exists. Otherwise the
            // image is hidden and the tag is cleared.
            if (estadoAlumno != null) {
                abcd.setVisibility(View.VISIBLE);
                // The state value indexes AlumnoActivity.estadoIcons, and the tag is what onClick
                // later hands to nextEstado.
                abcd.setImageResource(AlumnoActivity.estadoIcons[estadoAlumno
                        .getEstado()]);
                abcd.setTag(estadoAlumno);
            } else {
                abcd.setVisibility(View.INVISIBLE);
                abcd.setTag(null);
            }
        }

        // Transparent is passed to colorOf as the fallback for each side.
        int color1 = TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT);
        int color2 = TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT);
        colorIzqBoton.setBackgroundColor(color1);

        if (colorIzq != null) {
            colorIzq.setBackgroundColor(color1);
        }

        colorDerBoton.setBackgroundColor(color2);
        if (colorDer != null) {
            colorDer.setBackgroundColor(color2);
        }
        if (alumno.isRepetidor()) {
            repetidor.setImageResource(R.drawable.icono_alumno_repetidor_on);
        } else {
            repetidor.setImageResource(R.drawable.icono_alumno_repetidor_off);
        }

        if (alumno.isAtencionEspecial()) {
            especial.setImageResource(R.drawable.icono_alumno_especial_on);
        } else {
            especial.setImageResource(R.drawable.icono_alumno_especial_off);
        }

        // ensureIconos pads the list to eight values, so each icon reads its stored value; the
        // else branch keeps the column 0 image for any position without a value.
        List iconList = ensureIconos();
        int count = iconList == null ? 0 : iconList.size();

        for (int i = 0; i < iconIds.length; i++) {
            if (i < count) {
                int val = (Integer) iconList.get(i);
                iconos[i].setImageResource(iconDrawables[i][val]);
            } else {
                iconos[i].setImageResource(iconDrawables[i][0]);
            }
        }

        ExpandableListView elv = (ExpandableListView) getListView();

        // The adapter is created once and later updated; setting it on the list again redraws the
        // rows.
        if (adapter == null) {
            adapter = new AlumnoDatosAdapter(getActivity(), this,
                    getString(R.string.formato_fecha), alumno, informaciones);
        } else {
            adapter.update(alumno, informaciones);
        }

        elv.setAdapter(adapter);
    }

    /**
     * Returns the student's icon list. It creates and attaches an empty list when none exists,
     * then appends 0 until there is one value per icon, so a list with 3 values gets 5 zeros.
     * Entries are changed in place, so the student object holds every edit. The result is null
     * only when no student is set.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private List ensureIconos() {
        List iconList = null;
        if (alumno != null) {
            iconList = alumno.getIconos();
            if (iconList == null) {
                iconList = new ArrayList();
                alumno.setIconos(iconList);
            }
            while (iconList.size() < iconIds.length) {
                iconList.add(0);
            }
        }

        return iconList;
    }

    /**
     * Replaces informaciones with the student's stored rows, or with an empty list when the query
     * fails. With 0 to 3 stored rows one blank entry is appended, so 2 rows give 3 items; with 4
     * or more rows nothing is appended and no new entry can be added from the list.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void loadInformaciones(DatabaseHelper helper, Alumno alumno) {
        Dao<Informacion, Integer> infoDao = helper.getInformacionDao();

        try {
            informaciones = infoDao.queryForEq("alumno_id", alumno.getId());
        } catch (SQLException e) {
            LogUtil.error(TAG, e);
            informaciones = new ArrayList();
        }

        // Entrada vacía para poder añadir una nueva información
        if (informaciones.size() < 4) {
            // The blank entry has not been stored yet, so its id is the default value.
            // onSelected relies on this: a non-positive id is never deleted and is created on
            // save.
            Informacion info = new Informacion();
            info.setAlumno(alumno);

            informaciones.add(info);
        }
    }

    /**
     * Dispatches on the clicked view id. Calificar, asistencia and notas open their activities
     * with the student id. Previous and next move posicion within the host's list, the color
     * buttons open a color list, and photo and number pass editing to the host. Repetidor and
     * especial toggle and save, the status image asks the host for the next state, and any other
     * id is looked up among the eight icons.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        FragmentActivity activity = getActivity();

        if (view.getId() == R.id.alumno_calificar
                || view.getId() == R.id.alumno_asistencia
                || view.getId() == R.id.alumno_notas) {
            if (alumno != null) {
                Intent intent;

                if (view.getId() == R.id.alumno_calificar) {
                    intent = new Intent(activity, CalificarActivity.class);
                } else if (view.getId() == R.id.alumno_asistencia) {
                    intent = new Intent(activity, AsistenciaActivity.class);
                } else {
                    intent = new Intent(activity, NotasActivity.class);
                }

                intent.putExtra(KEY_ID_ALUMNO, alumno.getId());
                activity.startActivity(intent);
            }
        } else if (view.getId() == R.id.alumno_anterior_boton) {
            // Bounds are checked against the host's list before stepping; alumno and posicion
            // change here, and then the host is asked to navigate to the new id.
            if (posicion > 0 && posicion < listener.getListado().size()) {
                posicion--;
                alumno = (Alumno) listener.getListado().get(posicion);
                listener.navigateToAlumno(alumno.getId());
            }
        } else if (view.getId() == R.id.alumno_siguiente_boton) {
            if (posicion < listener.getListado().size() - 1 && posicion >= 0) {
                posicion++;
                alumno = (Alumno) listener.getListado().get(posicion);
                listener.navigateToAlumno(alumno.getId());
            }
        } else if (view.getId() == R.id.alumno_anotacion) {
            if (alumno != null) {
                listener.showAnotaciones(alumno.getId());
            }
        } else if (view.getId() == R.id.alumno_color_izq_button
                || view.getId() == R.id.alumno_color_der_button) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.alumno_detalle_color_dialog_title);

            // Captured so the click listener knows which side the choice applies to.
            final boolean izquierda = view.getId() == R.id.alumno_color_izq_button;
            // Colors are read once, ordered by _id, and a read error leaves an empty list with no
            // extra entry; when any color exists, a light grey entry with the no-color text is put
            // at position 0.
            if (colores == null) {
                Dao<ColorAlumno, Integer> dao = listener.getDbHelper().getColorAlumnoDao();
                try {
                    colores = dao.query(dao.queryBuilder().orderBy("_id", true).prepare());
                } catch (SQLException e) {
                    colores = new ArrayList();
                }

                if (!colores.isEmpty()) {
                    ColorAlumno none = new ColorAlumno();
                    none.setColor(getResources().getColor(R.color.gris_claro));
                    none.setTexto(getString(R.string.sin_color));

                    colores.add(0, none);
                }
            }

            // ColorAlumnoClickListener receives this fragment and the chosen side.
            dialog.setAdapter(new AdaptadorColores(activity, colores),
                    new ColorAlumnoClickListener(this, izquierda));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show();
        } else if (view.getId() == R.id.alumno_foto_layout) {
            if (alumno != null) {
                listener.editFoto(alumno.getId());
            }
        } else if (view.getId() == R.id.alumno_repetidor) {
            if (alumno.isRepetidor()) {
                alumno.setRepetidor(false);
                repetidor.setImageResource(R.drawable.icono_alumno_repetidor_off);
            } else {
                alumno.setRepetidor(true);
                repetidor.setImageResource(R.drawable.icono_alumno_repetidor_on);
            }
            listener.saveAlumno(true);
        } else if (view.getId() == R.id.alumno_especial) {
            if (alumno.isAtencionEspecial()) {
                alumno.setAtencionEspecial(false);
                especial.setImageResource(R.drawable.icono_alumno_especial_off);
            } else {
                alumno.setAtencionEspecial(true);
                especial.setImageResource(R.drawable.icono_alumno_especial_on);
            }
            listener.saveAlumno(true);
        } else if (view.getId() == R.id.alumno_numero) {
            if (alumno != null) {
                listener.editNumero(alumno.getId());
            }
        } else if (view.getId() == R.id.alumno_abcd) {
            // The tag set by refresh; it is null when the student has no state entry.
            EstadoAlumno estado = (EstadoAlumno) view.getTag();
            int drawable = listener.nextEstado(estado);
            abcd.setImageResource(drawable);
        } else {
            // Remaining ids are searched in iconIds; an id not found leaves index at -1 and
            // nothing changes.
            int index = -1;
            for (int i = 0; i < iconIds.length; i++) {
                if (iconIds[i] == view.getId()) {
                    index = i;
                    break;
                }
            }

            if (alumno != null && index >= 0) {
                List iconList = ensureIconos();
                if (iconList != null && index < iconList.size()) {
                    int val = (Integer) iconList.get(index);

                    // Flips between 0 and 1, stores the value in the student's list and shows the
                    // matching image column, so a stored 0 becomes 1 and selects column 1.
                    val = val == 0 ? 1 : 0;
                    iconList.set(index, val);

                    iconos[index].setImageResource(iconDrawables[index][val]);
                }
                listener.saveAlumno(false);
            }
        }
    }

    /**
     * Sets the left color (color1) or right color (color2) on the student, paints the button and,
     * when present, the color strip, then saves. Package-private, so other classes in this package
     * can call it. Nothing happens when the fragment is detached or no student is set.
     */
    final void applyColor(boolean izquierda, ColorAlumno color) {
        int colorN = TextFormats.colorOf(color, Color.TRANSPARENT);

        if (listener != null && alumno != null) {
            if (izquierda) {
                alumno.setColor1(color);

                colorIzqBoton.setBackgroundColor(colorN);

                if (colorIzq != null) {
                    colorIzq.setBackgroundColor(colorN);
                }
            } else {
                alumno.setColor2(color);

                colorDerBoton.setBackgroundColor(colorN);
                if (colorDer != null) {
                    colorDer.setBackgroundColor(colorN);
                }
            }

            listener.saveAlumno(false);
        }
    }
}
