/*
 * Java proxy for a native tool-info record, held by raw pointer in swigCPtr. swigCMemOwn tells
 * whether this proxy must free the record. Each getter and setter forwards the pointer to a native
 * accessor, and delete frees the record at most once, only when owned, then zeroes the pointer.
 */
package com.veldadex.coregeom.wrapper;

public class GMToolInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GMToolInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GMToolInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller. Clearing the flag first makes delete zero the pointer without
   * freeing it, so the returned pointer is the caller's to free. A null proxy gives 0.
   */
  public static long swigRelease(GMToolInfo obj) {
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
        coregeomJNI.delete_GMToolInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public long getCost() {
    // Passing this alongside the pointer keeps the proxy reachable until the native call returns.
    return coregeomJNI.GMToolInfo_cost_get(swigCPtr, this);
  }

  public String getDetailedDescription() {
    return coregeomJNI.GMToolInfo_detailedDescription_get(swigCPtr, this);
  }

  public String getTitle() {
    return coregeomJNI.GMToolInfo_title_get(swigCPtr, this);
  }

  public String getToolType() {
    return coregeomJNI.GMToolInfo_toolType_get(swigCPtr, this);
  }

  public void setCost(long value) {
    coregeomJNI.GMToolInfo_cost_set(swigCPtr, this, value);
  }

  public void setDetailedDescription(String value) {
    coregeomJNI.GMToolInfo_detailedDescription_set(swigCPtr, this, value);
  }

  public void setTitle(String value) {
    coregeomJNI.GMToolInfo_title_set(swigCPtr, this, value);
  }

  public void setToolType(String value) {
    coregeomJNI.GMToolInfo_toolType_set(swigCPtr, this, value);
  }

  public GMToolInfo() {
    this(coregeomJNI.new_GMToolInfo(), true);
  }

}
