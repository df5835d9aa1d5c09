/*
 * Holds Java constants for the native tool group types, each pairing a name with the native
 * integer. GMConstructToolGroup reads its value from native code, and the six groups after it take
 * consecutive values through swigNext. Inserting a group in the middle therefore shifts every
 * later value. swigToEnum maps an integer back to its group.
 */
package com.veldadex.coregeom.wrapper;

public final class GMToolGroupType {
  public final static GMToolGroupType GMConstructToolGroup = new GMToolGroupType("GMConstructToolGroup",coregeomJNI.GMConstructToolGroup_get());
  public final static GMToolGroupType GMStatementToolGroup = new GMToolGroupType("GMStatementToolGroup");
  public final static GMToolGroupType GMStyleToolGroup = new GMToolGroupType("GMStyleToolGroup");
  public final static GMToolGroupType GMNameToolGroup = new GMToolGroupType("GMNameToolGroup");
  public final static GMToolGroupType GMTemplateToolGroup = new GMToolGroupType("GMTemplateToolGroup");
  public final static GMToolGroupType GMCenterToolGroup = new GMToolGroupType("GMCenterToolGroup");
  public final static GMToolGroupType GMDecorationToolGroup = new GMToolGroupType("GMDecorationToolGroup");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With GMConstructToolGroup at 0, swigToEnum(5) returns GMCenterToolGroup from swigValues[5].
   * With it at 10, the index check fails and the scan finds GMCenterToolGroup at value 15 instead.
   */
  public static GMToolGroupType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMToolGroupType.class + " with value " + swigValue);
  }

  private GMToolGroupType(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMToolGroupType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Builds a constant that shares another constant's value, and restarts the numbering just after
   * it.
   */
  private GMToolGroupType(String swigName, GMToolGroupType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMToolGroupType[] swigValues = { GMConstructToolGroup, GMStatementToolGroup, GMStyleToolGroup, GMNameToolGroup, GMTemplateToolGroup, GMCenterToolGroup, GMDecorationToolGroup };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
