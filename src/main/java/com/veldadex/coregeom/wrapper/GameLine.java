/*
 * Wraps a native line segment with start and end coordinates, a front and back color, a dash
 * string, and front and back widths. It extends GameFigure and keeps its own derived pointer
 * beside the upcast base pointer. delete zeroes both pointers and frees the native line at most
 * once. Getters for coordinates and colors return non-owning wrappers, and setters pass the Java
 * value alongside its raw pointer.
 */
package com.veldadex.coregeom.wrapper;

public class GameLine extends GameFigure {
  private transient long swigCPtr;

  public GameLine(long cPtr, boolean cMemoryOwn) {
    // GameLine_SWIGUpcast converts the pointer before the base stores it, so id and neon calls
    // reach the base part while this class keeps the original.
    super(coregeomJNI.GameLine_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameLine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws before changing anything when the wrapper does not own its memory. Otherwise the caller
   * receives the derived pointer and becomes responsible for freeing it.
   */
  public static long swigRelease(GameLine obj) {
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
        coregeomJNI.delete_GameLine(swigCPtr);
      }
      swigCPtr = 0;
    }
    // This runs after the flag has been cleared above, so the base only resets its own pointer.
    super.delete();
  }

  public void setStartCoord(GameCoordinate value) {
    coregeomJNI.GameLine_startCoord_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getStartCoord() {
    long cPtr = coregeomJNI.GameLine_startCoord_get(swigCPtr, this);
    return new GameCoordinate(cPtr, false);
  }

  public void setEndCoord(GameCoordinate value) {
    coregeomJNI.GameLine_endCoord_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getEndCoord() {
    long cPtr = coregeomJNI.GameLine_endCoord_get(swigCPtr, this);
    return new GameCoordinate(cPtr, false);
  }

  public void setColor(GMColor value) {
    coregeomJNI.GameLine_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    long cPtr = coregeomJNI.GameLine_color_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setBackColor(GMColor value) {
    coregeomJNI.GameLine_backColor_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getBackColor() {
    long cPtr = coregeomJNI.GameLine_backColor_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public void setDash(String value) {
    coregeomJNI.GameLine_dash_set(swigCPtr, this, value);
  }

  public String getDash() {
    return coregeomJNI.GameLine_dash_get(swigCPtr, this);
  }

  public void setWidth(double value) {
    coregeomJNI.GameLine_width_set(swigCPtr, this, value);
  }

  public double getWidth() {
    return coregeomJNI.GameLine_width_get(swigCPtr, this);
  }

  public void setBackWidth(double value) {
    coregeomJNI.GameLine_backWidth_set(swigCPtr, this, value);
  }

  public double getBackWidth() {
    return coregeomJNI.GameLine_backWidth_get(swigCPtr, this);
  }

  public GameLine() {
    this(coregeomJNI.new_GameLine(), true);
  }

}
