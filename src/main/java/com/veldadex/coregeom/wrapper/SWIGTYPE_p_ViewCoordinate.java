/*
 * Stores a handle as a long with no ownership and no delete, so this class never frees anything.
 * The futureUse parameter is unused, and swigRelease hands back the handle unchanged, or 0 for a
 * null wrapper.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_ViewCoordinate {
  private transient long swigCPtr;

  public SWIGTYPE_p_ViewCoordinate(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_ViewCoordinate() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_ViewCoordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_ViewCoordinate obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
