/*
 * Wraps a native game-control object, kept as a raw address in swigCPtr, and forwards each
 * instance method to a coregeomJNI native call that receives that address and the Java object
 * itself. The static create overloads are the way to obtain an instance; each returns null on a
 * zero address and otherwise a wrapper that does not own the native memory. Input methods such as
 * tapped, move and scaleField pass coordinates by their own native addresses plus a GMMoveState
 * value. Results come back either as enum values decoded by swigToEnum or as new wrappers around
 * returned addresses. The static string helpers work without any instance.
 */
package com.veldadex.coregeom.wrapper;

public class GMGameControl {
  /**
   * True only when this wrapper must free the native object; delete and swigRelease both clear it,
   * so the native delete runs at most once.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native address of the wrapped object; zero means none, either because nothing was bound or
   * because delete already ran.
   */
  private transient long swigCPtr;

  /**
   * Binds an existing native address without calling native code; passing true makes delete free
   * that memory later, so true belongs only on an address no other wrapper frees.
   */
  public GMGameControl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns the raw address for passing obj to native calls, with 0 for a null obj, so native code
   * receives a null address rather than a Java exception being raised here.
   */
  public static long getCPtr(GMGameControl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to the caller, who then becomes responsible for it, and leaves the
   * wrapper empty with swigCPtr 0. A null obj yields 0.
   */
  public static long swigRelease(GMGameControl obj) {
    long ptr = 0;
    if (obj != null) {
      // Releasing from a non-owning wrapper is refused; every instance made by create is built
      // with ownership false and so lands here.
      if (!obj.swigCMemOwn) {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      }
      ptr = obj.swigCPtr;
      // Ownership is dropped before delete so that delete only zeroes the address instead of
      // freeing memory the caller now holds.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * May run on the collector's thread at an unknown time; it relies on delete doing nothing once
   * swigCPtr is already 0 after an explicit delete.
   */
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete racing finalize cannot both see a non-zero address and
   * free it twice. Afterwards swigCPtr is 0, and any later instance call passes 0 to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free so ownership is never seen as true for memory already
        // released.
        swigCMemOwn = false;
        coregeomJNI.delete_GMGameControl(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The overloads differ only in which sizing and zoom values they forward to the matching native
   * factory; type is passed by its swigValue, so a null type throws NullPointerException before
   * native code runs.
   */
  public static GMGameControl create(GMApplication type) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_5(type.swigValue());
    // The false flag means deleting this wrapper never frees the native object, so its lifetime
    // stays with the native side.
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  public static GMGameControl create(GMApplication type, double ratio) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_4(type.swigValue(), ratio);
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  public static GMGameControl create(GMApplication type, double unitSize, double zoomStep) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_3(type.swigValue(), unitSize, zoomStep);
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  public static GMGameControl create(GMApplication type, double width, double height, double unitSize) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_2(type.swigValue(), width, height, unitSize);
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  public static GMGameControl create(GMApplication type, double zoomFactor, double zoomStep, double unitSize, boolean rotateLabelsToAngle) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_1(type.swigValue(), zoomFactor, zoomStep, unitSize, rotateLabelsToAngle);
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  public static GMGameControl create(GMApplication type, double width, double height, double zoomFactor, boolean rotateLabelsToAngle, boolean isEnabled) {
    long cPtr = coregeomJNI.GMGameControl_create__SWIG_0(type.swigValue(), width, height, zoomFactor, rotateLabelsToAngle, isEnabled);
    return (cPtr == 0) ? null : new GMGameControl(cPtr, false);
  }

  /**
   * Compares the two strings entirely in native code; no instance state is involved.
   */
  public static boolean isConditionEqualToCondition(String condition1, String condition2) {
    return coregeomJNI.GMGameControl_isConditionEqualToCondition(condition1, condition2);
  }

  public static boolean isSolutionEqualToSolution(String solution1, String solution2) {
    return coregeomJNI.GMGameControl_isSolutionEqualToSolution(solution1, solution2);
  }

  /**
   * Returns the native result as a new string; the solution and implication name passed in are not
   * changed.
   */
  public static String refreshSolution(String solution, String implicationName) {
    return coregeomJNI.GMGameControl_refreshSolution(solution, implicationName);
  }

  public static String refreshSolutionForMiniGeomTask(String solution, String implicationName) {
    return coregeomJNI.GMGameControl_refreshSolutionForMiniGeomTask(solution, implicationName);
  }

  public static String convertTaskToSolverMode(String task) {
    return coregeomJNI.GMGameControl_convertTaskToSolverMode(task);
  }

  /**
   * moves is passed both as its native address and as the Java object, so a null moves reaches
   * native code as address 0.
   */
  public static String detailSolution(String diagramContent, String solution, SolutionMoves moves) {
    return coregeomJNI.GMGameControl_detailSolution(diagramContent, solution, SolutionMoves.getCPtr(moves), moves);
  }

  public static String getCoreGeomVersion() {
    return coregeomJNI.GMGameControl_getCoreGeomVersion();
  }

  /**
   * moveState is sent as its swigValue, so it must be non-null, while a null pickPoint is sent as
   * address 0.
   */
  public void scaleField(double zoomValue, GameCoordinate pickPoint, GMMoveState moveState) {
    coregeomJNI.GMGameControl_scaleField(swigCPtr, this, zoomValue, GameCoordinate.getCPtr(pickPoint), pickPoint, moveState.swigValue());
  }

  public void rotateField(double rotate, GameCoordinate center, GMMoveState moveState) {
    coregeomJNI.GMGameControl_rotateField(swigCPtr, this, rotate, GameCoordinate.getCPtr(center), center, moveState.swigValue());
  }

  public void moveField(GameCoordinate moveVector, GMMoveState moveState) {
    coregeomJNI.GMGameControl_moveField(swigCPtr, this, GameCoordinate.getCPtr(moveVector), moveVector, moveState.swigValue());
  }

  /**
   * The native int is mapped back through GMTaskStatus.swigToEnum, which throws
   * IllegalArgumentException if the value matches no constant.
   */
  public GMTaskStatus getTaskStatus() {
    return GMTaskStatus.swigToEnum(coregeomJNI.GMGameControl_getTaskStatus(swigCPtr, this));
  }

  /**
   * The wrapper is created with ownership true, so deleting or finalizing the returned GamePoint
   * frees the native object; the same holds for the other typed pop methods, getHintCoordinate and
   * getLastLoadDiagnostic.
   */
  public GamePoint popGamePointObject() {
    return new GamePoint(coregeomJNI.GMGameControl_popGamePointObject(swigCPtr, this), true);
  }

  public GameLine popGameLineObject() {
    return new GameLine(coregeomJNI.GMGameControl_popGameLineObject(swigCPtr, this), true);
  }

  public GameArc popGameArcObject() {
    return new GameArc(coregeomJNI.GMGameControl_popGameArcObject(swigCPtr, this), true);
  }

  public GameArea popGameAreaObject() {
    return new GameArea(coregeomJNI.GMGameControl_popGameAreaObject(swigCPtr, this), true);
  }

  public GameFace popGameFaceObject() {
    return new GameFace(coregeomJNI.GMGameControl_popGameFaceObject(swigCPtr, this), true);
  }

  public GameLocus popGameLocusObject() {
    return new GameLocus(coregeomJNI.GMGameControl_popGameLocusObject(swigCPtr, this), true);
  }

  public GameLabel popGameLabelObject() {
    return new GameLabel(coregeomJNI.GMGameControl_popGameLabelObject(swigCPtr, this), true);
  }

  /**
   * Returns only a type, decoded by GameObjectType.swigToEnum; a native value with no matching
   * constant throws IllegalArgumentException.
   */
  public GameObjectType popGameObject() {
    return GameObjectType.swigToEnum(coregeomJNI.GMGameControl_popGameObject(swigCPtr, this));
  }

  public void restart() {
    coregeomJNI.GMGameControl_restart(swigCPtr, this);
  }

  public void restartCurrentMode() {
    coregeomJNI.GMGameControl_restartCurrentMode(swigCPtr, this);
  }

  public void recreateField() {
    coregeomJNI.GMGameControl_recreateField(swigCPtr, this);
  }

  public void redrawGameObjects() {
    coregeomJNI.GMGameControl_redrawGameObjects(swigCPtr, this);
  }

  /**
   * tapped and hover take no GMMoveState, unlike longPress, move and dragScale, which also need a
   * non-null moveState.
   */
  public void tapped(GameCoordinate point) {
    coregeomJNI.GMGameControl_tapped(swigCPtr, this, GameCoordinate.getCPtr(point), point);
  }

  public void longPress(GameCoordinate point, GMMoveState moveState) {
    coregeomJNI.GMGameControl_longPress(swigCPtr, this, GameCoordinate.getCPtr(point), point, moveState.swigValue());
  }

  public void move(GameCoordinate point, GMMoveState moveState) {
    coregeomJNI.GMGameControl_move(swigCPtr, this, GameCoordinate.getCPtr(point), point, moveState.swigValue());
  }

  public void dragScale(GameCoordinate point, GMMoveState moveState) {
    coregeomJNI.GMGameControl_dragScale(swigCPtr, this, GameCoordinate.getCPtr(point), point, moveState.swigValue());
  }

  public void hover(GameCoordinate point) {
    coregeomJNI.GMGameControl_hover(swigCPtr, this, GameCoordinate.getCPtr(point), point);
  }

  /**
   * hintNumber is a Java long forwarded unchanged; the result is an owning GameCoordinate.
   */
  public GameCoordinate getHintCoordinate(long hintNumber) {
    return new GameCoordinate(coregeomJNI.GMGameControl_getHintCoordinate(swigCPtr, this, hintNumber), true);
  }

  public void redo() {
    coregeomJNI.GMGameControl_redo(swigCPtr, this);
  }

  public void undo() {
    coregeomJNI.GMGameControl_undo(swigCPtr, this);
  }

  public int getElementaryMovesCount() {
    return coregeomJNI.GMGameControl_getElementaryMovesCount(swigCPtr, this);
  }

  public int getLineMovesCount() {
    return coregeomJNI.GMGameControl_getLineMovesCount(swigCPtr, this);
  }

  public void moveFiguresToInitialPositions() {
    coregeomJNI.GMGameControl_moveFiguresToInitialPositions(swigCPtr, this);
  }

  public void setGameMode(GMGameMode mode) {
    coregeomJNI.GMGameControl_setGameMode(swigCPtr, this, mode.swigValue());
  }

  public GMGameMode getGameMode() {
    return GMGameMode.swigToEnum(coregeomJNI.GMGameControl_getGameMode(swigCPtr, this));
  }

  public void setToolType(GMToolType type) {
    coregeomJNI.GMGameControl_setToolType(swigCPtr, this, type.swigValue());
  }

  public GMToolType getToolType() {
    return GMToolType.swigToEnum(coregeomJNI.GMGameControl_getToolType(swigCPtr, this));
  }

  public boolean isInitialWasMoved() {
    return coregeomJNI.GMGameControl_isInitialWasMoved(swigCPtr, this);
  }

  public boolean isFieldEmpty() {
    return coregeomJNI.GMGameControl_isFieldEmpty(swigCPtr, this);
  }

  /**
   * This overload passes figuresOnSize explicitly and the next one omits it, each using its own
   * native entry. Both return the native success flag and need a non-null undoCommands.
   */
  public boolean decodeMiniGeomTask(String geomString, GMUndoListType undoCommands, GMRotateFlag figuresOnSize) {
    return coregeomJNI.GMGameControl_decodeMiniGeomTask__SWIG_0(swigCPtr, this, geomString, undoCommands.swigValue(), figuresOnSize.swigValue());
  }

  public boolean decodeMiniGeomTask(String geomString, GMUndoListType undoCommands) {
    return coregeomJNI.GMGameControl_decodeMiniGeomTask__SWIG_1(swigCPtr, this, geomString, undoCommands.swigValue());
  }

  public boolean decodeGeomTask(String geomString, GMUndoListType undoCommands) {
    return coregeomJNI.GMGameControl_decodeGeomTask(swigCPtr, this, geomString, undoCommands.swigValue());
  }

  public boolean decodeTask(String stringToDecode) {
    return coregeomJNI.GMGameControl_decodeTask(swigCPtr, this, stringToDecode);
  }

  public boolean decodeXSectionTask(String inputString) {
    return coregeomJNI.GMGameControl_decodeXSectionTask(swigCPtr, this, inputString);
  }

  /**
   * Same split as decodeMiniGeomTask: the one-argument form below calls a native entry without
   * figuresOnSize.
   */
  public String encodeTaskWithUndoListCnt(GMUndoListType undoCommands, GMRotateFlag figuresOnSize) {
    return coregeomJNI.GMGameControl_encodeTaskWithUndoListCnt__SWIG_0(swigCPtr, this, undoCommands.swigValue(), figuresOnSize.swigValue());
  }

  public String encodeTaskWithUndoListCnt(GMUndoListType undoCommands) {
    return coregeomJNI.GMGameControl_encodeTaskWithUndoListCnt__SWIG_1(swigCPtr, this, undoCommands.swigValue());
  }

  public String encodeTask() {
    return coregeomJNI.GMGameControl_encodeTask(swigCPtr, this);
  }

  public String encodeXSection() {
    return coregeomJNI.GMGameControl_encodeXSection(swigCPtr, this);
  }

  /**
   * forCalc is forwarded unchanged; the two-argument overload further down calls a separate native
   * entry that omits it.
   */
  public void setViewSize(double width, double height, boolean forCalc) {
    coregeomJNI.GMGameControl_setViewSize__SWIG_0(swigCPtr, this, width, height, forCalc);
  }

  /**
   * Each call creates a separate owning wrapper, and deleting one frees only its own native
   * record.
   */
  public GMLoadDiagnostic getLastLoadDiagnostic() {
    return new GMLoadDiagnostic(coregeomJNI.GMGameControl_getLastLoadDiagnostic(swigCPtr, this), true);
  }

  public void setViewSize(double width, double height) {
    coregeomJNI.GMGameControl_setViewSize__SWIG_1(swigCPtr, this, width, height);
  }

  /**
   * messageInfo is handed over by its native address; the boolean result comes from native code,
   * and a null messageInfo is sent as address 0.
   */
  public boolean popGameMessage(MessageInfo messageInfo) {
    return coregeomJNI.GMGameControl_popGameMessage(swigCPtr, this, MessageInfo.getCPtr(messageInfo), messageInfo);
  }

  public void showSolution() {
    coregeomJNI.GMGameControl_showSolution(swigCPtr, this);
  }

  public void setShouldShowHintFigure(boolean shouldShow) {
    coregeomJNI.GMGameControl_setShouldShowHintFigure(swigCPtr, this, shouldShow);
  }

  public boolean getShouldShowHintFigure() {
    return coregeomJNI.GMGameControl_getShouldShowHintFigure(swigCPtr, this);
  }

  public void resetNeedSaveStatus() {
    coregeomJNI.GMGameControl_resetNeedSaveStatus(swigCPtr, this);
  }

  public int updateHintIfNeeded() {
    return coregeomJNI.GMGameControl_updateHintIfNeeded(swigCPtr, this);
  }

  public int getHintFigureType() {
    return coregeomJNI.GMGameControl_getHintFigureType(swigCPtr, this);
  }

  public void startTutorial() {
    coregeomJNI.GMGameControl_startTutorial(swigCPtr, this);
  }

  public void setDecorationVisible(long index, boolean visible) {
    coregeomJNI.GMGameControl_setDecorationVisible(swigCPtr, this, index, visible);
  }

  /**
   * Built with ownership false, so deleting the returned vector handle never frees the native
   * vector.
   */
  public SWIGTYPE_p_std__vectorT_GMDecorationInfo_t getDecorations() {
    return new SWIGTYPE_p_std__vectorT_GMDecorationInfo_t(coregeomJNI.GMGameControl_getDecorations(swigCPtr, this), false);
  }

  /**
   * The list reaches vec through its native address rather than as a return value.
   */
  public void getDefinitionList(Vectors vec) {
    coregeomJNI.GMGameControl_getDefinitionList(swigCPtr, this, Vectors.getCPtr(vec), vec);
  }

  /**
   * Like getDecorations, the returned handle does not own the native vector.
   */
  public SWIGTYPE_p_std__vectorT_GMStatementInfo_t getStatements() {
    return new SWIGTYPE_p_std__vectorT_GMStatementInfo_t(coregeomJNI.GMGameControl_getStatements(swigCPtr, this), false);
  }

  /**
   * Both indices are forwarded as they are; no range check is done on the Java side.
   */
  public void moveStatement(long fromIndex, long toIndex) {
    coregeomJNI.GMGameControl_moveStatement(swigCPtr, this, fromIndex, toIndex);
  }

  public void removeStatement(long index) {
    coregeomJNI.GMGameControl_removeStatement(swigCPtr, this, index);
  }

  public void setDefinition(long index) {
    coregeomJNI.GMGameControl_setDefinition(swigCPtr, this, index);
  }

  public void selectStatement(long index) {
    coregeomJNI.GMGameControl_selectStatement(swigCPtr, this, index);
  }

  public GMStatementTaskType getStatementTaskType(long index) {
    return GMStatementTaskType.swigToEnum(coregeomJNI.GMGameControl_getStatementTaskType(swigCPtr, this, index));
  }

  public void setStatementTaskType(long index, GMStatementTaskType type) {
    coregeomJNI.GMGameControl_setStatementTaskType(swigCPtr, this, index, type.swigValue());
  }

  public String getAvailablePointName() {
    return coregeomJNI.GMGameControl_getAvailablePointName(swigCPtr, this);
  }

  public boolean IsInitialized() {
    return coregeomJNI.GMGameControl_IsInitialized(swigCPtr, this);
  }

  /**
   * Unlike most calls here, only the address of style is passed, not the Java object; a null style
   * becomes address 0.
   */
  public void SetLineStyle(SWIGTYPE_p_LineStyleData style) {
    coregeomJNI.GMGameControl_SetLineStyle(swigCPtr, this, SWIGTYPE_p_LineStyleData.getCPtr(style));
  }

  public void SetLetterStyle(SWIGTYPE_p_LetterStyleData style) {
    coregeomJNI.GMGameControl_SetLetterStyle(swigCPtr, this, SWIGTYPE_p_LetterStyleData.getCPtr(style));
  }

  /**
   * color goes as address plus object; the four doubles follow in the order size, transparency,
   * offset, highlight, and since they share one type a swapped argument still compiles.
   */
  public void SetPointStyle(GMColor color, double size, double transparency, double offset, double highlight) {
    coregeomJNI.GMGameControl_SetPointStyle(swigCPtr, this, GMColor.getCPtr(color), color, size, transparency, offset, highlight);
  }

  public boolean setStyleFile(String fileName, GMGameMode gameMode) {
    return coregeomJNI.GMGameControl_setStyleFile(swigCPtr, this, fileName, gameMode.swigValue());
  }

  public boolean AddSymbolsToExpression(String symbols) {
    return coregeomJNI.GMGameControl_AddSymbolsToExpression(swigCPtr, this, symbols);
  }

  public boolean DelSymbolFromExpression() {
    return coregeomJNI.GMGameControl_DelSymbolFromExpression(swigCPtr, this);
  }

  public boolean FinishExpression() {
    return coregeomJNI.GMGameControl_FinishExpression(swigCPtr, this);
  }

  public String getAvailableAngleName(Vectors vec) {
    return coregeomJNI.GMGameControl_getAvailableAngleName(swigCPtr, this, Vectors.getCPtr(vec), vec);
  }

  public boolean isCanUndo() {
    return coregeomJNI.GMGameControl_isCanUndo(swigCPtr, this);
  }

  public boolean isCanRedo() {
    return coregeomJNI.GMGameControl_isCanRedo(swigCPtr, this);
  }

  public void addCustomStatement(String statement) {
    coregeomJNI.GMGameControl_addCustomStatement(swigCPtr, this, statement);
  }

  /**
   * The returned ViewCoordinate handle owns its native memory, unlike getDecorations and
   * getStatements, while coordinate is passed by address only.
   */
  public SWIGTYPE_p_ViewCoordinate ConvertGameCoordinateToViewCoordinate(SWIGTYPE_p_GMCoordinate coordinate) {
    return new SWIGTYPE_p_ViewCoordinate(coregeomJNI.GMGameControl_ConvertGameCoordinateToViewCoordinate(swigCPtr, this, SWIGTYPE_p_GMCoordinate.getCPtr(coordinate)), true);
  }

}
