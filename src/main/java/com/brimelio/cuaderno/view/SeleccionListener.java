package com.brimelio.cuaderno.view;

import android.widget.CompoundButton;

/**
 * Listener de los checkbox de selección.
 */
final class SeleccionListener implements CompoundButton.OnCheckedChangeListener {
  final NotaAdapter adapter;

  SeleccionListener(NotaAdapter adapter) {
    this.adapter = adapter;
  } //SeleccionListener

  /** Pulsado el botón de selección de una nota */
  public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
    // The tag holds the grade id set by NotaAdapter, not the row position.
    Integer notaId = (Integer) checkBox.getTag();
    if (checked) {
      // Checking adds the id and unchecking removes it; adding the same id twice has no effect in
      // the set.
      adapter.seleccionadas.add(notaId);
    } else {
      adapter.seleccionadas.remove(notaId);
    } //if
  } //onCheckedChanged
} //SeleccionListener
