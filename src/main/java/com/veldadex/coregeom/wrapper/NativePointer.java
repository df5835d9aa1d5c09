/*
 * Holds a native address as a long; getCPtr yields it, or 0 if the argument is null.
 */
package com.veldadex.coregeom.wrapper;

public class NativePointer {
  private transient long cPtr;

  protected NativePointer() {
    this.cPtr = 0;
  }

  protected NativePointer(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativePointer obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
