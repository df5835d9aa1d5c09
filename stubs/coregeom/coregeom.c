/*
 * Stand-in for the geometry engine libcoregeom, written for this project. A whole engine is not
 * rebuilt: this is a plain stand-in that lets the game's Java code run. It draws nothing and
 * checks no figure. It holds the natives of com.veldadex.coregeom.wrapper.coregeomJNI that the
 * project's code calls through the wrapper classes; the other declarations (statements,
 * decorations, expressions, styles, ...) have no body here and would fail only if called.
 *
 * Values. Each native object is a malloc'd struct and its handle is the pointer cast to jlong.
 * A struct member's _get returns a pointer to the embedded sub-struct; the figure structs start
 * with their GameFigure part, so an upcast returns the same pointer; delete frees. Strings are
 * kept as malloc'd copies and are never NULL ("" instead). Reads and writes on a value handle of
 * 0 do nothing and return 0 or "".
 *
 * Enums. Each first constant that Java reads through a *_get call is 0, so every enum counts from
 * 0 in declaration order.
 *
 * Task text (decode* store it, encode* return it unchanged, so saves and restores round-trip).
 * One key=value a line; blank lines and lines starting with '#' are skipped; only one key is read:
 *     name=Equilateral triangle
 *     constructions=3
 * constructions is the number of constructions that solves the task; without it the task is
 * never solved. Decoding fails, leaving the control as it was, with load error NoTask (2) when
 * the text holds no key=value line, Syntax (3) with the line number for a line without '=', and
 * Number (4) when constructions is not a whole number >= 0.
 *
 * Play. The control keeps its task text, style file, view size, tool, mode and counters. Every
 * second tap with a construction tool (any tool but GTUndefined and GTHandTool; MoveTool has no
 * tool type and maps to GTUndefined) counts one construction, one line move and one elementary
 * move and queues the move-count message; once the constructions reach the task's number the task
 * status turns to all-solved (2) and a task-status message is queued. Choosing a tool drops a
 * half-made construction. Undo takes the last counted construction back (and the all-solved
 * status with it, below the task's number) and redo counts it again; a new construction drops
 * what could be redone. There is no figure to pop.
 *
 * Tools (res/raw/tool_infos). One tool a line, in display order, fields split by '|':
 *     ToolType|Title|Detailed description|cost
 * e.g. "LineTool|Line|Tap two points to draw the line through them.|1"; cost is the tool's
 * elementary moves. Blank lines and lines starting with '#' are skipped. Tool names map to
 * GMToolType as "GT" + name, except LineTool, which is GTStraightTool.
 */
#include <jni.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(ret, name) JNIEXPORT ret JNICALL Java_com_veldadex_coregeom_wrapper_coregeomJNI_##name
#define A JNIEnv *env, jclass cls
#define H(p) ((jlong) (intptr_t) (p))
#define P(T, h) ((T *) (intptr_t) (h))

enum { MSG_UNDO, MSG_REDO, MSG_NEED_SAVE, MSG_TASK_STATUS, MSG_MODE, MSG_MOVE_POINT, MSG_SET_LABEL,
       MSG_TOUCH, MSG_CURSOR, MSG_STATEMENTS, MSG_SELECT_STATEMENT, MSG_DEFINITIONS, MSG_NEED_DISPLAY,
       MSG_MOVE_COUNT };
enum { LOAD_NONE, LOAD_INCOMPLETE, LOAD_NO_TASK, LOAD_SYNTAX, LOAD_NUMBER };
enum { STATUS_NONE, STATUS_ONE, STATUS_ALL };
enum { TOOL_UNDEFINED, TOOL_HAND, TOOL_END = 59 };

