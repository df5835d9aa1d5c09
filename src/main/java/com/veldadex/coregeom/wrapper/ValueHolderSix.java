/*
 * Stores a long handle passed to its constructor, transient for serialization; getHandle returns
 * it, or 0 for a null argument.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderSix {
  private transient long nativeHandle;
  protected ValueHolderSix(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderSix() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderSix obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
