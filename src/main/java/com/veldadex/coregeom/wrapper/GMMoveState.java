/*
 * Wraps the three native move states as Java constants whose integer values match the native enum.
 * MoveStateBegan reads its value from native code, and the other two follow it by one and two,
 * assigned in declaration order through swigNext. swigToEnum maps a native integer back to its
 * constant.
 */
package com.veldadex.coregeom.wrapper;

public final class GMMoveState {
  public final static GMMoveState MoveStateBegan = new GMMoveState("MoveStateBegan", coregeomJNI.MoveStateBegan_get());
  public final static GMMoveState MoveStateChanged = new GMMoveState("MoveStateChanged");
  public final static GMMoveState MoveStateEnded = new GMMoveState("MoveStateEnded");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMMoveState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMMoveState.class + " with value " + swigValue);
  }

  private GMMoveState(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMMoveState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMMoveState(String swigName, GMMoveState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * This must stay below the constants. Static fields initialise in text order, so if it were
   * placed above them the array would hold nulls.
   */
  private static GMMoveState[] swigValues = { MoveStateBegan, MoveStateChanged, MoveStateEnded };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
