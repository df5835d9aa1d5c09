/*
 * Holds Java constants for the native statement kinds, each holding its name and integer. Only
 * GST_UNDEFINED reads its value from native code. The eighteen that follow are numbered one apart
 * by the static counter swigNext, so their values line up with the native enum only while the
 * declaration order here matches it. swigToEnum converts an integer back to a constant, and
 * swigValue gives the integer to pass to native calls.
 */
package com.veldadex.coregeom.wrapper;

public final class GMStatementType {
  public final static GMStatementType GST_UNDEFINED = new GMStatementType("GST_UNDEFINED", coregeomJNI.GST_UNDEFINED_get());
  public final static GMStatementType GST_EQUAL_SEGMENTS = new GMStatementType("GST_EQUAL_SEGMENTS");
  public final static GMStatementType GST_EQUAL_ANGLES = new GMStatementType("GST_EQUAL_ANGLES");
  public final static GMStatementType GST_FIXED_ANGLE = new GMStatementType("GST_FIXED_ANGLE");
  public final static GMStatementType GST_PERP_LINES = new GMStatementType("GST_PERP_LINES");
  public final static GMStatementType GST_PARALLEL = new GMStatementType("GST_PARALLEL");
  public final static GMStatementType GST_ABISECT = new GMStatementType("GST_ABISECT");
  public final static GMStatementType GST_PBISECT = new GMStatementType("GST_PBISECT");
  public final static GMStatementType GST_TANGENT = new GMStatementType("GST_TANGENT");
  public final static GMStatementType GST_SIMILARITY = new GMStatementType("GST_SIMILARITY");
  public final static GMStatementType GST_EQUAL_TRIANGLES = new GMStatementType("GST_EQUAL_TRIANGLES");
  public final static GMStatementType GST_SIMILAR_TRIANGLES = new GMStatementType("GST_SIMILAR_TRIANGLES");
  public final static GMStatementType GST_NAMED_ANGLE = new GMStatementType("GST_NAMED_ANGLE");
  public final static GMStatementType GST_DEFINITION = new GMStatementType("GST_DEFINITION");
  public final static GMStatementType GST_ANGLE_EXPRESSION = new GMStatementType("GST_ANGLE_EXPRESSION");
  public final static GMStatementType GST_SEGMENT_EXPRESSION = new GMStatementType("GST_SEGMENT_EXPRESSION");
  public final static GMStatementType GST_POINT_ON_LINE = new GMStatementType("GST_POINT_ON_LINE");
  public final static GMStatementType GST_CUSTOM = new GMStatementType("GST_CUSTOM");
  /**
   * GST_COUNT is declared last and receives the first value plus 18. With GST_UNDEFINED at 0 it is
   * 18, one past GST_CUSTOM at 17.
   */
  public final static GMStatementType GST_COUNT = new GMStatementType("GST_COUNT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMStatementType swigToEnum(int swigValue) {
    // With consecutive values starting at 0, the array index equals the value, so this single
    // check resolves any valid input. The scan below only matters if the first value is nonzero,
    // and a value that matches no constant throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMStatementType.class + " with value " + swigValue);
  }

  private GMStatementType(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMStatementType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMStatementType(String swigName, GMStatementType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The order here must match the declarations above for the index fast path to hold.
   */
  private static GMStatementType[] swigValues = { GST_UNDEFINED, GST_EQUAL_SEGMENTS, GST_EQUAL_ANGLES, GST_FIXED_ANGLE, GST_PERP_LINES, GST_PARALLEL, GST_ABISECT, GST_PBISECT, GST_TANGENT, GST_SIMILARITY, GST_EQUAL_TRIANGLES, GST_SIMILAR_TRIANGLES, GST_NAMED_ANGLE, GST_DEFINITION, GST_ANGLE_EXPRESSION, GST_SEGMENT_EXPRESSION, GST_POINT_ON_LINE, GST_CUSTOM, GST_COUNT };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
