/*
 * Carries a handle as a long and nothing else, with no ownership flag and no delete, so it never
 * frees anything. The futureUse flag is ignored, and swigRelease just reads the handle back, or
 * gives 0 for null.
 */
package com.veldadex.coregeom.wrapper;

public class SWIGTYPE_p_LetterStyleData {
  private transient long swigCPtr;

  public SWIGTYPE_p_LetterStyleData(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_LetterStyleData() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_LetterStyleData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SWIGTYPE_p_LetterStyleData obj) {
    long ptr = 0;
    if (obj != null) {
      ptr = obj.swigCPtr;
    }
    return ptr;
  }

}
