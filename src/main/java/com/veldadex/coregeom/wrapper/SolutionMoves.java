/*
 * Wraps a record holding two integer counts that is reached through a long handle, and reads or
 * writes each count by passing that handle to coregeomJNI. The no-argument constructor creates an
 * owned record, and the two-argument constructor adopts an existing handle under the given
 * ownership flag. delete frees the record only when it is owned, and it zeroes the handle either
 * way.
 */
package com.veldadex.coregeom.wrapper;

public class SolutionMoves {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SolutionMoves(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SolutionMoves obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SolutionMoves obj) {
    if (obj != null) {
      // Only an owning wrapper may hand its record to someone else; a wrapper that does not own
      // the record throws here rather than passing on a handle it has no right to transfer.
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
        coregeomJNI.delete_SolutionMoves(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public int getElementaryMoves() {
    return coregeomJNI.SolutionMoves_elementaryMoves_get(swigCPtr, this);
  }

  public int getLineMoves() {
    return coregeomJNI.SolutionMoves_lineMoves_get(swigCPtr, this);
  }

  public void setElementaryMoves(int value) {
    coregeomJNI.SolutionMoves_elementaryMoves_set(swigCPtr, this, value);
  }

  public void setLineMoves(int value) {
    coregeomJNI.SolutionMoves_lineMoves_set(swigCPtr, this, value);
  }

  public SolutionMoves() {
    this(coregeomJNI.new_SolutionMoves(), true);
  }

}
