/*
 * Wraps a native point figure with a coordinate, fill and border colors, a radius, a border width
 * and a shape. As with the other GameFigure subclasses, it keeps the derived pointer while the
 * base holds the upcast pointer and the ownership flag they share. The coordinate and colors come
 * back as non-owning wrappers, and the shape crosses the native boundary as an int.
 */
package com.veldadex.coregeom.wrapper;

public class GamePoint extends GameFigure {
  private transient long swigCPtr;

  public GamePoint(long cPtr, boolean cMemoryOwn) {
    super(coregeomJNI.GamePoint_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GamePoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GamePoint obj) {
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
   * Synchronized, and repeat calls do nothing: after the first call both pointers are 0, so a
   * later finalize has no effect.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GamePoint(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCoord(GameCoordinate value) {
    coregeomJNI.GamePoint_coord_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCoord() {
    long cPtr = coregeomJNI.GamePoint_coord_get(swigCPtr, this);
    // Constructed with ownership false, so this coordinate wrapper never frees native memory.
    return new GameCoordinate(cPtr, false);
  }

  public void setColor(GMColor value) {
    coregeomJNI.GamePoint_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    long cPtr = coregeomJNI.GamePoint_color_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setBorderColor(GMColor value) {
    coregeomJNI.GamePoint_borderColor_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getBorderColor() {
    long cPtr = coregeomJNI.GamePoint_borderColor_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setRadius(double value) {
    coregeomJNI.GamePoint_radius_set(swigCPtr, this, value);
  }

  public double getRadius() {
    return coregeomJNI.GamePoint_radius_get(swigCPtr, this);
  }

  public void setBorderWidth(double value) {
    coregeomJNI.GamePoint_borderWidth_set(swigCPtr, this, value);
  }

  public double getBorderWidth() {
    return coregeomJNI.GamePoint_borderWidth_get(swigCPtr, this);
  }

  public void setShape(GMPointShape value) {
    // The shape is sent as its int value. A null value throws NullPointerException here, before
    // any native call.
    coregeomJNI.GamePoint_shape_set(swigCPtr, this, value.swigValue());
  }

  public GMPointShape getShape() {
    // The int read from native code is mapped back to a constant through GMPointShape.swigToEnum.
    return GMPointShape.swigToEnum(coregeomJNI.GamePoint_shape_get(swigCPtr, this));
  }

  public GamePoint() {
    this(coregeomJNI.new_GamePoint(), true);
  }

}