static const char *toolNames[TOOL_END] = {
  "", "HandTool", "PointTool", "LineTool", "RayTool", "SegmentTool", "SegmentOnLineTool",
  "CircleTool", "IntersectTool", "PerpTool", "ParallelTool", "ABisectTool", "PBisectTool",
  "EqualSegTool", "MidpointTool", "CompassTool", "Circle3Tool", "TangentTool", "CopyAngleTool",
  "FixAngleTool", "PolarTool", "InverseTool", "ArcTool", "Arc3Tool", "LocusTool",
  "FigureStyleTool", "LetterStyleTool", "EraserTool", "RegularPolygonTool",
  "EquilateralTriangleTool", "SquareTool", "IsoscelesTriangleTool", "RightTriangleTool",
  "RightTrapezoidTool", "IsoscelesTrapezoidTool", "TrapezoidTool", "ParallelogramTool",
  "RectangleTool", "RhombusTool", "IncenterTool", "CentroidTool", "CircumcenterTool",
  "OrthocenterTool", "ApolloniusTool", "StEqualSegTool", "StEqualAngTool", "StEqualTriTool",
  "StSimilarTriTool", "StPerpLinesTool", "StParallelTool", "StFixedAngTool", "StNamedAngTool",
  "StSegmentExpressionTool", "StAngleExpressionTool", "StPointOnLineTool", "StDefinitionTool",
  "XSectionTool", "PencilTool", "SelectTool"};

typedef struct { double x, y; } Coordinate;
typedef struct { jshort r, g, b, a; jboolean valid; } Color;
typedef struct { jint id; jboolean isNeon; } Figure;
typedef struct { Figure fig; Coordinate start, end; double width, backWidth; Color color, backColor; char *dash; } Line;
typedef struct { Figure fig; Coordinate center; double radius, width, backWidth, startAngle, endAngle;
                 Color color, backColor; char *dash; jboolean clockwise, circle; } Arc;
typedef struct { Figure fig; Coordinate coord; Color color, borderColor; double radius, borderWidth; } Point;
typedef struct { char *text, *fontName; Coordinate coord; double fontSize; Color fontColor; } Label;
typedef struct { jint elementaryMoves, lineMoves; } SolutionMoves;
typedef struct { jint message, value; } MessageInfo;
typedef struct { jint error, line; char *message; } LoadDiagnostic;
typedef struct { char *title, *detailedDescription, *toolType; jlong cost; } ToolInfo;
typedef struct { jint size, capacity; char **items; } Vector;
typedef struct { jint count; ToolInfo *tools; } ToolManager;
typedef struct {
  jint application, mode, tool, status, goal, constructions, lineMoves, elementaryMoves, halfMade, redoable;
  double width, height;
  jboolean showHint;
  char *task, *style;
  LoadDiagnostic diagnostic;
  MessageInfo *queue;
  jint head, length, capacity;
} Control;

static ToolManager manager;

static char *copyOf(const char *s) {
  s = s ? s : "";
  return strcpy(malloc(strlen(s) + 1), s);
}

static char *fromJava(JNIEnv *env, jstring js) {
  if (!js) return copyOf("");
  const char *chars = (*env)->GetStringUTFChars(env, js, NULL);
  char *s = copyOf(chars);
  (*env)->ReleaseStringUTFChars(env, js, chars);
  return s;
}

static void replace(char **field, char *s) {
  free(*field);
  *field = s;
}

static jstring toJava(JNIEnv *env, const char *s) {
  return (*env)->NewStringUTF(env, s ? s : "");
}

static void fail(JNIEnv *env, const char *exception, const char *message) {
  (*env)->ThrowNew(env, (*env)->FindClass(env, exception), message);
}

/* ---- value structs ---- */

