/*
 * Integer ids for data-binding variable names, which DataBinderMapperImpl turns back into strings.
 */
package com.valdelix.gxszxc;

public class BR {
  public static final int _all = 0;

  public static final int adapterData = 1;

  public static final int vMode = 2;
}
