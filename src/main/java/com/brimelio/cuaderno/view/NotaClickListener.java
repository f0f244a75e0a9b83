package com.brimelio.cuaderno.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.brimelio.cuaderno.modelo.INota;

/**
 * Listener del toque de las notas numéricas.
 */
final class NotaClickListener implements OnClickListener {
  final NotaAdapter adapter;
  final INota nota;
  
  NotaClickListener(NotaAdapter adapter, INota nota) {
    this.adapter = adapter;
    this.nota = nota;
  } //NotaClickListener

  /** Pulsado el botón de notas */
  public void onClick(View view) {
    if (adapter.listener != null) {
      // Does nothing when the adapter has no listener.
      adapter.listener.onNotaAction(nota, NotaAction.NOTA);
    } //if
  } //onClick
} //NotaClickListener
