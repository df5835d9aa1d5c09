/*
 * Holds a handle as a long for the type its name denotes, with no ownership and no delete, so this
 * class never frees anything. futureUse is ignored, and swigRelease returns the handle, or 0 when
 * obj is null.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_std__vectorT_GMToolType_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_GMToolType_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__vectorT_GMToolType_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__vectorT_GMToolType_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_std__vectorT_GMToolType_t obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
