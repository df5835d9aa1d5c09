/*
 * Maps the two game modes to the int values used by native code and back; GMPlayMode's value is
 * read from native code when the class loads, and GMExploreMode takes the next one.
 */
package com.veldadex.coregeom.wrapper;

public final class GMGameMode {
  public final static GMGameMode GMPlayMode = new GMGameMode("GMPlayMode", coregeomJNI.GMPlayMode_get());
  public final static GMGameMode GMExploreMode = new GMGameMode("GMExploreMode");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the value as an array index first, then scans. If GMPlayMode were 5, swigToEnum(6)
   * misses the fast path because 6 is not below length 2, and the scan finds GMExploreMode.
   */
  public static GMGameMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMGameMode.class + " with value " + swigValue);
  }

  private GMGameMode(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private GMGameMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMGameMode(String swigName, GMGameMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Built after both constants, so it holds them; the swigNext reset to 0 below has no effect on
   * values already assigned.
   */
  private static GMGameMode[] swigValues = { GMPlayMode, GMExploreMode };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
