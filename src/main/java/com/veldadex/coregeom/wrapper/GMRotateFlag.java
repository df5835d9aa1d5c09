/*
 * Holds Java constants for the native rotation flags. Unlike the sibling wrappers, every constant
 * here reads its own value from native code. The values therefore need not be consecutive, and
 * swigNext plays no part in them. swigToEnum maps a native integer back to its constant and throws
 * IllegalArgumentException for one that matches none.
 */
package com.veldadex.coregeom.wrapper;

public final class GMRotateFlag {
  public final static GMRotateFlag GMNoRotateFlag = new GMRotateFlag("GMNoRotateFlag", coregeomJNI.GMNoRotateFlag_get());
  public final static GMRotateFlag GMHorizontalRotateFlag = new GMRotateFlag("GMHorizontalRotateFlag", coregeomJNI.GMHorizontalRotateFlag_get());
  public final static GMRotateFlag GMVerticalRotateFlag = new GMRotateFlag("GMVerticalRotateFlag", coregeomJNI.GMVerticalRotateFlag_get());
  public final static GMRotateFlag GMDiagonalRotateFlag = new GMRotateFlag("GMDiagonalRotateFlag", coregeomJNI.GMDiagonalRotateFlag_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMRotateFlag swigToEnum(int swigValue) {
    // Suppose the native values were 0, 1, 2 and 4. Lookups of 0 to 2 would hit this index fast
    // path, while 4 would fail the length check and be found by the linear scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMRotateFlag.class + " with value " + swigValue);
  }

  private GMRotateFlag(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMRotateFlag(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMRotateFlag(String swigName, GMRotateFlag swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMRotateFlag[] swigValues = { GMNoRotateFlag, GMHorizontalRotateFlag, GMVerticalRotateFlag, GMDiagonalRotateFlag };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
