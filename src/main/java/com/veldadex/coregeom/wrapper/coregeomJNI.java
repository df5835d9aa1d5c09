/*
 * Declares the static native entry points through which wrapper classes reach the native geometry
 * engine; each body runs in native code bound by JNI. A call on a native object takes that
 * object's address as a long, in most cases followed by its Java proxy, and native objects come
 * back as long addresses for a caller to wrap. The new_ calls and the create factory return
 * addresses of newly built objects, which the delete_ call of the same type destroys. The
 * argument-free _get calls at the end read native constants, and FigureType numbers its values
 * from one of them.
 */
package com.veldadex.coregeom.wrapper;

public class coregeomJNI {
  /**
   * Destroys the native list at this address; afterwards the address dangles, so no proxy or
   * caller may pass it to any other Vectors_ call.
   */
  public final static native void delete_Vectors(long jarg1);
  /**
   * The __SWIG_0, __SWIG_1 and __SWIG_2 suffixes keep apart overloads of one native constructor:
   * no arguments, another Vectors, or an int with a String; each returns the new list's address.
   */
  public final static native long new_Vectors__SWIG_0();
  /**
   * The source list arrives as both address and proxy; holding the proxy as an argument keeps the
   * Java object reachable, so the garbage collector cannot reclaim it while the native call still
   * reads through the address.
   */
  public final static native long new_Vectors__SWIG_1(long jarg1, Vectors jarg1_);
  public final static native long new_Vectors__SWIG_2(int jarg1, String jarg2);
  /**
   * size and capacity return long, which holds counts beyond Integer.MAX_VALUE, while doSize and
   * doCapacity below return int, the range that Java list indexes use; reserve and doReserve
   * differ the same way in their argument.
   */
  public final static native long Vectors_size(long jarg1, Vectors jarg1_);
  public final static native long Vectors_capacity(long jarg1, Vectors jarg1_);
  public final static native void Vectors_reserve(long jarg1, Vectors jarg1_, long jarg2);
  public final static native boolean Vectors_isEmpty(long jarg1, Vectors jarg1_);
  public final static native void Vectors_clear(long jarg1, Vectors jarg1_);
  public final static native void Vectors_add(long jarg1, Vectors jarg1_, String jarg2);
  /**
   * get and set address elements by an int index passed as jarg2 after the list itself; set takes
   * the new String as jarg3 and returns nothing.
   */
  public final static native String Vectors_get(long jarg1, Vectors jarg1_, int jarg2);
  public final static native void Vectors_set(long jarg1, Vectors jarg1_, int jarg2, String jarg3);
  public final static native int Vectors_doSize(long jarg1, Vectors jarg1_);
  public final static native int Vectors_doCapacity(long jarg1, Vectors jarg1_);
  public final static native void Vectors_doReserve(long jarg1, Vectors jarg1_, int jarg2);
  /**
   * The two doAdd overloads differ only in the int jarg2 of __SWIG_1, a position given before the
   * String value; __SWIG_0 takes the value alone.
   */
  public final static native void Vectors_doAdd__SWIG_0(long jarg1, Vectors jarg1_, String jarg2);
  public final static native void Vectors_doAdd__SWIG_1(long jarg1, Vectors jarg1_, int jarg2, String jarg3);
  /**
   * doRemove and doSet return a String, where set above returns void, so these calls hand an
   * element value back to the caller.
   */
  public final static native String Vectors_doRemove(long jarg1, Vectors jarg1_, int jarg2);
  public final static native String Vectors_doGet(long jarg1, Vectors jarg1_, int jarg2);
  public final static native String Vectors_doSet(long jarg1, Vectors jarg1_, int jarg2, String jarg3);
  /**
   * Takes two int bounds, jarg2 and jarg3, after the list; the call is void, so it reports nothing
   * about how many elements it dropped.
   */
  public final static native void Vectors_doRemoveRange(long jarg1, Vectors jarg1_, int jarg2, int jarg3);
  /**
   * SolutionMoves holds two int counts, elementaryMoves and lineMoves, each read and written
   * through a _get and _set pair; each _get call reads native memory at the moment it runs.
   */
  public final static native void delete_SolutionMoves(long jarg1);
  public final static native long new_SolutionMoves();
  public final static native int SolutionMoves_elementaryMoves_get(long jarg1, SolutionMoves jarg1_);
  public final static native void SolutionMoves_elementaryMoves_set(long jarg1, SolutionMoves jarg1_, int jarg2);
  public final static native int SolutionMoves_lineMoves_get(long jarg1, SolutionMoves jarg1_);
  public final static native void SolutionMoves_lineMoves_set(long jarg1, SolutionMoves jarg1_, int jarg2);
  /**
   * MessageInfo carries two int fields, message and value, with the same get and set pattern;
   * popGameMessage below takes a MessageInfo by address.
   */
  public final static native void delete_MessageInfo(long jarg1);
  public final static native long new_MessageInfo();
  public final static native int MessageInfo_message_get(long jarg1, MessageInfo jarg1_);
  public final static native void MessageInfo_message_set(long jarg1, MessageInfo jarg1_, int jarg2);
  public final static native int MessageInfo_value_get(long jarg1, MessageInfo jarg1_);
  public final static native void MessageInfo_value_set(long jarg1, MessageInfo jarg1_, int jarg2);
  /**
   * GameCoordinate holds two doubles, x and y; __SWIG_0 builds one with no arguments and __SWIG_1
   * from an x and y pair, and both return its address.
   */
  public final static native void delete_GameCoordinate(long jarg1);
  public final static native long new_GameCoordinate__SWIG_0();
  public final static native long new_GameCoordinate__SWIG_1(double jarg1, double jarg2);
  public final static native double GameCoordinate_x_get(long jarg1, GameCoordinate jarg1_);
  public final static native void GameCoordinate_x_set(long jarg1, GameCoordinate jarg1_, double jarg2);
  public final static native double GameCoordinate_y_get(long jarg1, GameCoordinate jarg1_);
  public final static native void GameCoordinate_y_set(long jarg1, GameCoordinate jarg1_, double jarg2);
  /**
   * Six overloads of one static factory that takes no object address: each drops the last
   * parameter of the one before, from an int, three doubles and two booleans in __SWIG_0 down to
   * the int alone in __SWIG_5, so callers may leave out trailing arguments. Each returns the new
   * control's address, which delete_GMGameControl destroys.
   */
  public final static native long GMGameControl_create__SWIG_0(int jarg1, double jarg2, double jarg3, double jarg4, boolean jarg5, boolean jarg6);
  public final static native long GMGameControl_create__SWIG_1(int jarg1, double jarg2, double jarg3, double jarg4, boolean jarg5);
  public final static native long GMGameControl_create__SWIG_2(int jarg1, double jarg2, double jarg3, double jarg4);
  public final static native long GMGameControl_create__SWIG_3(int jarg1, double jarg2, double jarg3);
  public final static native long GMGameControl_create__SWIG_4(int jarg1, double jarg2);
  public final static native long GMGameControl_create__SWIG_5(int jarg1);
  public final static native void delete_GMGameControl(long jarg1);
  public final static native int GMGameControl_updateHintIfNeeded(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_setGameMode(long jarg1, GMGameControl jarg1_, int jarg2);
  public final static native void GMGameControl_setShouldShowHintFigure(long jarg1, GMGameControl jarg1_, boolean jarg2);
  public final static native boolean GMGameControl_getShouldShowHintFigure(long jarg1, GMGameControl jarg1_);
  /**
   * Takes a second long with no proxy beside it and returns a long address; unlike hover below,
   * nothing in this call keeps a Java owner of that argument reachable.
   */
  public final static native long GMGameControl_getHintCoordinate(long jarg1, GMGameControl jarg1_, long jarg2);
  /**
   * Returns a plain int; FigureType.swigToEnum can turn it into LINE, CIRCLE, PERPENDICULAR or
   * UNKNOWN, and throws IllegalArgumentException for an int matching none of them.
   */
  public final static native int GMGameControl_getHintFigureType(long jarg1, GMGameControl jarg1_);
  public final static native int GMGameControl_getLineMovesCount(long jarg1, GMGameControl jarg1_);
  public final static native int GMGameControl_getElementaryMovesCount(long jarg1, GMGameControl jarg1_);
  public final static native boolean GMGameControl_isFieldEmpty(long jarg1, GMGameControl jarg1_);
  /**
   * The pointer position arrives as a GameCoordinate address with its proxy, the pattern every
   * gesture call below follows, such as tapped, move and longPress.
   */
  public final static native void GMGameControl_hover(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native boolean GMGameControl_IsInitialized(long jarg1, GMGameControl jarg1_);
  /**
   * Takes no object address, so it reaches a static native function and can be called before any
   * GMGameControl is created.
   */
  public final static native String GMGameControl_getCoreGeomVersion();
  /**
   * decodeTask and its Geom, MiniGeom and XSection variants take an encoded task String and return
   * a boolean; the two decodeMiniGeomTask overloads differ only by the trailing int that __SWIG_1
   * omits.
   */
  public final static native boolean GMGameControl_decodeTask(long jarg1, GMGameControl jarg1_, String jarg2);
  public final static native boolean GMGameControl_decodeGeomTask(long jarg1, GMGameControl jarg1_, String jarg2, int jarg3);
  public final static native boolean GMGameControl_decodeMiniGeomTask__SWIG_0(long jarg1, GMGameControl jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native boolean GMGameControl_decodeMiniGeomTask__SWIG_1(long jarg1, GMGameControl jarg1_, String jarg2, int jarg3);
  /**
   * encodeTask takes nothing but the control; the encodeTaskWithUndoListCnt overloads add two
   * ints, or one in __SWIG_1, and all three return the encoded String.
   */
  public final static native String GMGameControl_encodeTask(long jarg1, GMGameControl jarg1_);
  public final static native String GMGameControl_encodeTaskWithUndoListCnt__SWIG_0(long jarg1, GMGameControl jarg1_, int jarg2, int jarg3);
  public final static native String GMGameControl_encodeTaskWithUndoListCnt__SWIG_1(long jarg1, GMGameControl jarg1_, int jarg2);
  public final static native boolean GMGameControl_decodeXSectionTask(long jarg1, GMGameControl jarg1_, String jarg2);
  /**
   * getDecorations returns an address, and setDecorationVisible takes a bare long with a boolean;
   * neither passes a proxy for that long.
   */
  public final static native long GMGameControl_getDecorations(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_setDecorationVisible(long jarg1, GMGameControl jarg1_, long jarg2, boolean jarg3);
  /**
   * GameLabel and GameFigure have argument-free constructors and matching destructors; their
   * fields are reached through the GameLabel_ and GameFigure_ calls further down.
   */
  public final static native long new_GameLabel();
  public final static native void delete_GameLabel(long jarg1);
  public final static native long new_GameFigure();
  public final static native void delete_GameFigure(long jarg1);
  public final static native void delete_GMColor(long jarg1);
  public final static native long new_GMColor__SWIG_0();
  /**
   * GMColor has three constructors: no arguments, four shorts, or three shorts in __SWIG_2; the
   * red, green, blue and alpha getters each return a short.
   */
  public final static native long new_GMColor__SWIG_1(short jarg1, short jarg2, short jarg3, short jarg4);
  public final static native long new_GMColor__SWIG_2(short jarg1, short jarg2, short jarg3);
  public final static native short GMColor_getRed(long jarg1, GMColor jarg1_);
  public final static native short GMColor_getGreen(long jarg1, GMColor jarg1_);
  public final static native short GMColor_getBlue(long jarg1, GMColor jarg1_);
  public final static native short GMColor_getAlpha(long jarg1, GMColor jarg1_);
  /**
   * equals and notequals each pass both colors as address and proxy and are separate native calls,
   * so neither result is derived on the Java side by negating the other.
   */
  public final static native boolean GMColor_equals(long jarg1, GMColor jarg1_, long jarg2, GMColor jarg2_);
  public final static native boolean GMColor_notequals(long jarg1, GMColor jarg1_, long jarg2, GMColor jarg2_);
  public final static native boolean GMColor_isValid(long jarg1, GMColor jarg1_);
  public final static native String GMColor_toString(long jarg1, GMColor jarg1_);
  /**
   * addCustomStatement takes a String, while removeStatement, selectStatement and moveStatement
   * name statements by bare long addresses with no proxy; moveStatement takes two of them.
   */
  public final static native void GMGameControl_addCustomStatement(long jarg1, GMGameControl jarg1_, String jarg2);
  public final static native void GMGameControl_removeStatement(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native void GMGameControl_selectStatement(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native void GMGameControl_moveStatement(long jarg1, GMGameControl jarg1_, long jarg2, long jarg3);
  /**
   * setStyleFile reports its outcome as a boolean; the two setViewSize overloads both take two
   * doubles, and only __SWIG_0 adds a boolean.
   */
  public final static native boolean GMGameControl_setStyleFile(long jarg1, GMGameControl jarg1_, String jarg2, int jarg3);
  public final static native void GMGameControl_setViewSize__SWIG_0(long jarg1, GMGameControl jarg1_, double jarg2, double jarg3, boolean jarg4);
  public final static native void GMGameControl_setViewSize__SWIG_1(long jarg1, GMGameControl jarg1_, double jarg2, double jarg3);
  /**
   * Returns the address of a GMLoadDiagnostic, whose int error, String message and int line fields
   * the accessors after new_GMLoadDiagnostic and delete_GMLoadDiagnostic read and write.
   */
  public final static native long GMGameControl_getLastLoadDiagnostic(long jarg1, GMGameControl jarg1_);
  public final static native long new_GMLoadDiagnostic();
  public final static native void delete_GMLoadDiagnostic(long jarg1);
  public final static native int GMLoadDiagnostic_error_get(long jarg1, GMLoadDiagnostic jarg1_);
  public final static native void GMLoadDiagnostic_error_set(long jarg1, GMLoadDiagnostic jarg1_, int jarg2);
  public final static native String GMLoadDiagnostic_message_get(long jarg1, GMLoadDiagnostic jarg1_);
  public final static native void GMLoadDiagnostic_message_set(long jarg1, GMLoadDiagnostic jarg1_, String jarg2);
  public final static native int GMLoadDiagnostic_line_get(long jarg1, GMLoadDiagnostic jarg1_);
  public final static native void GMLoadDiagnostic_line_set(long jarg1, GMLoadDiagnostic jarg1_, int jarg2);
  /**
   * longPress, move, dragScale and moveField pass a coordinate plus an int; rotateField and
   * scaleField put a double before the coordinate, and tapped and hover take the coordinate alone.
   */
  public final static native void GMGameControl_longPress(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_, int jarg3);
  public final static native void GMGameControl_move(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_, int jarg3);
  public final static native void GMGameControl_rotateField(long jarg1, GMGameControl jarg1_, double jarg2, long jarg3, GameCoordinate jarg3_, int jarg4);
  public final static native void GMGameControl_dragScale(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_, int jarg3);
  public final static native void GMGameControl_scaleField(long jarg1, GMGameControl jarg1_, double jarg2, long jarg3, GameCoordinate jarg3_, int jarg4);
  public final static native void GMGameControl_moveField(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_, int jarg3);
  public final static native void GMGameControl_moveFiguresToInitialPositions(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_tapped(long jarg1, GMGameControl jarg1_, long jarg2, GameCoordinate jarg2_);
  /**
   * SetPointStyle takes a GMColor with four doubles, while SetLineStyle and SetLetterStyle take
   * one bare long and no proxy.
   */
  public final static native void GMGameControl_SetPointStyle(long jarg1, GMGameControl jarg1_, long jarg2, GMColor jarg2_, double jarg3, double jarg4, double jarg5, double jarg6);
  public final static native void GMGameControl_SetLineStyle(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native void GMGameControl_SetLetterStyle(long jarg1, GMGameControl jarg1_, long jarg2);
  /**
   * The three expression calls each return a boolean: AddSymbolsToExpression takes the symbols as
   * a String, and DelSymbolFromExpression and FinishExpression take only the control.
   */
  public final static native boolean GMGameControl_AddSymbolsToExpression(long jarg1, GMGameControl jarg1_, String jarg2);
  public final static native boolean GMGameControl_DelSymbolFromExpression(long jarg1, GMGameControl jarg1_);
  public final static native boolean GMGameControl_FinishExpression(long jarg1, GMGameControl jarg1_);
  /**
   * Both the coordinate argument and the result travel as bare longs, so the caller wraps the
   * returned address itself.
   */
  public final static native long GMGameControl_ConvertGameCoordinateToViewCoordinate(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native String GMGameControl_getAvailablePointName(long jarg1, GMGameControl jarg1_);
  /**
   * getAvailablePointName needs only the control, while getAvailableAngleName also takes a Vectors
   * by address and proxy.
   */
  public final static native String GMGameControl_getAvailableAngleName(long jarg1, GMGameControl jarg1_, long jarg2, Vectors jarg2_);
  /**
   * restartCurrentMode, startTutorial, restart, undo and redo are void; isCanUndo and isCanRedo
   * below return booleans that a caller can check before undo or redo.
   */
  public final static native void GMGameControl_restartCurrentMode(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_startTutorial(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_restart(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_undo(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_redo(long jarg1, GMGameControl jarg1_);
  public final static native int GMGameControl_getGameMode(long jarg1, GMGameControl jarg1_);
  public final static native boolean GMGameControl_isCanUndo(long jarg1, GMGameControl jarg1_);
  public final static native boolean GMGameControl_isCanRedo(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_showSolution(long jarg1, GMGameControl jarg1_);
  /**
   * Constructor and destructor pairs for the locus, arc, point, face, area and line figure kinds;
   * each new_ call returns an address that its own delete_ call takes back.
   */
  public final static native long new_GameLocus();
  public final static native void delete_GameLocus(long jarg1);
  public final static native long new_GameArc();
  public final static native void delete_GameArc(long jarg1);
  public final static native long new_GamePoint();
  public final static native void delete_GamePoint(long jarg1);
  public final static native long new_GameFace();
  public final static native void delete_GameFace(long jarg1);
  public final static native long new_GameArea();
  public final static native void delete_GameArea(long jarg1);
  public final static native long new_GameLine();
  public final static native void delete_GameLine(long jarg1);
  public final static native void GMGameControl_redrawGameObjects(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_recreateField(long jarg1, GMGameControl jarg1_);
  /**
   * Passes a MessageInfo by address and proxy and returns a boolean; the address gives the native
   * side a caller-owned record it can write into.
   */
  public final static native boolean GMGameControl_popGameMessage(long jarg1, GMGameControl jarg1_, long jarg2, MessageInfo jarg2_);
  /**
   * popGameObject returns an int, while each typed pop below returns the address of one figure
   * kind: arc, line, point, face, area, label or locus.
   */
  public final static native int GMGameControl_popGameObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameArcObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameLineObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGamePointObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameFaceObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameAreaObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameLabelObject(long jarg1, GMGameControl jarg1_);
  public final static native long GMGameControl_popGameLocusObject(long jarg1, GMGameControl jarg1_);
  /**
   * Each SWIGUpcast call turns a figure's address into the address of its base class; a C++ upcast
   * can shift the address, so the derived address must not be passed where a base address is
   * expected.
   */
  public final static native long GameLine_SWIGUpcast(long jarg1);
  public final static native long GameFace_SWIGUpcast(long jarg1);
  public final static native long GameLocus_SWIGUpcast(long jarg1);
  public final static native long GamePoint_SWIGUpcast(long jarg1);
  /**
   * Coordinate and color fields are read back as a long address and written by passing an address
   * with its proxy, whereas primitive fields such as width and backWidth pass by value.
   */
  public final static native long GameLine_startCoord_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_startCoord_set(long jarg1, GameLine jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native long GameLine_endCoord_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_endCoord_set(long jarg1, GameLine jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native double GameLine_width_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_width_set(long jarg1, GameLine jarg1_, double jarg2);
  public final static native double GameLine_backWidth_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_backWidth_set(long jarg1, GameLine jarg1_, double jarg2);
  public final static native long GameLine_color_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_color_set(long jarg1, GameLine jarg1_, long jarg2, GMColor jarg2_);
  public final static native long GameLine_backColor_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_backColor_set(long jarg1, GameLine jarg1_, long jarg2, GMColor jarg2_);
  public final static native String GameLine_dash_get(long jarg1, GameLine jarg1_);
  public final static native void GameLine_dash_set(long jarg1, GameLine jarg1_, String jarg2);
  /**
   * GamePoint has a coordinate, a color and border color, an int shape, and a double radius and
   * border width; GMPointShapeRegular_get at the end reads one native shape value.
   */
  public final static native long GamePoint_coord_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_coord_set(long jarg1, GamePoint jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native long GamePoint_color_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_color_set(long jarg1, GamePoint jarg1_, long jarg2, GMColor jarg2_);
  public final static native int GamePoint_shape_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_shape_set(long jarg1, GamePoint jarg1_, int jarg2);
  public final static native double GamePoint_radius_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_radius_set(long jarg1, GamePoint jarg1_, double jarg2);
  public final static native long GamePoint_borderColor_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_borderColor_set(long jarg1, GamePoint jarg1_, long jarg2, GMColor jarg2_);
  public final static native double GamePoint_borderWidth_get(long jarg1, GamePoint jarg1_);
  public final static native void GamePoint_borderWidth_set(long jarg1, GamePoint jarg1_, double jarg2);
  public final static native long GameFace_coord1_get(long jarg1, GameFace jarg1_);
  public final static native void GameFace_coord1_set(long jarg1, GameFace jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native long GameFace_coord2_get(long jarg1, GameFace jarg1_);
  public final static native void GameFace_coord2_set(long jarg1, GameFace jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native long GameFace_coord3_get(long jarg1, GameFace jarg1_);
  public final static native void GameFace_coord3_set(long jarg1, GameFace jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native long GameFace_color_get(long jarg1, GameFace jarg1_);
  public final static native void GameFace_color_set(long jarg1, GameFace jarg1_, long jarg2, GMColor jarg2_);
  public final static native long GameArea_color_get(long jarg1, GameArea jarg1_);
  public final static native void GameArea_color_set(long jarg1, GameArea jarg1_, long jarg2, GMColor jarg2_);
  public final static native double GameArea_opacity_get(long jarg1, GameArea jarg1_);
  public final static native void GameArea_opacity_set(long jarg1, GameArea jarg1_, double jarg2);
  /**
   * GameLabel pairs two Strings, text and subtext, with a coordinate, a double font size, a String
   * font name and a font color address.
   */
  public final static native String GameLabel_text_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_text_set(long jarg1, GameLabel jarg1_, String jarg2);
  public final static native String GameLabel_subtext_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_subtext_set(long jarg1, GameLabel jarg1_, String jarg2);
  public final static native long GameLabel_coord_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_coord_set(long jarg1, GameLabel jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native double GameLabel_fontSize_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_fontSize_set(long jarg1, GameLabel jarg1_, double jarg2);
  public final static native String GameLabel_fontName_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_fontName_set(long jarg1, GameLabel jarg1_, String jarg2);
  public final static native long GameLabel_fontColor_get(long jarg1, GameLabel jarg1_);
  public final static native void GameLabel_fontColor_set(long jarg1, GameLabel jarg1_, long jarg2, GMColor jarg2_);
  /**
   * GameArc_SWIGUpcast sits apart from the other four upcasts but plays the same role for arcs.
   */
  public final static native long GameArc_SWIGUpcast(long jarg1);
  /**
   * GameFigure's id is an int and isNeon a boolean; these are the only GameFigure fields declared
   * here.
   */
  public final static native int GameFigure_id_get(long jarg1, GameFigure jarg1_);
  public final static native void GameFigure_id_set(long jarg1, GameFigure jarg1_, int jarg2);
  public final static native boolean GameFigure_isNeon_get(long jarg1, GameFigure jarg1_);
  public final static native void GameFigure_isNeon_set(long jarg1, GameFigure jarg1_, boolean jarg2);
  public final static native long GameArc_centerCoord_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_centerCoord_set(long jarg1, GameArc jarg1_, long jarg2, GameCoordinate jarg2_);
  public final static native double GameArc_radius_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_radius_set(long jarg1, GameArc jarg1_, double jarg2);
  public final static native double GameArc_width_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_width_set(long jarg1, GameArc jarg1_, double jarg2);
  public final static native double GameArc_backWidth_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_backWidth_set(long jarg1, GameArc jarg1_, double jarg2);
  public final static native long GameArc_color_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_color_set(long jarg1, GameArc jarg1_, long jarg2, GMColor jarg2_);
  public final static native long GameArc_backColor_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_backColor_set(long jarg1, GameArc jarg1_, long jarg2, GMColor jarg2_);
  public final static native String GameArc_dash_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_dash_set(long jarg1, GameArc jarg1_, String jarg2);
  /**
   * An arc is described by its center address, a double radius, start and end angles as doubles,
   * and two booleans, clockwise and circle.
   */
  public final static native double GameArc_startAngle_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_startAngle_set(long jarg1, GameArc jarg1_, double jarg2);
  public final static native double GameArc_endAngle_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_endAngle_set(long jarg1, GameArc jarg1_, double jarg2);
  public final static native boolean GameArc_clockwise_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_clockwise_set(long jarg1, GameArc jarg1_, boolean jarg2);
  public final static native boolean GameArc_circle_get(long jarg1, GameArc jarg1_);
  public final static native void GameArc_circle_set(long jarg1, GameArc jarg1_, boolean jarg2);
  /**
   * setDefinition takes a bare long; getDefinitionList returns nothing and takes a Vectors by
   * address and proxy, so that list is its only way to hand data back.
   */
  public final static native void GMGameControl_setDefinition(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native void GMGameControl_getDefinitionList(long jarg1, GMGameControl jarg1_, long jarg2, Vectors jarg2_);
  public final static native String GameLocus_dash_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_dash_set(long jarg1, GameLocus jarg1_, String jarg2);
  public final static native double GameLocus_width_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_width_set(long jarg1, GameLocus jarg1_, double jarg2);
  public final static native double GameLocus_backWidth_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_backWidth_set(long jarg1, GameLocus jarg1_, double jarg2);
  public final static native long GameLocus_color_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_color_set(long jarg1, GameLocus jarg1_, long jarg2, GMColor jarg2_);
  public final static native long GameLocus_backColor_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_backColor_set(long jarg1, GameLocus jarg1_, long jarg2, GMColor jarg2_);
  /**
   * coords_get returns an address and coords_set takes a bare long with no proxy, unlike the other
   * GameLocus setters, which pass a GMColor proxy or a primitive.
   */
  public final static native long GameLocus_coords_get(long jarg1, GameLocus jarg1_);
  public final static native void GameLocus_coords_set(long jarg1, GameLocus jarg1_, long jarg2);
  public final static native long GMGameControl_getStatements(long jarg1, GMGameControl jarg1_);
  public final static native void GMGameControl_setToolType(long jarg1, GMGameControl jarg1_, int jarg2);
  public final static native int GMGameControl_getToolType(long jarg1, GMGameControl jarg1_);
  /**
   * setStatementTaskType and getStatementTaskType name a statement by bare long and carry its type
   * as an int.
   */
  public final static native void GMGameControl_setStatementTaskType(long jarg1, GMGameControl jarg1_, long jarg2, int jarg3);
  public final static native int GMGameControl_getStatementTaskType(long jarg1, GMGameControl jarg1_, long jarg2);
  public final static native void GMGameControl_resetNeedSaveStatus(long jarg1, GMGameControl jarg1_);
  public final static native boolean GMGameControl_isInitialWasMoved(long jarg1, GMGameControl jarg1_);
  public final static native int GMGameControl_getTaskStatus(long jarg1, GMGameControl jarg1_);
  /**
   * detailSolution, the two comparison calls and the three refresh or convert calls take no
   * control address, so they work on Strings alone; detailSolution also takes a SolutionMoves by
   * address and proxy.
   */
  public final static native String GMGameControl_detailSolution(String jarg1, String jarg2, long jarg3, SolutionMoves jarg3_);
  public final static native boolean GMGameControl_isConditionEqualToCondition(String jarg1, String jarg2);
  public final static native boolean GMGameControl_isSolutionEqualToSolution(String jarg1, String jarg2);
  public final static native String GMGameControl_encodeXSection(long jarg1, GMGameControl jarg1_);
  public final static native String GMGameControl_refreshSolutionForMiniGeomTask(String jarg1, String jarg2);
  public final static native String GMGameControl_refreshSolution(String jarg1, String jarg2);
  public final static native String GMGameControl_convertTaskToSolverMode(String jarg1);
  /**
   * GMToolInfo holds String title, detailedDescription and toolType fields and a cost read and
   * written as long.
   */
  public final static native String GMToolInfo_title_get(long jarg1, GMToolInfo jarg1_);
  public final static native void GMToolInfo_title_set(long jarg1, GMToolInfo jarg1_, String jarg2);
  public final static native String GMToolInfo_detailedDescription_get(long jarg1, GMToolInfo jarg1_);
  public final static native void GMToolInfo_detailedDescription_set(long jarg1, GMToolInfo jarg1_, String jarg2);
  public final static native long GMToolInfo_cost_get(long jarg1, GMToolInfo jarg1_);
  public final static native void GMToolInfo_cost_set(long jarg1, GMToolInfo jarg1_, long jarg2);
  public final static native String GMToolInfo_toolType_get(long jarg1, GMToolInfo jarg1_);
  public final static native void GMToolInfo_toolType_set(long jarg1, GMToolInfo jarg1_, String jarg2);
  public final static native long new_GMToolInfo();
  public final static native void delete_GMToolInfo(long jarg1);
  /**
   * GetToolTypeByName and GetToolNameByType map between tool names and int types without any
   * manager address; GetToolArrayByGroupType also takes an int and returns an address.
   */
  public final static native int GMToolManager_GetToolTypeByName(String jarg1);
  public final static native String GMToolManager_GetToolNameByType(int jarg1);
  public final static native long GMToolManager_GetToolArrayByGroupType(int jarg1);
  /**
   * sharedInstance returns the manager's address with no argument; loadToolsFromFileContent,
   * getToolInfo and getAllToolTypes then take that address with its proxy.
   */
  public final static native long GMToolManager_sharedInstance();
  public final static native boolean GMToolManager_loadToolsFromFileContent(long jarg1, GMToolManager jarg1_, String jarg2);
  public final static native long GMToolManager_getToolInfo(long jarg1, GMToolManager jarg1_, String jarg2);
  public final static native long GMToolManager_getAllToolTypes(long jarg1, GMToolManager jarg1_);
  public final static native void delete_GMToolManager(long jarg1);
  /**
   * Each argument-free _get call returns one native constant, read at run time so the Java
   * numbering follows the native values; FigureType.LINE takes its value from GMLineFigureType_get
   * and the next three FigureType values count up from it.
   */
  public final static native int GameMessageDidChangeUndoStatus_get();
  public final static native int GMNoSolution_get();
  public final static native int GameEmptyType_get();
  public final static native int GMLineFigureType_get();
  public final static native int MoveStateBegan_get();
  public final static native int GST_UNDEFINED_get();
  public final static native int GTUndefined_get();
  public final static native int GMUndoUndefined_get();
  public final static native int GMGridNone_get();
  public final static native int GMPointShapeRegular_get();
  public final static native int GMPlayMode_get();
  public final static native int GMGeomTaskFormat_get();
  public final static native int GMDefaultStTaskType_get();
  /**
   * Four rotate flags, none, horizontal, vertical and diagonal, each fetched by its own call.
   */
  public final static native int GMNoRotateFlag_get();
  public final static native int GMHorizontalRotateFlag_get();
  public final static native int GMVerticalRotateFlag_get();
  public final static native int GMDiagonalRotateFlag_get();
  public final static native int DT_UNDEFINED_get();
  public final static native int GMConstructToolGroup_get();
  public final static native int GMLoadErrorNone_get();
  public final static native int GMStandartRenderStyle_get();
}
