/*
 * Holds a handle as a long with no ownership flag and no delete, so this class never frees
 * anything. The futureUse argument is ignored, and swigRelease returns the handle, or 0 for null.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_GMCoordinate {
  private transient long swigCPtr;

  public SWIGTYPE_p_GMCoordinate(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_GMCoordinate() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_GMCoordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_GMCoordinate obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
