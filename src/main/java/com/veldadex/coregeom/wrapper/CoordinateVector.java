/*
 * Holds one long handle, marked transient so Java serialization skips it; getHandle returns it, or
 * 0 for null.
 */
package com.veldadex.coregeom.wrapper;

public class CoordinateVector {
  private transient long nativeHandle;
  protected CoordinateVector(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected CoordinateVector() {
    nativeHandle = 0;
  }

  protected static long getHandle(CoordinateVector obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
