/*
 * Defines four content-format constants, each a name with an integer code, and maps codes back to
 * constants through swigToEnum. The first code comes from the native side, and the rest follow it
 * consecutively.
 */
package com.veldadex.coregeom.wrapper;

public final class GMContentFormat {
  /**
   * The int constructor sets swigNext to this code plus one, so the three later constants get the
   * next three codes. If the native call returned 5, they would be 6, 7 and 8.
   */
  public final static GMContentFormat GMGeomTaskFormat = new GMContentFormat("GMGeomTaskFormat", coregeomJNI.GMGeomTaskFormat_get());
  public final static GMContentFormat GMMiniTaskFormat = new GMContentFormat("GMMiniTaskFormat");
  public final static GMContentFormat GMSketchFormat = new GMContentFormat("GMSketchFormat");
  public final static GMContentFormat GMXSectionFormat = new GMContentFormat("GMXSectionFormat");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMContentFormat swigToEnum(int swigValue) {
    // The index shortcut only hits when codes start at zero. With a starting code of 5, every
    // lookup falls through to the linear scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMContentFormat.class + " with value " + swigValue);
  }

  private GMContentFormat(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GMContentFormat(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMContentFormat(String swigName, GMContentFormat swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMContentFormat[] swigValues = { GMGeomTaskFormat, GMMiniTaskFormat, GMSketchFormat, GMXSectionFormat };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
