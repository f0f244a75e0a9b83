package com.brimelio.cuaderno.view;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adaptador que muestra el listado de las anotaciones del alumno y obtiene la selección para el
 * borrado.
 */
public final class AnotacionAdapter extends BaseAdapter implements View.OnClickListener {

    /** Objeto para añadir el layout cuando sea necesario */
    private LayoutInflater inflater;

    /**
     * No se puede utilizar una lista de resultados porque se puede reutilizar las vistas ya
     * inflada. Tampoco se puede incorporar la vista directamente porque no tenemos el objeto
     * alumno con el que validar. Sin embargo, si que podemos guardar en un array los id
     * seleccionados y buscarlos cuando nos hagan la petición, nosotros somos el controlador y
     * podemos hacer esta creación
     */
    Set checkedIds;

    /** La lista de notas que se deben mostrar */
    private List items;

    private AnotacionListener listener;
    private String dateFormat;

    /**
     * Inicializar objetos y resultados de búsqueda.
     * 
     * @param context El contexto de la aplicación que nos enlaza con el sistema
     * @param onItemActionListener listener para los click
     * @param dateFormat Formato de la fecha para mostrar
     * @param items Los elementos a mostrar
     */
    public AnotacionAdapter(Context context, AnotacionListener onItemActionListener, String dateFormat, List items) {

        inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = onItemActionListener;
        this.dateFormat = dateFormat;
        this.items = items;
        // Holds annotation ids, which are checked by value against getId in getCheckedItems and
        // getView.
        this.checkedIds = new HashSet();

    }

    /**
     * Cambia la lista de elementos que se deben mostrar
     * 
     * @param items la nueva lista, nulo si queremos borrar
     */
    public final void setItems(List items) {
        // The selection is cleared because the old ids may not belong to the new list.
        this.items = items;
        this.checkedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Obtener los ids marcados
     * 
     * @return Los ids marcados
     */
    public final Collection getCheckedIds() {
        // Returns the live set, so callers see later changes and can alter the selection.
        return checkedIds;
    }

    /**
     * Obtener todos los elementos que se encuentran marcados
     * 
     * @return un array con los elementos marcados
     */

    public final List getCheckedItems() {
        List checkedAnotations = new ArrayList();

        if (items != null && checkedIds != null) {
            // Obtener los elementos individualmente
            for (Object item : items) {
                AnotacionAlumno anotacion = (AnotacionAlumno) item;

                if (checkedIds.contains(anotacion.getId())) {
                    checkedAnotations.add(anotacion);
                }
            }
        }

        return checkedAnotations;
    }


    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public final int getCount() {
        return (items == null ? 0 : items.size());
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Cargar el layout
        View itemView = convertView;
        AnotacionHolder holder = null;

        if (itemView == null) {
            // Listeners are attached only when a row is inflated; recycled rows reuse them, and
            // the tags set below tell them which annotation they act on.
            itemView = inflater.inflate(R.layout.elemento_anotacion, parent, false);

            // Crear el holder
            holder = new AnotacionHolder(itemView);
            holder.checkAnotacion.setOnCheckedChangeListener(new SelectionCheckListener(this));

            // Click en la fecha
            FontUtil.applyDefaultFont(holder.fecha);
            holder.fecha.setOnClickListener(this);

            // Fuente del texto
            FontUtil.applyDefaultFont(holder.texto);
            // Click en el texto para edición
            holder.textoEdicion.setOnClickListener(this);

            // Click en visto
            holder.anotacionVista.setOnClickListener(this);

        } else {
            // Reutilizar el holder guardado en la vista
            holder = (AnotacionHolder) itemView.getTag();
        }

        // Obtener la posición del elemento
        AnotacionAlumno anotacion = (AnotacionAlumno) getItem(position);


        // Checked?
        holder.checkAnotacion.setTag(anotacion.getId());
        holder.checkAnotacion.setChecked(checkedIds.contains(anotacion.getId()));


        // Fecha
        holder.fecha.setText(TextFormats.formatDate(anotacion.getFecha(), dateFormat));
        holder.fecha.setTag(anotacion);

        // Texto
        holder.texto.setText(anotacion.getTexto());
        Linkify.addLinks(holder.texto, Linkify.WEB_URLS);

        // Texto para edicion
        holder.textoEdicion.setTag(anotacion);

        // Vista
        updateVistaIcon(holder.anotacionVista, anotacion);
        holder.anotacionVista.setTag(anotacion);

        // Mostrar nuevos resultados
        return itemView;
    }

    /**
     * Click en fecha o nota por lo que nos piden que lo editemos, o en el icono de visto.
     */
	@Override
	public final void onClick(View view) {
		AnotacionAlumno anotacion = (AnotacionAlumno) view.getTag();

		if (listener != null && anotacion != null) {
			if (view.getId() == R.id.fecha) {
				listener.onAnotacionAction(anotacion, AnotacionAction.DATE_ACTION);
			} else if (view.getId() == R.id.texto_edicion) {
				listener.onAnotacionAction(anotacion, AnotacionAction.TEXT_ACTION);
			} else if (view.getId() == R.id.anotacion_vista) {
				// cambiar el estado del elemento y el icono
				anotacion.setVista(!anotacion.isVista());
				updateVistaIcon((ImageView) view, anotacion);
				listener.onAnotacionAction(anotacion, AnotacionAction.VISTA_ACTION);
			}
		}
	}

    /**
     * Actualiza el icono del visto
     * @param icon
     * @param anotacion
     */
    private static void updateVistaIcon(ImageView icon, AnotacionAlumno anotacion) {
        if (anotacion.isVista()) {
            icon.setImageResource(R.drawable.icono_anotacion_vista_on);
        } else {
            icon.setImageResource(R.drawable.icono_anotacion_vista_off);
        }
    }
}
