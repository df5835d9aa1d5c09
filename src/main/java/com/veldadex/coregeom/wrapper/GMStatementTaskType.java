/*
 * Holds Java constants for the native statement task types, each carrying a name and the native
 * integer. GMDefaultStTaskType reads its value from native code. The given, goal and solution
 * types follow at one, two and three above it. swigToEnum reverses the mapping, turning an integer
 * into its constant, and toString yields the constant's name.
 */
package com.veldadex.coregeom.wrapper;

public final class GMStatementTaskType {

  public final static GMStatementTaskType GMDefaultStTaskType = new GMStatementTaskType("GMDefaultStTaskType", coregeomJNI.GMDefaultStTaskType_get());
  public final static GMStatementTaskType GMGivenStTaskType = new GMStatementTaskType("GMGivenStTaskType");
  public final static GMStatementTaskType GMGoalStTaskType = new GMStatementTaskType("GMGoalStTaskType");
  public final static GMStatementTaskType GMSolutionStTaskType = new GMStatementTaskType("GMSolutionStTaskType");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * For example, with a default value of 0, swigToEnum(2) returns GMGoalStTaskType straight from
   * swigValues[2]. A value such as 7 matches nothing and raises IllegalArgumentException.
   */
  public static GMStatementTaskType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMStatementTaskType.class + " with value " + swigValue);
  }

  private GMStatementTaskType(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMStatementTaskType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMStatementTaskType(String swigName, GMStatementTaskType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMStatementTaskType[] swigValues = { GMDefaultStTaskType, GMGivenStTaskType, GMGoalStTaskType, GMSolutionStTaskType };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
