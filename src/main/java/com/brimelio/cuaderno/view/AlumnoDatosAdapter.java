/*
 * Expandable list with two groups for one student: group 0 shows the ten fixed fields of the
 * Alumno, and group 1 has one row per Informacion entry. Each child row has a value area and an
 * edit control, both wired to this adapter's onClick. getChildView tags both with a CampoAlumno
 * for the row plus an edit flag, and onClick passes both to the CampoAlumnoListener. update swaps
 * the student and list and redraws. Child rows are recycled per group through the view type, and a
 * DatoHolder in each row's tag saves repeated view lookups.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.Informacion;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

public final class AlumnoDatosAdapter extends BaseExpandableListAdapter implements OnClickListener {

	/**
	 * One layout per group; its length sets the group count and the number of child view types, so
	 * it must stay in step with groupTitles.
	 */
	static final int[] childLayouts = {
		R.layout.elemento_alumno_dato_valor_1,
		R.layout.elemento_alumno_dato_valor_1,
	};
	
	static final int[] groupTitles = {
		R.string.alumno_infor_1,
		R.string.alumno_infor_2,
	};

	/**
	 * Row titles of group 0 in order. getChildView maps each index j to the Alumno value and
	 * TipoCampo in this same order, so reordering here needs the same change there.
	 */
	static final int[] fieldTitles = {
		R.string.alumno_nombre,
		R.string.alumno_apellido_1,
		R.string.alumno_apellido_2,
		R.string.alumno_fecha,
		R.string.alumno_tutor_1,
		R.string.alumno_tutor_2,
		R.string.alumno_correo_1,
		R.string.alumno_correo_2,
		R.string.alumno_telefono_1,
		R.string.alumno_telefono_2,
	};
	
	/**
	 * Theme drawables for the group indicator; each is 0 when the theme does not define the
	 * attribute.
	 */
	private int iconoCerrado;
	private int iconoAbierto;
	
	private String formatoFecha;
	private CampoAlumnoListener listener;
	private Alumno alumno;
	private List informaciones;
	private LayoutInflater inflater;
	
	public AlumnoDatosAdapter(Context contexto, CampoAlumnoListener listener, String formatoFecha, Alumno alumno, List informaciones) {

		inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.formatoFecha = formatoFecha;
		this.alumno = alumno;
		this.informaciones = informaciones;
		// Buscamos los iconos para los grupos.
		TypedArray estilos = contexto.getTheme().obtainStyledAttributes(
				new int[] {
						R.attr.expanderCloseDrawable,
						R.attr.expanderOpenDrawable
				});
		this.iconoCerrado = estilos.getResourceId(0, 0);
		this.iconoAbierto = estilos.getResourceId(1, 0);
	}

	/**
	 * Replaces the student and the extra information, then asks the list to redraw every row.
	 */
	public final void update(Alumno alumno, List informaciones) {

		this.alumno = alumno;
		this.informaciones = informaciones;
		notifyDataSetChanged();
	}
	
	@Override
	public final void onClick(View vista) {
		
		// Reads the two tags set in getChildView. A view with no CampoAlumno, or no listener,
		// ignores the tap, and a missing flag counts as not editing.
		CampoAlumno campo = (CampoAlumno) vista.getTag(R.id.alumno_dato_valor);
		Boolean edicion = (Boolean) vista.getTag(R.id.alumno_dato_edicion);
		if (campo != null && listener != null) {
			listener.onCampoClick(campo, edicion == null ? false : edicion.booleanValue());
		}
	}

	@Override
	public final int getGroupCount() {

		return childLayouts.length;
	}

	@Override
	public final int getChildrenCount(int i) {

		// Group 0 always has ten rows, the length of fieldTitles; group 1 has one per Informacion,
		// or none when the list is null.
		return i == 0 ? fieldTitles.length : informaciones == null ? 0 : informaciones.size();
	}

	@Override
	public final Object getGroup(int i) {

		return groupTitles[i];
	}

	@Override
	public final Object getChild(int i, int j) {

		// Children are identified only by position, matching hasStableIds returning false.
		return j;
	}

	@Override
	public final long getGroupId(int i) {

		return i;
	}

	@Override
	public final long getChildId(int i, int j) {

		return j;
	}

	@Override
	public final boolean hasStableIds() {

		return false;
	}

	@Override
	public final View getGroupView(int i, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elemento_alumno_dato_grupo, parent, false);
		}
		((TextView) convertView).setText(groupTitles[i]);
		// An expanded group shows iconoCerrado and a collapsed one iconoAbierto; both are
		// refreshed on every call because group views are reused.
		if (isExpanded) {
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconoCerrado, 0);			
		} else {
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconoAbierto, 0);
		}

		return convertView;
	}

	@Override
	public final View getChildView(int i, int j, boolean isLastChild, View convertView, ViewGroup parent) {

		DatoHolder holder;
		// The holder and both click wirings are made once per inflated row; the texts and tags are
		// redone on every bind below.
		if (convertView == null) {
			convertView = inflater.inflate(childLayouts[i], parent, false);
			holder = new DatoHolder();
			holder.contenedorValor = convertView.findViewById(R.id.alumno_dato_valor);
			holder.contenedorValor.setOnClickListener(this);
			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.valor = (TextView) convertView.findViewById(R.id.valor);
			holder.edicion = convertView.findViewById(R.id.alumno_dato_edicion);
			holder.edicion.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (DatoHolder) convertView.getTag();
		}
		TextView titulo = holder.titulo;
		if (i == 0) {
			titulo.setText(fieldTitles[j]);
		} else {
			// Group 1 titles come from the Informacion at the same index, so j must be within
			// informaciones.
			titulo.setText(((Informacion) informaciones.get(j)).getTitulo());
		}
		FontUtil.applyDefaultFont(holder.titulo);
		TextView valor = holder.valor;
		if (i == 0) {
			String valorTexto = null;
			// Rows 0 to 5 read the Alumno directly, with row 3 formatted as a date using
			// formatoFecha. Rows 6 to 9 read the contact object and stay empty when it is null.
			if (j == 0) {
				valorTexto = alumno.getNombre();
			} else if (j == 1) {
				valorTexto = alumno.getApellido1();
			} else if (j == 2) {
				valorTexto = alumno.getApellido2();
			} else if (j == 3) {
				valorTexto = TextFormats.formatDate(alumno.getFechaNacimiento(), formatoFecha);
			} else if (j == 4) {
				valorTexto = alumno.getPadre();
			} else if (j == 5) {
				valorTexto = alumno.getMadre();
			} else if (alumno.getContacto() != null){
				if (j == 6) {
					valorTexto = alumno.getContacto().getCorreo1();
				} else if (j == 7) {
					valorTexto = alumno.getContacto().getCorreo2();
				} else if (j == 8) {
					valorTexto = alumno.getContacto().getTelefono1();
				} else if (j == 9) {
					valorTexto = alumno.getContacto().getTelefono2();
				}
			}
			// Set even when null, so a reused row drops the previous student's text.
			valor.setText(valorTexto);
		} else {
			valor.setText(((Informacion) informaciones.get(j)).getContenido());
		}
		FontUtil.applyDefaultFont(holder.valor);
		CampoAlumno campo = null;
		// The CampoAlumno carries the raw value rather than the shown text: for example, row 3
		// holds the unformatted birth date and a group 1 row holds the Informacion object itself.
		// Every j above 8 falls to TELEFONO_2.
		if (i == 0) {
			if (j == 0) {
				campo = new CampoAlumno(alumno.getNombre(), TipoCampo.NOMBRE);
			} else if (j == 1) {
				campo = new CampoAlumno(alumno.getApellido1(), TipoCampo.APELLIDO_1);
			} else if (j == 2) {
				campo = new CampoAlumno(alumno.getApellido2(), TipoCampo.APELLIDO_2);
			} else if (j == 3) {
				campo = new CampoAlumno(alumno.getFechaNacimiento(), TipoCampo.FECHA);
			} else if (j == 4) {
				campo = new CampoAlumno(alumno.getPadre(), TipoCampo.TUTOR_1);
			} else if (j == 5) {
				campo = new CampoAlumno(alumno.getMadre(), TipoCampo.TUTOR_2);
			} else if (j == 6) {
				String valorTexto = alumno.getContacto() != null ? alumno.getContacto().getCorreo1() : null;
				campo = new CampoAlumno(valorTexto, TipoCampo.CORREO_1);
			} else if (j == 7) {
				String valorTexto = alumno.getContacto() != null ? alumno.getContacto().getCorreo2() : null;
				campo = new CampoAlumno(valorTexto, TipoCampo.CORREO_2);
			} else if (j == 8) {
				String valorTexto = alumno.getContacto() != null ? alumno.getContacto().getTelefono1() : null;
				campo = new CampoAlumno(valorTexto, TipoCampo.TELEFONO_1);
			} else {
				String valorTexto = alumno.getContacto() != null ? alumno.getContacto().getTelefono2() : null;
				campo = new CampoAlumno(valorTexto, TipoCampo.TELEFONO_2);
			}
		} else {
			campo = new CampoAlumno(informaciones.get(j), TipoCampo.INFORMACION);
		}
		// Both clickable views share one CampoAlumno and differ only in the flag: false for the
		// value area and true for the edit control, which onClick passes on as modoEdicion.
		holder.contenedorValor.setTag(R.id.alumno_dato_valor, campo);
		holder.contenedorValor.setTag(R.id.alumno_dato_edicion, Boolean.valueOf(false));
		holder.edicion.setTag(R.id.alumno_dato_valor, campo);
		holder.edicion.setTag(R.id.alumno_dato_edicion, Boolean.valueOf(true));

		return convertView;
	}

	@Override
	public final boolean isChildSelectable(int i, int j) {

		return false;
	}

	@Override
	public final int getChildType(int i, int j) {

		// The view type equals the group index, so a recycled row is reused only within its own
		// group and layout; getChildTypeCount must cover every group index.
		return i;
	}

	@Override
	public final int getChildTypeCount() {

		return getGroupCount();
	}

}