#define FIELD(T, jt, field, name) J(jt, name##_1get)(A, jlong h, jobject o) { return h ? (jt) P(T, h)->field : 0; }
#define TEXT(T, field, name) \
  J(jstring, name##_1get)(A, jlong h, jobject o) { return toJava(env, h ? P(T, h)->field : ""); }
#define PART(T, field, name) J(jlong, name##_1get)(A, jlong h, jobject o) { return h ? H(&P(T, h)->field) : 0; }
#define DELETE(T, name) J(void, delete_1##name)(A, jlong h) { free(P(T, h)); }
#define PLAIN(T, name) J(jlong, new_1##name)(A) { return H(calloc(1, sizeof(T))); } DELETE(T, name)
#define UPCAST(name) J(jlong, name##_1SWIGUpcast)(A, jlong h) { return h; }

static Line *newLine(void) { Line *p = calloc(1, sizeof *p); p->dash = copyOf(""); return p; }
static Arc *newArc(void) { Arc *p = calloc(1, sizeof *p); p->dash = copyOf(""); return p; }
static Label *newLabel(void) {
  Label *p = calloc(1, sizeof *p);
  p->text = copyOf(""); p->fontName = copyOf("");
  return p;
}
static LoadDiagnostic *newDiagnostic(void) { LoadDiagnostic *p = calloc(1, sizeof *p); p->message = copyOf(""); return p; }
static ToolInfo *newToolInfo(const char *type) {
  ToolInfo *p = calloc(1, sizeof *p);
  p->title = copyOf(""); p->detailedDescription = copyOf(""); p->toolType = copyOf(type);
  return p;
}

PLAIN(SolutionMoves, SolutionMoves)
FIELD(SolutionMoves, jint, elementaryMoves, SolutionMoves_1elementaryMoves)
FIELD(SolutionMoves, jint, lineMoves, SolutionMoves_1lineMoves)
PLAIN(MessageInfo, MessageInfo)
FIELD(MessageInfo, jint, message, MessageInfo_1message)
FIELD(MessageInfo, jint, value, MessageInfo_1value)

J(jlong, new_1GameCoordinate_1_1SWIG_10)(A) { return H(calloc(1, sizeof(Coordinate))); }
J(void, delete_1GameCoordinate)(A, jlong h) { free(P(Coordinate, h)); }
FIELD(Coordinate, jdouble, x, GameCoordinate_1x)
FIELD(Coordinate, jdouble, y, GameCoordinate_1y)
J(void, GameCoordinate_1x_1set)(A, jlong h, jobject o, jdouble v) { if (h) P(Coordinate, h)->x = v; }
J(void, GameCoordinate_1y_1set)(A, jlong h, jobject o, jdouble v) { if (h) P(Coordinate, h)->y = v; }

J(void, delete_1GMColor)(A, jlong h) { free(P(Color, h)); }
J(jshort, GMColor_1getRed)(A, jlong h, jobject o) { return h ? P(Color, h)->r : 0; }
J(jshort, GMColor_1getGreen)(A, jlong h, jobject o) { return h ? P(Color, h)->g : 0; }
J(jshort, GMColor_1getBlue)(A, jlong h, jobject o) { return h ? P(Color, h)->b : 0; }
J(jshort, GMColor_1getAlpha)(A, jlong h, jobject o) { return h ? P(Color, h)->a : 0; }
J(jboolean, GMColor_1isValid)(A, jlong h, jobject o) { return h && P(Color, h)->valid; }
J(jstring, GMColor_1toString)(A, jlong h, jobject o) {
  char s[64] = "";
  Color *c = P(Color, h);
  if (c) snprintf(s, sizeof s, "%d %d %d %d", c->r, c->g, c->b, c->a);
  return toJava(env, s);
}

DELETE(Figure, GameFigure)

J(void, delete_1GameLine)(A, jlong h) { if (h) { free(P(Line, h)->dash); free(P(Line, h)); } }
UPCAST(GameLine)
PART(Line, start, GameLine_1startCoord)
PART(Line, end, GameLine_1endCoord)
FIELD(Line, jdouble, width, GameLine_1width)
FIELD(Line, jdouble, backWidth, GameLine_1backWidth)
PART(Line, color, GameLine_1color)
PART(Line, backColor, GameLine_1backColor)
TEXT(Line, dash, GameLine_1dash)

J(void, delete_1GameArc)(A, jlong h) { if (h) { free(P(Arc, h)->dash); free(P(Arc, h)); } }
UPCAST(GameArc)
PART(Arc, center, GameArc_1centerCoord)
FIELD(Arc, jdouble, radius, GameArc_1radius)
FIELD(Arc, jdouble, width, GameArc_1width)
FIELD(Arc, jdouble, backWidth, GameArc_1backWidth)
PART(Arc, color, GameArc_1color)
PART(Arc, backColor, GameArc_1backColor)
TEXT(Arc, dash, GameArc_1dash)
FIELD(Arc, jdouble, startAngle, GameArc_1startAngle)
FIELD(Arc, jdouble, endAngle, GameArc_1endAngle)
FIELD(Arc, jboolean, clockwise, GameArc_1clockwise)
FIELD(Arc, jboolean, circle, GameArc_1circle)

DELETE(Point, GamePoint)
UPCAST(GamePoint)
PART(Point, coord, GamePoint_1coord)
PART(Point, color, GamePoint_1color)
FIELD(Point, jdouble, radius, GamePoint_1radius)
PART(Point, borderColor, GamePoint_1borderColor)
FIELD(Point, jdouble, borderWidth, GamePoint_1borderWidth)

J(void, delete_1GameLabel)(A, jlong h) {
  Label *p = P(Label, h);
  if (p) { free(p->text); free(p->fontName); free(p); }
}
TEXT(Label, text, GameLabel_1text)
PART(Label, coord, GameLabel_1coord)
FIELD(Label, jdouble, fontSize, GameLabel_1fontSize)
TEXT(Label, fontName, GameLabel_1fontName)
PART(Label, fontColor, GameLabel_1fontColor)

J(void, delete_1GMLoadDiagnostic)(A, jlong h) { if (h) { free(P(LoadDiagnostic, h)->message); free(P(LoadDiagnostic, h)); } }
FIELD(LoadDiagnostic, jint, error, GMLoadDiagnostic_1error)
TEXT(LoadDiagnostic, message, GMLoadDiagnostic_1message)
FIELD(LoadDiagnostic, jint, line, GMLoadDiagnostic_1line)

static void freeToolInfo(ToolInfo *p) { free(p->title); free(p->detailedDescription); free(p->toolType); }
J(void, delete_1GMToolInfo)(A, jlong h) { if (h) { freeToolInfo(P(ToolInfo, h)); free(P(ToolInfo, h)); } }
TEXT(ToolInfo, title, GMToolInfo_1title)
TEXT(ToolInfo, detailedDescription, GMToolInfo_1detailedDescription)
FIELD(ToolInfo, jlong, cost, GMToolInfo_1cost)
TEXT(ToolInfo, toolType, GMToolInfo_1toolType)

/* ---- Vectors: a vector of strings ---- */

static void reserve(Vector *v, jlong n) {
  if (n <= v->capacity) return;
  v->items = realloc(v->items, n * sizeof *v->items);
  v->capacity = (jint) n;
}

static void insert(Vector *v, jint i, char *s) {
  if (v->size == v->capacity) reserve(v, v->capacity ? 2L * v->capacity : 4);
  memmove(v->items + i + 1, v->items + i, (v->size - i) * sizeof *v->items);
  v->items[i] = s;
  v->size++;
}

/* True if 0 <= i < end; otherwise throws IndexOutOfBoundsException, as SWIG's vectors do. */
static int inside(JNIEnv *env, Vector *v, jint i, jint end) {
  if (v && i >= 0 && i < end) return 1;
  fail(env, "java/lang/IndexOutOfBoundsException", "vector index out of range");
  return 0;
}

static Vector *newVector(void) { return calloc(1, sizeof(Vector)); }

J(void, delete_1Vectors)(A, jlong h) {
  Vector *v = P(Vector, h);
  if (!v) return;
  for (jint i = 0; i < v->size; i++) free(v->items[i]);
  free(v->items);
  free(v);
}
J(jint, Vectors_1doSize)(A, jlong h, jobject o) { return h ? P(Vector, h)->size : 0; }
J(jstring, Vectors_1doGet)(A, jlong h, jobject o, jint i) {
  Vector *v = P(Vector, h);
  return inside(env, v, i, v ? v->size : 0) ? toJava(env, v->items[i]) : NULL;
}

/* ---- GMGameControl ---- */

static void post(Control *c, jint message, jint value) {
  if (c->head == c->length) c->head = c->length = 0;
  if (c->length == c->capacity) {
    c->capacity = c->capacity ? 2 * c->capacity : 16;
    c->queue = realloc(c->queue, c->capacity * sizeof *c->queue);
  }
  c->queue[c->length++] = (MessageInfo) {message, value};
}

/* Reads the task text (a scratch copy, cut up here): the load error, the line it names, the goal. */
static jint readTask(char *text, jint *line, jint *goal) {
  int found = 0;
  *line = 0;
  *goal = 0;
  for (char *s = text, *next; s; s = next) {
    if ((next = strchr(s, '\n'))) *next++ = '\0';
    ++*line;
    s += strspn(s, " \t\r");
    if (!*s || *s == '#') continue;
    char *eq = strchr(s, '='), *end;
    if (!eq) return LOAD_SYNTAX;
    found = 1;
    if (eq - s == 13 && !strncmp(s, "constructions", 13)) {
      long n = strtol(eq + 1, &end, 10);
      if (end == eq + 1 || end[strspn(end, " \t\r")] || n < 0 || n > INT_MAX) return LOAD_NUMBER;
      *goal = (jint) n;
    }
  }
  *line = 0;
  return found ? LOAD_NONE : LOAD_NO_TASK;
}

static jboolean decode(JNIEnv *env, jlong h, jstring js) {
  static const char *messages[] = {"", "", "The task text is empty.", "A line is not of the form key=value.",
                                   "constructions is not a whole number."};
  Control *c = P(Control, h);
  char *text = fromJava(env, js), *scratch = copyOf(text);
  jint line, goal, error = readTask(scratch, &line, &goal);
  free(scratch);
  c->diagnostic.error = error;
  c->diagnostic.line = line;
  replace(&c->diagnostic.message, copyOf(messages[error]));
  if (error) {
    free(text);
    return JNI_FALSE;
  }
  replace(&c->task, text);
  c->goal = goal;
  c->status = c->constructions = c->lineMoves = c->elementaryMoves = c->halfMade = c->redoable = 0;
  post(c, MSG_NEED_DISPLAY, 0);
  post(c, MSG_TASK_STATUS, c->status);
  post(c, MSG_UNDO, 0);
  post(c, MSG_REDO, 0);
  post(c, MSG_MOVE_COUNT, 0);
  return JNI_TRUE;
}

J(jlong, GMGameControl_1create_1_1SWIG_13)(A, jint t, jdouble unit, jdouble step) {
  Control *c = calloc(1, sizeof *c);
  c->application = t;
  c->task = copyOf("");
  c->style = copyOf("");
  c->diagnostic.message = copyOf("");
  return H(c);
}
J(void, delete_1GMGameControl)(A, jlong h) {
  Control *c = P(Control, h);
  if (!c) return;
  free(c->task); free(c->style); free(c->diagnostic.message); free(c->queue); free(c);
}

J(jboolean, GMGameControl_1decodeGeomTask)(A, jlong h, jobject o, jstring s, jint undo) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeMiniGeomTask_1_1SWIG_11)(A, jlong h, jobject o, jstring s, jint undo) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeXSectionTask)(A, jlong h, jobject o, jstring s) { return decode(env, h, s); }
J(jstring, GMGameControl_1encodeTask)(A, jlong h, jobject o) { return toJava(env, P(Control, h)->task); }
J(jstring, GMGameControl_1encodeTaskWithUndoListCnt_1_1SWIG_11)(A, jlong h, jobject o, jint undo) { return toJava(env, P(Control, h)->task); }
J(jlong, GMGameControl_1getLastLoadDiagnostic)(A, jlong h, jobject o) {
  LoadDiagnostic *d = newDiagnostic(), *last = &P(Control, h)->diagnostic;
  d->error = last->error;
  d->line = last->line;
  replace(&d->message, copyOf(last->message));
  return H(d);
}

