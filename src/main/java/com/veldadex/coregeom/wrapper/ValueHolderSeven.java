/*
 * Carries one transient long handle; the default constructor stores 0, and getHandle returns 0 for
 * null rather than failing.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderSeven {
  private transient long nativeHandle;
  protected ValueHolderSeven(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderSeven() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderSeven obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
