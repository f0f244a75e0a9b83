package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;

/**
 * Vistas de los elementos de una lista de equivalencias.
 */
final class EquivalenciaHolder {
  /** Representación de los rangos y el equivalente cualitativo */
  TextView notaView;
  /** Representación de la descripción del equivalente cualitativo */
  TextView nombreView;
  /** Representación de la abreviatura del equivalente cualitativo */
  TextView abreviaturaView;
  
  /**
   * Constructor a partir de la vista del elemento de la lista.
   * 
   * @param view
   *        Vista del elemento de la lista.
   */
  EquivalenciaHolder(View view) {
    notaView = (TextView) view.findViewById(R.id.nota);
    // The font is applied once, when the row is inflated; reused rows keep it.
    FontUtil.applyDefaultFont(notaView);
    
    nombreView = (TextView) view.findViewById(R.id.equivalencia);
    FontUtil.applyDefaultFont(nombreView);
    
    abreviaturaView = (TextView) view.findViewById(R.id.abreviatura);
    FontUtil.applyDefaultFont(abreviaturaView);
    
    // The holder stores itself in the row's tag, so adapters read it back on reuse without looking
    // the views up again.
    view.setTag(this);
  } //EquivalenciaHolder
} //EquivalenciaHolder
