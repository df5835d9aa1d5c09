/*
 * Typesafe enumeration of object kinds from GameEmptyType to GameFaceType, numbered to match the
 * native side. GameEmptyType's value comes from native code and each later constant takes the next
 * integer, so their order here fixes their values.
 */
package com.veldadex.coregeom.wrapper;

public final class GameObjectType {
  public final static GameObjectType GameEmptyType = new GameObjectType("GameEmptyType", coregeomJNI.GameEmptyType_get());
  public final static GameObjectType GameLineType = new GameObjectType("GameLineType");
  public final static GameObjectType GameArcType = new GameObjectType("GameArcType");
  public final static GameObjectType GamePointType = new GameObjectType("GamePointType");
  public final static GameObjectType GameLabelType = new GameObjectType("GameLabelType");
  public final static GameObjectType GameAreaType = new GameObjectType("GameAreaType");
  public final static GameObjectType GameLocusType = new GameObjectType("GameLocusType");
  public final static GameObjectType GameFaceType = new GameObjectType("GameFaceType");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Direct indexing works when the first value is 0, since position then equals value. Any other
   * start falls through to a scan, and an int with no matching constant throws
   * IllegalArgumentException.
   */
  public static GameObjectType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GameObjectType.class + " with value " + swigValue);
  }

  private GameObjectType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GameObjectType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GameObjectType(String swigName, GameObjectType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Listed in declaration order, which the indexed lookup in swigToEnum relies on.
   */
  private static GameObjectType[] swigValues = { GameEmptyType, GameLineType, GameArcType, GamePointType, GameLabelType, GameAreaType, GameLocusType, GameFaceType };
  /**
   * Set to 0 only after the constants are built, so it does not affect their values.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
