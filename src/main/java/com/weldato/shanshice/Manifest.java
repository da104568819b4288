/*
 * Holds the JPUSH_MESSAGE permission name as a string constant for this package.
 */
package com.weldato.shanshice;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.weldato.shanshice.permission.JPUSH_MESSAGE";
  }
}
