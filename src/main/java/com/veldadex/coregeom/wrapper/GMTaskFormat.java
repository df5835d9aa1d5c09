/*
 * Maps task format integer codes to two Java constants, the second numbered one past the native
 * code of the first, with swigToEnum converting back.
 */
package com.veldadex.coregeom.wrapper;

public final class GMTaskFormat {
  public final static GMTaskFormat GMGeomTaskFormat = new GMTaskFormat("GMGeomTaskFormat", coregeomJNI.GMGeomTaskFormat_get());
  public final static GMTaskFormat GMMiniTaskFormat = new GMTaskFormat("GMMiniTaskFormat");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMTaskFormat swigToEnum(int swigValue) {
    // A code of 5 with only two entries fails the bounds check here, so the loop below scans every
    // entry for a match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMTaskFormat.class + " with value " + swigValue);
  }

  private GMTaskFormat(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMTaskFormat(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMTaskFormat(String swigName, GMTaskFormat swigEnum) {
    // Takes another constant's code as its own and restarts numbering just after it.
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Listed in declaration order so the index lookup hits whenever codes run from zero.
   */
  private static GMTaskFormat[] swigValues = { GMGeomTaskFormat, GMMiniTaskFormat };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
