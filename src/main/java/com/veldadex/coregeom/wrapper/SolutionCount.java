/*
 * Encodes how many solutions apply as three name/code constants. none's code comes from the native
 * library, and one and all follow it consecutively. toString returns the name, and swigToEnum maps
 * a code back or throws IllegalArgumentException.
 */
package com.veldadex.coregeom.wrapper;

public final class SolutionCount {
  public final static SolutionCount none = new SolutionCount("GMNoSolution", coregeomJNI.GMNoSolution_get());
  public final static SolutionCount one = new SolutionCount("GMOneSolution");
  public final static SolutionCount all = new SolutionCount("GMAllSolution");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static SolutionCount swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Example: if none were 5, one would be 6 and all 7. swigToEnum(6) fails the index check
    // because 6 is past the three-entry array, and this scan finds one.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + SolutionCount.class + " with value " + swigValue);
  }

  private SolutionCount(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private SolutionCount(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private SolutionCount(String swigName, SolutionCount swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static SolutionCount[] swigValues = { none, one, all };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
