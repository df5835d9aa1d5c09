/*
 * Stores a single transient long handle; the no-argument constructor sets 0, and getHandle returns
 * 0 for a null object.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderEight {
  private transient long nativeHandle;
  protected ValueHolderEight(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderEight() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderEight obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
