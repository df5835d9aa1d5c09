/*
 * Holds the rotate flags as four name/code constants, each code read from its own native call
 * instead of counted. swigToEnum finds the constant for a code by indexing directly when the code
 * matches its position in swigValues, and by scanning the array otherwise.
 */
package com.veldadex.coregeom.wrapper;

public final class RotateFlag {
  public final static RotateFlag noRotate = new RotateFlag("GMNoRotateFlag", coregeomJNI.GMNoRotateFlag_get());
  /**
   * Every constant here uses the int constructor, so each code is whatever the native side reports
   * and the codes need not be consecutive; swigNext is overwritten each time.
   */
  public final static RotateFlag horizontalRotate = new RotateFlag("GMHorizontalRotateFlag", coregeomJNI.GMHorizontalRotateFlag_get());
  public final static RotateFlag verticalRotate = new RotateFlag("GMVerticalRotateFlag", coregeomJNI.GMVerticalRotateFlag_get());
  public final static RotateFlag diagonalRotate = new RotateFlag("GMDiagonalRotateFlag", coregeomJNI.GMDiagonalRotateFlag_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static RotateFlag swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // When codes repeat, the scan returns the earliest array entry.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + RotateFlag.class + " with value " + swigValue);
  }

  private RotateFlag(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private RotateFlag(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private RotateFlag(String swigName, RotateFlag swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static RotateFlag[] swigValues = { noRotate, horizontalRotate, verticalRotate, diagonalRotate };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
