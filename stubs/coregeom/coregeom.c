/*
 * Stand-in for the geometry engine libcoregeom, written for this project. A whole engine is not
 * rebuilt: this is a plain stand-in that lets the game's Java code run. It draws nothing and
 * checks no figure. It holds every native method that com.veldadex.coregeom.wrapper.coregeomJNI
 * declares, so no call ends in UnsatisfiedLinkError.
 *
 * Values. Each native object is a malloc'd struct and its handle is the pointer cast to jlong.
 * A struct member's _get returns a pointer to the embedded sub-struct and _set copies into it;
 * the figure structs start with their GameFigure part, so an upcast returns the same pointer;
 * delete frees. Strings are kept as malloc'd copies and are never NULL ("" instead). Reads and
 * writes on a value handle of 0 do nothing and return 0 or "".
 *
 * Enums. Each first constant that Java reads through a *_get call is 0, so every enum counts from
 * 0 in declaration order; the four rotate flags are read one by one and are 0, 1, 2 and 3.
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
typedef struct { Figure fig; Coordinate coord; Color color, borderColor; jint shape; double radius, borderWidth; } Point;
typedef struct { Figure fig; Coordinate coord1, coord2, coord3; Color color; } Face;
typedef struct { Figure fig; char *dash; double width, backWidth; Color color, backColor; jlong coords; } Locus;
typedef struct { char *text, *subtext, *fontName; Coordinate coord; double fontSize; Color fontColor; } Label;
typedef struct { Color color; double opacity; } Area;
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

#define FIELD(T, jt, field, name) \
  J(jt, name##_1get)(A, jlong h, jobject o) { return h ? (jt) P(T, h)->field : 0; } \
  J(void, name##_1set)(A, jlong h, jobject o, jt v) { if (h) P(T, h)->field = v; }
#define TEXT(T, field, name) \
  J(jstring, name##_1get)(A, jlong h, jobject o) { return toJava(env, h ? P(T, h)->field : ""); } \
  J(void, name##_1set)(A, jlong h, jobject o, jstring v) { if (h) replace(&P(T, h)->field, fromJava(env, v)); }
#define PART(T, PT, field, name) \
  J(jlong, name##_1get)(A, jlong h, jobject o) { return h ? H(&P(T, h)->field) : 0; } \
  J(void, name##_1set)(A, jlong h, jobject o, jlong v, jobject vo) { if (h && v) P(T, h)->field = *P(PT, v); }
#define PLAIN(T, name) \
  J(jlong, new_1##name)(A) { return H(calloc(1, sizeof(T))); } \
  J(void, delete_1##name)(A, jlong h) { free(P(T, h)); }
#define UPCAST(name) J(jlong, name##_1SWIGUpcast)(A, jlong h) { return h; }

static Line *newLine(void) { Line *p = calloc(1, sizeof *p); p->dash = copyOf(""); return p; }
static Arc *newArc(void) { Arc *p = calloc(1, sizeof *p); p->dash = copyOf(""); return p; }
static Locus *newLocus(void) { Locus *p = calloc(1, sizeof *p); p->dash = copyOf(""); return p; }
static Label *newLabel(void) {
  Label *p = calloc(1, sizeof *p);
  p->text = copyOf(""); p->subtext = copyOf(""); p->fontName = copyOf("");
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
J(jlong, new_1GameCoordinate_1_1SWIG_11)(A, jdouble x, jdouble y) {
  Coordinate *p = malloc(sizeof *p);
  p->x = x; p->y = y;
  return H(p);
}
J(void, delete_1GameCoordinate)(A, jlong h) { free(P(Coordinate, h)); }
FIELD(Coordinate, jdouble, x, GameCoordinate_1x)
FIELD(Coordinate, jdouble, y, GameCoordinate_1y)

static jlong newColor(jshort r, jshort g, jshort b, jshort a, jboolean valid) {
  Color *p = malloc(sizeof *p);
  *p = (Color) {r, g, b, a, valid};
  return H(p);
}
J(jlong, new_1GMColor_1_1SWIG_10)(A) { return newColor(0, 0, 0, 255, JNI_FALSE); }
J(jlong, new_1GMColor_1_1SWIG_11)(A, jshort r, jshort g, jshort b, jshort a) { return newColor(r, g, b, a, JNI_TRUE); }
J(jlong, new_1GMColor_1_1SWIG_12)(A, jshort r, jshort g, jshort b) { return newColor(r, g, b, 255, JNI_TRUE); }
J(void, delete_1GMColor)(A, jlong h) { free(P(Color, h)); }
J(jshort, GMColor_1getRed)(A, jlong h, jobject o) { return h ? P(Color, h)->r : 0; }
J(jshort, GMColor_1getGreen)(A, jlong h, jobject o) { return h ? P(Color, h)->g : 0; }
J(jshort, GMColor_1getBlue)(A, jlong h, jobject o) { return h ? P(Color, h)->b : 0; }
J(jshort, GMColor_1getAlpha)(A, jlong h, jobject o) { return h ? P(Color, h)->a : 0; }
J(jboolean, GMColor_1isValid)(A, jlong h, jobject o) { return h && P(Color, h)->valid; }
J(jboolean, GMColor_1equals)(A, jlong h, jobject o, jlong h2, jobject o2) {
  Color *a = P(Color, h), *b = P(Color, h2);
  return a && b && a->r == b->r && a->g == b->g && a->b == b->b && a->a == b->a && a->valid == b->valid;
}
J(jboolean, GMColor_1notequals)(A, jlong h, jobject o, jlong h2, jobject o2) {
  return !Java_com_veldadex_coregeom_wrapper_coregeomJNI_GMColor_1equals(env, cls, h, o, h2, o2);
}
J(jstring, GMColor_1toString)(A, jlong h, jobject o) {
  char s[64] = "";
  Color *c = P(Color, h);
  if (c) snprintf(s, sizeof s, "%d %d %d %d", c->r, c->g, c->b, c->a);
  return toJava(env, s);
}

PLAIN(Figure, GameFigure)
FIELD(Figure, jint, id, GameFigure_1id)
FIELD(Figure, jboolean, isNeon, GameFigure_1isNeon)

J(jlong, new_1GameLine)(A) { return H(newLine()); }
J(void, delete_1GameLine)(A, jlong h) { if (h) { free(P(Line, h)->dash); free(P(Line, h)); } }
UPCAST(GameLine)
PART(Line, Coordinate, start, GameLine_1startCoord)
PART(Line, Coordinate, end, GameLine_1endCoord)
FIELD(Line, jdouble, width, GameLine_1width)
FIELD(Line, jdouble, backWidth, GameLine_1backWidth)
PART(Line, Color, color, GameLine_1color)
PART(Line, Color, backColor, GameLine_1backColor)
TEXT(Line, dash, GameLine_1dash)

J(jlong, new_1GameArc)(A) { return H(newArc()); }
J(void, delete_1GameArc)(A, jlong h) { if (h) { free(P(Arc, h)->dash); free(P(Arc, h)); } }
UPCAST(GameArc)
PART(Arc, Coordinate, center, GameArc_1centerCoord)
FIELD(Arc, jdouble, radius, GameArc_1radius)
FIELD(Arc, jdouble, width, GameArc_1width)
FIELD(Arc, jdouble, backWidth, GameArc_1backWidth)
PART(Arc, Color, color, GameArc_1color)
PART(Arc, Color, backColor, GameArc_1backColor)
TEXT(Arc, dash, GameArc_1dash)
FIELD(Arc, jdouble, startAngle, GameArc_1startAngle)
FIELD(Arc, jdouble, endAngle, GameArc_1endAngle)
FIELD(Arc, jboolean, clockwise, GameArc_1clockwise)
FIELD(Arc, jboolean, circle, GameArc_1circle)

PLAIN(Point, GamePoint)
UPCAST(GamePoint)
PART(Point, Coordinate, coord, GamePoint_1coord)
PART(Point, Color, color, GamePoint_1color)
FIELD(Point, jint, shape, GamePoint_1shape)
FIELD(Point, jdouble, radius, GamePoint_1radius)
PART(Point, Color, borderColor, GamePoint_1borderColor)
FIELD(Point, jdouble, borderWidth, GamePoint_1borderWidth)

PLAIN(Face, GameFace)
UPCAST(GameFace)
PART(Face, Coordinate, coord1, GameFace_1coord1)
PART(Face, Coordinate, coord2, GameFace_1coord2)
PART(Face, Coordinate, coord3, GameFace_1coord3)
PART(Face, Color, color, GameFace_1color)

J(jlong, new_1GameLocus)(A) { return H(newLocus()); }
J(void, delete_1GameLocus)(A, jlong h) { if (h) { free(P(Locus, h)->dash); free(P(Locus, h)); } }
UPCAST(GameLocus)
TEXT(Locus, dash, GameLocus_1dash)
FIELD(Locus, jdouble, width, GameLocus_1width)
FIELD(Locus, jdouble, backWidth, GameLocus_1backWidth)
PART(Locus, Color, color, GameLocus_1color)
PART(Locus, Color, backColor, GameLocus_1backColor)
J(jlong, GameLocus_1coords_1get)(A, jlong h, jobject o) { return h ? P(Locus, h)->coords : 0; }
J(void, GameLocus_1coords_1set)(A, jlong h, jobject o, jlong v) { if (h) P(Locus, h)->coords = v; }

PLAIN(Area, GameArea)
PART(Area, Color, color, GameArea_1color)
FIELD(Area, jdouble, opacity, GameArea_1opacity)

J(jlong, new_1GameLabel)(A) { return H(newLabel()); }
J(void, delete_1GameLabel)(A, jlong h) {
  Label *p = P(Label, h);
  if (p) { free(p->text); free(p->subtext); free(p->fontName); free(p); }
}
TEXT(Label, text, GameLabel_1text)
TEXT(Label, subtext, GameLabel_1subtext)
PART(Label, Coordinate, coord, GameLabel_1coord)
FIELD(Label, jdouble, fontSize, GameLabel_1fontSize)
TEXT(Label, fontName, GameLabel_1fontName)
PART(Label, Color, fontColor, GameLabel_1fontColor)

J(jlong, new_1GMLoadDiagnostic)(A) { return H(newDiagnostic()); }
J(void, delete_1GMLoadDiagnostic)(A, jlong h) { if (h) { free(P(LoadDiagnostic, h)->message); free(P(LoadDiagnostic, h)); } }
FIELD(LoadDiagnostic, jint, error, GMLoadDiagnostic_1error)
TEXT(LoadDiagnostic, message, GMLoadDiagnostic_1message)
FIELD(LoadDiagnostic, jint, line, GMLoadDiagnostic_1line)

J(jlong, new_1GMToolInfo)(A) { return H(newToolInfo("")); }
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
J(jlong, new_1Vectors_1_1SWIG_10)(A) { return H(newVector()); }
J(jlong, new_1Vectors_1_1SWIG_11)(A, jlong h, jobject o) {
  Vector *from = P(Vector, h), *v;
  if (!from) { fail(env, "java/lang/NullPointerException", "Vectors is null"); return 0; }
  v = newVector();
  for (jint i = 0; i < from->size; i++) insert(v, i, copyOf(from->items[i]));
  return H(v);
}
J(jlong, new_1Vectors_1_1SWIG_12)(A, jint n, jstring value) {
  if (n < 0) { fail(env, "java/lang/IllegalArgumentException", "vector count is negative"); return 0; }
  Vector *v = newVector();
  char *s = fromJava(env, value);
  for (jint i = 0; i < n; i++) insert(v, i, copyOf(s));
  free(s);
  return H(v);
}
J(jlong, Vectors_1size)(A, jlong h, jobject o) { return h ? P(Vector, h)->size : 0; }
J(jint, Vectors_1doSize)(A, jlong h, jobject o) { return h ? P(Vector, h)->size : 0; }
J(jlong, Vectors_1capacity)(A, jlong h, jobject o) { return h ? P(Vector, h)->capacity : 0; }
J(jint, Vectors_1doCapacity)(A, jlong h, jobject o) { return h ? P(Vector, h)->capacity : 0; }
J(void, Vectors_1reserve)(A, jlong h, jobject o, jlong n) { if (h) reserve(P(Vector, h), n); }
J(void, Vectors_1doReserve)(A, jlong h, jobject o, jint n) { if (h) reserve(P(Vector, h), n); }
J(jboolean, Vectors_1isEmpty)(A, jlong h, jobject o) { return !h || P(Vector, h)->size == 0; }
J(void, Vectors_1clear)(A, jlong h, jobject o) {
  Vector *v = P(Vector, h);
  if (!v) return;
  for (jint i = 0; i < v->size; i++) free(v->items[i]);
  v->size = 0;
}
J(void, Vectors_1add)(A, jlong h, jobject o, jstring s) { if (h) insert(P(Vector, h), P(Vector, h)->size, fromJava(env, s)); }
J(void, Vectors_1doAdd_1_1SWIG_10)(A, jlong h, jobject o, jstring s) { if (h) insert(P(Vector, h), P(Vector, h)->size, fromJava(env, s)); }
J(void, Vectors_1doAdd_1_1SWIG_11)(A, jlong h, jobject o, jint i, jstring s) {
  Vector *v = P(Vector, h);
  if (inside(env, v, i, v ? v->size + 1 : 0)) insert(v, i, fromJava(env, s));
}
J(jstring, Vectors_1get)(A, jlong h, jobject o, jint i) {
  Vector *v = P(Vector, h);
  return inside(env, v, i, v ? v->size : 0) ? toJava(env, v->items[i]) : NULL;
}
J(jstring, Vectors_1doGet)(A, jlong h, jobject o, jint i) {
  return Java_com_veldadex_coregeom_wrapper_coregeomJNI_Vectors_1get(env, cls, h, o, i);
}
J(jstring, Vectors_1doSet)(A, jlong h, jobject o, jint i, jstring s) {
  Vector *v = P(Vector, h);
  if (!inside(env, v, i, v ? v->size : 0)) return NULL;
  jstring old = toJava(env, v->items[i]);
  replace(&v->items[i], fromJava(env, s));
  return old;
}
J(void, Vectors_1set)(A, jlong h, jobject o, jint i, jstring s) {
  Java_com_veldadex_coregeom_wrapper_coregeomJNI_Vectors_1doSet(env, cls, h, o, i, s);
}
J(jstring, Vectors_1doRemove)(A, jlong h, jobject o, jint i) {
  Vector *v = P(Vector, h);
  if (!inside(env, v, i, v ? v->size : 0)) return NULL;
  jstring old = toJava(env, v->items[i]);
  free(v->items[i]);
  memmove(v->items + i, v->items + i + 1, (--v->size - i) * sizeof *v->items);
  return old;
}
J(void, Vectors_1doRemoveRange)(A, jlong h, jobject o, jint from, jint to) {
  Vector *v = P(Vector, h);
  if (!inside(env, v, from, v && from <= to ? v->size + 1 : 0) || !inside(env, v, to, v->size + 1)) return;
  for (jint i = from; i < to; i++) free(v->items[i]);
  memmove(v->items + from, v->items + to, (v->size - to) * sizeof *v->items);
  v->size -= to - from;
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

static jlong create(jint application, double width, double height) {
  Control *c = calloc(1, sizeof *c);
  c->application = application;
  c->width = width;
  c->height = height;
  c->task = copyOf("");
  c->style = copyOf("");
  c->diagnostic.message = copyOf("");
  return H(c);
}
J(jlong, GMGameControl_1create_1_1SWIG_10)(A, jint t, jdouble w, jdouble h, jdouble zoom, jboolean rotate, jboolean on) { return create(t, w, h); }
J(jlong, GMGameControl_1create_1_1SWIG_11)(A, jint t, jdouble zoom, jdouble step, jdouble unit, jboolean rotate) { return create(t, 0, 0); }
J(jlong, GMGameControl_1create_1_1SWIG_12)(A, jint t, jdouble w, jdouble h, jdouble unit) { return create(t, w, h); }
J(jlong, GMGameControl_1create_1_1SWIG_13)(A, jint t, jdouble unit, jdouble step) { return create(t, 0, 0); }
J(jlong, GMGameControl_1create_1_1SWIG_14)(A, jint t, jdouble ratio) { return create(t, 0, 0); }
J(jlong, GMGameControl_1create_1_1SWIG_15)(A, jint t) { return create(t, 0, 0); }
J(void, delete_1GMGameControl)(A, jlong h) {
  Control *c = P(Control, h);
  if (!c) return;
  free(c->task); free(c->style); free(c->diagnostic.message); free(c->queue); free(c);
}

J(jboolean, GMGameControl_1decodeTask)(A, jlong h, jobject o, jstring s) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeGeomTask)(A, jlong h, jobject o, jstring s, jint undo) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeMiniGeomTask_1_1SWIG_10)(A, jlong h, jobject o, jstring s, jint undo, jint size) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeMiniGeomTask_1_1SWIG_11)(A, jlong h, jobject o, jstring s, jint undo) { return decode(env, h, s); }
J(jboolean, GMGameControl_1decodeXSectionTask)(A, jlong h, jobject o, jstring s) { return decode(env, h, s); }
J(jstring, GMGameControl_1encodeTask)(A, jlong h, jobject o) { return toJava(env, P(Control, h)->task); }
J(jstring, GMGameControl_1encodeTaskWithUndoListCnt_1_1SWIG_10)(A, jlong h, jobject o, jint undo, jint size) { return toJava(env, P(Control, h)->task); }
J(jstring, GMGameControl_1encodeTaskWithUndoListCnt_1_1SWIG_11)(A, jlong h, jobject o, jint undo) { return toJava(env, P(Control, h)->task); }
J(jstring, GMGameControl_1encodeXSection)(A, jlong h, jobject o) { return toJava(env, P(Control, h)->task); }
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
J(void, GMGameControl_1setViewSize_1_1SWIG_10)(A, jlong h, jobject o, jdouble w, jdouble ht, jboolean forCalc) {
  Control *c = P(Control, h);
  c->width = w;
  c->height = ht;
  post(c, MSG_NEED_DISPLAY, 0);
}
J(void, GMGameControl_1setViewSize_1_1SWIG_11)(A, jlong h, jobject o, jdouble w, jdouble ht) {
  Java_com_veldadex_coregeom_wrapper_coregeomJNI_GMGameControl_1setViewSize_1_1SWIG_10(env, cls, h, o, w, ht, JNI_FALSE);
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
J(jboolean, GMGameControl_1isFieldEmpty)(A, jlong h, jobject o) { return P(Control, h)->constructions == 0; }
J(jboolean, GMGameControl_1IsInitialized)(A, jlong h, jobject o) { return JNI_TRUE; }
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
J(jlong, GMGameControl_1popGameFaceObject)(A, jlong h, jobject o) { return H(calloc(1, sizeof(Face))); }
J(jlong, GMGameControl_1popGameAreaObject)(A, jlong h, jobject o) { return H(calloc(1, sizeof(Area))); }
J(jlong, GMGameControl_1popGameLabelObject)(A, jlong h, jobject o) { return H(newLabel()); }
J(jlong, GMGameControl_1popGameLocusObject)(A, jlong h, jobject o) { return H(newLocus()); }

J(void, GMGameControl_1setShouldShowHintFigure)(A, jlong h, jobject o, jboolean show) { P(Control, h)->showHint = show; }
J(jboolean, GMGameControl_1getShouldShowHintFigure)(A, jlong h, jobject o) { return P(Control, h)->showHint; }
J(jint, GMGameControl_1updateHintIfNeeded)(A, jlong h, jobject o) { return 0; }
J(jint, GMGameControl_1getHintFigureType)(A, jlong h, jobject o) { return 0; }
J(jlong, GMGameControl_1getHintCoordinate)(A, jlong h, jobject o, jlong n) { return H(calloc(1, sizeof(Coordinate))); }

/* Gestures and commands that change nothing here: there are no figures to move. */
J(void, GMGameControl_1hover)(A, jlong h, jobject o, jlong p, jobject po) {}
J(void, GMGameControl_1longPress)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1move)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1dragScale)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1moveField)(A, jlong h, jobject o, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1rotateField)(A, jlong h, jobject o, jdouble angle, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1scaleField)(A, jlong h, jobject o, jdouble scale, jlong p, jobject po, jint state) {}
J(void, GMGameControl_1moveFiguresToInitialPositions)(A, jlong h, jobject o) {}
J(void, GMGameControl_1restart)(A, jlong h, jobject o) {}
J(void, GMGameControl_1restartCurrentMode)(A, jlong h, jobject o) {}
J(void, GMGameControl_1recreateField)(A, jlong h, jobject o) {}
J(void, GMGameControl_1showSolution)(A, jlong h, jobject o) {}
J(void, GMGameControl_1startTutorial)(A, jlong h, jobject o) {}
J(void, GMGameControl_1resetNeedSaveStatus)(A, jlong h, jobject o) {}

