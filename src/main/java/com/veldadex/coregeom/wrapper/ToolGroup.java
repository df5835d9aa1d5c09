/*
 * Groups tools into seven name/code constants. constructGroup's code comes from a native call, and
 * the other six take consecutive integers after it through swigNext. swigToEnum resolves a code to
 * its constant, and toString yields the stored name rather than the field name.
 */
package com.veldadex.coregeom.wrapper;

public final class ToolGroup {
  public final static ToolGroup constructGroup = new ToolGroup("GMConstructToolGroup", coregeomJNI.GMConstructToolGroup_get());
  public final static ToolGroup statementGroup = new ToolGroup("GMStatementToolGroup");
  public final static ToolGroup styleGroup = new ToolGroup("GMStyleToolGroup");
  public final static ToolGroup nameGroup = new ToolGroup("GMNameToolGroup");
  public final static ToolGroup templateGroup = new ToolGroup("GMTemplateToolGroup");
  public final static ToolGroup centerGroup = new ToolGroup("GMCenterToolGroup");
  /**
   * decorationGroup is the seventh constant, so its code is constructGroup's plus 6.
   */
  public final static ToolGroup decorationGroup = new ToolGroup("GMDecorationToolGroup");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static ToolGroup swigToEnum(int swigValue) {
    // A negative code fails the range check before the array is indexed, so it goes to the scan
    // instead of raising ArrayIndexOutOfBoundsException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // The message names the class and the code; the method never returns null.
    throw new IllegalArgumentException("No enum " + ToolGroup.class + " with value " + swigValue);
  }

  private ToolGroup(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private ToolGroup(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private ToolGroup(String swigName, ToolGroup swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static ToolGroup[] swigValues = { constructGroup, statementGroup, styleGroup, nameGroup, templateGroup, centerGroup, decorationGroup };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
