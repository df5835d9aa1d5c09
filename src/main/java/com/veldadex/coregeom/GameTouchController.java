/*
 * Connects Android touch and mouse-wheel input on a GMRender view to a GMGameControl, and passes
 * the control's queued messages on to registered listeners. Construction registers this object as
 * the view's touch and generic-motion listener and gives the control the view size in
 * density-independent units. Raw pixel positions are divided by render.density before use. One
 * finger can tap, drag points once it has travelled 15 units, or drag-scale after a quick second
 * down with the hand tool. Two fingers pan and zoom. Most public methods forward one call to the
 * control and then call drainMessages, which pops messages until none remain; NEED_DISPLAY makes
 * readFigures pull every drawable object and hand the list to the render.
 */
package com.veldadex.coregeom;

import android.content.Context;
import android.database.Observable;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.veldadex.coregeom.wrapper.FigureType;
import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.coregeom.wrapper.GameCoordinate;
import com.veldadex.coregeom.wrapper.GameMessage;
import com.veldadex.coregeom.wrapper.GameObjectType;
import com.veldadex.coregeom.wrapper.MessageInfo;
import com.veldadex.coregeom.wrapper.MoveState;
import com.veldadex.coregeom.wrapper.PlayMode;
import com.veldadex.coregeom.wrapper.SolutionCount;
import com.veldadex.coregeom.wrapper.SolutionMoves;
import com.veldadex.coregeom.wrapper.ToolType;
import com.veldadex.coregeom.wrapper.UndoType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The gesture fields below are shared by handleSingleTouch and handleMultiTouch, so a gesture in
 * one handler can change what the other does on the next event.
 */
public class GameTouchController implements View.OnGenericMotionListener, View.OnTouchListener
{
    /**
     * Listeners are called from drainMessages on whichever thread triggered the drain. They
     * receive this controller so they can query it, for example canUndo after onUndoStatusChanged.
     */
    public interface GameListener
    {
        void onMoveCountChanged(GameTouchController controller);

        void onFigureAdded(GameTouchController controller, FigureType figureType);

        /**
         * possibleToSolve is true when the SCREEN_TOUCHED message carries a nonzero value.
         */
        void onScreenTouched(GameTouchController controller, boolean possibleToSolve);

        void onUndoStatusChanged(GameTouchController controller);

        void onRedoStatusChanged(GameTouchController controller);

        void onTaskStatusChanged(GameTouchController controller);

        void onGameModeChanged(GameTouchController controller);

        void onPointMoved(GameTouchController controller);
    }

    /**
     * Builds on android.database.Observable, whose registerObserver rejects null and
     * already-registered listeners and whose unregisterObserver rejects unknown ones. Each notify
     * method calls the matching callback on every registered listener in registration order.
     */
    public class ListenerList extends Observable<GameListener>
    {
        public void notifyMoveCountChanged()
        {
            for (final GameListener listener : mObservers) {
                listener.onMoveCountChanged(GameTouchController.this);
            }
        }

        /**
         * No game message maps to this; it fires only through the controller's public
         * notifyFigureAdded.
         */
        public void notifyFigureAdded(FigureType figureType)
        {
            for (final GameListener listener : mObservers) {
                listener.onFigureAdded(GameTouchController.this, figureType);
            }

        }

        public void notifyScreenTouched(boolean possibleToSolve)
        {
            for (final GameListener listener : mObservers) {
                listener.onScreenTouched(GameTouchController.this, possibleToSolve);
            }
        }

        public void notifyUndoStatusChanged()
        {
            for (final GameListener listener : mObservers) {
                listener.onUndoStatusChanged(GameTouchController.this);
            }
        }

        public void notifyRedoStatusChanged() {
            for (final GameListener listener : mObservers) {
                listener.onRedoStatusChanged(GameTouchController.this);
            }
        }

        public void notifyTaskStatusChanged() {
            for (final GameListener listener : mObservers) {
                listener.onTaskStatusChanged(GameTouchController.this);
            }
        }

        public void notifyGameModeChanged() {
            for (final GameListener listener : mObservers) {
                listener.onGameModeChanged(GameTouchController.this);
            }
        }

        public void notifyPointMoved() {
            for (final GameListener listener : mObservers) {
                listener.onPointMoved(GameTouchController.this);
            }
        }
    }

    /**
     * Assigned once in init. Every game query and action goes through this object.
     */
    GMGameControl gameControl;

