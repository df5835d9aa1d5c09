/*
 * Wraps a native face record holding three corner coordinates and a color, which is reached
 * through coregeomJNI by raw pointer. The no-argument constructor allocates a native face that
 * this wrapper owns, and the two-argument constructor adopts an existing pointer with the
 * ownership given. The subclass keeps the derived pointer, while GameFigure keeps the upcast
 * pointer and the ownership flag that both share. Once delete, finalize or swigRelease has run,
 * every accessor passes pointer 0 to native code.
 */
package com.veldadex.coregeom.wrapper;

public class GameFace extends GameFigure {
  private transient long swigCPtr;

  public GameFace(long cPtr, boolean cMemoryOwn) {
    // The base receives the pointer converted by GameFace_SWIGUpcast, so inherited id and neon
    // calls address the base part.
    super(coregeomJNI.GameFace_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameFace obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GameFace obj) {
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
   * Frees the native face only when this wrapper owns it, then clears the flag so super.delete
   * only zeroes the base pointer and does not free a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GameFace(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setCoord1(GameCoordinate value) {
    coregeomJNI.GameFace_coord1_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCoord1() {
    long cPtr = coregeomJNI.GameFace_coord1_get(swigCPtr, this);
    return new GameCoordinate(cPtr, false);
  }

  public void setCoord2(GameCoordinate value) {
    coregeomJNI.GameFace_coord2_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCoord2() {
    long cPtr = coregeomJNI.GameFace_coord2_get(swigCPtr, this);
    return new GameCoordinate(cPtr, false);
  }

  public void setCoord3(GameCoordinate value) {
    coregeomJNI.GameFace_coord3_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCoord3() {
    long cPtr = coregeomJNI.GameFace_coord3_get(swigCPtr, this);
    return new GameCoordinate(cPtr, false);
  }

  public void setColor(GMColor value) {
    coregeomJNI.GameFace_color_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getColor() {
    long cPtr = coregeomJNI.GameFace_color_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public GameFace() {
    this(coregeomJNI.new_GameFace(), true);
  }

}