/* Decorations, statements, definitions, expressions and styles: no caller needs them. */
J(jlong, GMGameControl_1getDecorations)(A, jlong h, jobject o) { return 0; }
J(void, GMGameControl_1setDecorationVisible)(A, jlong h, jobject o, jlong i, jboolean visible) {}
J(jlong, GMGameControl_1getStatements)(A, jlong h, jobject o) { return 0; }
J(void, GMGameControl_1addCustomStatement)(A, jlong h, jobject o, jstring s) {}
J(void, GMGameControl_1removeStatement)(A, jlong h, jobject o, jlong i) {}
J(void, GMGameControl_1selectStatement)(A, jlong h, jobject o, jlong i) {}
J(void, GMGameControl_1moveStatement)(A, jlong h, jobject o, jlong from, jlong to) {}
J(void, GMGameControl_1setStatementTaskType)(A, jlong h, jobject o, jlong i, jint type) {}
J(jint, GMGameControl_1getStatementTaskType)(A, jlong h, jobject o, jlong i) { return 0; }
J(void, GMGameControl_1setDefinition)(A, jlong h, jobject o, jlong i) {}
J(void, GMGameControl_1getDefinitionList)(A, jlong h, jobject o, jlong v, jobject vo) {}
J(jstring, GMGameControl_1getAvailablePointName)(A, jlong h, jobject o) { return toJava(env, ""); }
J(jstring, GMGameControl_1getAvailableAngleName)(A, jlong h, jobject o, jlong v, jobject vo) { return toJava(env, ""); }
J(void, GMGameControl_1SetPointStyle)(A, jlong h, jobject o, jlong c, jobject co, jdouble size, jdouble alpha, jdouble offset, jdouble highlight) {}
J(void, GMGameControl_1SetLineStyle)(A, jlong h, jobject o, jlong style) {}
J(void, GMGameControl_1SetLetterStyle)(A, jlong h, jobject o, jlong style) {}
J(jboolean, GMGameControl_1AddSymbolsToExpression)(A, jlong h, jobject o, jstring s) { return JNI_FALSE; }
J(jboolean, GMGameControl_1DelSymbolFromExpression)(A, jlong h, jobject o) { return JNI_FALSE; }
J(jboolean, GMGameControl_1FinishExpression)(A, jlong h, jobject o) { return JNI_FALSE; }
J(jlong, GMGameControl_1ConvertGameCoordinateToViewCoordinate)(A, jlong h, jobject o, jlong p) { return 0; }

