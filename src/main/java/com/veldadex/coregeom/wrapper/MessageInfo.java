/*
 * Wraps a message record reached through a long handle, reading and writing its message and value
 * fields by passing that handle to coregeomJNI. The no-argument constructor creates a record and
 * owns it, while the other constructor adopts a handle with the caller's ownership flag. delete
 * frees the record only when it is owned, then zeroes the handle.
 */
package com.veldadex.coregeom.wrapper;

public class MessageInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MessageInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MessageInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(MessageInfo obj) {
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      long ptr = obj.swigCPtr;
      // Clearing ownership first makes the next delete zero the handle without freeing it, so the
      // returned handle stays live for its new owner.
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
        coregeomJNI.delete_MessageInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public GameMessage getMessage() {
    return GameMessage.swigToEnum(coregeomJNI.MessageInfo_message_get(swigCPtr, this));
  }

  public int getValue() {
    return coregeomJNI.MessageInfo_value_get(swigCPtr, this);
  }

  public void setMessage(GameMessage value) {
    coregeomJNI.MessageInfo_message_set(swigCPtr, this, value.swigValue());
  }

  public void setValue(int value) {
    coregeomJNI.MessageInfo_value_set(swigCPtr, this, value);
  }

  public MessageInfo() {
    this(coregeomJNI.new_MessageInfo(), true);
  }

}
