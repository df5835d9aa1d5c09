/*
 * Wraps a native tool manager held as a raw pointer plus an ownership flag, and forwards every
 * call to coregeomJNI. Static methods map between tool groups, tool types and tool names without
 * needing an instance. Instance methods pass swigCPtr and this to the native side. sharedInstance
 * returns a non-owning wrapper, while results wrapped as new objects are owned by the caller.
 */
package com.veldadex.coregeom.wrapper;

public class GMToolManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GMToolManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GMToolManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the pointer to the caller. The flag is cleared before delete(), so delete only zeroes
   * swigCPtr and never calls delete_GMToolManager. A null obj returns 0.
   */
  public static long swigRelease(GMToolManager obj) {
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
   * Acts at most once per pointer: after the first call swigCPtr is 0, so later calls from
   * finalize or user code do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_GMToolManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static GMToolManager sharedInstance() {
    long cPtr = coregeomJNI.GMToolManager_sharedInstance();
    // Wrapped with ownership false, so deleting or finalizing it never calls delete_GMToolManager;
    // a 0 pointer yields null.
    return (cPtr == 0) ? null : new GMToolManager(cPtr, false);
  }

  public static SWIGTYPE_p_std__vectorT_GMToolType_t GetToolArrayByGroupType(GMToolGroupType grp) {
    return new SWIGTYPE_p_std__vectorT_GMToolType_t(coregeomJNI.GMToolManager_GetToolArrayByGroupType(grp.swigValue()), true);
  }

  public static String GetToolNameByType(GMToolType ttype) {
    return coregeomJNI.GMToolManager_GetToolNameByType(ttype.swigValue());
  }

  public static GMToolType GetToolTypeByName(String name) {
    return GMToolType.swigToEnum(coregeomJNI.GMToolManager_GetToolTypeByName(name));
  }

  public Vectors getAllToolTypes() {
    return new Vectors(coregeomJNI.GMToolManager_getAllToolTypes(swigCPtr, this), true);
  }

  public GMToolInfo getToolInfo(String toolId) {
    return new GMToolInfo(coregeomJNI.GMToolManager_getToolInfo(swigCPtr, this, toolId), true);
  }

  public boolean loadToolsFromFileContent(String toolsInfos) {
    return coregeomJNI.GMToolManager_loadToolsFromFileContent(swigCPtr, this, toolsInfos);
  }

}
