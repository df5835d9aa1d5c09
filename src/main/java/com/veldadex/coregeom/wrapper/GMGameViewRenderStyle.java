/*
 * Maps render style integer codes to fixed Java constants: the first constant takes its code from
 * the native library, the next is numbered one past it, and swigToEnum turns a code back into its
 * constant.
 */
package com.veldadex.coregeom.wrapper;

public final class GMGameViewRenderStyle {
  /**
   * Setting this code also moves the shared counter to one past it, so the explore mode constant
   * gets that code plus one.
   */
  public final static GMGameViewRenderStyle GMStandartRenderStyle = new GMGameViewRenderStyle("GMStandartRenderStyle", coregeomJNI.GMStandartRenderStyle_get());
  public final static GMGameViewRenderStyle GMExploreModeRenderStyle = new GMGameViewRenderStyle("GMExploreModeRenderStyle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMGameViewRenderStyle swigToEnum(int swigValue) {
    // Fast path for codes equal to their array index; otherwise a linear scan, then an exception
    // if nothing matches.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMGameViewRenderStyle.class + " with value " + swigValue);
  }

  private GMGameViewRenderStyle(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMGameViewRenderStyle(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMGameViewRenderStyle(String swigName, GMGameViewRenderStyle swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMGameViewRenderStyle[] swigValues = { GMStandartRenderStyle, GMExploreModeRenderStyle };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
