/*
 * Holds two public integer constants, _all set to 0 and data set to 1.
 */
package telteria.apps.nordelia;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
