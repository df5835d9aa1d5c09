/*
 * Maps grid kinds to native int values and back; GMGridNone takes its value from native code and
 * the other two follow in declaration order, each one more than the last.
 */
package com.veldadex.coregeom.wrapper;

public final class GMGridType {
  public final static GMGridType GMGridNone = new GMGridType("GMGridNone", coregeomJNI.GMGridNone_get());
  public final static GMGridType GMGridSquare = new GMGridType("GMGridSquare");
  public final static GMGridType GMGridTriangle = new GMGridType("GMGridTriangle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMGridType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMGridType.class + " with value " + swigValue);
  }

  private GMGridType(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  /**
   * Setting swigNext to the value plus one is what numbers the later constants; a native 0 gives
   * GMGridSquare 1 and GMGridTriangle 2.
   */
  private GMGridType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMGridType(String swigName, GMGridType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Static fields initialize in textual order, so the constants must stay above this array or it
   * would hold nulls; the later swigNext = 0 then resets the counter without effect, since all
   * constants already exist.
   */
  private static GMGridType[] swigValues = { GMGridNone, GMGridSquare, GMGridTriangle };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
