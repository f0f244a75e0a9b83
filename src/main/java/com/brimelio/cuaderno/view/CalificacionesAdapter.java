package com.brimelio.cuaderno.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.brimelio.cuaderno.database.EvaluationGrades;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

/**
 * Representación de las notas por evaluaciones/criterios para una asignatura.
 */
public final class CalificacionesAdapter extends BaseExpandableListAdapter {
  /** Vistas de la lista */
  private LayoutInflater inflater;
  /** Contexto de la aplicacion, necesario para acceder a los recursos de texto */
  private Context context;
  /** Base de calificación a la que se aplica la escala */
  private int base;
  /** Colores de nota aprobada y de corte */
  private int colorAprobado;
  private int colorCorte;
  /** Recursos para la visualización del estado del grupo */
  private int expanderOpenRes;
  private int expanderCloseRes;
  /** Escala de equivalencia para la base de calificación */
  private EquivalenciaTable escala;
  /** Datos a representar: lista de evaluaciones */
  private List evaluaciones;
  /** Datos a representar: notas para cada evaluación */
  private SparseArray detalles;

  /**
   * Constructor.
   *
   * @param context Contexto de la aplicación.
   */
  public CalificacionesAdapter(Context context, int base, List evaluaciones, SparseArray detalles, EquivalenciaTable escala) {
    super();
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    colorAprobado = context.getResources().getColor(R.color.nota_aprobada);
    colorCorte = context.getResources().getColor(R.color.nota_corte);
    this.base = base;
    this.evaluaciones = evaluaciones;
    this.detalles = detalles;
    this.escala = escala;
    // The expander icons come from theme attributes, and they stay 0 if the theme does not define
    // them.
    Resources.Theme theme = context.getTheme();
    if (theme != null) {
      TypedArray typedArray = theme.obtainStyledAttributes(new int[]{
        R.attr.expanderCloseDrawable, R.attr.expanderOpenDrawable});
      if (typedArray != null) {
        // The index follows the order of the attribute array: close first, then open.
        expanderCloseRes = typedArray.getResourceId(0, 0);
        expanderOpenRes = typedArray.getResourceId(1, 0);
      } //if
    } //if
  } //CalificacionesAdapter

  // Grupos evaluaciones

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getGroupCount()
   */
  public int getGroupCount() {
    return evaluaciones == null ? 0 : evaluaciones.size();
  } //getGroupCount

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getGroup(int)
   */
  public Object getGroup(int groupPosition) {
    return evaluaciones.get(groupPosition);
  } //getGroup

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getGroupId(int)
   */
  public long getGroupId(int groupPosition) {
    return ((Evaluacion)evaluaciones.get(groupPosition)).getId();
  } //getGroupId

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
   */
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    GroupHolder holder = null;
    if (convertView == null) { // La vista no existe todavía
      convertView = inflater.inflate(R.layout.elemento_notas_evaluacion, parent, false);
      holder = new GroupHolder(convertView);
      FontUtil.applyDefaultFont(holder.titulo);
      FontUtil.applyDefaultFont(holder.datos);
      FontUtil.applyFont(holder.nota, "FuenteBold.ttf");
      if (convertView != null)
        convertView.setTag(holder);
    } else
      holder = (GroupHolder) convertView.getTag();

    Evaluacion evaluacion = (Evaluacion) getGroup(groupPosition);
    if (holder != null && evaluacion != null) {
      // An evaluation may have no entry in detalles; then it is shown as having no grades.
      EvaluationGrades detalle = (EvaluationGrades) detalles.get(evaluacion.getId());
      holder.titulo.setText(evaluacion.getNombre());
      String equivalencia = "-";
      // Without a scale or without grades, the equivalence shows "-".
      if (escala != null && detalle != null && detalle.hasGrades)
        equivalencia = escala.abbreviationFor(detalle.finalGrade, "-");
      // A weight of 0 means the default weight, and a negative weight marks an initial evaluation.
      if (evaluacion.getPeso() == 0) // Peso por defecto
        holder.datos.setText(context.getString(R.string.peso_evaluacion_defecto, equivalencia));
      else if (evaluacion.getPeso() < 0)
        holder.datos.setText(context.getString(R.string.peso_evaluacion_inicial, equivalencia));
      else
        holder.datos.setText(context.getString(R.string.peso_evaluacion, TextFormats.formatNumber(evaluacion.getPeso()), equivalencia));
      if (detalle != null && detalle.hasGrades) {
        holder.nota.setText(TextFormats.formatNumber(detalle.finalGrade));
        // Green only when every grade reaches the cut; otherwise the cut colour is used.
        if (detalle.allAboveCut)
          holder.nota.setTextColor(colorAprobado);
        else
          holder.nota.setTextColor(colorCorte);
      } else
        holder.nota.setText("-");
      // An expanded group shows the close icon, which invites collapsing it.
      if (isExpanded)
        holder.groupSelector.setImageResource(expanderCloseRes);
      else
        holder.groupSelector.setImageResource(expanderOpenRes);
    } //if