J(jboolean, GMGameControl_1setStyleFile)(A, jlong h, jobject o, jstring s, jint mode) {
  replace(&P(Control, h)->style, fromJava(env, s));
  return JNI_TRUE;
}
J(void, GMGameControl_1setViewSize_1_1SWIG_11)(A, jlong h, jobject o, jdouble w, jdouble ht) {
  Control *c = P(Control, h);
  c->width = w;
  c->height = ht;
  post(c, MSG_NEED_DISPLAY, 0);
}
J(void, GMGameControl_1setGameMode)(A, jlong h, jobject o, jint mode) {
  P(Control, h)->mode = mode;
  post(P(Control, h), MSG_MODE, mode);
}
J(jint, GMGameControl_1getGameMode)(A, jlong h, jobject o) { return P(Control, h)->mode; }
J(void, GMGameControl_1setToolType)(A, jlong h, jobject o, jint tool) {
  P(Control, h)->tool = tool;
  P(Control, h)->halfMade = 0;
}
J(jint, GMGameControl_1getToolType)(A, jlong h, jobject o) { return P(Control, h)->tool; }

/* Counts one construction more (step 1) or less (step -1) and tells the view. */
static void count(Control *c, jint step) {
  c->constructions += step;
  c->lineMoves += step;
  c->elementaryMoves += step;
  post(c, MSG_UNDO, c->constructions > 0);
  post(c, MSG_REDO, c->redoable > 0);
  post(c, MSG_MOVE_COUNT, c->elementaryMoves);
  jint status = c->goal > 0 && c->constructions >= c->goal ? STATUS_ALL : 0;
  if (status != c->status) {
    c->status = status;
    post(c, MSG_TASK_STATUS, c->status);
  }
}
J(void, GMGameControl_1tapped)(A, jlong h, jobject o, jlong p, jobject po) {
  Control *c = P(Control, h);
  if (c->tool == TOOL_UNDEFINED || c->tool == TOOL_HAND || (c->halfMade = !c->halfMade)) return;
  c->redoable = 0;
  count(c, 1);
}
J(jint, GMGameControl_1getTaskStatus)(A, jlong h, jobject o) { return P(Control, h)->status; }
J(jint, GMGameControl_1getLineMovesCount)(A, jlong h, jobject o) { return P(Control, h)->lineMoves; }
J(jint, GMGameControl_1getElementaryMovesCount)(A, jlong h, jobject o) { return P(Control, h)->elementaryMoves; }
J(jboolean, GMGameControl_1isInitialWasMoved)(A, jlong h, jobject o) { return JNI_FALSE; }
J(jboolean, GMGameControl_1isCanUndo)(A, jlong h, jobject o) { return P(Control, h)->constructions > 0; }
J(jboolean, GMGameControl_1isCanRedo)(A, jlong h, jobject o) { return P(Control, h)->redoable > 0; }
J(void, GMGameControl_1undo)(A, jlong h, jobject o) {
  Control *c = P(Control, h);
  if (c->constructions == 0) return;
  c->halfMade = 0;
  c->redoable++;
  count(c, -1);
}
J(void, GMGameControl_1redo)(A, jlong h, jobject o) {
  Control *c = P(Control, h);
  if (c->redoable == 0) return;
  c->halfMade = 0;
  c->redoable--;
  count(c, 1);
}

