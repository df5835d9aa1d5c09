/*
 * Turns touch, mouse-wheel and pinch input on a rendering view into calls on a geometry game
 * control, and passes the control's queued notifications on to registered observers. Touch events
 * arrive through onTouch and are split into one-finger and two-finger handling. Coordinates are
 * converted from pixels to dp, and the events become tap, move, drag-scale, field move and field
 * scale calls. Every call into the game control is followed by readGameControlMessages, which pops
 * the control's message queue and either sends each message to observers or rebuilds the figure
 * list for the renderer. Gesture progress lives in fields that persist across events, so the
 * events of one gesture must arrive in order from down to up.
 */
package com.veldadex.coregeom;

import android.content.Context;
import android.database.Observable;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.coregeom.wrapper.GMGameMode;
import com.veldadex.coregeom.wrapper.GMLoadDiagnostic;
import com.veldadex.coregeom.wrapper.GMMoveState;
import com.veldadex.coregeom.wrapper.GMTaskStatus;
import com.veldadex.coregeom.wrapper.GMToolType;
import com.veldadex.coregeom.wrapper.GMUndoListType;
import com.veldadex.coregeom.wrapper.GameCoordinate;
import com.veldadex.coregeom.wrapper.GameMessage;
import com.veldadex.coregeom.wrapper.GameObjectType;
import com.veldadex.coregeom.wrapper.MessageInfo;
import com.veldadex.coregeom.wrapper.SolutionMoves;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Registered in init as both the touch listener and the generic-motion listener of the render
 * view, so it receives all pointer input for that view.
 */
public class GameView implements View.OnTouchListener, View.OnGenericMotionListener {
    /**
     * Callbacks run synchronously while the game control's message queue is drained. Each one
     * passes this view as the sender, so one observer can serve several views.
     */
    public interface Observer {
        void onGameViewDidTouchScreen(GameView gameView, boolean possibleToSolve);
        void onGameViewDidChangeMoveCount(GameView gameView);
        void onGameViewDidMovePoint(GameView gameView);
        void onGameViewDidChangeTaskStatus(GameView gameView);
        void onGameViewDidChangeUndoStatus(GameView gameView);
        void onGameViewDidChangeRedoStatus(GameView gameView);
        void onGameViewDidChangeGameMode(GameView gameView);
        void onGameViewDidAddObject(GameView gameView, com.veldadex.coregeom.wrapper.GMFigureType figureType);
    }

    /**
     * Inner class, so every notification can pass the enclosing GameView. Each method walks the
     * inherited mObservers list in registration order and calls one callback on every observer.
     */
    public class GameViewObservable extends Observable<Observer> {
        /**
         * The flag comes from the touch message's integer value, where any nonzero value means
         * true.
         */
        public void notifyTouchScreen(boolean possibleToSolve) {
            for (Observer observer: mObservers) {
                observer.onGameViewDidTouchScreen(GameView.this, possibleToSolve);
            }
        }

        public void notifyChangeMoveCount() {
            for (Observer observer: mObservers) { observer.onGameViewDidChangeMoveCount(GameView.this); }
        }

        public void notifyChangeTaskStatus() {
            for (Observer observer: mObservers) { observer.onGameViewDidChangeTaskStatus(GameView.this); }
        }

        public void notifyChangeRedoStatus() {
            for (Observer observer: mObservers) { observer.onGameViewDidChangeRedoStatus(GameView.this); }
        }

        public void notifyChangeUndoStatus() {
            for (Observer observer: mObservers) { observer.onGameViewDidChangeUndoStatus(GameView.this); }
        }

        public void notifyMovePoint() {
            for (Observer observer: mObservers) { observer.onGameViewDidMovePoint(GameView.this); }
        }

        public void notifyChangeGameMode() {
            for (Observer observer: mObservers) { observer.onGameViewDidChangeGameMode(GameView.this); }
        }

        public void notifyAddObject(GMFigureType figureType) {
            for (Observer observer: mObservers) { observer.onGameViewDidAddObject(GameView.this, figureType); }
        }
    }

