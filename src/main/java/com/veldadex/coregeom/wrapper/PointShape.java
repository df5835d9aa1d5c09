/*
 * Lists the point drawing shapes as constants carrying a name and an int code. regular's code
 * comes from a native call, and cross and crossCircle follow it in order. swigToEnum converts a
 * code back, first trying swigValues by index and then scanning, and rejects unknown codes with
 * IllegalArgumentException.
 */
package com.veldadex.coregeom.wrapper;

public final class PointShape {
  public final static PointShape regular = new PointShape("GMPointShapeRegular", coregeomJNI.GMPointShapeRegular_get());
  public final static PointShape cross = new PointShape("GMPointShapeCross");
  public final static PointShape crossCircle = new PointShape("GMPointShapeCrossCircle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static PointShape swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PointShape.class + " with value " + swigValue);
  }

  private PointShape(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Storing the code also moves swigNext just past it, which is how the one-argument constructor
   * continues the sequence.
   */
  private PointShape(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PointShape(String swigName, PointShape swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static PointShape[] swigValues = { regular, cross, crossCircle };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
