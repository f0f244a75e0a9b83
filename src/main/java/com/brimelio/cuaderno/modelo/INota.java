/*
 * Read-only view of a mark: id, annotation, date and value.
 */
package com.brimelio.cuaderno.modelo;

import java.util.Date;

public interface INota {

  int getId();

  String getAnotacion();

  Date getFecha();

  double getNota();

}
