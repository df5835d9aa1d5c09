/*
 * Wraps a native locus: a vector of coordinates drawn with a color, dash and width, plus a back
 * color and back width. It follows the same ownership pattern as the other GameFigure subclasses,
 * with the derived pointer kept here and the upcast one kept in the base. The coordinate vector is
 * exposed only as an opaque handle type.
 */
package com.veldadex.coregeom.wrapper;

public class GameLocus extends GameFigure {
  private transient long swigCPtr;

  public GameLocus(long cPtr, boolean cMemoryOwn) {
    super(coregeomJNI.GameLocus_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameLocus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns 0 for null and throws when the memory is not owned. Otherwise it clears ownership,
   * zeroes both pointers through delete, and returns the derived pointer for the caller to manage.
   */
  public static long swigRelease(GameLocus obj) {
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

  /**
   * Frees the native locus once when owned. Clearing the shared flag first lets super.delete skip
   * a second free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GameLocus(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCoords(SWIGTYPE_p_std__vectorT_GameCoordinate_t value) {
    // Only the vector's raw pointer is passed here; the Java handle itself is not passed, unlike
    // in the color setters.
    coregeomJNI.GameLocus_coords_set(swigCPtr, this, SWIGTYPE_p_std__vectorT_GameCoordinate_t.getCPtr(value));
  }

  public SWIGTYPE_p_std__vectorT_GameCoordinate_t getCoords() {
    long cPtr = coregeomJNI.GameLocus_coords_get(swigCPtr, this);
    // The handle is non-owning, so discarding or collecting it never frees the vector.
    return new SWIGTYPE_p_std__vectorT_GameCoordinate_t(cPtr, false);
  }

  public void setColor(GMColor value) {
    coregeomJNI.GameLocus_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    long cPtr = coregeomJNI.GameLocus_color_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setDash(String value) {
    coregeomJNI.GameLocus_dash_set(swigCPtr, this, value);
  }

  public String getDash() {
    return coregeomJNI.GameLocus_dash_get(swigCPtr, this);
  }

  public void setWidth(double value) {
    coregeomJNI.GameLocus_width_set(swigCPtr, this, value);
  }

  public double getWidth() {
    return coregeomJNI.GameLocus_width_get(swigCPtr, this);
  }

  public void setBackColor(GMColor value) {
    coregeomJNI.GameLocus_backColor_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getBackColor() {
    long cPtr = coregeomJNI.GameLocus_backColor_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setBackWidth(double value) {
    coregeomJNI.GameLocus_backWidth_set(swigCPtr, this, value);
  }

  public double getBackWidth() {
    return coregeomJNI.GameLocus_backWidth_get(swigCPtr, this);
  }

  public GameLocus() {
    this(coregeomJNI.new_GameLocus(), true);
  }

}