    private final ListenerList observers = new ListenerList();

    // while set, touch events are consumed without being handled
    public boolean inputLocked = false;
    /**
     * Guards drainMessages against re-entry. If a listener calls a wrapper method during dispatch,
     * the nested drain returns at once, and the outer loop still picks up the new messages because
     * it keeps popping until the queue is empty.
     */
    public boolean dispatching;

    public void moveFiguresToInitialPositions() {
        // Every call into the control may queue messages, so draining right after it delivers
        // listener callbacks before this method returns.
        this.gameControl.moveFiguresToInitialPositions();
        this.drainMessages();
    }

    public int updateHintIfNeeded() {
        int result = this.gameControl.updateHintIfNeeded();
        this.drainMessages();
        return result;
    }

    public void startTutorial() {
        this.gameControl.startTutorial();
        this.drainMessages();
    }

    GameCoordinate scratchPoint = new GameCoordinate();


    public PlayMode getGameMode() {
        PlayMode result = this.gameControl.getGameMode();
        this.drainMessages();
        return result;
    }

    public ToolType getToolType() {
        ToolType result = this.gameControl.getToolType();
        this.drainMessages();
        return result;
    }

    public void showSolution() {
        this.gameControl.showSolution();
        this.drainMessages();
    }

    public void recreateField() {
        this.gameControl.recreateField();
        this.drainMessages();
    }

    public String encodeTask() {
        String result = this.gameControl.encodeTask();
        this.drainMessages();
        return result;
    }

    public void restart() {
        this.gameControl.restart();
        this.drainMessages();
    }

    public void redo() {
        this.gameControl.redo();
        this.drainMessages();
    }

    public void undo() {
        this.gameControl.undo();
        this.drainMessages();
    }

    public boolean getShouldShowHintFigure() {
        // Unlike its neighbours, this method does not drain messages afterwards.
        return this.gameControl.getShouldShowHintFigure();
    }

    public int getHintFigureType() {
        int result = this.gameControl.getHintFigureType();
        this.drainMessages();
        return result;

    }

    public int getLineMovesCount() {
        int result = this.gameControl.getLineMovesCount();
        this.drainMessages();
        return result;
    }

    public int getElementaryMovesCount() {
        int result = this.gameControl.getElementaryMovesCount();
        this.drainMessages();
        return result;
    }

    public void dragScale(GameCoordinate point, MoveState state) {
        this.gameControl.dragScale(point, state);
        this.drainMessages();
    }

    public SolutionCount getTaskStatus() {
        SolutionCount result = this.gameControl.getTaskStatus();
        this.drainMessages();
        return result;
    }

    public boolean canUndo() {
        boolean result = this.gameControl.isCanUndo();
        this.drainMessages();
        return result;
    }

    public boolean canRedo() {
        boolean result = this.gameControl.isCanRedo();
        this.drainMessages();
        return result;
    }

    public void decodeTaskToInitialPositions(String task, GMTaskFormat format, int type) {
        // type 1 maps to plusConstructed, 2 to plusExploreMode, and any other value, including 0
        // or a negative number, maps to task.
        UndoType undoType;
        switch (type) {
            default:
                undoType = UndoType.task;
                break;
            case 1:
                undoType = UndoType.plusConstructed;
                break;
            case 2:
                undoType = UndoType.plusExploreMode;
                break;
        }
        // Here only GMGeomTaskFormat uses the geom decoder; every other format, XSection included,
        // goes to the mini decoder.
        if (format == GMTaskFormat.GMGeomTaskFormat)
            this.gameControl.decodeGeomTask(task, undoType);
        else
            this.gameControl.decodeMiniGeomTask(task, undoType);
        // The figures are moved before the drain, so listeners see only the state after the move.
        this.gameControl.moveFiguresToInitialPositions();
        this.drainMessages();
    }

    public void pointerMove(GameCoordinate point, MoveState state) {
        this.gameControl.move(point, state);
        this.drainMessages();
    }

    public void setGameMode(PlayMode mode) {
        this.gameControl.setGameMode(mode);
        this.drainMessages();
    }

    public void removeListener(GameListener listener) {
        this.observers.unregisterObserver(listener);
    }

    public void rotateAt(float angle, GameCoordinate point, MoveState state) {
        this.gameControl.rotateField(angle, point, state);
        this.drainMessages();
    }

