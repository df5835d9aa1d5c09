/*
 * Holds Java constants for the native task status, from no solution through one to all.
 * GMNoSolution takes its value from native code, and the other two follow by one each via
 * swigNext. swigToEnum maps an integer to its status and throws for one that matches none.
 */
package com.veldadex.coregeom.wrapper;

public final class GMTaskStatus {
  public final static GMTaskStatus GMNoSolution = new GMTaskStatus("GMNoSolution", coregeomJNI.GMNoSolution_get());
  public final static GMTaskStatus GMOneSolution = new GMTaskStatus("GMOneSolution");
  public final static GMTaskStatus GMAllSolution = new GMTaskStatus("GMAllSolution");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMTaskStatus swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMTaskStatus.class + " with value " + swigValue);
  }

  private GMTaskStatus(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  /**
   * Only the first constant uses this constructor. It sets swigNext one past the native value, so
   * the one-argument constructor continues the numbering from there.
   */
  private GMTaskStatus(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMTaskStatus(String swigName, GMTaskStatus swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMTaskStatus[] swigValues = { GMNoSolution, GMOneSolution, GMAllSolution };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
