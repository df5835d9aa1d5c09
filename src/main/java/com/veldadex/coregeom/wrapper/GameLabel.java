/*
 * Wraps a native text label with a coordinate, text, subtext, font name, size and color. It does
 * not extend GameFigure, so it carries its own pointer and ownership flag. The no-argument
 * constructor allocates and owns a native label, while the two-argument constructor adopts a
 * pointer with the ownership given.
 */
package com.veldadex.coregeom.wrapper;

public class GameLabel {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  public GameLabel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GameLabel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(GameLabel obj) {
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
   * A second call does nothing, for example from finalize after an explicit delete, because the
   * first call zeroes swigCPtr.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GameLabel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCoord(GameCoordinate value) {
    // The Java objects are passed as well as their pointers, which keeps this label and the
    // coordinate reachable while the native call runs. A null value is sent as pointer 0.
    coregeomJNI.GameLabel_coord_set(swigCPtr, this, GameCoordinate.getCPtr(value), value);
  }

  public GameCoordinate getCoord() {
    long cPtr = coregeomJNI.GameLabel_coord_get(swigCPtr, this);
    // The wrapper is built without ownership, so deleting or collecting it never frees native
    // memory.
    return new GameCoordinate(cPtr, false);
  }

  public void setText(String value) {
    coregeomJNI.GameLabel_text_set(swigCPtr, this, value);
  }

  public String getText() {
    return coregeomJNI.GameLabel_text_get(swigCPtr, this);
  }

  public void setSubtext(String value) {
    coregeomJNI.GameLabel_subtext_set(swigCPtr, this, value);
  }

  public String getSubtext() {
    return coregeomJNI.GameLabel_subtext_get(swigCPtr, this);
  }

  public void setFontName(String value) {
    coregeomJNI.GameLabel_fontName_set(swigCPtr, this, value);
  }

  public String getFontName() {
    return coregeomJNI.GameLabel_fontName_get(swigCPtr, this);
  }

  public void setFontSize(double value) {
    coregeomJNI.GameLabel_fontSize_set(swigCPtr, this, value);
  }

  public double getFontSize() {
    return coregeomJNI.GameLabel_fontSize_get(swigCPtr, this);
  }

  public void setFontColor(GMColor value) {
    coregeomJNI.GameLabel_fontColor_set(swigCPtr, this, GMColor.getCPtr(value), value);
  }

  public GMColor getFontColor() {
    long cPtr = coregeomJNI.GameLabel_fontColor_get(swigCPtr, this);
    return new GMColor(cPtr, false);
  }

  public GameLabel() {
    this(coregeomJNI.new_GameLabel(), true);
  }

}