    public String encodeTaskWithUndoList(int type) {
        // Uses the same int-to-UndoType mapping as decodeTaskToInitialPositions.
        UndoType undoType;
        switch (type) {
            default:
                undoType = UndoType.task;
                break;
            case 1:
                undoType = UndoType.plusConstructed;
                break;
            case 2:
                undoType = UndoType.plusExploreMode;
                break;
        }
        String result = gameControl.encodeTaskWithUndoList(undoType);
        this.drainMessages();
        return result;
    }

    public boolean isSolutionEqualToSolution(String solution1, String solution2) {
        // Delegates to a static method that uses no controller state, and no messages are drained.
        return GMGameControl.isSolutionEqualToSolution(solution1, solution2);
    }

    /**
     * Reads the styles file from the class-loader path one line at a time and rejoins the lines
     * with '\n', so the last line gets a newline even if the file lacks one. Returns false on a
     * read error, otherwise the control's setStyleFile result. No messages are drained.
     */
    public boolean loadFigureStyles(PlayMode mode) {
        InputStream istr = getClass().getClassLoader().getResourceAsStream("res/raw/figure_styles.xml");
        BufferedReader reader = new BufferedReader(new InputStreamReader(istr));

        StringBuilder sb = new StringBuilder();
        while(true) {
            String line;
            try {
                line = reader.readLine();
            }
            catch (IOException e) {
                // The reader is closed on both the error path and the normal path.
                closeQuietly(reader);
                return false;
            }
            if (line == null)
                break;
            sb.append(line);
            sb.append('\n');
        }
        closeQuietly(reader);

        return this.gameControl.setStyleFile(sb.toString(), mode);
    }

    /**
     * A failure to close is ignored because the contents are either already read or the read has
     * already failed.
     */
    private void closeQuietly(BufferedReader reader) {
        try {
            reader.close();
        }
        catch (IOException e) {
            // nothing more to do
        }
    }

    public void setShouldShowHintFigure(boolean shouldShow) {
        this.gameControl.setShouldShowHintFigure(shouldShow);
        this.drainMessages();
    }

    public void decodeTask(String task, GMTaskFormat format) {
        // Passing 0 selects UndoType.task.
        decodeTaskWithUndoList(task, format, 0);
    }

    /**
     * The type mapping matches decodeTaskToInitialPositions. The XSection decoder takes no undo
     * type, so type has no effect for that format.
     */
    public void decodeTaskWithUndoList(String task, GMTaskFormat format, int type) {
        UndoType undoType;
        switch (type) {
            default:
                undoType = UndoType.task;
                break;
            case 1:
                undoType = UndoType.plusConstructed;
                break;
            case 2:
                undoType = UndoType.plusExploreMode;
                break;
        }

        // Only the XSection decoder is called without the undo type.
        if (format == GMTaskFormat.GMGeomTaskFormat)
            this.gameControl.decodeGeomTask(task, undoType);
        else if (format == GMTaskFormat.GMXSectionFormat)
            this.gameControl.decodeXSectionTask(task);
        else
            this.gameControl.decodeMiniGeomTask(task, undoType);
        this.drainMessages();
    }

    public void setToolType(ToolType tool) {
        this.gameControl.setToolType(tool);
        this.drainMessages();
    }

    public void notifyFigureAdded(FigureType figureType) {
        // Notifies listeners synchronously instead of going through the control's message queue.
        this.observers.notifyFigureAdded(figureType);
    }

    public void moveField(GameCoordinate point, MoveState state) {
        this.gameControl.moveField(point, state);
        this.drainMessages();
    }

    public void tap(GameCoordinate point) {
        this.gameControl.tapped(point);
        this.drainMessages();
    }

    public void addListener(GameListener listener) {
        this.observers.registerObserver(listener);
    }

    public void zoomAt(float scale, GameCoordinate point, MoveState state) {
        this.gameControl.scaleField(scale, point, state);
        this.drainMessages();
    }

    /**
     * Solves through the static solver with an empty second argument. Move counts are written into
     * the local SolutionMoves and copied into the first slot of each holder that is not null.
     */
    public String getSolution(String task, int[] steps, int[] elementaryMoves) {
        SolutionMoves moves = new SolutionMoves();
        String solution = GMGameControl.detailSolution(task, "", moves);
        if (steps != null) {
            steps[0] = moves.getLineMoves();
        }
        if (elementaryMoves != null) {
            elementaryMoves[0] = moves.getElementaryMoves();
        }

        // Draining here delivers any messages the control has already queued.
        this.drainMessages();

        return solution;
    }

