/*
 * Enumerates statement kinds as constants holding a name and an int code. undefined's code comes
 * from the native library, and each following constant is numbered one past the previous through
 * the swigNext counter. Position in the declaration list therefore decides each code, and
 * swigToEnum turns a code back into its constant.
 */
package com.veldadex.coregeom.wrapper;

public final class StatementType {
  public final static StatementType undefined = new StatementType("GST_UNDEFINED", coregeomJNI.GST_UNDEFINED_get());
  /**
   * Inserting or removing a constant anywhere in this run shifts the code of every constant after
   * it by one.
   */
  public final static StatementType equalSegments = new StatementType("GST_EQUAL_SEGMENTS");
  public final static StatementType equalAngles = new StatementType("GST_EQUAL_ANGLES");
  public final static StatementType fixedAngle = new StatementType("GST_FIXED_ANGLE");
  public final static StatementType perpLines = new StatementType("GST_PERP_LINES");
  public final static StatementType parallel = new StatementType("GST_PARALLEL");
  public final static StatementType aBisect = new StatementType("GST_ABISECT");
  public final static StatementType pBisect = new StatementType("GST_PBISECT");
  public final static StatementType tangent = new StatementType("GST_TANGENT");
  public final static StatementType similarity = new StatementType("GST_SIMILARITY");
  public final static StatementType equalTriangles = new StatementType("GST_EQUAL_TRIANGLES");
  public final static StatementType similarTriangles = new StatementType("GST_SIMILAR_TRIANGLES");
  public final static StatementType namedAngle = new StatementType("GST_NAMED_ANGLE");
  public final static StatementType definition = new StatementType("GST_DEFINITION");
  public final static StatementType angleExpression = new StatementType("GST_ANGLE_EXPRESSION");
  public final static StatementType segmentExpression = new StatementType("GST_SEGMENT_EXPRESSION");
  public final static StatementType pointOnLine = new StatementType("GST_POINT_ON_LINE");
  public final static StatementType custom = new StatementType("GST_CUSTOM");
  /**
   * count is numbered like the rest, so its code is undefined's plus 18; with undefined at 0 it
   * equals the number of constants declared before it.
   */
  public final static StatementType count = new StatementType("GST_COUNT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static StatementType swigToEnum(int swigValue) {
    // Returns straight from the array only when the code is in range and the entry at that index
    // carries it, as happens for every constant when undefined is 0.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + StatementType.class + " with value " + swigValue);
  }

  private StatementType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private StatementType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private StatementType(String swigName, StatementType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static StatementType[] swigValues = { undefined, equalSegments, equalAngles, fixedAngle, perpLines, parallel, aBisect, pBisect, tangent, similarity, equalTriangles, similarTriangles, namedAngle, definition, angleExpression, segmentExpression, pointOnLine, custom, count };
  /**
   * Static fields initialize top to bottom, so the constructors advance the counter from its
   * default 0 first. This later assignment leaves the codes already given unchanged.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
