/*
 * Lists every tool as a constant pairing a name with an int code, from undefined through end.
 * undefined's code comes from a native call through coregeomJNI, and each later constant is
 * numbered one past the previous by the shared swigNext counter, so the codes follow declaration
 * order without gaps. swigValue and toString return the code and name. swigToEnum maps an int back
 * to its constant, indexing the swigValues table when codes match positions and falling back to a
 * linear scan.
 */
package com.veldadex.coregeom.wrapper;

public final class ToolType {
  /**
   * Only this constant uses the int constructor; it sets swigNext to its own code plus one, which
   * starts the count for hand.
   */
  public final static ToolType undefined = new ToolType("GTUndefined", coregeomJNI.GTUndefined_get());
  /**
   * Each constant from here on is its predecessor's code plus one; if undefined were 0, hand would
   * be 1 and point 2.
   */
  public final static ToolType hand = new ToolType("GTHandTool");
  public final static ToolType point = new ToolType("GTPointTool");
  public final static ToolType straight = new ToolType("GTStraightTool");
  public final static ToolType ray = new ToolType("GTRayTool");
  public final static ToolType segment = new ToolType("GTSegmentTool");
  public final static ToolType segmentOnLine = new ToolType("GTSegmentOnLineTool");
  public final static ToolType circle = new ToolType("GTCircleTool");
  public final static ToolType intersect = new ToolType("GTIntersectTool");
  public final static ToolType perp = new ToolType("GTPerpTool");
  public final static ToolType parallel = new ToolType("GTParallelTool");
  public final static ToolType aBisect = new ToolType("GTABisectTool");
  public final static ToolType pBisect = new ToolType("GTPBisectTool");
  public final static ToolType equalSeg = new ToolType("GTEqualSegTool");
  public final static ToolType midpoint = new ToolType("GTMidpointTool");
  public final static ToolType compass = new ToolType("GTCompassTool");
  public final static ToolType circle3 = new ToolType("GTCircle3Tool");
  public final static ToolType tangent = new ToolType("GTTangentTool");
  public final static ToolType copyAngle = new ToolType("GTCopyAngleTool");
  public final static ToolType fixAngle = new ToolType("GTFixAngleTool");
  public final static ToolType polar = new ToolType("GTPolarTool");
  public final static ToolType inverse = new ToolType("GTInverseTool");
  public final static ToolType arc = new ToolType("GTArcTool");
  public final static ToolType arc3 = new ToolType("GTArc3Tool");
  public final static ToolType locus = new ToolType("GTLocusTool");
  public final static ToolType figureStyle = new ToolType("GTFigureStyleTool");
  public final static ToolType letterStyle = new ToolType("GTLetterStyleTool");
  public final static ToolType eraser = new ToolType("GTEraserTool");
  public final static ToolType regularPolygon = new ToolType("GTRegularPolygonTool");
  public final static ToolType equilateralTriangle = new ToolType("GTEquilateralTriangleTool");
  public final static ToolType square = new ToolType("GTSquareTool");
  public final static ToolType isoscelesTriangle = new ToolType("GTIsoscelesTriangleTool");
  public final static ToolType rightTriangle = new ToolType("GTRightTriangleTool");
  public final static ToolType rightTrapezoid = new ToolType("GTRightTrapezoidTool");
  public final static ToolType isoscelesTrapezoid = new ToolType("GTIsoscelesTrapezoidTool");
  public final static ToolType trapezoid = new ToolType("GTTrapezoidTool");
  public final static ToolType parallelogram = new ToolType("GTParallelogramTool");
  public final static ToolType rectangle = new ToolType("GTRectangleTool");
  public final static ToolType rhombus = new ToolType("GTRhombusTool");
  public final static ToolType incenter = new ToolType("GTIncenterTool");
  public final static ToolType centroid = new ToolType("GTCentroidTool");
  public final static ToolType circumcenter = new ToolType("GTCircumcenterTool");
  public final static ToolType orthocenter = new ToolType("GTOrthocenterTool");
  public final static ToolType apollonius = new ToolType("GTApolloniusTool");
  /**
   * The statement tools start here, 44 places after undefined, so stEqualSeg's code is undefined's
   * plus 44.
   */
  public final static ToolType stEqualSeg = new ToolType("GTStEqualSegTool");
  public final static ToolType stEqualAng = new ToolType("GTStEqualAngTool");
  public final static ToolType stEqualTri = new ToolType("GTStEqualTriTool");
  public final static ToolType stSimilarTri = new ToolType("GTStSimilarTriTool");
  public final static ToolType stPerpLines = new ToolType("GTStPerpLinesTool");
  public final static ToolType stParallel = new ToolType("GTStParallelTool");
  public final static ToolType stFixedAng = new ToolType("GTStFixedAngTool");
  public final static ToolType stNamedAng = new ToolType("GTStNamedAngTool");
  public final static ToolType stSegmentExpression = new ToolType("GTStSegmentExpressionTool");
  public final static ToolType stAngleExpression = new ToolType("GTStAngleExpressionTool");
  public final static ToolType stPointOnLine = new ToolType("GTStPointOnLineTool");
  public final static ToolType stDefinition = new ToolType("GTStDefinitionTool");
  /**
   * xSection, pencil and select follow stDefinition, at undefined plus 56, 57 and 58.
   */
  public final static ToolType xSection = new ToolType("GTXSectionTool");
  public final static ToolType pencil = new ToolType("GTPencilTool");
  public final static ToolType select = new ToolType("GTSelectTool");
  /**
   * end is the sixtieth constant, so its code is undefined's plus 59; with undefined at 0 it
   * equals the count of constants before it.
   */
  public final static ToolType end = new ToolType("GT_End");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static ToolType swigToEnum(int swigValue) {
    // This fast path succeeds only when the code is a valid index and the entry there holds it,
    // which is true for every constant when undefined is 0.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Otherwise every entry is compared in order; with undefined at 3, for example, swigToEnum(3)
    // finds ToolType.straight's code 6 at index 3, misses, and reaches undefined at index 0 by
    // this scan.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // A code that no constant holds ends here, so no lookup returns null.
    throw new IllegalArgumentException("No enum " + ToolType.class + " with value " + swigValue);
  }

  private ToolType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets swigNext as well as the code, so any constant declared after one built this way counts on
   * from it.
   */
  private ToolType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Takes another constant's code, giving two constants the same int, and resumes numbering after
   * it.
   */
  private ToolType(String swigName, ToolType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Constants must be listed in declaration order for the index lookup to hit; a constant left out
   * could never be returned by swigToEnum.
   */
  private static ToolType[] swigValues = { undefined, hand, point, straight, ray, segment, segmentOnLine, circle, intersect, perp, parallel, aBisect, pBisect, equalSeg, midpoint, compass, circle3, tangent, copyAngle, fixAngle, polar, inverse, arc, arc3, locus, figureStyle, letterStyle, eraser, regularPolygon, equilateralTriangle, square, isoscelesTriangle, rightTriangle, rightTrapezoid, isoscelesTrapezoid, trapezoid, parallelogram, rectangle, rhombus, incenter, centroid, circumcenter, orthocenter, apollonius, stEqualSeg, stEqualAng, stEqualTri, stSimilarTri, stPerpLines, stParallel, stFixedAng, stNamedAng, stSegmentExpression, stAngleExpression, stPointOnLine, stDefinition, xSection, pencil, select, end };
  /**
   * Static initializers run top to bottom, so this assignment happens after every constant is
   * built and does not alter their codes.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
