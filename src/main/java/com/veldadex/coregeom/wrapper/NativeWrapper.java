/*
 * Wraps a native address in a long; getCPtr reads it, returning 0 if the wrapper is null.
 */
package com.veldadex.coregeom.wrapper;

public class NativeWrapper {
  private transient long cPtr;

  protected NativeWrapper() {
    this.cPtr = 0;
  }

  protected NativeWrapper(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeWrapper obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
