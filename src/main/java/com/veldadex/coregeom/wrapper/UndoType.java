/*
 * Maps undo entry kinds to four name/code constants. undefined's code comes from the native
 * library, and task, plusConstructed and plusExploreMode get the next three integers. toString
 * returns the stored name rather than the Java field name, and swigToEnum converts a code back
 * into its constant.
 */
package com.veldadex.coregeom.wrapper;

public final class UndoType {
  public final static UndoType undefined = new UndoType("GMUndoUndefined", coregeomJNI.GMUndoUndefined_get());
  public final static UndoType task = new UndoType("GMUndoTask");
  public final static UndoType plusConstructed = new UndoType("GMUndoPlusConstructed");
  public final static UndoType plusExploreMode = new UndoType("GMUndoPlusExloreMode");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static UndoType swigToEnum(int swigValue) {
    // With undefined at 0, code 2 indexes straight to plusConstructed. Code 4 is past the four
    // entries, fails the scan too, and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + UndoType.class + " with value " + swigValue);
  }

  private UndoType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private UndoType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private UndoType(String swigName, UndoType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static UndoType[] swigValues = { undefined, task, plusConstructed, plusExploreMode };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
