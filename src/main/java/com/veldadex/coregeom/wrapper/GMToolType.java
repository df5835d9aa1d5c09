/*
 * Defines the tool kinds as a fixed set of named constants, each holding the integer the native
 * side uses for it, so values can cross coregeomJNI as plain ints. Numbering starts from the
 * native value of GTUndefined, and each later constant takes the next integer in declaration
 * order. swigValue() turns a constant into its int, and swigToEnum turns an int back through the
 * swigValues table, which must list the constants in that same order.
 */
package com.veldadex.coregeom.wrapper;

public final class GMToolType {
  /**
   * Only this constant takes its number from the native side; its constructor also sets swigNext
   * so the following constants continue from there. For a native value of k, GTHandTool gets k+1
   * and GTPointTool k+2.
   */
  public final static GMToolType GTUndefined = new GMToolType("GTUndefined", coregeomJNI.GTUndefined_get());
  public final static GMToolType GTHandTool = new GMToolType("GTHandTool");
  public final static GMToolType GTPointTool = new GMToolType("GTPointTool");
  public final static GMToolType GTStraightTool = new GMToolType("GTStraightTool");
  public final static GMToolType GTRayTool = new GMToolType("GTRayTool");
  public final static GMToolType GTSegmentTool = new GMToolType("GTSegmentTool");
  public final static GMToolType GTSegmentOnLineTool = new GMToolType("GTSegmentOnLineTool");
  public final static GMToolType GTCircleTool = new GMToolType("GTCircleTool");
  public final static GMToolType GTIntersectTool = new GMToolType("GTIntersectTool");
  public final static GMToolType GTPerpTool = new GMToolType("GTPerpTool");
  public final static GMToolType GTParallelTool = new GMToolType("GTParallelTool");
  public final static GMToolType GTABisectTool = new GMToolType("GTABisectTool");
  public final static GMToolType GTPBisectTool = new GMToolType("GTPBisectTool");
  public final static GMToolType GTEqualSegTool = new GMToolType("GTEqualSegTool");
  public final static GMToolType GTMidpointTool = new GMToolType("GTMidpointTool");
  public final static GMToolType GTCompassTool = new GMToolType("GTCompassTool");
  public final static GMToolType GTCircle3Tool = new GMToolType("GTCircle3Tool");
  public final static GMToolType GTTangentTool = new GMToolType("GTTangentTool");
  public final static GMToolType GTCopyAngleTool = new GMToolType("GTCopyAngleTool");
  public final static GMToolType GTFixAngleTool = new GMToolType("GTFixAngleTool");
  public final static GMToolType GTPolarTool = new GMToolType("GTPolarTool");
  public final static GMToolType GTInverseTool = new GMToolType("GTInverseTool");
  public final static GMToolType GTArcTool = new GMToolType("GTArcTool");
  public final static GMToolType GTArc3Tool = new GMToolType("GTArc3Tool");
  public final static GMToolType GTLocusTool = new GMToolType("GTLocusTool");
  public final static GMToolType GTFigureStyleTool = new GMToolType("GTFigureStyleTool");
  public final static GMToolType GTLetterStyleTool = new GMToolType("GTLetterStyleTool");
  public final static GMToolType GTEraserTool = new GMToolType("GTEraserTool");
  public final static GMToolType GTRegularPolygonTool = new GMToolType("GTRegularPolygonTool");
  public final static GMToolType GTEquilateralTriangleTool = new GMToolType("GTEquilateralTriangleTool");
  public final static GMToolType GTSquareTool = new GMToolType("GTSquareTool");
  public final static GMToolType GTIsoscelesTriangleTool = new GMToolType("GTIsoscelesTriangleTool");
  public final static GMToolType GTRightTriangleTool = new GMToolType("GTRightTriangleTool");
  public final static GMToolType GTRightTrapezoidTool = new GMToolType("GTRightTrapezoidTool");
  public final static GMToolType GTIsoscelesTrapezoidTool = new GMToolType("GTIsoscelesTrapezoidTool");
  public final static GMToolType GTTrapezoidTool = new GMToolType("GTTrapezoidTool");
  public final static GMToolType GTParallelogramTool = new GMToolType("GTParallelogramTool");
  public final static GMToolType GTRectangleTool = new GMToolType("GTRectangleTool");
  public final static GMToolType GTRhombusTool = new GMToolType("GTRhombusTool");
  public final static GMToolType GTIncenterTool = new GMToolType("GTIncenterTool");
  public final static GMToolType GTCentroidTool = new GMToolType("GTCentroidTool");
  public final static GMToolType GTCircumcenterTool = new GMToolType("GTCircumcenterTool");
  public final static GMToolType GTOrthocenterTool = new GMToolType("GTOrthocenterTool");
  public final static GMToolType GTApolloniusTool = new GMToolType("GTApolloniusTool");
  public final static GMToolType GTStEqualSegTool = new GMToolType("GTStEqualSegTool");
  public final static GMToolType GTStEqualAngTool = new GMToolType("GTStEqualAngTool");
  public final static GMToolType GTStEqualTriTool = new GMToolType("GTStEqualTriTool");
  public final static GMToolType GTStSimilarTriTool = new GMToolType("GTStSimilarTriTool");
  public final static GMToolType GTStPerpLinesTool = new GMToolType("GTStPerpLinesTool");
  public final static GMToolType GTStParallelTool = new GMToolType("GTStParallelTool");
  public final static GMToolType GTStFixedAngTool = new GMToolType("GTStFixedAngTool");
  public final static GMToolType GTStNamedAngTool = new GMToolType("GTStNamedAngTool");
  public final static GMToolType GTStSegmentExpressionTool = new GMToolType("GTStSegmentExpressionTool");
  public final static GMToolType GTStAngleExpressionTool = new GMToolType("GTStAngleExpressionTool");
  public final static GMToolType GTStPointOnLineTool = new GMToolType("GTStPointOnLineTool");
  public final static GMToolType GTStDefinitionTool = new GMToolType("GTStDefinitionTool");
  public final static GMToolType GTXSectionTool = new GMToolType("GTXSectionTool");
  public final static GMToolType GTPencilTool = new GMToolType("GTPencilTool");
  public final static GMToolType GTSelectTool = new GMToolType("GTSelectTool");
  /**
   * Declared last, so its value is one past GTSelectTool's.
   */
  public final static GMToolType GT_End = new GMToolType("GT_End");

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the constant's declared name, e.g. "GTPencilTool", not its number.
   */
  public String toString() {
    return swigName;
  }

