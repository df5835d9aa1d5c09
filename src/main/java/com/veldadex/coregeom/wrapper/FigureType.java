/*
 * Maps native figure-type integers to Java constants: LINE takes its number from coregeomJNI, each
 * later constant counts up from it, and swigToEnum turns a native int back into the matching
 * constant.
 */
package com.veldadex.coregeom.wrapper;

public final class FigureType {

  public final static FigureType LINE = new FigureType("GMLineFigureType", coregeomJNI.GMLineFigureType_get());
  public final static FigureType CIRCLE = new FigureType("GMCircleFigureType");
  public final static FigureType PERPENDICULAR = new FigureType("GMPerpFigureType");
  public final static FigureType UNKNOWN = new FigureType("GMUnknownFigureType");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the value as an array index first, then scans all four constants; suppose LINE is 5:
   * value 6 fails the index check because the array holds only 4 entries, and the scan returns
   * CIRCLE.
   */
  public static FigureType swigToEnum(int swigValue) {
    // fast path: values are usually equal to their index
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + FigureType.class + " with value " + swigValue);
  }

  private FigureType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private FigureType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private FigureType(String swigName, FigureType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static FigureType[] swigValues = { LINE, CIRCLE, PERPENDICULAR, UNKNOWN };
  private static int swigNext = 0;
}
