/*
 * Defines one integer constant, _all, fixed at zero.
 */
package com.welrotix.photoutil;

public class BR {
  public static final int _all = 0;
}
