package com.brimelio.cuaderno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brimelio.cuaderno.fragments.AvisoFragment;
import com.brimelio.cuaderno.fragments.AvisosFragment;
import com.brimelio.cuaderno.fragments.ComunidadFragment;
import com.brimelio.cuaderno.fragments.PageChangeCallback;
import com.brimelio.cuaderno.fragments.callbacks.AvisosCallback;
import com.brimelio.cuaderno.fragments.tasks.AvisosTaskFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * Avisos y enlaces a las redes sociales de la aplicación
 * 
 */
public class ComunidadActivity extends BaseActivity implements AvisosCallback, PageChangeCallback {

    /** Iconos y cadenas de texto de las secciones */
    public static final int[] titulosSecciones = {R.string.boton_avisos, R.string.boton_twitter, R.string.boton_facebook, R.string.boton_gplus, R.string.boton_acerca}, iconosSecciones = {R.drawable.avisos, R.drawable.tw, R.drawable.fb, R.drawable.community, R.drawable.boton_informacion};
    /** Indica que se muestran 2 paneles de contenido (al mismo tiempo listado y detalle en pantalla grande) */
    private boolean dosPaneles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dos paneles si el layout incluye el fragmento de lista
        dosPaneles = findViewById(R.id.lista_fragment) != null;

        FragmentTransaction trans = null;
        int indiceSeccion = getIntent().getIntExtra("seccion", -1);
        if (savedInstanceState == null && indiceSeccion >= 0) {
            // Cargar la sección inicial
            trans = crearTransaccionSeccion(indiceSeccion, false);
        }

        FragmentManager fragman = getSupportFragmentManager();
        // In two-pane mode a section list left in the content pane, for example after a rotation,
        // is removed, because the list has its own pane here.
        if (dosPaneles) {
            Fragment f = fragman.findFragmentById(R.id.fragment);
            if (f instanceof ComunidadFragment) {

                if (trans == null) {
                    trans = fragman.beginTransaction();
                }
                trans.remove(f);
            }
        } else if (savedInstanceState == null && indiceSeccion < 0) {
            fragman.beginTransaction().replace(R.id.fragment, new ComunidadFragment()).commit();
        }

        if (trans != null) {
            trans.commit();
        }

        // Buscar si está la tarea de recuperación de avisos en marcha y los avisos ya recuperados
        Fragment f = fragman.findFragmentByTag("avisos_task");
        // The retained task may have finished while the activity was being recreated, so its
        // results are picked up here.
        if (f instanceof AvisosTaskFragment) {
            List avisos = ((AvisosTaskFragment)f).getAvisos();
            if (avisos != null) {
                showAvisos(avisos);
            }
        }

    }


    /**
     * En pantallas reducidas, si se abrió directamente una sección, vuelve a la lista de secciones.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragman = getSupportFragmentManager();
        Fragment f = fragman.findFragmentById(R.id.fragment);
        // A section opened directly from the intent has no back entry, so back shows the section
        // list instead of closing the activity.
        if (!dosPaneles && fragman.getBackStackEntryCount() == 0 && getIntent().hasExtra("seccion") && !(f instanceof ComunidadFragment)) {
            // Mostrar lista de secciones
            fragman.beginTransaction().replace(R.id.fragment, new ComunidadFragment()).commit();

        } else {
            super.onBackPressed();
        }
    }


    @Override
    final MenuOption getSeccion() {
        return MenuOption.COMUNIDAD;
    }


    @Override
    final int getContentLayout() {
        return R.layout.activity_comunidad;
    }

    /** En dispositivos de dos paneles este método no hace nada */
    @Override
    final void popDetail() {
        if (!dosPaneles) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                // Popping inclusively from the first entry empties the whole back stack.
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }


    /** No hace nada */
    @Override
    final void reloadData() {
    }
    
    /** Indica si se muestran dos paneles de contenido */
    @Override
    public final boolean isDosPaneles() {
        return dosPaneles;
    }


    @Override
    public final void onPageChanged(int posicion) {
        // Position 4 matches the last section in titulosSecciones, which opens another activity
        // instead of a fragment.
        if (posicion == 4) {
            startActivity(new Intent(this, AboutActivity.class));

        } else {
            FragmentTransaction trans = crearTransaccionSeccion(posicion, true);
            if (trans != null) {
                trans.commit();
            }
        }
    }

    /**
     * Crea la transacción que muestra la sección o abre el enlace externo correspondiente
     */
    private FragmentTransaction crearTransaccionSeccion(int posicion, boolean addToBackStack) {
        FragmentTransaction trans = null;
        Intent intent;
        // Only position 0 returns a transaction; the other positions start an external activity
        // and return null.
        if (posicion == 0) {
            trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fragment, new AvisosFragment());

            if (addToBackStack) {
                trans.addToBackStack("avisos");
            }

        } else if (posicion == 1) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_contact_twitter))));
            } catch (Exception e) {
                LogUtil.error("ComunidadActivity", e);
            }


        } else if (posicion == 2) {
            String fbUri;
            try {
                // If the package is not installed, an exception is thrown and the web link is used
                // instead.
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                fbUri = getString(R.string.about_contact_facebook_app);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUri));
            } catch (Exception e) {
                fbUri = getString(R.string.about_contact_facebook);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUri));
            }

            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.error("ComunidadActivity", e);
            }


        } else if (posicion == 3) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_contact_gplus))));
            } catch (Exception e) {
                LogUtil.error("ComunidadActivity", e);
            }
        }

        return trans;
    }
    
    /********* Acciones sobre los avisos *********/
    
    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.AvisosCallback#loadAvisos(java.util.Date)
	 */
    @Override
	public final void loadAvisos(Date fecha) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("avisos_task");

        // The tag prevents a second load while a task is still running.
        if (f == null) {
        	// Cargar los avisos si la tarea no está en marcha
	        AvisosTaskFragment avisosFragment = AvisosTaskFragment.newInstance(fecha);
	        fm.beginTransaction().add(avisosFragment, "avisos_task").commit();
        }
    }

    /**
     * Muestra el aviso seleccionado.
     */
	@Override
	public final void showAviso(int idAviso) {
		// Cargar el aviso seleccionado
        AvisoFragment fragment = new AvisoFragment();
        Bundle args = new Bundle();
        args.putInt("idAviso", idAviso);
        fragment.setArguments(args);

        // Mostrar el aviso
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment, fragment)
            .addToBackStack("aviso");

        try {
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            LogUtil.debug("ComunidadActivity", "Error committing changes", ise);
        }
	}

	
	@Override
	public final void showAvisos(List avisos) {
        FragmentManager fm = getSupportFragmentManager();

        // Mostrar el listado de avisos en el panel de contenido
        Fragment f = fm.findFragmentById(R.id.fragment);
        if (f instanceof AvisosFragment) {
            ((AvisosFragment)f).showAvisos(avisos);
        }

        // Descartar el fragmento asíncrono que ha recuperado el listado de avisos
        f = fm.findFragmentByTag("avisos_task");
        if (f != null) {
        	// The task fragment is removed after its list has been delivered, so that a new
        	// loadAvisos can start another load.
        	fm.beginTransaction().remove(f).commit();
        }
    }

}
