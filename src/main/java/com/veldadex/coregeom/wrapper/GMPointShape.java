/*
 * Holds Java constants for the native point shapes, each pairing its name with the native integer
 * value. GMPointShapeRegular gets its value from native code, and swigNext numbers the next two
 * after it. Reordering the declarations changes which integer each shape carries.
 */
package com.veldadex.coregeom.wrapper;

public final class GMPointShape {
  public final static GMPointShape GMPointShapeRegular = new GMPointShape("GMPointShapeRegular", coregeomJNI.GMPointShapeRegular_get());
  public final static GMPointShape GMPointShapeCross = new GMPointShape("GMPointShapeCross");
  public final static GMPointShape GMPointShapeCrossCircle = new GMPointShape("GMPointShapeCrossCircle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMPointShape swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMPointShape.class + " with value " + swigValue);
  }

  private GMPointShape(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMPointShape(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMPointShape(String swigName, GMPointShape swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMPointShape[] swigValues = { GMPointShapeRegular, GMPointShapeCross, GMPointShapeCrossCircle };
  /**
   * This initialiser runs after every constant has been built. Resetting swigNext to 0 here leaves
   * the assigned values unchanged, because the counter only serves during class initialisation.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
