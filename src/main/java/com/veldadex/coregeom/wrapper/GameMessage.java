/*
 * Typesafe enumeration of messages whose int values match the native side. Only the first constant
 * takes its value from native code; each later constant is numbered by the shared counter
 * swigNext, one above its predecessor. swigToEnum maps an int from native code back to a constant.
 */
package com.veldadex.coregeom.wrapper;

public final class GameMessage {
  /**
   * If GameMessageDidChangeUndoStatus_get returns 0, the constants run from 0 to 13; if it
   * returned 5, they would run from 5 to 18.
   */
  public final static GameMessage GameMessageDidChangeUndoStatus = new GameMessage("GameMessageDidChangeUndoStatus", coregeomJNI.GameMessageDidChangeUndoStatus_get());
  public final static GameMessage GameMessageDidChangeRedoStatus = new GameMessage("GameMessageDidChangeRedoStatus");
  public final static GameMessage GameMessageDidChangeNeedSaveStatus = new GameMessage("GameMessageDidChangeNeedSaveStatus");
  public final static GameMessage GameMessageDidChangeTaskStatus = new GameMessage("GameMessageDidChangeTaskStatus");
  public final static GameMessage GameMessageDidChangeMode = new GameMessage("GameMessageDidChangeMode");
  public final static GameMessage GameMessageDidMovePoint = new GameMessage("GameMessageDidMovePoint");
  public final static GameMessage GameMessageDidSetLabel = new GameMessage("GameMessageDidSetLabel");
  public final static GameMessage GameMessageDidTouchScreen = new GameMessage("GameMessageDidTouchScreen");
  public final static GameMessage GameMessageDidChangeCursor = new GameMessage("GameMessageDidChangeCursor");
  public final static GameMessage GameMessageDidChangeStatements = new GameMessage("GameMessageDidChangeStatements");
  public final static GameMessage GameMessageDidSelectStatement = new GameMessage("GameMessageDidSelectStatement");
  public final static GameMessage GameMessageDidUpdateDefinitionList = new GameMessage("GameMessageDidUpdateDefinitionList");
  public final static GameMessage GameMessageNeedDisplay = new GameMessage("GameMessageNeedDisplay");
  public final static GameMessage GameMessageDidChangeMoveCount = new GameMessage("GameMessageDidChangeMoveCount");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Fast path: when values start at 0, the value doubles as the array index, and the stored value
   * is checked to confirm it. With any other start, for example 5, swigValues[5] holds 10, so a
   * linear scan finds the match instead. Unknown values throw IllegalArgumentException.
   */
  public static GameMessage swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GameMessage.class + " with value " + swigValue);
  }

  private GameMessage(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GameMessage(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Resets the counter so that constants declared after this one continue from this explicit
    // value.
    swigNext = swigValue+1;
  }

  private GameMessage(String swigName, GameMessage swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Reuses another constant's value and continues numbering one above it.
    swigNext = this.swigValue+1;
  }

  private static GameMessage[] swigValues = { GameMessageDidChangeUndoStatus, GameMessageDidChangeRedoStatus, GameMessageDidChangeNeedSaveStatus, GameMessageDidChangeTaskStatus, GameMessageDidChangeMode, GameMessageDidMovePoint, GameMessageDidSetLabel, GameMessageDidTouchScreen, GameMessageDidChangeCursor, GameMessageDidChangeStatements, GameMessageDidSelectStatement, GameMessageDidUpdateDefinitionList, GameMessageNeedDisplay, GameMessageDidChangeMoveCount };
  /**
   * Static initializers run in textual order, so this line executes after all the constants above
   * have been numbered and only resets the counter. swigValues, just above, is likewise built from
   * the finished constants.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
