/*
 * Carries a native address in a long; getCPtr returns that value, or 0 for a null proxy.
 */
package com.veldadex.coregeom.wrapper;

public class NativeProxy {
  private transient long cPtr;

  protected NativeProxy() {
    this.cPtr = 0;
  }

  protected NativeProxy(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeProxy obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