    /**
     * While true, onTouch consumes every event without acting on it. Scroll zoom in
     * onGenericMotion does not check this flag.
     */
    public boolean isLocked = false;
    GMGameControl gameControl;
    Context context;
    public com.veldadex.coregeom.GMRender render;
    private final GameViewObservable observable = new GameViewObservable();
    GameCoordinate displayCenter = new GameCoordinate();
    double startScale, displayHeight;
    public boolean isReadingMessages; //!< If the game view is reading messages from the game control now. It prevents recursive calls of readGameControlMessages.
    /**
     * Gesture state shared across events. wasTwoFinger marks that a second finger took part since
     * the last full lift, and isMoving that a one-finger move is in progress. isScale marks a
     * one-finger drag scale or a two-finger pinch scale, and isDrag a two-finger field move.
     */
    private boolean wasTwoFinger = false, isMoving = false, isRotate, isScale, isDrag;
    /**
     * Point where the current gesture began and the last point seen, both in dp. prevCoord is set
     * to null when a second finger lifts.
     */
    private GameCoordinate startCoord, prevCoord;
    /**
     * Angles in radians as returned by angleOfVector, with -1 as the value before any pinch has
     * started.
     */
    private float trackAngle, prevAngle = -1, startAngle = -1;
    /**
     * Finger spreads in dp. startDistance is the divisor for every pinch scale ratio, and -1 marks
     * that no pinch has started.
     */
    private int startDistance = -1, prevDistance = -1, trackDistance = 0;
    /**
     * Path length in dp accumulated since the gesture began, used to tell a tap from a move.
     */
    private int trackLen;
    /**
     * tapTime keeps the time of the previous finger-down in milliseconds, so the next down can
     * detect a double tap.
     */
    long tapTime, nowTime;

    /**
     * Connects the render view to the game control and to this listener, then gives the control
     * the view size in dp. It must run before any touch arrives, because every gesture path uses
     * gameControl and render.
     */
    private void init(Context context, GMRender render, GMGameControl gameControl, double displayWidth, double displayHeight) {
        this.gameControl = gameControl;
        this.render = render;
        render.setGameControl(gameControl);
        render.setOnTouchListener(this);
        render.setOnGenericMotionListener(this);
        this.gameControl.setViewSize(displayWidth, displayHeight);
    }

    public GameView(Context context, com.veldadex.coregeom.GMRender render, com.veldadex.coregeom.wrapper.GMGameControl gameControl, double displayWidth, double displayHeight) {
        init(context, render, gameControl, displayWidth, displayHeight);
    }

