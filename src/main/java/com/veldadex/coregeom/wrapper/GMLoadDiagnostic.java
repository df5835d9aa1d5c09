/*
 * Wraps a native load-outcome record with an error code, a message and an int line, each read and
 * written directly on the native object through coregeomJNI accessors. Ownership follows the same
 * rule as GMGameControl: owned memory is freed once, by delete or finalize, whichever runs first.
 */
package com.veldadex.coregeom.wrapper;

public class GMLoadDiagnostic {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public GMLoadDiagnostic(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GMLoadDiagnostic obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GMLoadDiagnostic obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GMLoadDiagnostic(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setError(GMLoadError value) {
    coregeomJNI.GMLoadDiagnostic_error_set(swigCPtr, this, value.swigValue());
  }

  /**
   * The stored int is mapped through GMLoadError.swigToEnum, which throws IllegalArgumentException
   * if it matches no constant.
   */
  public GMLoadError getError() {
    return GMLoadError.swigToEnum(coregeomJNI.GMLoadDiagnostic_error_get(swigCPtr, this));
  }

  public void setMessage(String value) {
    coregeomJNI.GMLoadDiagnostic_message_set(swigCPtr, this, value);
  }

  public String getMessage() {
    return coregeomJNI.GMLoadDiagnostic_message_get(swigCPtr, this);
  }

  public void setLine(int value) {
    coregeomJNI.GMLoadDiagnostic_line_set(swigCPtr, this, value);
  }

  public int getLine() {
    return coregeomJNI.GMLoadDiagnostic_line_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native record and owns it, so delete frees it.
   */
  public GMLoadDiagnostic() {
    this(coregeomJNI.new_GMLoadDiagnostic(), true);
  }

}
