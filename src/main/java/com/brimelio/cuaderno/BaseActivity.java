/*
 * Common base for the section screens: it builds a frame with a navigation drawer and, for
 * sections that use it, a subject selector in the action bar, then inflates the subclass's content
 * layout into that frame. Subclasses supply their layout and section. They get reloadData when
 * another subject is picked and popDetail when their own menu entry is chosen. The subject list
 * and the selected subject live in CuadernoApplication, the database helper is obtained lazily and
 * released in onDestroy, and each drawer click goes through navigateTo, which maps a menu label to
 * an intent.
 */
package com.brimelio.cuaderno;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.view.MenuAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
	implements DrawerLayout.DrawerListener, ActionBar.OnNavigationListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Parallel to menuIcons: index i of both arrays describes one drawer row, and the 0 entries
	 * fall at the same positions.
	 */
	private static final int[] menuTitles = new int[] {
		R.string.menu_horarios,
		R.string.menu_diario_aula,
		R.string.menu_asistencia,
		R.string.menu_calificar,
		R.string.menu_matriz,
		0,
		R.string.menu_alumnos,
		R.string.menu_notas,
		R.string.menu_informes,
		0,
		R.string.menu_diario_general,
		R.string.menu_google_calendar,
		R.string.menu_comunidad,
		R.string.menu_configuracion,
		R.string.menu_copia_seguridad,
		R.string.menu_ayuda
	};
	private static final int[] menuIcons = new int[] {
		R.drawable.menu_horarios,
		R.drawable.menu_diario_aula,
		R.drawable.menu_asistencia,
		R.drawable.menu_calificar,
		R.drawable.menu_matriz,
		0,
		R.drawable.menu_alumnos,
		R.drawable.menu_notas,
		R.drawable.menu_informes,
		0,
		R.drawable.menu_diario_general,
		R.drawable.menu_google_calendar,
		R.drawable.menu_comunidad,
		R.drawable.menu_configuracion,
		R.drawable.menu_copia_seguridad,
		R.drawable.menu_ayuda
	};
	
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Swallows the callback fired when the initial selection is set in onCreate, so opening a
	 * screen does not reload data.
	 */
	private boolean ignoreNextNavigation;
	
	abstract MenuOption getSeccion();
	
	abstract int getContentLayout();
	abstract void popDetail();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		// Inserta el contenido de la pagina actual
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup frame = (ViewGroup) findViewById(R.id.content_frame);
		// attachToRoot true adds the subclass content directly inside content_frame.
		inflater.inflate(getContentLayout(), frame, true);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_TITLE);
		
		// Prepara la seleccion de asignaturas
		List asignaturas = ((CuadernoApplication) getApplication()).getAsignaturas();
		SubjectSnapshot asignaturaSeleccionada =
				((CuadernoApplication) getApplication()).getAsignaturaSeleccionada();
		// The selector appears only when the section's visible flag is set and at least one
		// subject exists.
		if (getSeccion().visible && !asignaturas.isEmpty()) {
			ignoreNextNavigation = true;
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			String[] nombres = new String[asignaturas.size()];
			int pos = 0;
			int seleccion = 0;
			for (SubjectSnapshot asignatura : ((List<SubjectSnapshot>) asignaturas)) {
				// If the selected subject is not in the list, the first entry (position 0) stays
				// selected.
				if (asignaturaSeleccionada != null
						&& asignatura.subjectId == asignaturaSeleccionada.subjectId)
					seleccion = pos;
				// Each entry is formatted from level, group and subject through the
				// titulo_asignatura string.
				nombres[pos++] = getString(R.string.titulo_asignatura, asignatura.level,
						asignatura.group, asignatura.subject);
			}
			
			SpinnerAdapter adapter = new SpinnerAdapter(this,
					android.R.layout.simple_spinner_item, nombres);
			adapter.setDropDownResource(
					android.R.layout.simple_spinner_dropdown_item);
			bar.setListNavigationCallbacks(adapter, this);
			// Selecting an item fires onNavigationItemSelected once right away; ignoreNextNavigation
			// makes that first call do nothing.
			bar.setSelectedNavigationItem(seleccion);
		}
		
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new MenuAdapter(this, menuTitles, menuIcons));
		drawerList.setOnItemClickListener(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(this);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.menu_open, R.string.menu_close);
		// Called here and again in onPostCreate, where the indicator state is final after any
		// restore.
		drawerToggle.syncState();
	}

