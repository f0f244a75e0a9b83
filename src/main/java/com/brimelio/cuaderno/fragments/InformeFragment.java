/*
 * Builds the options form for one report and passes the chosen values to the host activity. The
 * report id from the arguments decides, in populateSpinners, which controls stay visible; the
 * unused ones are set to GONE. On export, onClick reads and validates only the visible controls. A
 * change of evaluation refills the task spinner through onItemSelected and populateMatrices. The
 * evaluation-or-date spinner switches between the evaluation list and the date range. The two
 * dates are kept as Date objects in the tags of their labels: both start as today and are replaced
 * by onDateSelected.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimelio.cuaderno.fragments.callbacks.InformeCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Fragmento para configurar las opciones de un informe.
 */
public class InformeFragment extends Fragment implements View.OnClickListener,
    AdapterView.OnItemSelectedListener, OnDatePickedListener
{
    /**
     * Set in onAttach and cleared in onDetach, so click handlers check it for null before they use
     * it.
     */
    private InformeCallback host;
    /** Identificador del informe.*/
    protected int informeId;

    /**
     * Shows the report title, taken from InformeListaFragment.titles at index informeId.
     */
    private TextView titleText;

    /**
     * Only report 9 uses these selectors. Each is hidden in populateSpinners unless its report id
     * needs it.
     */
    private Spinner diarioSpinner;
    private Spinner alumnosSpinner;
    private Spinner evaluacionFechaSpinner;

    /** Evaluación. */
    private Spinner evaluacionesSpinner;

    private Spinner matricesSpinner;

    private View fechasContainer;
    private TextView fechaInicioText;
    private TextView fechaFinText;

    private Spinner ordenSpinner;

    /**
     * Created on the first populateMatrices call for report 8. Later calls refill this same
     * adapter, so the spinner keeps the same adapter object.
     */
    private SpinnerAdapter matricesAdapter;

    /**
     * The id is stored under "idInforme". onActivityCreated reads it back from that key, so a
     * fragment built without arguments keeps informeId at 0.
     */
    public static InformeFragment newInstance(final int informeId)
    {
        Bundle args = new Bundle();
        args.putInt("idInforme", informeId);

        InformeFragment instance = new InformeFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        LogUtil.debug("AlumnoListFragment", "onAttach", null);

        // This makes sure that the host activity has implemented the callback interface  
        // If not, it throws an exception  
        if (activity instanceof InformeCallback)
        {
            host = (InformeCallback) activity;
        }
        else
        {
            // The fragment cannot work without InformeCallback, so attaching to any other activity
            // fails immediately.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    /**
     * The host is cleared after the superclass detach. Any click or dialog answer that comes after
     * this finds host null and does nothing.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        LogUtil.debug("AlumnoListFragment", "onDetach", null);

        host = null;
    }

    /**
     * Only the two selectors that change other controls get this fragment as item listener. The
     * two date labels and the export button get it as click listener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_informe, container, false);

        titleText = (TextView) view.findViewById(R.id.titulo_informes);

        diarioSpinner = (Spinner) view.findViewById(R.id.diario);

        alumnosSpinner = (Spinner) view.findViewById(R.id.alumnos);

        evaluacionFechaSpinner = (Spinner) view.findViewById(R.id.evaluacion_o_fecha);
        // Its selection decides whether the evaluation list or the date range is shown.
        evaluacionFechaSpinner.setOnItemSelectedListener(this);

        evaluacionesSpinner = (Spinner) view.findViewById(R.id.evaluaciones);
        // Each new evaluation selection reloads the task spinner through populateMatrices.
        evaluacionesSpinner.setOnItemSelectedListener(this);

        matricesSpinner = (Spinner) view.findViewById(R.id.matrices);

        fechasContainer = view.findViewById(R.id.fechas);

        fechaInicioText = (TextView) view.findViewById(R.id.fecha_inicio);
        fechaInicioText.setOnClickListener(this);

        fechaFinText = (TextView) view.findViewById(R.id.fecha_fin);
        fechaFinText.setOnClickListener(this);

        ordenSpinner = (Spinner) view.findViewById(R.id.orden);

        View exportarInforme = view.findViewById(R.id.exportar_informe);
        exportarInforme.setOnClickListener(this);

        return view;
    }

    /**
     * populateSpinners needs both the views from onCreateView and the host from onAttach, so it
     * runs here, after both are in place.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without arguments informeId stays 0, the same as the first report.
        if (getArguments() != null)
        {
            informeId = getArguments().getInt("idInforme");
        }

        populateSpinners();
    }

    /**
     * Muestra las opciones que tiene el informe según su identificador.
     * <table>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#diario}</td>
     *   <td>Informe 9</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#alumnos}</td>
     *   <td>Informes 0, 1, 2 y 3</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#evaluacion_o_fecha}</td>
     *   <td>Informes 2 y 6</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#evaluaciones}</td>
     *   <td>Informes 1, 2, 5, 6 y 8</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#matrices}</td>
     *   <td>Informe 8</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#fechas}</td>
     *   <td>Informes 2, 6 y 7</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#orden}</td>
     *   <td>Informes 6 y 7</td></tr>
     * </table>
     */
    public final void populateSpinners()
    {
        // informeId must be between 0 and 9, the index range of titles, or this lookup throws.
        titleText.setText(InformeListaFragment.titles[informeId]);

        // Offers two journal types. On export, the chosen position, 0 or 1, is sent as idDiario.
        if (informeId == 9)
        {
            String[] opciones = new String[]
            {
                getString(R.string.menu_diario_aula),
                getString(R.string.menu_diario_general)
            };

            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                                                        R.layout.spinner_item,
                                                        opciones);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            diarioSpinner.setAdapter(adapter);
        }
        else
        {
            diarioSpinner.setVisibility(View.GONE);
        }

        // Reports 0 to 3 need one student. The arrays are sized from the host's list, so a null
        // list gives an empty spinner.
        if (informeId == 0
            || informeId == 2
            || informeId == 1
            || informeId == 3)
        {
            List alumnos = host.getListado();

            int numAlumnos;
            if (alumnos == null)
            {
                numAlumnos = 0;
            }
            else
            {
                numAlumnos = alumnos.size();
            }
            // Titles and ids share index i. For example, three students fill positions 0, 1 and 2
            // of both arrays.
            String[] titulosAlumnos = new String[numAlumnos];
            int[] idsAlumnos = new int[numAlumnos];
            int i = 0;
            if (alumnos != null)
            {
                for (Iterator iter = alumnos.iterator(); iter.hasNext(); i++)
                {
                    Alumno alumno = (Alumno) iter.next();
                    titulosAlumnos[i] = TextFormats.studentTitle(getActivity(),
                                                                 alumno);
                    idsAlumnos[i] = alumno.getId();
                }
            }

            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                                                        titulosAlumnos,
                                                        idsAlumnos);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            alumnosSpinner.setAdapter(adapter);
        }
        else
        {
            alumnosSpinner.setVisibility(View.GONE);
        }

        // Only reports 2 and 6 let the user pick between an evaluation and a date range.
        // onItemSelected then shows one of the two controls.
        if (informeId == 2
            || informeId == 6)
        {
            SpinnerAdapter adapter
                    = new SpinnerAdapter(getActivity(),
                                         new int[]
                                         {
                                             R.string.informes_evaluacion,
                                             R.string.informes_fecha_selector
                                         });
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            evaluacionFechaSpinner.setAdapter(adapter);
        }
        else
        {
            evaluacionFechaSpinner.setVisibility(View.GONE);
        }

        // Evaluation list for reports 1, 2, 5, 6 and 8.
        if (informeId == 1
            || informeId == 2
            || informeId == 5
            || informeId == 6
            || informeId == 8)
        {
            List evaluaciones = host.getEvaluaciones();

            int numEvaluaciones;
            if (evaluaciones == null)
            {
                numEvaluaciones = 0;
            }
            else
            {
                numEvaluaciones = evaluaciones.size();
            }
            int i = 0;
            // Reports 5 and 8 shift the evaluations one place down. For example, with 3
            // evaluations the arrays get 4 slots, the evaluations go into slots 1 to 3, and slot 0
            // is left for the fixed option.
            if (informeId == 5 || informeId == 8)
            {
                // Reservamos la primera posición para una opción fija
                i++;
                numEvaluaciones++;
            }

            // Slot 0 is never written in the id array, so the fixed option keeps id 0 from array
            // initialization.
            String[] titulosEvaluaciones = new String[numEvaluaciones];
            int[] idsEvaluaciones = new int[numEvaluaciones];

            if (evaluaciones != null)
            {
                for (Iterator iter = evaluaciones.iterator(); iter.hasNext(); i++)
                {
                    Evaluacion evaluacion = (Evaluacion) iter.next();
                    titulosEvaluaciones[i] = evaluacion.getNombre();
                    idsEvaluaciones[i] = evaluacion.getId();
                }
            }
            // Report 5 labels slot 0 as all evaluations, and report 8 labels it as no evaluation.
            // For other reports there is no extra slot, and slot 0 holds the first evaluation.
            if (informeId == 5)
            {
                titulosEvaluaciones[0] = getString(R.string.informes_evaluaciones_todas);
            }
            else if (informeId == 8)
            {
                titulosEvaluaciones[0] = getString(R.string.no_evaluacion);
            }

            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                                                        titulosEvaluaciones,
                                                        idsEvaluaciones);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            evaluacionesSpinner.setAdapter(adapter);
        }
        else
        {
            evaluacionesSpinner.setVisibility(View.GONE);
        }

        // This must run after the evaluation spinner has its adapter, because populateMatrices
        // reads the selected evaluation from it.
        populateMatrices();

        if (informeId == 2
            || informeId == 6
            || informeId == 7)
        {
            // Both ends of the range start as today. The Date goes into each label's tag, which is
            // what onClick reads on export, and the label shows it formatted.
            Date hoy = new Date();
            fechaInicioText.setTag(hoy);
            fechaInicioText.setText(TextFormats.formatDate(hoy, getString(R.string.formato_fecha)));
            FontUtil.applyDefaultFont(fechaInicioText);

            fechaFinText.setTag(hoy);
            fechaFinText.setText(TextFormats.formatDate(hoy, getString(R.string.formato_fecha)));
            FontUtil.applyDefaultFont(fechaFinText);
        }
        else
        {
            fechasContainer.setVisibility(View.GONE);
        }

        // For reports 6 and 7, the order is sent on export as a position: 0 alphabetical, 1 by
        // date.
        if (informeId == 6
            || informeId == 7)
        {
            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                                                        new int[]
                                                        {
                                                            R.string.informes_orden_alfabetico,
                                                            R.string.informes_orden_fecha
                                                        });
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            ordenSpinner.setAdapter(adapter);
        }
        else
        {
            ordenSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Rellena los datos de las matrices para que el usuario seleccione la matriz del informes.
     */
    private void populateMatrices()
    {
        // Only report 8 shows tasks. Slot 0 always means all tasks and keeps id 0.
        if (informeId == 8)
        {
            // The id reported for the current evaluation selection picks the tasks. For report 8,
            // slot 0 (no evaluation) has id 0.
            int evaluacionId = (int) evaluacionesSpinner.getSelectedItemId();

            List tareas = host.getTareas(evaluacionId);

            // One slot more than the task count, for the fixed option. For example, 2 tasks give 3
            // slots, with the tasks in slots 1 and 2. A null list gives just the fixed option.
            int numTareas = tareas == null ? 1 : tareas.size() + 1;
            String[] titulosTareas = new String[numTareas];
            int[] idsTareas = new int[numTareas];
            titulosTareas[0] = getString(R.string.informes_matrices_todas);
            int i = 1;

            if (tareas != null)
            {
                for (Iterator iter = tareas.iterator(); iter.hasNext(); i++)
                {
                    Tarea tarea = (Tarea) iter.next();
                    titulosTareas[i] = tarea.getNombre();
                    idsTareas[i] = tarea.getId();
                }
            }

            // The first call creates and attaches the adapter. Later calls, made on each
            // evaluation change, only swap its texts and ids and then refresh.
            if (matricesAdapter == null)
            {
                matricesAdapter = new SpinnerAdapter(getActivity(),
                                                     titulosTareas,
                                                     idsTareas);
                matricesAdapter.setDropDownResource(R.layout.spinner_dropdown_item);

                matricesSpinner.setAdapter(matricesAdapter);
            }
            else
            {
                matricesAdapter.setTexts(titulosTareas);
                matricesAdapter.setIds(idsTareas);
                matricesAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            matricesSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Maneja los clicks de ls botones, fecha de inicio y de fin.
     * <p><code>getId()</code><p>Acción a realizar.
     * <table>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#exportar_informe}</td>
     *     <td>Crea los datos del informe a través de los datos seleccionados, si no hay
     *         error, procede a pasar los datos y configuración a la Activity que trabaja
     *         con esos datos. Si hay error, se muestra mediante un <code>Toast</code>.</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#fecha_inicio}</td>
     *     <td>Abre el selector de la fecha de inicio.</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#fecha_fin}</td>
     *     <td>Abre el selector de la fecha de fin.</td></tr>
     * </table>
     */
    @Override
    public void onClick(final View v)
    {
        // Nothing is done once the fragment is detached.
        if (host != null)
        {
            // One date dialog serves both labels. idFecha, 0 for start and 1 for end, comes back
            // in onDateSelected to say which label to update.
            if (v.getId() == R.id.fecha_inicio || v.getId() == R.id.fecha_fin)
            {
                DatePickerFragment d = new DatePickerFragment();
                Bundle args = new Bundle();
                Date fecha;
                int id;
                if (v.getId() == R.id.fecha_inicio)
                {
                    fecha = (Date) fechaInicioText.getTag();
                    id = 0;
                }
                else
                {
                    fecha = (Date) fechaFinText.getTag();
                    id = 1;
                }
                // The dialog opens on the date currently kept in the label's tag.
                args.putSerializable("fecha", fecha);
                args.putInt("idFecha", id);
                d.setDateListener(this);
                d.setArguments(args);

                d.show(getFragmentManager(), "datePicker");
            }
            else if (v.getId() == R.id.exportar_informe)
            {
                // Each problem found adds one message. The report is created only when this list
                // stays empty.
                List errores = new ArrayList();

                int idAlumno = 0;
                // A control is checked only while visible. A hidden control leaves its id at 0,
                // and that 0 is what createInforme receives.
                if (alumnosSpinner.getVisibility() == View.VISIBLE)
                {
                    long alumnoRowId = alumnosSpinner.getSelectedItemId();
                    idAlumno = (int) alumnoRowId;

                    // An invalid row id means nothing is selected, for example when the list is
                    // empty. The value is checked as a long before its int copy is used.
                    if (alumnoRowId == AdapterView.INVALID_ROW_ID)
                    {
                        errores.add("Error alumno");
                    }
                }

                // Read even when the order control is hidden. createInforme gets whatever position
                // the spinner reports.
                int orden = ordenSpinner.getSelectedItemPosition();

                int idEvaluacion = 0;
                if (evaluacionesSpinner.getVisibility() == View.VISIBLE)
                {
                    long evaluacionRowId = evaluacionesSpinner.getSelectedItemId();
                    idEvaluacion = (int) evaluacionRowId;

                    if (evaluacionRowId == AdapterView.INVALID_ROW_ID)
                    {
                        errores.add("Error evaluaci\u00f3n");
                    }
                }

                // For report 8, id 0 means all tasks, from slot 0.
                int idMatriz = 0;
                if (matricesSpinner.getVisibility() == View.VISIBLE)
                {
                    long matrizRowId = matricesSpinner.getSelectedItemId();
                    idMatriz = (int) matrizRowId;

                    if (matrizRowId == AdapterView.INVALID_ROW_ID)
                    {
                        errores.add("Error matriz");
                    }
                }

                Date fechaInicio = null;
                Date fechaFin = null;

                // The date range is read only while visible. For reports 2 and 6 that depends on
                // the evaluation-or-date choice, and otherwise both dates are sent as null.
                if (fechasContainer.getVisibility() == View.VISIBLE)
                {
                    fechaInicio = (Date) fechaInicioText.getTag();
                    fechaFin = (Date) fechaFinText.getTag();

                    // The start date must not be later than the end of the end day, so the same
                    // day for both is accepted. That includes the default of today for both.
                    if (fechaInicio.compareTo(DatePickerFragment.finDelDia(fechaFin)) > 0)
                    {
                        errores.add("Fecha inicio mayor fecha fin");
                    }
                    // The range takes in the whole of its end day.
                    fechaFin = DatePickerFragment.finDelDia(fechaFin);
                }

                // This is the position of the journal type, not a database id.
                int idDiario = diarioSpinner.getSelectedItemPosition();

                // All collected values go to the host in a single call. On any error, nothing is
                // created and the messages are shown together as the list's text.
                if (errores.isEmpty())
                {
                    host.createInforme(informeId, idAlumno, idEvaluacion, idMatriz,
                                   orden, fechaInicio, fechaFin, idDiario);
                }
                else
                {
                    Toast.makeText(getActivity(), errores.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Método de respuesta al cuadro de diálogo para seleccionar una fecha para la fecha de
     * inicio o de fin.
     *
     * @param data Fecha que ha seleccionado el usuario.
     * @param args Contiene el <code>idFecha</code>: 0 para inicio, otro valor para fin.
     */
    @Override
    public final void onDateSelected(final Date data, final Bundle args)
    {
        // The dialog may answer after this view is gone, and then the labels are not updated.
        if (getView() != null)
        {
            // A missing idFecha is read as 0, so it updates the start date.
            if (args.getInt("idFecha", 0) == 0)
            {
                fechaInicioText.setTag(data);
                fechaInicioText.setText(TextFormats.formatDate(data, getString(R.string.formato_fecha)));
            }
            else
            {
                fechaFinText.setTag(data);
                fechaFinText.setText(TextFormats.formatDate(data, getString(R.string.formato_fecha)));
            }
        }
    }

    /**
     * Se asegura de que por cada opción parcial las presentaciones de datos están visibles 
     * o no.
     * <table>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#evaluacion_o_fecha}</td>
     *   <td>Alterna entre las evaluaciones y el selector de fechas para presentar sólo
     *       las correspondientes al spinner seleccionado.
     *   </td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#evaluaciones}</td>
     *   <td>Si hay un cambio en la evaluación, se ofrecerá las matrices que pertenecen a esa
     *       evaluación.</td></tr>
     * </table>
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent,
                               final View v,
                               final int position,
                               final long id)
    {
        // Position 0 shows evaluations and hides the dates, and position 1 does the reverse.
        // Because exporting reads only visible controls, this choice also decides which values are
        // sent.
        if (parent == evaluacionFechaSpinner)
        {
            if (position == 0)
            {
                evaluacionesSpinner.setVisibility(View.VISIBLE);
                fechasContainer.setVisibility(View.GONE);
            }
            else
            {
                evaluacionesSpinner.setVisibility(View.GONE);
                fechasContainer.setVisibility(View.VISIBLE);
            }
        }
        else if (parent == evaluacionesSpinner)
        {
            // Reloads the tasks of the newly chosen evaluation. For reports other than 8, this
            // only keeps the task spinner hidden.
            populateMatrices();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent)
    {
        //Sin implementación
    }
}
