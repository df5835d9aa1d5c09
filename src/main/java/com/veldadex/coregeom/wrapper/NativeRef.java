/*
 * Keeps a native address as a long; getCPtr returns it, and returns 0 when passed null.
 */
package com.veldadex.coregeom.wrapper;

public class NativeRef {
  private transient long cPtr;

  protected NativeRef() {
    this.cPtr = 0;
  }

  protected NativeRef(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeRef obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
