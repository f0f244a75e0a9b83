/*
 * Lists SubjectSnapshot courses for export. Each row shows a title built from the course's level,
 * group and subject, in the default font. getCursos returns the very list the adapter displays.
 * Item ids are subject ids rather than positions.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.ViewCache;

import java.util.List;

final class CursoExportarAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List cursos;

	public CursoExportarAdapter(Context context, List cursos)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.cursos = cursos;
	}

	public final List getCursos()
	{
		return cursos;
	}

	@Override
	public final int getCount()
	{
		// With a null list there are zero rows, and getItem and getItemId return null and 0.
		return cursos == null ? 0 : cursos.size();
	}

	@Override
	public final Object getItem(int i)
	{
		return cursos == null ? null : cursos.get(i);
	}

	@Override
	public final long getItemId(int i)
	{
		// Using subjectId as the item id makes any checked or selected ids refer to subjects, not
		// to list positions.
		return cursos == null ? 0 : ((SubjectSnapshot) cursos.get(i)).subjectId;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup viewGroup)
	{
		View view = convertView;
		if (view == null)
		{
			view = inflater.inflate(R.layout.elemento_curso_exportar, viewGroup, false);
		}
		SubjectSnapshot subjectData = (SubjectSnapshot) getItem(i);

		TextView titulo = (TextView) ViewCache.findCachedView(view, android.R.id.text1);
		// The titulo_asignatura resource takes level, group and subject as its three format
		// arguments, in that order.
		titulo.setText(context.getString(R.string.titulo_asignatura, subjectData.level, subjectData.group, subjectData.subject));
		FontUtil.applyDefaultFont(titulo);

		return view;
	}
}
