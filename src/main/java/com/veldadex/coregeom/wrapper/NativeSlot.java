/*
 * Stores a native address as a long; getCPtr returns it, yielding 0 for a null slot.
 */
package com.veldadex.coregeom.wrapper;

public class NativeSlot {
  private transient long cPtr;

  protected NativeSlot() {
    this.cPtr = 0;
  }

  protected NativeSlot(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeSlot obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
