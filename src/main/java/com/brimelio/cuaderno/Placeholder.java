/*
 * Empty final class with no members or behaviour.
 */
package com.brimelio.cuaderno;

public final class Placeholder
{
}
