/*
 * Contract for an item shown with an ARGB color and its text.
 */
package com.brimelio.cuaderno.modelo;

public interface IColor {

  int getColor();
  String getTexto();

}
