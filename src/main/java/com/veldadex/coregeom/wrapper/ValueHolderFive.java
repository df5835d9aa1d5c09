/*
 * Keeps one long handle that Java serialization skips; getHandle reads it and yields 0 when given
 * null instead of throwing.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderFive {
  private transient long nativeHandle;
  protected ValueHolderFive(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderFive() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderFive obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
