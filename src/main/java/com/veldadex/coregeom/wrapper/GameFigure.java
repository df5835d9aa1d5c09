/*
 * Holds the native pointer and ownership flag that every figure wrapper relies on, and exposes the
 * id and neon fields through coregeomJNI. Subclasses share swigCMemOwn with this class, so
 * whichever delete runs first decides whether native memory is freed.
 */
package com.veldadex.coregeom.wrapper;

public class GameFigure {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  public GameFigure(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameFigure obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to the caller: ownership is cleared before delete so nothing is freed,
   * the wrapper's pointer becomes 0, and the raw pointer is returned. It throws when the memory is
   * not owned and returns 0 for null.
   */
  public static long swigRelease(GameFigure obj) {
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      long ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
      return ptr;
    } else {
      return 0;
    }
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GameFigure(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(int value) {
    coregeomJNI.GameFigure_id_set(swigCPtr, this, value);
  }

  public int getId() {
    return coregeomJNI.GameFigure_id_get(swigCPtr, this);
  }

  public void setIsNeon(boolean value) {
    coregeomJNI.GameFigure_isNeon_set(swigCPtr, this, value);
  }

  public boolean getIsNeon() {
    return coregeomJNI.GameFigure_isNeon_get(swigCPtr, this);
  }

  public GameFigure() {
    this(coregeomJNI.new_GameFigure(), true);
  }

}