J(jboolean, GMGameControl_1popGameMessage)(A, jlong h, jobject o, jlong m, jobject mo) {
  Control *c = P(Control, h);
  if (c->head == c->length) return JNI_FALSE;
  if (m) *P(MessageInfo, m) = c->queue[c->head];
  c->head++;
  return JNI_TRUE;
}
J(void, GMGameControl_1redrawGameObjects)(A, jlong h, jobject o) {}
J(jint, GMGameControl_1popGameObject)(A, jlong h, jobject o) { return 0; }
J(jlong, GMGameControl_1popGameLineObject)(A, jlong h, jobject o) { return H(newLine()); }
J(jlong, GMGameControl_1popGameArcObject)(A, jlong h, jobject o) { return H(newArc()); }
J(jlong, GMGameControl_1popGamePointObject)(A, jlong h, jobject o) { return H(calloc(1, sizeof(Point))); }
J(jlong, GMGameControl_1popGameLabelObject)(A, jlong h, jobject o) { return H(newLabel()); }

J(void, GMGameControl_1setShouldShowHintFigure)(A, jlong h, jobject o, jboolean show) { P(Control, h)->showHint = show; }
J(jboolean, GMGameControl_1getShouldShowHintFigure)(A, jlong h, jobject o) { return P(Control, h)->showHint; }
J(jint, GMGameControl_1updateHintIfNeeded)(A, jlong h, jobject o) { return 0; }
J(jint, GMGameControl_1getHintFigureType)(A, jlong h, jobject o) { return 0; }
J(jlong, GMGameControl_1getHintCoordinate)(A, jlong h, jobject o, jlong n) { return H(calloc(1, sizeof(Coordinate))); }