  public static GMToolType swigToEnum(int swigValue) {
    // Fast path: when numbering starts at 0, a value equals its index, e.g. 5 picks swigValues[5],
    // GTSegmentTool. The range test comes first, so negative or too-large ints skip the array
    // access instead of throwing ArrayIndexOutOfBoundsException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Otherwise every constant is scanned. This covers numbering that does not start at 0, where
    // values no longer match indexes; an int no constant carries falls through to
    // IllegalArgumentException.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMToolType.class + " with value " + swigValue);
  }

  /**
   * Takes the next free number and advances swigNext, so a constant's int depends on its
   * declaration position; reordering constants changes the ints they send to native code.
   */
  private GMToolType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Pins this constant to an explicit value and restarts numbering right after it.
   */
  private GMToolType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Makes an alias that shares another constant's value; numbering then continues after that
   * value.
   */
  private GMToolType(String swigName, GMToolType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Static fields initialize in textual order, so this array is built only after every constant
   * above exists; placing it higher would fill it with nulls. Its order must match the numbering
   * for swigToEnum's fast path to hit.
   */
  private static GMToolType[] swigValues = { GTUndefined, GTHandTool, GTPointTool, GTStraightTool, GTRayTool, GTSegmentTool, GTSegmentOnLineTool, GTCircleTool, GTIntersectTool, GTPerpTool, GTParallelTool, GTABisectTool, GTPBisectTool, GTEqualSegTool, GTMidpointTool, GTCompassTool, GTCircle3Tool, GTTangentTool, GTCopyAngleTool, GTFixAngleTool, GTPolarTool, GTInverseTool, GTArcTool, GTArc3Tool, GTLocusTool, GTFigureStyleTool, GTLetterStyleTool, GTEraserTool, GTRegularPolygonTool, GTEquilateralTriangleTool, GTSquareTool, GTIsoscelesTriangleTool, GTRightTriangleTool, GTRightTrapezoidTool, GTIsoscelesTrapezoidTool, GTTrapezoidTool, GTParallelogramTool, GTRectangleTool, GTRhombusTool, GTIncenterTool, GTCentroidTool, GTCircumcenterTool, GTOrthocenterTool, GTApolloniusTool, GTStEqualSegTool, GTStEqualAngTool, GTStEqualTriTool, GTStSimilarTriTool, GTStPerpLinesTool, GTStParallelTool, GTStFixedAngTool, GTStNamedAngTool, GTStSegmentExpressionTool, GTStAngleExpressionTool, GTStPointOnLineTool, GTStDefinitionTool, GTXSectionTool, GTPencilTool, GTSelectTool, GT_End };
  /**
   * This initializer runs after all constants are built, so resetting to 0 here does not change
   * their values; while they were built, GTUndefined's constructor set swigNext.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
