/*
 * Keeps a handle as a long and never frees it, since there is no ownership flag and no delete. The
 * constructor ignores futureUse, and swigRelease returns the stored handle, or 0 when given null.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_LineStyleData {
  private transient long swigCPtr;

  public SWIGTYPE_p_LineStyleData(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_LineStyleData() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_LineStyleData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_LineStyleData obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
