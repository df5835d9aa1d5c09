/*
 * Models the three move phases as constants with a name and an int code. began reads its code from
 * the native library, and changed and ended are numbered on from it, so they hold began plus one
 * and plus two. swigToEnum returns the constant for a code, or throws IllegalArgumentException
 * when no constant holds it.
 */
package com.veldadex.coregeom.wrapper;

public final class MoveState {
  public final static MoveState began = new MoveState("MoveStateBegan", coregeomJNI.MoveStateBegan_get());
  public final static MoveState changed = new MoveState("MoveStateChanged");
  public final static MoveState ended = new MoveState("MoveStateEnded");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MoveState swigToEnum(int swigValue) {
    // Direct indexing works only while a code equals its array position; a negative or too-large
    // code goes to the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MoveState.class + " with value " + swigValue);
  }

  private MoveState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MoveState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MoveState(String swigName, MoveState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MoveState[] swigValues = { began, changed, ended };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
