/*
 * Backs a list of students with check boxes and tracks which student ids are ticked. getView binds
 * each row's name, photo and box, tags the box with the student's id and registers the adapter as
 * the box's listener. onCheckedChanged then adds or removes that id in the selected set, which
 * getSelected hands out directly. setAlumnos swaps the list and empties the selection.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AlumnoSelectionAdapter extends BaseAdapter
implements CompoundButton.OnCheckedChangeListener
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list of Alumno; null is allowed and makes the adapter report no rows, null items and id
	 * 0.
	 */
	private List alumnos;
	/**
	 * Integer student ids currently ticked; rows are recycled, so each box's state is restored
	 * from this set in getView rather than kept in the views.
	 */
	private Set selected;
	
	public AlumnoSelectionAdapter(Context context, List alumnos)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.alumnos = alumnos;
		selected = new HashSet();
	}
	
	public final void setAlumnos(List alumnos)
	{
		this.alumnos = alumnos;
		// Ids from the previous list are dropped, so a new list starts with nothing ticked.
		selected.clear();
	}
	
	/**
	 * Returns the live set, not a copy, so later ticks change what the caller holds.
	 */
	public final Set getSelected()
	{
		return selected;
	}
	
	public final int getCount()
	{
		return alumnos == null ? 0 : alumnos.size();
	}

	public final Object getItem(int position)
	{
		return alumnos == null ? null : alumnos.get(position);
	}

	public final long getItemId(int position)
	{
		return alumnos == null ? 0 : ((Alumno)alumnos.get(position)).getId();
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View layout;
		ElementoHolder holder;
		
		// Rows are inflated once and then recycled; the holder stored as the row's tag spares
		// repeated findViewById calls.
		if(convertView == null)
		{
			layout = inflater.inflate(R.layout.elemento_alumno_edicion, parent, false);
			
			holder = new ElementoHolder();
			holder.title = (TextView)layout.findViewById(R.id.alumno);
			FontUtil.applyDefaultFont(holder.title);
			holder.checkBox = (CheckBox)layout.findViewById(R.id.check_alumno);
			holder.icon = (ImageView)layout.findViewById(R.id.alumno_foto);
			layout.setTag(holder);
		}
		else
		{
			layout = convertView;
			holder = (ElementoHolder)layout.getTag();
		}
		
		Alumno alumno = (Alumno)getItem(position);
		
		holder.title.setText(TextFormats.studentTitle(context, alumno));
		
		TextFormats.loadStudentPhoto(context, holder.icon, alumno);
		
		// The id tag must be set before setChecked, because setChecked can fire onCheckedChanged,
		// which reads this tag; on a recycled row a stale tag would change the previous student's
		// entry instead.
		holder.checkBox.setTag(Integer.valueOf(alumno.getId()));
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setChecked(selected.contains(alumno.getId()));
		
		return layout;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Boxes without a tag are ignored.
		if(buttonView.getTag() != null)
		{
			Integer id = (Integer)buttonView.getTag();
			if(isChecked) {
				selected.add(id);
			} else {
				selected.remove(id);
			}
		}
	}
}