    /**
     * Takes the view size from the screen size in pixels divided by density. For example, 1080 by
     * 1920 pixels at density 3.0 gives 360 by 640 dp.
     */
    public GameView(Context context, com.veldadex.coregeom.GMRender render, com.veldadex.coregeom.wrapper.GMGameControl gameControl) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;
        init(context, render, gameControl, dpWidth, dpHeight);
    }

    /**
     * Pops messages until the control reports that none are left, reusing one MessageInfo for
     * every pop. Message kinds not listed here are dropped. Observers run inside this loop, so any
     * message they cause by calling back into this view is queued and picked up by a later pass of
     * the same loop.
     */
    private void drainGameControlMessages() {
        MessageInfo mesInfo = new MessageInfo();
        while (gameControl.popGameMessage(mesInfo)) {
            if (mesInfo.getMessage() == GameMessage.GameMessageDidChangeMoveCount) {
                observable.notifyChangeMoveCount();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidChangeUndoStatus) {
                observable.notifyChangeUndoStatus();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidChangeRedoStatus) {
                observable.notifyChangeRedoStatus();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidChangeTaskStatus) {
                observable.notifyChangeTaskStatus();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidChangeMode) {
                observable.notifyChangeGameMode();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidMovePoint) {
                observable.notifyMovePoint();
            } else if (mesInfo.getMessage() == GameMessage.GameMessageDidTouchScreen){
                observable.notifyTouchScreen(mesInfo.getValue() != 0);
            } else if (mesInfo.getMessage() == GameMessage.GameMessageNeedDisplay) {
                gameControlNeedDisplay();
            }
        }
    }

    /**
     * Called after every game control call. When an observer calls a wrapper method during a
     * drain, this returns at once and the outer drain handles the new messages. The finally block
     * clears the flag even if an observer throws; without it, no later message would ever be
     * delivered.
     */
    public void readGameControlMessages() {
        if (!isReadingMessages) {
            isReadingMessages = true;
            try {
                drainGameControlMessages();
            } finally {
                isReadingMessages = false;
            }
        }
    }

    /**
     * Returns the direction from coord2 to coord1 in radians, in the range minus pi to pi as given
     * by atan2.
     */
    private float angleOfVector(GameCoordinate coord1, GameCoordinate coord2) {
        return (float) Math.atan2(coord1.getY() - coord2.getY(), coord1.getX() - coord2.getX());
    }
    /**
     * Truncates the square to int before it is summed, so small fractional offsets are lost.
     */
    private int sq(double x) { return (int) (x * x); }

    /**
     * Integer distance in dp. For example, dx 3.7 and dy 4.2 give sq values 13 and 17; the square
     * root of 30 is about 5.48, which truncates to 5.
     */
    private int distanceBetweenCoords(GameCoordinate coord1, GameCoordinate coord2) {
        return (int) Math.sqrt(sq(coord1.getX() - coord2.getX()) + sq(coord1.getY() - coord2.getY()));
    }

    /**
     * Divides by render.density, so coordinates sent to the game control are in dp, the same unit
     * as the view size passed in init.
     */
    private GameCoordinate convertViewCoordToDp(GameCoordinate viewCoord) {
        GameCoordinate dpCoord = new GameCoordinate();
        dpCoord.setX(viewCoord.getX() / render.density);
        dpCoord.setY(viewCoord.getY() / render.density);
        return dpCoord;
    }

    /**
     * Handles single-pointer events. It always returns true, so the view keeps receiving the rest
     * of the gesture.
     */
    private boolean processOneFingerGestures(MotionEvent event) {
        GameCoordinate touchCoord = new GameCoordinate();
        touchCoord.setX(event.getX());
        touchCoord.setY(event.getY());
        // raw view y coordinate, kept as the start value of a drag scale
        double touchY = event.getY();
        // dp coords for the game control
        touchCoord = convertViewCoordToDp(touchCoord);
        switch (event.getActionMasked()) {
            // A new gesture resets the path length and takes this point as both the start and the
            // previous point.
            case MotionEvent.ACTION_DOWN: {
                startCoord = touchCoord;
                prevCoord = touchCoord;
                trackLen = 0;
                nowTime = System.currentTimeMillis();
                startScale = touchY;
                if ("HandTool".equals(com.veldadex.coregeom.wrapper.GMToolManager.GetToolNameByType(toolType()))) {
                    // A down less than 250 ms after the previous down starts a drag scale instead
                    // of a move. For example, downs at 1000 and 1200 ms differ by 200 and begin
                    // scaling, while downs at 1000 and 1300 ms do not.
                    if (nowTime - tapTime < 250L) {
                        isScale = true;
                        dragScale(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateBegan);
                    }
                }
                // Updated on every down, whether or not scaling started, so each down is compared
                // only with the one just before it.
                tapTime = nowTime;
                break;
            }
            // Ends whatever the finger was doing: a move in progress, otherwise a tap if no drag
            // scale was active and the finger really lifted, otherwise the drag scale. If a second
            // finger took part, all three are skipped, so lifting after a pinch is not read as a
            // tap. The flag then resets for the next gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!wasTwoFinger) {
                    if (isMoving) {
                        move(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateEnded);
                        isMoving = false;
                    } else if (!isScale) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            tapped(touchCoord);
                        }
                    } else {
                        dragScale(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateEnded);
                        isScale = false;
                    }
                }
                wasTwoFinger = false;
                break;
            }
            // Single-finger moves are ignored while wasTwoFinger is set, that is, after a pinch
            // until the last finger lifts.
            case MotionEvent.ACTION_MOVE: {
                if (!wasTwoFinger) {
                    if (!isMoving) {
                        if (isScale) {
                            dragScale(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                            break;
                        } else {
                            // Adds up the path length since the down; once it reaches 15 dp the
                            // gesture becomes a move. For example, steps of 6, 5 and 4 dp reach 15
                            // on the third step.
                            int diff = distanceBetweenCoords(prevCoord, touchCoord);
                            trackLen += diff;
                            prevCoord = touchCoord;
                            if (trackLen >= 15) {
                                isMoving = true;
                                // Began is sent at the down point rather than the current one, so
                                // the game control sees the whole drag, including the first 15 dp
                                // that were held back.
                                move(startCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateBegan);
                                move(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                            }
                        }
                    } else {
                        move(touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Handles events with two or more pointers but uses only pointers 0 and 1. The center,
     * distance and angle are computed in dp for every event. Any such event sets wasTwoFinger,
     * which makes the one-finger path skip tap and move handling until the last finger lifts.
     */
    private boolean processTwoFingerGestures(MotionEvent event) {
        GameCoordinate touchCoord1 = new GameCoordinate();
        touchCoord1.setX(event.getX(0));
        touchCoord1.setY(event.getY(0));
        touchCoord1 = convertViewCoordToDp(touchCoord1);
        GameCoordinate touchCoord2 = new GameCoordinate();
        touchCoord2.setX(event.getX(1));
        touchCoord2.setY(event.getY(1));
        touchCoord2 = convertViewCoordToDp(touchCoord2);
        GameCoordinate touchCenter = new GameCoordinate();
        touchCenter.setX((touchCoord1.getX() + touchCoord2.getX()) / 2.);
        touchCenter.setY((touchCoord1.getY() + touchCoord2.getY()) / 2.);
        int distance = distanceBetweenCoords(touchCoord1, touchCoord2);
        float angle = angleOfVector(touchCoord1, touchCoord2);
        wasTwoFinger = true;
        switch (event.getActionMasked()) {
            // One finger lifts. Each active two-finger gesture is ended at the current center, and
            // the scale ends with the ratio to the start distance. All flags and previous values
            // are then reset, so the next second-finger down starts fresh.
            case MotionEvent.ACTION_POINTER_UP: {
                if (isDrag) {
                    moveField(touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateEnded);
                }
                if (isScale) {
                    float ratio = (float) distance / startDistance;
                    scaleField(ratio, touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateEnded);
                }
                if (isRotate) {
                    float angleDiff = angle - startAngle;
                    rotateField(angleDiff, touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateEnded);
                }
                isRotate = isScale = isDrag = false;
                prevAngle = -1; prevDistance = -1;
                prevCoord = null;

                break;
            }
            // Second finger down: the center and finger spread at this moment become the reference
            // for the drag and for every scale ratio.
            case MotionEvent.ACTION_POINTER_DOWN: {
                prevCoord = touchCenter;
                startCoord = touchCenter;
                prevDistance = distance;
                startDistance = distance;
                startAngle = angle;
                prevAngle = angle;
                trackLen = 0;
                trackAngle = 0; trackDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A field move starts once the center has moved more than 1 dp in total. prevCoord
                // may be null after a pointer up, and then the current center is used as the
                // previous point.
                if (!isDrag) {
                    GameCoordinate point = prevCoord;
                    if (point == null) { point = touchCenter; }
                    prevCoord = point;
                    int diff = distanceBetweenCoords(prevCoord, touchCenter);
                    trackLen += diff;
                    prevCoord = touchCenter;
                    if (trackLen > 1) {
                        isDrag = true;
                        // Began is sent at the center recorded at pointer down, so the field move
                        // covers the full distance.
                        moveField(startCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateBegan);
                        moveField(touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                    }
                } else {
                    moveField(touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                }
                // Scaling starts once the summed change in finger spread exceeds 1 dp. The ratio
                // is always taken against startDistance, not against the previous event: a start
                // of 100 dp and a current 150 dp give 1.5, and 80 dp gives 0.8. Drag and scale run
                // together on the same events.
                if (!isScale) {
                    trackDistance += Math.abs(prevDistance - distance);
                    prevDistance = distance;
                    if (trackDistance > 1) {
                        isScale = true;
                        float ratio = (float) distance / startDistance;
                        scaleField(ratio, touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateBegan);
                    }
                } else {
                    float ratio = (float) distance / startDistance;
                    scaleField(ratio, touchCenter, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateChanged);
                    prevDistance = distance;

                }
                break;
            }
        }
        return true;
    }

    /**
     * Delegates to android.database.Observable, which throws on a null observer or on one that is
     * already registered.
     */
    public void registerObserver(Observer observer) {
        observable.registerObserver(observer);
    }
    public void unregisterObserver(Observer observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * For pointer-class sources such as a mouse, each scroll step zooms around the pointer. A
     * negative vertical axis value zooms by 2/3, and any other value, including zero, zooms by
     * 3/2. Only a Began state is sent, with no Changed or Ended. Returns false for events it does
     * not handle, so other listeners can use them.
     */
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            /*
            example of event source - InputDevice.SOURCE_DPAD, InputDevice.SOURCE_GAMEPAD, InputDevice.SOURCE_JOYSTICK, InputDevice.SOURCE_KEYBOARD,
            InputDevice.SOURCE_MOUSE, InputDevice.SOURCE_TOUCHPAD, InputDevice.SOURCE_TOUCHSCREEN, InputDevice.SOURCE_TRACKBALL
            */
            GameCoordinate touchCoord = new GameCoordinate();
            touchCoord.setX(event.getX());
            touchCoord.setY(event.getY());
            touchCoord = convertViewCoordToDp(touchCoord);
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float vAxisDiff = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                float scale;
                if (vAxisDiff < 0) {
                    scale = 2.f / 3.f;
                } else {
                    scale = 3.f/2.f;
                }
                scaleField(scale, touchCoord, com.veldadex.coregeom.wrapper.GMMoveState.MoveStateBegan);
                return true;
            }
        }


        return false;
    }

    /**
     * While locked, every event is consumed and ignored. Two-finger handling is chosen only when
     * no one-finger move is in progress; otherwise the extra finger is ignored and the one-finger
     * path follows the first pointer.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isLocked) {
            if (event.getPointerCount() > 1 && !isMoving) {
                return processTwoFingerGestures(event);
            } else {
                return processOneFingerGestures(event);
            }
        }
        return true;
    }

    /**
     * Like the wrappers below, forwards one call to the game control and then drains its messages,
     * so observers learn of the effects before this returns.
     */
    public void move(GameCoordinate coord, GMMoveState state) {
        gameControl.move(coord, state);
        readGameControlMessages();
    }

    public void dragScale(GameCoordinate coord, GMMoveState state) {
        gameControl.dragScale(coord, state);
        readGameControlMessages();
    }

    public void moveField(GameCoordinate coord, GMMoveState state) {
        gameControl.moveField(coord, state);
        readGameControlMessages();
    }

    public void rotateField(float angle, GameCoordinate center, GMMoveState state) {
        gameControl.rotateField(angle, center, state);
        readGameControlMessages();
    }

    public void scaleField(float scale, GameCoordinate coord, GMMoveState state) {
        gameControl.scaleField(scale, coord, state);
        readGameControlMessages();
    }

    public void tapped(GameCoordinate coord) {
        gameControl.tapped(coord);
        readGameControlMessages();
    }

    /**
     * Reads the task status from the game control, then drains messages before returning it.
     */
    public GMTaskStatus solved() {
        GMTaskStatus status = gameControl.getTaskStatus();
        readGameControlMessages();
        return status;
    }

    /**
     * Unlike most getters here, drains no messages.
     */
    public boolean getShouldShowHintFigure() {
        return gameControl.getShouldShowHintFigure();
    }

    public int updateHintIfNeeded() {
        int hint = gameControl.updateHintIfNeeded();
        readGameControlMessages();
        return hint;
    }

    public void setShouldShowHintFigure(boolean shouldShowHint) {
        gameControl.setShouldShowHintFigure(shouldShowHint);
        readGameControlMessages();
    }

    public int hintFigureType() {
        int figureType = gameControl.getHintFigureType();
        readGameControlMessages();
        return figureType;
    }

    public GameCoordinate hintCoordinate(int index) {
        GameCoordinate coordinate = gameControl.getHintCoordinate(index);
        readGameControlMessages();
        return coordinate;
    }

    public void undo() {
        gameControl.undo();
        readGameControlMessages();
    }

    public void redo() {
        gameControl.redo();
        readGameControlMessages();
    }

    public void restart() {
        gameControl.restart();
        readGameControlMessages();
    }

    public void showSolution() {
        gameControl.showSolution();
        readGameControlMessages();
    }

    /**
     * Reads the last load diagnostic without draining messages.
     */
    public GMLoadDiagnostic lastLoadDiagnostic() {

        return gameControl.getLastLoadDiagnostic();
    }

    public GMGameMode gameMode() {
        GMGameMode status = gameControl.getGameMode();
        readGameControlMessages();
        return status;
    }

    public void setGameMode(GMGameMode mode) {
        gameControl.setGameMode(mode);
        readGameControlMessages();
    }

    public GMToolType toolType() {
        GMToolType toolType = gameControl.getToolType();
        readGameControlMessages();
        return toolType;
    }

    public void setToolType(GMToolType toolType) {
        gameControl.setToolType(toolType);
        readGameControlMessages();
    }

    public boolean isCanUndo() {
        boolean isCanUndo = gameControl.isCanUndo();
        readGameControlMessages();
        return isCanUndo;
    }

    public boolean isCanRedo() {
        boolean isCanRedo = gameControl.isCanRedo();
        readGameControlMessages();
        return isCanRedo;
    }

    public String encodeSolution() {
        String solution = gameControl.encodeTask();
        readGameControlMessages();
        return solution;
    }

    /**
     * Maps the integer to an undo list type: 0 selects GMUndoTask, 1 GMUndoPlusConstructed and 2
     * GMUndoPlusExloreMode. Any other value falls back to GMUndoTask, so 7 encodes the same as 0.
     */
    public String encodeTaskWithUndoList(int undoListTypeInt) {
        GMUndoListType undoListType;
        switch (undoListTypeInt) {
            case 0:
                undoListType = GMUndoListType.GMUndoTask;
                break;
            case 1:
                undoListType = GMUndoListType.GMUndoPlusConstructed;
                break;
            case 2:
                undoListType = GMUndoListType.GMUndoPlusExloreMode;
                break;
            default:
                undoListType = GMUndoListType.GMUndoTask;
                break;
        }
        String encodedTask = gameControl.encodeTaskWithUndoListCnt(undoListType);
        readGameControlMessages();
        return encodedTask;
    }

    /**
     * Reads the style resource from the class path line by line and adds a newline after every
     * line, including the last. It passes the text to the game control for the given mode and
     * returns the control's answer. An IOException while reading returns false.
     */
    public boolean loadStyleFileForRenderStyle(GMGameMode gameMode) {
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream("res/raw/figure_styles.xml");
        StringBuilder buf = new StringBuilder();
        String line;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
            line = in.readLine();

            while (line != null) {
                buf.append(line).append('\n');
                line = in.readLine();
            }

            String styleFileContent = buf.toString();

            return gameControl.setStyleFile(styleFileContent, gameMode);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Figures move to their initial positions only when decoding succeeded; messages are drained
     * in either case.
     */
    public boolean decodeTaskWithFormatWithUndoListToInitial(String task, GMTaskFormat format, int undoListTypeInt) {
        boolean ok = decode(task, format, undoListTypeInt);
        if (ok) {
            gameControl.moveFiguresToInitialPositions();
        }
        readGameControlMessages();
        return ok;
    }

    /**
     * Uses undo list type 0.
     */
    public boolean decodeTaskWithFormat(String task, GMTaskFormat format) {
        return decodeTaskWithFormatWithUndoList(task, format, 0);
    }

    public boolean decodeTaskWithFormatWithUndoList(String task, GMTaskFormat format, int undoListTypeInt) {
        boolean ok = decode(task, format, undoListTypeInt);
        readGameControlMessages();
        return ok;
    }

    /**
     * Uses the same integer mapping as encodeTaskWithUndoList. The cross-section format ignores
     * the undo list type. Any format other than geom and cross-section goes to the mini geom
     * decoder.
     */
    private boolean decode(String task, GMTaskFormat format, int undoListTypeInt) {
        GMUndoListType undoListType;
        switch (undoListTypeInt) {
            case 0:
                undoListType = GMUndoListType.GMUndoTask;
                break;
            case 1:
                undoListType = GMUndoListType.GMUndoPlusConstructed;
                break;
            case 2:
                undoListType = GMUndoListType.GMUndoPlusExloreMode;
                break;
            default:
                undoListType = GMUndoListType.GMUndoTask;
                break;
        }
        if (format == GMTaskFormat.GMGeomTaskFormat) {
            return gameControl.decodeGeomTask(task, undoListType);
        } else if (format == GMTaskFormat.GMXSectionFormat) {
            return gameControl.decodeXSectionTask(task);
        } else {
            return gameControl.decodeMiniGeomTask(task, undoListType);
        }
    }

    /**
     * Static comparison on the game control class; drains no messages.
     */
    public boolean isSolutionEqualToSolution(String solution1, String solution2) {
        return GMGameControl.isSolutionEqualToSolution(solution1, solution2);
    }

    /**
     * Gets the result from the static detailSolution call, given an empty second argument and a
     * fresh SolutionMoves, then drains messages.
     */
    public String detailSolutionWithLMovesWithEMoves(String task, Integer lineMoves, Integer elementaryMoves) {
        SolutionMoves moves = new SolutionMoves();
        String result = GMGameControl.detailSolution(task, "", moves);
        if (lineMoves != null) {
            moves.getLineMoves();
        }
        if (elementaryMoves != null) {
            moves.getElementaryMoves();
        }
        readGameControlMessages();
        return result;
    }

    public void moveFiguresToInitialPositions() {
        gameControl.moveFiguresToInitialPositions();
        readGameControlMessages();
    }

    public void startTutorial() {
        gameControl.startTutorial();
        readGameControlMessages();
    }

    public void recreateFieldWithGrid() {
        gameControl.recreateField();
        readGameControlMessages();
    }

    /**
     * Like the other getters, drains messages after reading the count.
     */
    public int lineMovesCount() {
        int movesCount = gameControl.getLineMovesCount();
        readGameControlMessages();
        return movesCount;
    }

    public int elementaryMovesCount() {
        int movesCount = gameControl.getElementaryMovesCount();
        readGameControlMessages();
        return movesCount;
    }

    /**
     * Asks the control to redraw, then pops objects until the empty type and fetches the payload
     * that matches each type. Other types get a wrapper with only type set. The loop adds before
     * it tests, so the list always ends with the empty wrapper. The renderer then receives the
     * list and is marked for redraw.
     */
    public void gameControlNeedDisplay() {
        ArrayList<GMFigureWrapper> figures = new ArrayList<>();

        GameObjectType type;
        gameControl.redrawGameObjects();
        do {
            type = gameControl.popGameObject();
            GMFigureWrapper fw = new GMFigureWrapper();
            fw.type = type;
            if (type == GameObjectType.GameLineType) {
                fw.line = gameControl.popGameLineObject();
            } else if (type == GameObjectType.GameArcType) {
                fw.arc = gameControl.popGameArcObject();
            } else if (type == GameObjectType.GamePointType) {
                fw.point = gameControl.popGamePointObject();
            } else if (type == GameObjectType.GameLabelType) {
                fw.label = gameControl.popGameLabelObject();
            }
            figures.add(fw);
        } while (type != GameObjectType.GameEmptyType);

        render.setFigures(figures);
        render.setRedraw();

    }

    /**
     * Passes an add-object notice straight to observers. Unlike the other notices, it does not
     * come through the message queue.
     */
    public void gameControlDidAddObjectWithType(GMFigureType figureType) {
        observable.notifyAddObject(figureType);
    }
}