/* Gestures and commands that change nothing here: there are no figures to move. */
J(void, GMGameControl_1move)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1dragScale)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1moveField)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1rotateField)(A, jlong h, jobject o, jdouble angle, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1scaleField)(A, jlong h, jobject o, jdouble scale, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1moveFiguresToInitialPositions)(A, jlong h, jobject o) {}
J(void, GMGameControl_1restart)(A, jlong h, jobject o) {}
J(void, GMGameControl_1recreateField)(A, jlong h, jobject o) {}
J(void, GMGameControl_1showSolution)(A, jlong h, jobject o) {}
J(void, GMGameControl_1startTutorial)(A, jlong h, jobject o) {}

/* Static helpers on task texts. */
J(jboolean, GMGameControl_1isSolutionEqualToSolution)(A, jstring a, jstring b) {
  char *x = fromJava(env, a), *y = fromJava(env, b);
  int equal = !strcmp(x, y);
  free(x); free(y);
  return equal;
}
J(jstring, GMGameControl_1detailSolution)(A, jstring content, jstring s, jlong m, jobject mo) { return content; }

/* ---- GMToolManager ---- */

static char *field(char **s) {
  char *start = *s, *bar = strchr(start, '|');
  if (bar) *bar = '\0';
  *s = bar ? bar + 1 : start + strlen(start);
  return start;
}

