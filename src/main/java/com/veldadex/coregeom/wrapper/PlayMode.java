/*
 * Wraps the two play modes as constants holding a name and an int code. playMode's code is read
 * from the native library and exploreMode's is one higher. toString gives the name, and swigToEnum
 * maps a code back to its constant.
 */
package com.veldadex.coregeom.wrapper;

public final class PlayMode {
  public final static PlayMode playMode = new PlayMode("GMPlayMode", coregeomJNI.GMPlayMode_get());
  public final static PlayMode exploreMode = new PlayMode("GMExploreMode");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static PlayMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PlayMode.class + " with value " + swigValue);
  }

  private PlayMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private PlayMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PlayMode(String swigName, PlayMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Entry i is checked against code i, so listing these out of declaration order would only send
   * lookups to the slower scan.
   */
  private static PlayMode[] swigValues = { playMode, exploreMode };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
