/*
 * Caches the checkbox, date, annotation icon and grade views of one grade row, found once by id so
 * NotaAdapter can rebind recycled rows; NotaAdapter stores it as the row's tag.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

final class NotaHolder {
  CheckBox checkBox;
  
  TextView fechaView;
  
  ImageView anotacionView;
  
  TextView notaView;

  NotaHolder(View view) {
    checkBox = (CheckBox) view.findViewById(R.id.check_nota);
    fechaView = (TextView) view.findViewById(R.id.fecha);
    anotacionView = (ImageView) view.findViewById(R.id.anotacion);
    notaView = (TextView) view.findViewById(R.id.nota);
  } //NotaHolder
} //NotaHolder