/* Static helpers on task texts. */
static int same(JNIEnv *env, jstring a, jstring b) {
  char *x = fromJava(env, a), *y = fromJava(env, b);
  int equal = !strcmp(x, y);
  free(x); free(y);
  return equal;
}
J(jboolean, GMGameControl_1isSolutionEqualToSolution)(A, jstring a, jstring b) { return same(env, a, b); }
J(jboolean, GMGameControl_1isConditionEqualToCondition)(A, jstring a, jstring b) { return same(env, a, b); }
J(jstring, GMGameControl_1refreshSolution)(A, jstring s, jstring name) { return s; }
J(jstring, GMGameControl_1refreshSolutionForMiniGeomTask)(A, jstring s, jstring name) { return s; }
J(jstring, GMGameControl_1convertTaskToSolverMode)(A, jstring s) { return s; }
J(jstring, GMGameControl_1detailSolution)(A, jstring content, jstring s, jlong m, jobject mo) { return content; }
J(jstring, GMGameControl_1getCoreGeomVersion)(A) { return toJava(env, "stand-in"); }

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
J(jlong, GMToolManager_1GetToolArrayByGroupType)(A, jint group) { return 0; }

/* ---- enum values: each enum counts from 0; the rotate flags are read one by one ---- */

#define ZERO(name) J(jint, name##_1get)(A) { return 0; }
ZERO(GameMessageDidChangeUndoStatus)
ZERO(GMNoSolution)
ZERO(GameEmptyType)
ZERO(GMLineFigureType)
ZERO(MoveStateBegan)
ZERO(GST_1UNDEFINED)
ZERO(GTUndefined)
ZERO(GMUndoUndefined)
ZERO(GMGridNone)
ZERO(GMPointShapeRegular)
ZERO(GMPlayMode)
ZERO(GMGeomTaskFormat)
ZERO(GMDefaultStTaskType)
ZERO(GMNoRotateFlag)
ZERO(DT_1UNDEFINED)
ZERO(GMConstructToolGroup)
ZERO(GMLoadErrorNone)
ZERO(GMStandartRenderStyle)
J(jint, GMHorizontalRotateFlag_1get)(A) { return 1; }
J(jint, GMVerticalRotateFlag_1get)(A) { return 2; }
J(jint, GMDiagonalRotateFlag_1get)(A) { return 3; }
