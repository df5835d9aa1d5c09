/*
 * Represents the grid setting as constants that pair a display name with an int code. noGrid's
 * code comes from a native call through coregeomJNI, and each later constant takes the next
 * integer from the shared swigNext counter. swigToEnum maps a code back through the swigValues
 * table.
 */
package com.veldadex.coregeom.wrapper;

public final class GridType {
  public final static GridType noGrid = new GridType("GMGridNone", coregeomJNI.GMGridNone_get());
  /**
   * squareGrid gets noGrid's code plus one and triangleGrid gets plus two, so if the native call
   * returned 0 the codes would be 0, 1 and 2.
   */
  public final static GridType squareGrid = new GridType("GMGridSquare");
  public final static GridType triangleGrid = new GridType("GMGridTriangle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GridType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GridType.class + " with value " + swigValue);
  }

  private GridType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GridType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GridType(String swigName, GridType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GridType[] swigValues = { noGrid, squareGrid, triangleGrid };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