J(jlong, GMToolManager_1sharedInstance)(A) { return H(&manager); }
J(void, delete_1GMToolManager)(A, jlong h) {}
J(jboolean, GMToolManager_1loadToolsFromFileContent)(A, jlong h, jobject o, jstring content) {
  char *text = fromJava(env, content);
  for (jint i = 0; i < manager.count; i++) freeToolInfo(&manager.tools[i]);
  manager.count = 0;
  for (char *s = text, *next; s; s = next) {
    if ((next = strchr(s, '\n'))) *next++ = '\0';
    s[strcspn(s, "\r")] = '\0';
    if (!*s || *s == '#') continue;
    manager.tools = realloc(manager.tools, (manager.count + 1) * sizeof *manager.tools);
    ToolInfo *t = &manager.tools[manager.count++];
    t->toolType = copyOf(field(&s));
    t->title = copyOf(field(&s));
    t->detailedDescription = copyOf(field(&s));
    t->cost = strtol(field(&s), NULL, 10);
  }
  free(text);
  return manager.count > 0;
}
J(jlong, GMToolManager_1getAllToolTypes)(A, jlong h, jobject o) {
  Vector *v = newVector();
  for (jint i = 0; i < manager.count; i++) insert(v, i, copyOf(manager.tools[i].toolType));
  return H(v);
}
J(jlong, GMToolManager_1getToolInfo)(A, jlong h, jobject o, jstring type) {
  char *name = fromJava(env, type);
  ToolInfo *info = newToolInfo(name);
  for (jint i = 0; i < manager.count; i++) {
    ToolInfo *t = &manager.tools[i];
    if (strcmp(t->toolType, name)) continue;
    replace(&info->title, copyOf(t->title));
    replace(&info->detailedDescription, copyOf(t->detailedDescription));
    info->cost = t->cost;
  }
  free(name);
  return H(info);
}
J(jint, GMToolManager_1GetToolTypeByName)(A, jstring name) {
  char *s = fromJava(env, name);
  jint type = TOOL_END - 1;
  while (type > TOOL_UNDEFINED && strcmp(toolNames[type], s)) type--;
  free(s);
  return type;
}
J(jstring, GMToolManager_1GetToolNameByType)(A, jint type) {
  return toJava(env, type > TOOL_UNDEFINED && type < TOOL_END ? toolNames[type] : "");
}

/* ---- enum values: each enum counts from 0 ---- */

#define ZERO(name) J(jint, name##_1get)(A) { return 0; }
ZERO(GameMessageDidChangeUndoStatus)
ZERO(GMNoSolution)
ZERO(GameEmptyType)
ZERO(GMLineFigureType)
ZERO(MoveStateBegan)
ZERO(GTUndefined)
ZERO(GMUndoUndefined)
ZERO(GMPlayMode)
ZERO(GMLoadErrorNone)