    public GameCoordinate coordinateAt(int id) {
        GameCoordinate result = this.gameControl.getCoordinate(id);
        this.drainMessages();
        return result;
    }

    public GameTouchController(
            Context context,
            GMRender render,
            GMGameControl control)
    {
        // Converts the display size from pixels to density-independent units; for example, 1080 px
        // wide at density 3.0 gives 360.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        init(context, render, control, metrics.widthPixels / metrics.density,
                metrics.heightPixels / metrics.density);
    }

    /**
     * width and height are passed to setViewSize unchanged, so they should already be in the same
     * units the first constructor derives.
     */
    public GameTouchController(
            Context context,
            GMRender render,
            GMGameControl control,
            double width,
            double height)
    {
        init(context, render, control, width, height);
    }

    public GMRender render;
    Context context;

    /**
     * The render receives the control before this controller registers as its listener, so the
     * render is wired to the control before any input can reach this controller.
     */
    private void init(
            Context context, GMRender render,
            GMGameControl control,
            double width,
            double height
    )
    {
        this.gameControl = control;
        this.render = render;
        render.setGameControl(gameControl);
        render.setOnTouchListener(this);
        render.setOnGenericMotionListener(this);
        gameControl.setViewSize(width, height);
    }

    /**
     * Model coordinate where the current gesture started: the touch point for one finger, the
     * midpoint for two.
     */
    private GameCoordinate downPoint;
    /**
     * Path length travelled since the gesture began, summed from integer-truncated steps.
     */
    private int moveDistance;
    private GameCoordinate lastPoint;
    private boolean movingPoints = false;
    private float rotationAccum;
    /**
     * -1 marks that no two-finger gesture is in progress; POINTER_DOWN sets it and POINTER_UP puts
     * it back.
     */
    private float startAngle = -1.0F;
    private float lastAngle = -1.0F;
    /**
     * Span from the previous two-finger event, or -1 between gestures.
     */
    private int lastSpan = -1;
    /**
     * Sum of absolute span changes before a zoom starts.
     */
    private int spanAccum;
    /**
     * Span at POINTER_DOWN, used as the zoom baseline, so each zoom factor is measured from the
     * start of the gesture and not from the previous step.
     */
    private int initialSpan = -1;
    private boolean rotating;
    private boolean draggingField;
    private boolean scaling;
    /**
     * Time of the previous ACTION_DOWN in milliseconds. It starts at 0, so the first down never
     * counts as a quick second down.
     */
    long lastTapTime;
    /**
     * Set by every multi-touch event and cleared by the next single-touch UP or CANCEL, which is
     * then swallowed.
     */
    private boolean multiTouchActive = false;

    /**
     * Truncates toward zero: 2.9 squared is 8.41 and returns 8, and anything under 1 unit squares
     * to 0.
     */
    private int square(double r) {
        return (int) (r * r);
    }

    /**
     * For example, (0,0) to (3,4) gives 9 + 16 = 25, so 5. Because each axis is truncated, a step
     * of 0.9 units in x alone counts as 0, so very slow drags may never add up.
     */
    private int distance(GameCoordinate from, GameCoordinate to) {
        return (int) Math.sqrt(square(from.getX() - to.getX()) + square(from.getY() - to.getY()));
    }

    /**
     * Divides by render.density; for example, 300 px at density 2.0 becomes 150.
     */
    private GameCoordinate toModelCoordinate(GameCoordinate point) {
        GameCoordinate model = new GameCoordinate();
        model.setX(point.getX() / render.density);
        model.setY(point.getY() / render.density);
        return model;
    }

    /**
     * Wall-clock time of the latest ACTION_DOWN, compared with lastTapTime to detect a quick
     * second down.
     */
    long downTime;
    double downY;
    double pinchRatio;

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        // mouse wheel zooms around the pointer
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            GameCoordinate point = new GameCoordinate();
            point.setX(event.getX());
            point.setY(event.getY());
            point = toModelCoordinate(point);
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F) {
                    zoomAt(0.6666667F, point, MoveState.began);
                }
                else {
                    zoomAt(1.5F, point, MoveState.began);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While input is locked, returning true still consumes the event.
        if (!inputLocked) {
            // A single-finger point move already in progress keeps ownership. Extra fingers are
            // then ignored and only pointer 0 is read.
            if (event.getPointerCount() > 1 && !movingPoints) {
                // The pointer count includes a finger that is lifting, so the POINTER_UP of the
                // second finger also arrives here.
                return handleMultiTouch(event);
            }
            return handleSingleTouch(event);
        }
        return true;
    }

    private boolean handleSingleTouch(MotionEvent event) {
        // getX() and getY() without an index read pointer 0.
        GameCoordinate point = new GameCoordinate();
        point.setX(event.getX());
        point.setY(event.getY());
        double touchY = event.getY();
        point = toModelCoordinate(point);

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                downPoint = point;
                lastPoint = point;
                moveDistance = 0;
                downTime = System.currentTimeMillis();
                downY = touchY;
                // A down within 250 ms of the previous down starts a drag scale when
                // the tool check passes. lastTapTime is updated on every down, so the interval is
                // measured between downs.
                if (getToolType() == ToolType.hand && (downTime - lastTapTime) < 250) {
                    scaling = true;
                    dragScale(point, MoveState.began);
                }
                lastTapTime = downTime;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting the last finger of a two-finger gesture therefore neither taps nor ends
                // a point move or drag scale.
                if (multiTouchActive) {
                    // Finish multi-touch before accepting single taps
                    multiTouchActive = false;
                    break;
                }
                // CANCEL is treated the same as UP, so a cancelled touch that never started a move
                // or scale still counts as a tap.
                if (movingPoints) {
                    pointerMove(point, MoveState.ended);
                    movingPoints = false;
                }
                else if (!scaling) {
                    tap(point);
                }
                else {
                    dragScale(point, MoveState.ended);
                    scaling = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (multiTouchActive)
                    break;

                if (movingPoints) {
                    pointerMove(point, MoveState.changed);
                }
                else if (scaling) {
                    dragScale(point, MoveState.changed);
                }
                else {
                    // Distance adds up along the path, so back-and-forth wiggles count too; for
                    // example, steps of 6, 5 and 4 reach 15 and start the move. A move cannot
                    // start while scaling.
                    int step = distance(lastPoint, point);
                    moveDistance += step;
                    lastPoint = point;
                    if (moveDistance >= 15) {
                        // Begin moving the points
                        movingPoints = true;
                        // began is sent at the original down point and changed at the current one,
                        // so the control sees the whole displacement from where the finger landed.
                        pointerMove(downPoint, MoveState.began);
                        pointerMove(point, MoveState.changed);
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Angle in radians, in (-π, π], of the vector from b to a.
     */
    private float angle(GameCoordinate a, GameCoordinate b) {
        return (float) Math.atan2(a.getY() - b.getY(), a.getX() - b.getX());
    }

    /**
     * Only pointers 0 and 1 are read. `draggingField` marks that a moveField pan has started and
     * `scaling` that scaling has started.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        // two-finger pan and zoom
        GameCoordinate pt1 = new GameCoordinate();
        // Only pointer indices 0 and 1 are read.
        pt1.setX(event.getX(0));
        pt1.setY(event.getY(0));
        pt1 = toModelCoordinate(pt1);
        GameCoordinate pt2 = new GameCoordinate();
        pt2.setX(event.getX(1));
        pt2.setY(event.getY(1));
        pt2 = toModelCoordinate(pt2);

        // For example, fingers at (100,100) and (200,300) give a midpoint of (150,200).
        GameCoordinate mid = new GameCoordinate();
        mid.setX((pt1.getX() + pt2.getX()) / 2);
        mid.setY((pt1.getY() + pt2.getY()) / 2);

        int span = distance(pt1, pt2);
        float angle = angle(pt1, pt2);

        // Set on every multi-touch event so the single-touch handler ignores the trailing events
        // of this gesture.
        multiTouchActive = true;

        switch (event.getActionMasked()) {

            // Each new finger down resets the baselines, including a third finger, which restarts
            // measurement from the current pair.
            case MotionEvent.ACTION_POINTER_DOWN:
                downPoint = mid;
                lastPoint = mid;
                lastSpan = span;
                initialSpan = lastSpan;
                lastAngle = angle;
                startAngle = lastAngle;
                moveDistance = 0;
                rotationAccum = 0;
                spanAccum = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends only the gestures that have started, sending the final cumulative zoom
                // factor, then resets the flags. moveDistance and spanAccum stay as they are until
                // the next POINTER_DOWN.
                if (draggingField) {
                    moveField(mid, MoveState.ended);
                }
                if (scaling) {
                    zoomAt((float)span / (float)initialSpan, mid, MoveState.ended);
                }
                if (rotating) {
                    rotateAt(angle - lastAngle, mid, MoveState.ended);
                }
                rotating = false;
                scaling = false;
                draggingField = false;
                startAngle = -1;
                lastSpan = -1;
                // Clearing lastPoint makes the next MOVE measure from its own midpoint rather than
                // from a stale one.
                lastPoint = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // Multi-scroll
                if (!draggingField) {
                    // A MOVE arriving after lastPoint was cleared starts measuring from the
                    // current midpoint.
                    lastPoint = (lastPoint != null) ? lastPoint : mid;
                    moveDistance += distance(lastPoint, mid);
                    lastPoint = mid;
                    // The pan starts once at least 2 integer units have been travelled, and began
                    // is sent at downPoint so the pan covers the whole displacement.
                    if (moveDistance > 1) {
                        draggingField = true;
                        moveField(downPoint, MoveState.began);
                        moveField(mid, MoveState.changed);
                    }
                }
                else {
                    moveField(mid, MoveState.changed);
                }

                // Zoom
                if (!scaling) {
                    // Pan and zoom are checked independently on every MOVE, so both can run at
                    // once.
                    spanAccum = spanAccum + Math.abs(lastSpan - span);
                    lastSpan = span;
                    if (spanAccum > 1) {
                        scaling = true;
                        // The factor is cumulative from initialSpan; for example, a span growing
                        // from 100 to 150 gives 1.5.
                        zoomAt((float)span / (float)initialSpan, mid, MoveState.began);
                    }
                }
                else {
                    zoomAt((float)span / (float)initialSpan, mid, MoveState.changed);
                    lastSpan = span;
                }
                break;
            default:
        }
        return true;
    }

    public void drainMessages()
    {
        if (dispatching)
            return;
        dispatching = true;
        // A single MessageInfo is reused for every pop. Message kinds not listed below are popped
        // and ignored.
        MessageInfo msgInfo = new MessageInfo();
        while (gameControl.popGameMessage(msgInfo))
        {
            if (msgInfo.getMessage() == GameMessage.MOVE_COUNT_CHANGED) {
                observers.notifyMoveCountChanged();
            }
            else if (msgInfo.getMessage() == GameMessage.UNDO_STATUS_CHANGED) {
                observers.notifyUndoStatusChanged();
            }
            else if (msgInfo.getMessage() == GameMessage.REDO_STATUS_CHANGED) {
                observers.notifyRedoStatusChanged();
            }
            else if (msgInfo.getMessage() == GameMessage.TASK_STATUS_CHANGED) {
                observers.notifyTaskStatusChanged();
            }
            else if (msgInfo.getMessage() == GameMessage.MODE_CHANGED) {
                observers.notifyGameModeChanged();
            }
            else if (msgInfo.getMessage() == GameMessage.POINT_MOVED) {
                observers.notifyPointMoved();
            }
            else if (msgInfo.getMessage() == GameMessage.NEED_DISPLAY) {
                // Rebuilds and redraws the figure list synchronously, in the middle of the drain.
                readFigures();
            }
            else if (msgInfo.getMessage() == GameMessage.SCREEN_TOUCHED) {
                observers.notifyScreenTouched(msgInfo.getValue() != 0);
            }
        }
        dispatching = false;
    }

    /**
     * Asks the control to regenerate its drawable objects, then pops them until EMPTY. The EMPTY
     * marker is itself added to the list, so the render always receives it as the last entry.
     * Kinds other than the four listed leave all payload fields null. The loop ends only when the
     * control yields EMPTY.
     */
    public void readFigures()
    {
        ArrayList<Figure> figures = new ArrayList<>();
        gameControl.redrawGameObjects();
        for (;;)
        {
            GameObjectType objType = gameControl.popGameObject();
            Figure fig = new Figure();
            fig.kind =  objType;
            if (objType == GameObjectType.LINE)
                fig.line = gameControl.popGameLineObject();
            else if (objType == GameObjectType.ARC)
                fig.arc = gameControl.popGameArcObject();
            else if (objType == GameObjectType.POINT)
                fig.point = gameControl.popGamePointObject();
            else if (objType == GameObjectType.LABEL)
                fig.label = gameControl.popGameLabelObject();
            figures.add(fig);
            if (objType == GameObjectType.EMPTY)
                break;
        }
        // The render gets the whole new list, then a redraw.
        render.setFigures(figures);
        render.redraw();
    }
}
