package com.brimelio.cuaderno.view;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adaptador que muestra el listado del diario de clase y obtiene la selección para el borrado.
 *
 */
public final class DiarioClaseAdapter extends BaseAdapter implements View.OnClickListener {
	
	/** Objeto para añadir el layout cuando sea necesario */
	private LayoutInflater inflater;

	/** 
     * No se puede utilizar una lista de resultados porque se puede reutilizar las
     * vistas ya inflada. Tampoco se puede incorporar la vista directamente porque
     * no tenemos el objeto con el que validar. Sin embargo, si que podemos 
     * guardar en un array los id seleccionados y buscarlos cuando nos hagan la petición, 
     * nosotros somos el controlador y podemos hacer esta creación
     */
    Set checkedIds;

	/** La lista de elementos que se deben mostrar */
	private List items;
	
	private DiarioClickListener listener;
    private String dateFormat;

	/**
	 * Inicializar objetos y resultados de búsqueda.
	 * 
	 * @param context
	 *            El contexto de la aplicación que nos enlaza con el sistema
	 * @param listener
	 *            Un listener para el click de las acciones
	 * @param dateFormat
	 *            Formato de la fecha
	 * @param items
	 *            Los elementos que se deben mostrar
	 */
	public DiarioClaseAdapter(Context context,
			DiarioClickListener listener, String dateFormat, List items) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.dateFormat = dateFormat;
		this.items = items;
		// Holds diary entry ids, which are checked by value against getId in getCheckedItems and
		// getView.
		this.checkedIds = new HashSet();

	}

	/**
	 * Cambia la lista de elementos que se deben mostrar
	 */
    public final void setItems(List items) {
        // The selection is cleared because the old ids may not belong to the new list.
        this.items = items;
        this.checkedIds.clear();
        notifyDataSetChanged();
    }

	/**
	 * Obtener los ids marcados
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

        List checked = new ArrayList();

        if (items != null && checkedIds != null) {
            // Obtener los elementos individualmente
            for (Object item : items) {
                DiarioClase diario = (DiarioClase) item;

                if (checkedIds.contains(diario.getId())) {
                    checked.add(diario);
                }
            }
        }

        return checked;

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
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// Cargar el layout
		View itemView = convertView;
		DiarioHolder holder;

		if (itemView == null) {
			// Uses the same row layout as the annotations; the seen icon is hidden because diary
			// entries have no such state.
			itemView = inflater.inflate(R.layout.elemento_anotacion, parent,
					false);

			// Crear el holder
			holder = new DiarioHolder(itemView);
			holder.vistaIcon.setVisibility(View.INVISIBLE);
			holder.checkBox.setOnCheckedChangeListener(new DiarioCheckListener(this));
            // Click en la fecha
            FontUtil.applyDefaultFont(holder.fechaText);
            holder.fechaText.setOnClickListener(this);

            // Fuente del texto
            FontUtil.applyDefaultFont(holder.textoText);
            // Click en el texto para edición
            holder.editView.setOnClickListener(this);

		} else {
			// Reutilizar el holder guardado en la vista
			holder = (DiarioHolder) itemView.getTag();
		}

		// Obtener la posición del elemento
		DiarioClase diario = (DiarioClase) getItem(position);


        // Checked?
        holder.checkBox.setTag(diario.getId());
        holder.checkBox.setChecked(checkedIds.contains(diario.getId()));


        // Fecha
        holder.fechaText.setText(TextFormats.formatDate(diario.getFecha(), dateFormat));
        holder.fechaText.setTag(diario);

        // Texto
        holder.textoText.setText(diario.getTexto());
        Linkify.addLinks(holder.textoText, Linkify.WEB_URLS);

        // Texto para edicion
        holder.editView.setTag(diario);

		// Mostrar nuevos resultados
		return itemView;
	}
	

    /**
     * Click en fecha o nota por lo que nos piden que lo editemos.
     */
	@Override
	public final void onClick(View view) {
		// The tag can be null here; the listener is called with whatever the tag holds.
		DiarioClase diario = (DiarioClase) view.getTag();

		if (listener != null) {
			if (view.getId() == R.id.fecha) {
				listener.onItemAction(diario, ClickAction.DATE_ACTION);
			}
            else if (view.getId() == R.id.texto_edicion) {
				listener.onItemAction(diario, ClickAction.TEXT_ACTION);
			}
		}

	}
	
}