    return convertView;
  } //getGroupView

  // Elementos criterios

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
   */
  public int getChildrenCount(int groupPosition) {
    List lista = getCriterios(groupPosition);
    // An evaluation with no details has no criteria and so cannot expand.
    return lista == null ? 0 : lista.size();
  } //getChildrenCount

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getChild(int, int)
   */
  public Object getChild(int groupPosition, int childPosition) {
    return getCriterios(groupPosition).get(childPosition);
  } //getChild

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getChildId(int, int)
   */
  public long getChildId(int groupPosition, int childPosition) {
    return ((Criterio) getCriterios(groupPosition).get(childPosition)).getId();
  } //getChildId

  /**
   * Ids come from the evaluation and criterion entities, which is why they are declared stable.
   */
  public boolean hasStableIds() {
    return true;
  } //hasStableIds

  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  } //isChildSelectable

  public int getChildTypeCount() {
    return 1;
  } //getChildTypeCount

  /*
   * (sin Javadoc)
   * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
   */
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    CriterioHolder holder = null;
    if (convertView == null) { // La vista no existe todavía
      convertView = inflater.inflate(R.layout.elemento_notas_criterio, parent, false);
      holder = new CriterioHolder(convertView);
      FontUtil.applyDefaultFont(holder.titulo);
      FontUtil.applyDefaultFont(holder.datos);
      FontUtil.applyFont(holder.nota, "FuenteBold.ttf");
      if (convertView != null)
        convertView.setTag(holder);
    } else
      holder = (CriterioHolder) convertView.getTag();

    EvaluationGrades detalle = (EvaluationGrades) detalles.get(((Evaluacion) evaluaciones.get(groupPosition)).getId());
    // The child comes from detalle.criteria, the same list that getChildrenCount counts.
    Criterio criterio = detalle.criteria.get(childPosition);
    if (holder != null && criterio != null) {
      holder.criterioId = criterio.getId();
      int count = detalle.countByCriterion.get(criterio.getId());
      // The count is added only when the criterion has more than one grade. For example, "Exámenes
      // (3)".
      String nombre = count > 1? criterio.getNombre() + " (" + count + ")": criterio.getNombre();
      holder.titulo.setText(nombre);
      Double nota = detalle.gradeByCriterion.get(criterio.getId());
      // The equivalence scale applies only when the criterion uses the subject's own grading base.
      if (base == criterio.getBase()) {
        TextFormats.setCriterionDetail(holder.datos, criterio, nota, escala);
      } else {
        TextFormats.setCriterionDetail(holder.datos, criterio, nota, null);
      } //if
      // A count of 0 means no grades, so "-" is shown and the possibly missing grade is not
      // formatted.
      if (count > 0) {
        holder.nota.setText(TextFormats.formatNumber(nota));
        if (detalle.cutPassedByCriterion.get(criterio.getId()))
          holder.nota.setTextColor(colorAprobado);
        else
          holder.nota.setTextColor(colorCorte);
      } else
        holder.nota.setText("-");
    } //if

    return convertView;
  } //getChildView

  /**
   * Da la lista de criterios para una evaluación.
   *
   * @param index Indice de la evaluación
   * @return Lista de criterios de la evaluación seleccionada.
   */
  private List getCriterios(int index) {
    // Evaluations are looked up by id, not by position, in the details map.
    EvaluationGrades detalle = (EvaluationGrades) detalles.get(((Evaluacion) evaluaciones.get(index)).getId());
    return detalle == null ? null : detalle.criteria;
  } //getCriterios
} //CalificacionesAdapter
