/*
 * Maps native load-error codes to Java constants, each holding a name and an integer value. Only
 * the first constant takes its value from native code. Each later one gets the previous value plus
 * one through the shared counter swigNext, so the order of declaration fixes the numbering.
 * swigToEnum turns a native integer back into the matching constant, and swigValue and toString
 * return the stored pair.
 */
package com.veldadex.coregeom.wrapper;

public final class GMLoadError {
  /**
   * Only this value comes from native code. For example, if it is 0, then GMLoadErrorSyntax
   * becomes 3 and GMLoadErrorUndoList becomes 11.
   */
  public final static GMLoadError GMLoadErrorNone = new GMLoadError("GMLoadErrorNone", coregeomJNI.GMLoadErrorNone_get());
  public final static GMLoadError GMLoadErrorIncomplete = new GMLoadError("GMLoadErrorIncomplete");
  public final static GMLoadError GMLoadErrorNoTask = new GMLoadError("GMLoadErrorNoTask");
  public final static GMLoadError GMLoadErrorSyntax = new GMLoadError("GMLoadErrorSyntax");
  public final static GMLoadError GMLoadErrorNumber = new GMLoadError("GMLoadErrorNumber");
  public final static GMLoadError GMLoadErrorUndefinedName = new GMLoadError("GMLoadErrorUndefinedName");
  public final static GMLoadError GMLoadErrorWrongKind = new GMLoadError("GMLoadErrorWrongKind");
  public final static GMLoadError GMLoadErrorInvalidFigure = new GMLoadError("GMLoadErrorInvalidFigure");
  public final static GMLoadError GMLoadErrorIntersectionIndex = new GMLoadError("GMLoadErrorIntersectionIndex");
  public final static GMLoadError GMLoadErrorGrid = new GMLoadError("GMLoadErrorGrid");
  public final static GMLoadError GMLoadErrorGridLimit = new GMLoadError("GMLoadErrorGridLimit");
  public final static GMLoadError GMLoadErrorUndoList = new GMLoadError("GMLoadErrorUndoList");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMLoadError swigToEnum(int swigValue) {
    // When the values run from 0 in array order, each value is its own index, so swigToEnum(3)
    // returns swigValues[3] directly. Otherwise the linear scan below runs, and a value that
    // matches no constant throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMLoadError.class + " with value " + swigValue);
  }

  private GMLoadError(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMLoadError(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMLoadError(String swigName, GMLoadError swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMLoadError[] swigValues = { GMLoadErrorNone, GMLoadErrorIncomplete, GMLoadErrorNoTask, GMLoadErrorSyntax, GMLoadErrorNumber, GMLoadErrorUndefinedName, GMLoadErrorWrongKind, GMLoadErrorInvalidFigure, GMLoadErrorIntersectionIndex, GMLoadErrorGrid, GMLoadErrorGridLimit, GMLoadErrorUndoList };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
