/*
 * Wraps a transient long handle set by the constructor, or 0 by default; getHandle maps a null
 * object to 0.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderFour {
  private transient long nativeHandle;
  protected ValueHolderFour(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderFour() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderFour obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
