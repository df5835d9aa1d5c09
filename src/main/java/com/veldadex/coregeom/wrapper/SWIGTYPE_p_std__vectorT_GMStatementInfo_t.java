/*
 * Wraps a handle as a long for the type its name denotes, and never frees it, because there is no
 * ownership flag and no delete. The futureUse argument is discarded, and swigRelease returns the
 * handle as is, or 0 for null.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_std__vectorT_GMStatementInfo_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_GMStatementInfo_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__vectorT_GMStatementInfo_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__vectorT_GMStatementInfo_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_std__vectorT_GMStatementInfo_t obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
