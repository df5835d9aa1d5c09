/*
 * Wraps a native area that holds a fill color and an opacity, forwarding each get and set through
 * coregeomJNI with the pointer in swigCPtr. delete() frees the native object only while
 * swigCMemOwn is set, then zeroes the pointer, so repeated calls do nothing.
 */
package com.veldadex.coregeom.wrapper;

public class GameArea {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GameArea(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameArea obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GameArea obj) {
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
        coregeomJNI.delete_GameArea(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setColor(GMColor value) {
    coregeomJNI.GameArea_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    // Returns a non-owning GMColor, so it never frees the pointer it wraps.
    return new GMColor(coregeomJNI.GameArea_color_get(swigCPtr, this), false);
  }

  public void setOpacity(double value) {
    coregeomJNI.GameArea_opacity_set(swigCPtr, this, value);
  }

  public double getOpacity() {
    return coregeomJNI.GameArea_opacity_get(swigCPtr, this);
  }

  public GameArea() {
    // Owns the new native area it creates.
    this(coregeomJNI.new_GameArea(), true);
  }

}
