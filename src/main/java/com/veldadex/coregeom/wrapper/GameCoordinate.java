/*
 * Wraps a native two-dimensional point whose x and y accessors read and write through coregeomJNI.
 * Wrappers made by its constructors own the native point; ones built from an existing pointer with
 * ownership false, as GameArc.getCenterCoord does, never free it.
 */
package com.veldadex.coregeom.wrapper;

public class GameCoordinate {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GameCoordinate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameCoordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership out: it returns the pointer and zeroes this wrapper without freeing, and
   * throws if the wrapper never owned the memory.
   */
  public static long swigRelease(GameCoordinate obj) {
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
        coregeomJNI.delete_GameCoordinate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(double value) {
    coregeomJNI.GameCoordinate_x_set(swigCPtr, this, value);
  }

  public double getX() {
    return coregeomJNI.GameCoordinate_x_get(swigCPtr, this);
  }

  public void setY(double value) {
    coregeomJNI.GameCoordinate_y_set(swigCPtr, this, value);
  }

  public double getY() {
    return coregeomJNI.GameCoordinate_y_get(swigCPtr, this);
  }

  public GameCoordinate() {
    this(coregeomJNI.new_GameCoordinate__SWIG_0(), true);
  }

  public GameCoordinate(double x, double y) {
    // Builds a native point at (x, y), e.g. (3, 4), and owns it.
    this(coregeomJNI.new_GameCoordinate__SWIG_1(x, y), true);
  }

}
