package com.brimelio.cuaderno.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.brimelio.cuaderno.modelo.INota;

/**
 * Listener del botón de la fecha de las notas.
 */
final class FechaClickListener implements OnClickListener {
  final NotaAdapter adapter;
  final INota nota;

  FechaClickListener(NotaAdapter adapter, INota nota) {
    this.adapter = adapter;
    this.nota = nota;
  } //FechaClickListener

  /** Pulsado el botón de la fecha */
  public void onClick(View view) {
    if (adapter.listener != null) {
      // Reports a date action for this grade, only when a listener is set.
      adapter.listener.onNotaAction(nota, NotaAction.FECHA);
    } //if
  } //onClick
} //FechaClickListener
