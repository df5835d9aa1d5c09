/*
 * Stores a native address in a long field; getCPtr returns it, giving 0 for a null handle.
 */
package com.veldadex.coregeom.wrapper;

public class NativeHandle {
  private transient long cPtr;

  protected NativeHandle() {
    this.cPtr = 0;
  }

  protected NativeHandle(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeHandle obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
