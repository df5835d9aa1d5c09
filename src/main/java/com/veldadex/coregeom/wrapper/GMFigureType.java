/*
 * Lists figure kinds as singleton objects carrying a name and an integer code that swigToEnum can
 * map back. The line kind takes its code from coregeomJNI, and each later constant gets the
 * previous code plus one through swigNext.
 */
package com.veldadex.coregeom.wrapper;

public final class GMFigureType {
  public final static GMFigureType GMLineFigureType = new GMFigureType("GMLineFigureType", coregeomJNI.GMLineFigureType_get());
  public final static GMFigureType GMCircleFigureType = new GMFigureType("GMCircleFigureType");
  public final static GMFigureType GMPerpFigureType = new GMFigureType("GMPerpFigureType");
  public final static GMFigureType GMUnknownFigureType = new GMFigureType("GMUnknownFigureType");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMFigureType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMFigureType.class + " with value " + swigValue);
  }

  private GMFigureType(String swigName) {
    this.swigName = swigName;
    // Post-increment: this constant takes the current counter value and the next constant gets one
    // more.
    this.swigValue = swigNext++;
  }

  private GMFigureType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMFigureType(String swigName, GMFigureType swigEnum) {
    this.swigName = swigName;
    // Makes an alias that shares another constant's code; the next constant built would receive
    // that code plus one.
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMFigureType[] swigValues = { GMLineFigureType, GMCircleFigureType, GMPerpFigureType, GMUnknownFigureType };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
