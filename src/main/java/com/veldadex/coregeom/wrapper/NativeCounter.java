/*
 * Keeps a native address as a long; getCPtr reads it and returns 0 for a null object.
 */
package com.veldadex.coregeom.wrapper;

public class NativeCounter {
  private transient long cPtr;

  protected NativeCounter() {
    this.cPtr = 0;
  }

  protected NativeCounter(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeCounter obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
