/*
 * Holds a long handle excluded from serialization; getHandle returns it, falling back to 0 when
 * the object is null.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderOne {
  private transient long nativeHandle;
  protected ValueHolderOne(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderOne() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderOne obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
