/*
 * Holds a pointer to a native color object plus a flag saying whether this Java object owns it.
 * Every accessor forwards the pointer and the object itself to coregeomJNI. The public
 * constructors create a native color and take ownership, delete frees it at most once, and
 * swigRelease hands ownership to the caller.
 */
package com.veldadex.coregeom.wrapper;

public class GMColor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GMColor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GMColor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the raw pointer for the caller to own. Clearing the flag before delete makes delete
   * only zero the pointer without freeing it, so this object is unusable afterward. A null
   * argument yields 0.
   */
  public static long swigRelease(GMColor obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GMColor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * This overload takes a GMColor rather than Object, so collections and Object-typed calls still
   * compare by identity.
   */
  public boolean equals(GMColor a) {
    return coregeomJNI.GMColor_equals(swigCPtr, this, getCPtr(a), a);
  }

  public void finalize() {
    delete();
  }

  public short getAlpha() {
    return coregeomJNI.GMColor_getAlpha(swigCPtr, this);
  }

  public short getBlue() {
    return coregeomJNI.GMColor_getBlue(swigCPtr, this);
  }

  public short getGreen() {
    return coregeomJNI.GMColor_getGreen(swigCPtr, this);
  }

  public short getRed() {
    return coregeomJNI.GMColor_getRed(swigCPtr, this);
  }

  public boolean isValid() {
    return coregeomJNI.GMColor_isValid(swigCPtr, this);
  }

  public boolean notequals(GMColor a) {
    return coregeomJNI.GMColor_notequals(swigCPtr, this, getCPtr(a), a);
  }

  public String toString() {
    return coregeomJNI.GMColor_toString(swigCPtr, this);
  }

  public GMColor(short r, short g, short b, short a) {
    this(coregeomJNI.new_GMColor__SWIG_1(r, g, b, a), true);
  }

  public GMColor(short r, short g, short b) {
    this(coregeomJNI.new_GMColor__SWIG_2(r, g, b), true);
  }

  public GMColor() {
    this(coregeomJNI.new_GMColor__SWIG_0(), true);
  }

}
