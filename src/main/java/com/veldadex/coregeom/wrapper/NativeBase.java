/*
 * Wraps a native address held as a long; getCPtr returns it, or 0 when given a null wrapper.
 */
package com.veldadex.coregeom.wrapper;

public class NativeBase {
  private transient long cPtr;

  protected NativeBase() {
    this.cPtr = 0;
  }

  protected NativeBase(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeBase obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
