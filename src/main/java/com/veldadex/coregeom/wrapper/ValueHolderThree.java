/*
 * Keeps a single transient long handle, 0 when built without arguments; getHandle turns a null
 * object into 0.
 */
package com.veldadex.coregeom.wrapper;

public class ValueHolderThree {
  private transient long nativeHandle;
  protected ValueHolderThree(long handle, boolean gcEnabled) {
    nativeHandle = handle;
  }

  protected ValueHolderThree() {
    nativeHandle = 0;
  }

  protected static long getHandle(ValueHolderThree obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

}
