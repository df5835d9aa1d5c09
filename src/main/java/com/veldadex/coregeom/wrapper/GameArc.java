/*
 * Wraps a native arc as a GameFigure, exposing its center, radius, angles, direction, stroke and
 * background styling as get/set pairs that each read or write one native field through
 * coregeomJNI. The class keeps its own pointer beside the upcast one handed to GameFigure, and
 * tracks ownership in the inherited swigCMemOwn flag. Getters for coordinate and color fields
 * return non-owning wrappers, while the no-argument constructor creates a new native arc and owns
 * it.
 */
package com.veldadex.coregeom.wrapper;

public class GameArc extends GameFigure {
  private transient long swigCPtr;

  public GameArc(long cPtr, boolean cMemoryOwn) {
    // The superclass receives the pointer converted by GameArc_SWIGUpcast, while swigCPtr keeps
    // the original for GameArc's own native calls.
    super(coregeomJNI.GameArc_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameArc obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GameArc obj) {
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

  /**
   * Calls delete_GameArc only while owning, and clears the flag first, so the flag is already
   * false when super.delete() runs afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GameArc(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCenterCoord(GameCoordinate value) {
    // A null value is sent as pointer 0, since getCPtr maps null to 0.
    coregeomJNI.GameArc_centerCoord_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCenterCoord() {
    // Ownership false means the returned wrapper never calls delete_GameCoordinate on this
    // pointer; its delete only zeroes it.
    return new GameCoordinate(coregeomJNI.GameArc_centerCoord_get(swigCPtr, this), false);
  }

  public void setRadius(double value) {
    coregeomJNI.GameArc_radius_set(swigCPtr, this, value);
  }

  public double getRadius() {
    return coregeomJNI.GameArc_radius_get(swigCPtr, this);
  }

  public void setWidth(double value) {
    coregeomJNI.GameArc_width_set(swigCPtr, this, value);
  }

  public double getWidth() {
    return coregeomJNI.GameArc_width_get(swigCPtr, this);
  }

  public void setColor(GMColor value) {
    coregeomJNI.GameArc_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    // Non-owning like getCenterCoord, and getBackColor works the same way.
    return new GMColor(coregeomJNI.GameArc_color_get(swigCPtr, this), false);
  }

  public void setDash(String value) {
    coregeomJNI.GameArc_dash_set(swigCPtr, this, value);
  }

  public String getDash() {
    return coregeomJNI.GameArc_dash_get(swigCPtr, this);
  }

  public void setBackColor(GMColor value) {
    coregeomJNI.GameArc_backColor_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getBackColor() {
    return new GMColor(coregeomJNI.GameArc_backColor_get(swigCPtr, this), false);
  }

  public void setBackWidth(double value) {
    coregeomJNI.GameArc_backWidth_set(swigCPtr, this, value);
  }

  public double getBackWidth() {
    return coregeomJNI.GameArc_backWidth_get(swigCPtr, this);
  }

  public void setStartAngle(double value) {
    coregeomJNI.GameArc_startAngle_set(swigCPtr, this, value);
  }

  public double getStartAngle() {
    return coregeomJNI.GameArc_startAngle_get(swigCPtr, this);
  }

  public void setEndAngle(double value) {
    coregeomJNI.GameArc_endAngle_set(swigCPtr, this, value);
  }

  public double getEndAngle() {
    return coregeomJNI.GameArc_endAngle_get(swigCPtr, this);
  }

  public void setClockwise(boolean value) {
    coregeomJNI.GameArc_clockwise_set(swigCPtr, this, value);
  }

  public boolean getClockwise() {
    return coregeomJNI.GameArc_clockwise_get(swigCPtr, this);
  }

  public void setCircle(boolean value) {
    coregeomJNI.GameArc_circle_set(swigCPtr, this, value);
  }

  public boolean getCircle() {
    return coregeomJNI.GameArc_circle_get(swigCPtr, this);
  }

  public GameArc() {
    // Owns the new native arc, so delete or finalize passes it to delete_GameArc.
    this(coregeomJNI.new_GameArc(), true);
  }

}
