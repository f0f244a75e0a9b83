package com.brimelio.cuaderno.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.brimelio.cuaderno.modelo.INota;

/**
 * Listener del botón de la anotación de las notas.
 */
final class AnotacionClickListener implements OnClickListener {
  final NotaAdapter adapter;
  final INota nota;

  AnotacionClickListener(NotaAdapter adapter, INota nota) {
    this.adapter = adapter;
    this.nota = nota;
  } //AnotacionClickListener

  /** Pulsado el botón de la anotación */
  public void onClick(View view) {
    if (adapter.listener != null) {
      // Reports an annotation action for this grade, only when a listener is set.
      adapter.listener.onNotaAction(nota, NotaAction.ANOTACION);
    } //if
  } //onClick
} //AnotacionClickListener
