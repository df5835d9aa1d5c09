/*
 * Holds one long handle that serialization skips; getHandle returns that value, or 0 when the
 * given object is null.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderTwo {
  private transient long nativeHandle;
  protected ValueHolderTwo(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderTwo() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderTwo obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
