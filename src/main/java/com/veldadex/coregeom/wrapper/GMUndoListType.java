/*
 * Defines the undo list kinds as named constants that carry native ints, numbered from the native
 * value of GMUndoUndefined and then consecutively in declaration order; swigToEnum maps an int
 * back through the swigValues table.
 */
package com.veldadex.coregeom.wrapper;

public final class GMUndoListType {
  public final static GMUndoListType GMUndoUndefined = new GMUndoListType("GMUndoUndefined", coregeomJNI.GMUndoUndefined_get());
  public final static GMUndoListType GMUndoTask = new GMUndoListType("GMUndoTask");
  public final static GMUndoListType GMUndoPlusConstructed = new GMUndoListType("GMUndoPlusConstructed");
  public final static GMUndoListType GMUndoPlusExloreMode = new GMUndoListType("GMUndoPlusExloreMode");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMUndoListType swigToEnum(int swigValue) {
    // With GMUndoUndefined at 0 a value is its own index, so 2 returns GMUndoPlusConstructed
    // directly; otherwise the loop scans all four, and an unknown int throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMUndoListType.class + " with value " + swigValue);
  }

  private GMUndoListType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GMUndoListType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMUndoListType(String swigName, GMUndoListType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must follow the constants so it holds them rather than nulls, and must list them in the order
   * of their numbering.
   */
  private static GMUndoListType[] swigValues = { GMUndoUndefined, GMUndoTask, GMUndoPlusConstructed, GMUndoPlusExloreMode };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
