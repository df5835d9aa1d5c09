/*
 * Maps solve status integer codes to three fixed Java constants, numbering them upward from a code
 * read from the native library, and turns codes back into constants through swigToEnum.
 */
package com.veldadex.coregeom.wrapper;

public final class GMSolvedStatus {
  public final static GMSolvedStatus GMNoSolution = new GMSolvedStatus("GMNoSolution", coregeomJNI.GMNoSolution_get());
  public final static GMSolvedStatus GMOneSolution = new GMSolvedStatus("GMOneSolution");
  /**
   * If the native code for no solution is 0, one solution gets 1 and all solutions gets 2, each
   * taking the counter and bumping it.
   */
  public final static GMSolvedStatus GMAllSolution = new GMSolvedStatus("GMAllSolution");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMSolvedStatus swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMSolvedStatus.class + " with value " + swigValue);
  }

  private GMSolvedStatus(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMSolvedStatus(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMSolvedStatus(String swigName, GMSolvedStatus swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMSolvedStatus[] swigValues = { GMNoSolution, GMOneSolution, GMAllSolution };
  /**
   * Static initializers run in textual order, so this reset happens only after all three constants
   * are built and does not change their codes.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
