/*
 * Holds a native address in a long field; getCPtr returns it, or 0 when the resource is null.
 */
package com.veldadex.coregeom.wrapper;

public class NativeResource {
  private transient long cPtr;

  protected NativeResource() {
    this.cPtr = 0;
  }

  protected NativeResource(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(NativeResource obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
}
