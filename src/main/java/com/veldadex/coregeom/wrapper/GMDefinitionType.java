/*
 * Enumerates definition kinds as singleton name-and-code objects. The first code is read from the
 * native side and later codes count up from it. swigToEnum looks a code up by index, then by scan,
 * and throws on no match.
 */
package com.veldadex.coregeom.wrapper;

public final class GMDefinitionType {
  public final static GMDefinitionType DT_UNDEFINED = new GMDefinitionType("DT_UNDEFINED", coregeomJNI.DT_UNDEFINED_get());
  public final static GMDefinitionType DT_REGULAR_POLYGON = new GMDefinitionType("DT_REGULAR_POLYGON");
  public final static GMDefinitionType DT_RHOMBUS = new GMDefinitionType("DT_RHOMBUS");
  public final static GMDefinitionType DT_COUNT = new GMDefinitionType("DT_COUNT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMDefinitionType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMDefinitionType.class + " with value " + swigValue);
  }

  private GMDefinitionType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GMDefinitionType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMDefinitionType(String swigName, GMDefinitionType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Built after the constants, so the array holds them in declaration order, the order the index
   * shortcut in swigToEnum relies on.
   */
  private static GMDefinitionType[] swigValues = { DT_UNDEFINED, DT_REGULAR_POLYGON, DT_RHOMBUS, DT_COUNT };
  /**
   * Runs after the constants are built, so it resets the counter they advanced; the private
   * constructors are not called again.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