// Sync: Synchronize the state of the drawer indicator/affordance with the linked DrawerLayout.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}
	
	// En lugar de cerrar la App directamente, cierra el menu
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(drawerList))
			drawerLayout.closeDrawer(drawerList);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released only if getDbHelper obtained it, so each getHelper call is paired with one
		// releaseHelper.
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}
	
	private DatabaseHelper dbHelper = null;
	/**
	 * Created on first use and cached until onDestroy.
	 */
	public final DatabaseHelper getDbHelper() {
		if (dbHelper == null)
			dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		return dbHelper;
	}
	
	public final SubjectSnapshot getCurrentAsignatura() {
		return ((CuadernoApplication) getApplication()).getAsignaturaSeleccionada();
	}
	
	abstract void reloadData();
	
	@Override
	public boolean onNavigationItemSelected(int loc, long id) {
		if (!ignoreNextNavigation) {
			boolean recargar = false;
			List asignaturas = ((CuadernoApplication) getApplication()).getAsignaturas();
			if (loc < asignaturas.size()) {
				SubjectSnapshot asignatura = (SubjectSnapshot) asignaturas.get(loc);
				if (((CuadernoApplication) getApplication())
						.setAsignaturaSeleccionada(asignatura)) {
					recargar = true;
					reloadData();
				}
			}
			return recargar;
		}
		// Only the first call is skipped; every later selection is handled.
		ignoreNextNavigation = false;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first; other items fall through to the default
		// handling.
		return drawerToggle.onOptionsItemSelected(item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
		// The item id is used as a menu label resource id, which navigateTo compares with each
		// MenuOption.labelResId.
		navigateTo((int) id, null); 
	}
	
	protected final void navigateTo(int labelId, Bundle extras) {
		Intent intent = null;
		boolean requiereNuevaTarea = true;
		// Choosing the current section does not restart it; the subclass pops its detail instead.
		if (labelId == getSeccion().labelResId) {
			popDetail();
		} else if (labelId == MenuOption.HORARIOS.labelResId) {
			intent = new Intent(this, HorarioActivity.class);
		} else if (labelId == MenuOption.DIARIO_AULA.labelResId) {
			intent = new Intent(this, DiarioActivity.class);
			intent.putExtra("tipoDiario", 1);
		} else if (labelId == MenuOption.ASISTENCIA.labelResId) {
			intent = new Intent(this, AsistenciaActivity.class);
		} else if (labelId == MenuOption.CALIFICAR.labelResId) {
			intent = new Intent(this, CalificarActivity.class);
		} else if (labelId == MenuOption.MATRIZ.labelResId) {
			intent = new Intent(this, TareasActivity.class);
		} else if (labelId == MenuOption.ALUMNOS.labelResId) {
			intent = new Intent(this, AlumnoActivity.class);
		} else if (labelId == MenuOption.NOTAS.labelResId) {
			intent = new Intent(this, NotasActivity.class);
		} else if (labelId == MenuOption.INFORMES.labelResId) {
			intent = new Intent(this, InformesActivity.class);
		} else if (labelId == MenuOption.DIARIO_GENERAL.labelResId) {
			intent = new Intent(this, DiarioActivity.class);
			intent.putExtra("tipoDiario", 0);
		} else if (labelId == MenuOption.GOOGLE_CALENDAR.labelResId) {
			// The calendar intent is launched here and then nulled, so the shared launch below,
			// with its extras and flags, is skipped.
			intent = AppUtils.findCalendarIntent(this);
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_lanzar_calendario,
							Toast.LENGTH_SHORT).show();
				}
				intent = null;
			} else {
				Toast.makeText(this, R.string.error_no_calendario,
						Toast.LENGTH_SHORT).show();				
			}
		} else if (labelId == MenuOption.COMUNIDAD.labelResId) {
			intent = new Intent(this, ComunidadActivity.class);
		} else if (labelId == MenuOption.CONFIGURACION.labelResId) {
			intent = new Intent(this, ConfiguracionActivity.class);
		} else if (labelId == MenuOption.COPIA_SEGURIDAD.labelResId) {
			intent = new Intent(this, CopiaSeguridadActivity.class);
		} else if (labelId == MenuOption.AYUDA.labelResId) {
			// Help opens a URL in an external viewer and skips the task flags below.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_ayuda)));
			requiereNuevaTarea = false;
		}

		if (intent != null) {
			if (extras != null) intent.putExtras(extras);
			if (requiereNuevaTarea) {
				// CLEAR_TOP reuses an instance of the target already in the task, closing the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
		}
	}
		
	@Override
	public void onDrawerOpened(View drawerView) {
		drawerToggle.onDrawerOpened(drawerView);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		drawerToggle.onDrawerClosed(drawerView);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		drawerToggle.onDrawerSlide(drawerView, slideOffset);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		drawerToggle.onDrawerStateChanged(newState);
	}
	
}
