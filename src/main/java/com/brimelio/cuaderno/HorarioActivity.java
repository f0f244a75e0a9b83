package com.brimelio.cuaderno;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.TypedValue;

import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.HorarioCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.util.List;

/**
 * Pantalla con el horario semanal, paginado por días.
 */
public class HorarioActivity extends BaseActivity implements HorarioCallback {

    static final int[] menuLabels = {R.string.menu_diario_aula,
            R.string.menu_asistencia, R.string.menu_calificar,
            R.string.menu_matriz};

    private static final int[] menuIcons = {R.drawable.menu_diario_aula,
            R.drawable.menu_asistencia, R.drawable.menu_calificar,
            R.drawable.menu_matriz};

    private boolean singleColumn;

    @Override
    final MenuOption getSeccion() {
        return MenuOption.HORARIOS;
    }

    @Override
    final int getContentLayout() {
        return R.layout.activity_horario;
    }

    @Override
    final void popDetail() {}

    @Override
    final void reloadData() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Time today = new Time();
        today.setToNow();
        // Pasar el domingo al índice 6 para que el lunes sea el primer día
        int pagerDiaActual = today.weekDay - 1;
        if (pagerDiaActual == -1) pagerDiaActual = 6;

        TypedValue numeroDiasValue = new TypedValue();
        getResources().getValue(R.dimen.numero_dias_horario, numeroDiasValue, true);
        // numero_dias_horario is read as a float resource so that each size configuration can set
        // how many days fit on a page.
        float columnCount = numeroDiasValue.getFloat();

        // Modo de una sola columna cuando cabe menos de un día por página
        singleColumn = columnCount < 1;

        HorarioPagerAdapter mPagerAdapter =
                new HorarioPagerAdapter(getSupportFragmentManager(), columnCount);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Assumes the adapter pages line up with days starting on Monday, matching
        // getDayNameResId.
        mViewPager.setCurrentItem(pagerDiaActual);
    }

    @Override
    public final boolean isActivo() {
        return singleColumn;
    }

    @Override
    public final List getListado() {
        return null;
    }

    @Override
    public final List getAsignaturas() {
        CuadernoApplication application = (CuadernoApplication) getApplication();
        return application.getAsignaturas();
    }

    @Override
    public final void selectHorario(Horario horario) {
        // Events without a course cannot be linked to a subject and are ignored.
        if(horario == null || horario.getCurso() == null) return;

        // Buscar la instancia de la asignatura relacionada con este evento
        SubjectSnapshot asignatura = null;
        List<SubjectSnapshot> asignaturas = getAsignaturas();
        for (SubjectSnapshot item : asignaturas) {
            // Subjects are matched by id with ==, so subjectId and the course id must be primitive
            // numbers rather than boxed values.
            if (item.subjectId == horario.getCurso().getId()) {
                asignatura = item;
                break;
            }
        }

        // When no loaded subject matches the event, no dialog is shown and the selection stays
        // unchanged.
        if (asignatura != null) {
            // Guardar la asignatura a la que se aplican estas acciones
            CuadernoApplication application = (CuadernoApplication) getApplication();
            application.setAsignaturaSeleccionada(asignatura);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(new SpinnerAdapter(this, menuLabels, menuLabels,
                    menuIcons), new HorarioDialogListener(this));
            builder.show();
        }
    }

    /**
     * Devuelve el nombre de un día de la semana como texto para usar en sus etiquetas.
     *
     * @param dia índice del día de la semana (0 = lunes, 6 = domingo).
     * @return id del nombre de ese día (por ejemplo {@link R.string#horario_lunes}).
     */
    public static int getDayNameResId(int dia) {
        // Any index outside 0 to 5, including negatives, returns Sunday.
        return dia == 0 ? R.string.horario_lunes : dia == 1 ? R.string.horario_martes :
                dia == 2 ? R.string.horario_miercoles : dia == 3 ? R.string.horario_jueves :
                        dia == 4 ? R.string.horario_viernes : dia == 5 ? R.string.horario_sabado :
                                R.string.horario_domingo;
    }
}
