package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brimelio.cuaderno.HorarioActivity;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.HorarioCallback;
import com.brimelio.cuaderno.fragments.dialogs.EditarHorarioDiaDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.EditarHorarioDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.EditarHorarioDialogListener;
import com.brimelio.cuaderno.fragments.dialogs.OnHorarioDiaSetListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List fragment for one day of the weekly timetable. Rows come from the Horario table for
 * <code>dia</code>; the host activity supplies the database helper and the subject list.
 */
public class HorarioDiaFragment extends ListFragment implements View.OnClickListener,
    OnHorarioDiaSetListener, EditarHorarioDialogListener, TextDialogListener
{
    /**
     * Set only when the activity implements HorarioCallback, so callbacks check it for null;
     * onActivityCreated does not and needs that host.
     */
    private HorarioCallback host;

    /** Conjunto de asignaturas con sus horarios */
    private SparseArray asignaturasById;
    /** Día asociado con este fragmento. */
    private int dia;
    /** Lista de horarios para el día de la semana <code>dia</code>. */
    private List horarios;
    /** Número de horas (ordenes) {@link Horario#getOrdenHora() } por cada día de la semana. */
    private int[] horasPorDia;

    /** Adaptador para mostrar la información. */
    private HorarioAdapter adapter;

    /** Etiqueta que alberga el nombre del día de la semana. */
    private TextView diaText;

    /** Objeto que representa la fila del horario que se edita. */
    private Horario editingHorario;

    /** Flecha para ir al día anterior. */
    private View previousArrow;
    /** Flecha para ir al día siguiente. */
    private View nextArrow;

    /**
     * The day goes in the arguments so it is restored with the fragment; onActivityCreated reads
     * it back.
     */
    public static HorarioDiaFragment newInstance(final int dia)
    {
        Bundle args = new Bundle();
        args.putInt("dia", dia);

        HorarioDiaFragment instance = new HorarioDiaFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof HorarioCallback)
        {
            host = (HorarioCallback) activity;
        }
    }

    @Override
    public void onDetach()
    {
        host = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_horario, container, false);

        previousArrow = view.findViewById(R.id.flecha_anterior);
        nextArrow = view.findViewById(R.id.flecha_siguiente);

        diaText = (TextView) view.findViewById(R.id.dia);

        FontUtil.applyDefaultFont(diaText);

        diaText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Days run from 0 to 6. Any value outside that range falls back to 0 so the day-name
        // lookup and the queries get a valid day.
        dia = getArguments().getInt("dia");

        if (dia < 0 || dia > 6)
        {
            dia = 0;
        }

        // The arrows for moving between days are hidden when the host reports itself active.
        if (host.isActivo())
        {
            previousArrow.setVisibility(View.GONE);
            nextArrow.setVisibility(View.GONE);
        }
        else
        {
            previousArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        }

        diaText.setText(HorarioActivity.getDayNameResId(dia));

        loadData();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        super.onListItemClick(l, v, position, id);

        // The position is checked against the list so a click that arrives after the list shrinks
        // does not index past its end.
        if (host != null && horarios != null && position < horarios.size())
        {
            host.selectHorario((Horario) horarios.get(position));
        }
    }

    /**
     * Maneja los clicks de los iconos de edición, horas y un-posible clic en el mismo día
     * de la semana.
     * <p><code>getId()</code><p>Acción a realizar.
     * <table>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#dia}</td>
     *     <td>Permite cambiar el número de horas para un día de la semana</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#horas}</td>
     *     <td>Permite cambiar las horas de la hora seleccionada</td></tr>
     * <tr><td>{@link com.brimelio.cuaderno.lite.R.id#editar_horario}</td>
     *     <td>Permite asociar asignatura al horario seleccionado</td></tr>
     * </table>
     */
    @Override
    public void onClick(final View v)
    {
        if (v.getId() == R.id.dia)
        {
            // limite is the current number of hours for this day, 0 when nothing has loaded. The
            // dialog gets it together with the per-day counts in horasPorDia.
            int limite;
            if (horarios == null)
            {
                limite = 0;
            }
            else
            {
                limite = horarios.size();
            }

            EditarHorarioDiaDialogFragment d = EditarHorarioDiaDialogFragment.newInstance(dia, horasPorDia, limite);
            d.setListener(this);

            d.show(getFragmentManager(), "editarHorarioDia");
        }
        else if (v.getId() == R.id.horas)
        {
            // The row view carries its Horario as its tag. It is kept in editingHorario until the
            // text dialog answers.
            editingHorario = (Horario) v.getTag();
            TextDialogFragment d = new TextDialogFragment();
            Bundle args = new Bundle();

            args.putString("titleArg", getString(R.string.horario_dialogo_horas));
            args.putString("textArg", editingHorario.getHoraInicio());
            args.putString("hintTextArg", getString(R.string.horario_dialogo_horas_hint1));
            args.putString("hintText2Arg", getString(R.string.horario_dialogo_horas_hint2));
            args.putString("text2Arg", editingHorario.getHoraFin());
            args.putBoolean("secondInputArg", true);
            // tipoCampo 1 marks the answer as a start and end hour pair, and onSelected
            // acts only on that value.
            args.putInt("tipoCampo", 1);

            d.setArguments(args);
            d.setListener(this);
            // Not cancelable, so the dialog always answers and editingHorario is always consumed.
            d.setCancelable(false);

            d.show(getFragmentManager(), "textPicker");
        }
        else if (v.getId() == R.id.editar_horario)
        {
            EditarHorarioDialogFragment d
                    = EditarHorarioDialogFragment.newInstance(((Horario) v.getTag()).getId());
            d.setListener(this);

            d.show(getFragmentManager(), "editarHorario");
        }
    }

    /**
     * Método de respuesta al cuadro de diálogo para cambiar la hora de una horario.
     *
     * @param text  Primera hora como texto.
     * @param text2 Segunda hora como texto.
     * @param args  Contiene el <code>tipoCampo</code> de la respuesta.
     */
    @Override
    public final void onSelected(final String text,
                                         final String text2,
                                         final Bundle args)
    {
        if (host != null && editingHorario != null)
        {
            // Comprobar el tipoCampo = 1 -> horas
            if (args.getInt("tipoCampo") == 1)
            {
                // The in-memory row changes before the database write. If the update fails, the
                // list still shows the new hours until the next reload.
                editingHorario.setHoraInicio(text);
                editingHorario.setHoraFin(text2);

                try
                {
                    // Guardamos el horario en BBDD
                    host.getDbHelper().getHorarioDao().update(editingHorario);
                }
                catch (SQLException ex)
                {
                    LogUtil.error("HorarioDiaFragment", ex);
                }

                // Cleared so a later dialog answer cannot write to this row again.
                editingHorario = null;
                // Forzamos el refresco de UI
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Método de respuesta al cuadro de diálogo para cambiar la asignatura asociada a una hora.
     * Recarga los datos de esta lista y refresca el adaptador.
     */
    @Override
    public final void onAccept()
    {
        loadData();
    }

    /**
     * Método de respuesta al cuadro de diálogo para cambiar el número de horas para cualquier
     * día de la semana. Si se indica otro día del que copiar (<code>nuevoDia >= 0</code>) el
     * sistema realiza los siguientes pasos:
     * <ol><li>Borra todas las horas del día de este fragmento.</li>
     * <li>Carga todos los horarios del día indicado.</li>
     * <li>Copia a este día como máximo tantos horarios como horas indicó el usuario.</li></ol>
     * Después se eliminan o se crean horas hasta tener las indicadas y se actualizan los
     * adaptadores y los datos.
     * 
     * @param limite   Número de horas que el usuario dijo que había.
     * @param nuevoDia Día de la semana del que se copian las horas, o negativo para no copiar.
     */
    @Override
    public final void onHorasChanged(final int limite, final int nuevoDia)
    {
        if (host != null)
        {
            try
            {
                Dao<Horario, Integer> dao = host.getDbHelper().getHorarioDao();
                
                // Another day to copy from replaces this day's rows completely. All of them are
                // deleted first, then up to limite rows from the source day are inserted as new rows.
                if (nuevoDia >= 0 && nuevoDia != dia)
                {
                    // Borramos todas las horas del día de este fragmento
                    DeleteBuilder<Horario, Integer> builder = host.getDbHelper().getHorarioDao().deleteBuilder();
                    builder.setWhere(builder.where().eq("dia", dia));
                    builder.delete();
                    
                    // Leemos todas las horas según el NUEVO día de la semana
                    horarios = DbQueries.findHorarioByDia(host.getDbHelper(), nuevoDia);
                    if (horarios != null)
                    {
                        // Copiamos como máximo tantas horas como indicó el usuario
                        int i = 0;
                        // The loop stops at limite. For example, if the source day has 6 hours and
                        // limite is 4, only the first 4 are copied.
                        for (Iterator iter = horarios.iterator();
                             iter.hasNext() && i != limite;
                             i++)
                        {
                            Horario hora = (Horario) iter.next();
                            // An id of 0 makes create insert a new row instead of overwriting the
                            // source day's row.
                            hora.setId(0);
                            // Colocamos el horario sobre el día de este fragmento
                            hora.setDia(dia);

                            dao.create(hora);
                        }
                        // Only the copied rows now belong to this day.
                        horarios = horarios.subList(0, i);
                    }
                }
                
                // Las filas en la tabla Horario son suficientes?
                if (horarios == null)
                {
                    horarios = new ArrayList();
                }
                
                int horariosActuales = horarios.size();

                // El número de horas se ha reducido?
                if (horariosActuales > limite)
                {
                    // Se eliminan las últimas horas
                    List sobrantes = horarios.subList(limite, horariosActuales);
                    Iterator iter = sobrantes.iterator();
                    while (iter.hasNext())
                    {
                        Horario hora = (Horario) iter.next();
                        dao.delete(hora);
                    }

                    // subList returns a view backed by the old list, and it becomes the new
                    // horarios.
                    horarios = horarios.subList(0, limite);
                }
                else
                { // El número de horas se ha incrementado
                    
                    // Se crean nuevas horas
                    for (int i = horariosActuales; i != limite; i++)
                    {
                        Horario hora = new Horario();
                        hora.setDia(dia);
                        hora.setOrdenHora(i);
                        dao.create(hora);

                        horarios.add(hora);
                    }
                }
            }
            catch (SQLException ex)
            {
                LogUtil.error("HorarioDiaFragment", ex);
            }
            
            // Runs even after a database error, so the list shows whatever state horarios reached.
            updateAdapter();
        }
    }
    
    /**
     * Vuelve a cargar todos los datos de la vista.
     */
    private void loadData()
    {
        // Rebuilt on every load so subjects that no longer exist do not stay in the map.
        asignaturasById = new SparseArray();

        if (host != null)
        {
            // Mapeamos las asignaturas por su Id para un acceso más rápido.
            List materias = host.getAsignaturas();
            if (materias != null)
            {
                for (Iterator iter = materias.iterator(); iter.hasNext();)
                {
                    SubjectSnapshot asignatura = (SubjectSnapshot) iter.next();
                    // Keyed by subjectId so the adapter can find a row's subject without
                    // searching.
                    asignaturasById.put(asignatura.subjectId, asignatura);
                }
            }

            try
            {
                // Cargamos las horas del día de este fragmento
                horarios = DbQueries.findHorarioByDia(host.getDbHelper(), dia);
                // Obtenemos el número de horas de cada día de la semana
                horasPorDia = DbQueries.countHorarioPorDia(host.getDbHelper());
            }
            catch (SQLException ex)
            {
                LogUtil.error("HorarioDiaFragment", ex);
            }
        }

        updateAdapter();
    }

    /**
     * Crea el adaptador o le pasa los datos más recientes y este fragmento como
     * listener de clics, y fuerza a la UI a actualizarse.
     */
    private void updateAdapter()
    {
        // The adapter is created once. Later calls hand it the new collections, because horarios
        // and asignaturasById may now be different objects.
        if (adapter == null)
        {
            adapter = new HorarioAdapter(getActivity(), this, asignaturasById, horarios);

            setListAdapter(adapter);
        }
        else
        {
            adapter.actualizarDatos(asignaturasById, horarios);

            adapter.setClickListener(this);
            adapter.notifyDataSetChanged();
        }
    }
}
