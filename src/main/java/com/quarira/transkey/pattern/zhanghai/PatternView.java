package com.quarira.transkey.pattern.zhanghai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quarira.transkey.pattern.DisplayModes;
import com.quarira.transkey.pattern.PatternEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of cells that the user joins with one stroke. The view follows the touch, adds each
 * cell it passes (and the cell jumped over between two cells on a line), and tells its
 * PatternEventListener when a pattern starts, grows, is cleared and is finished.
 */
public class PatternView extends View {

    private static final int SIZE = 3;

    protected int lineColor = Color.GRAY;
    protected int activeLineColor = Color.GRAY;
    protected int patternColorPrimary = Color.BLACK;
    protected int patternColorSecondary = Color.RED;
    protected boolean talkBack = false;

    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternEventListener listener;
    private DisplayModes displayMode = DisplayModes.CORRECT;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    private boolean inProgress = false;
    private float dotSizeRatio = 1.0f;
    private float lineSizeRatio = 1.0f;
    private float hitFactor = 1.0f;
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternEventListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayModes displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDotSizeRatio(float dotSizeRatio) {
        this.dotSizeRatio = dotSizeRatio;
        invalidate();
    }

    public void setLineSizeRatio(float lineSizeRatio) {
        this.lineSizeRatio = lineSizeRatio;
        invalidate();
    }

    public void setHitFactor(float hitFactor) {
        this.hitFactor = hitFactor;
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected)
            Arrays.fill(row, false);
        inProgress = false;
        displayMode = DisplayModes.CORRECT;
        invalidate();
    }

    public void addCellToPattern(PatternCell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (talkBack)
            MessageTable.announceForAccessibility(this, String.valueOf(cell.index + 1));
        if (listener != null)
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        invalidate();
    }

    public void handleActionUp() {
        inProgress = false;
        if (listener != null)
            listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled())
            return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                followTouch(touchX, touchY);
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    followTouch(event.getHistoricalX(i), event.getHistoricalY(i));
                followTouch(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty())
                    handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (listener != null)
                        listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void followTouch(float x, float y) {
        PatternCell cell = cellAt(x, y);
        if (cell == null || selected[cell.row][cell.column])
            return;
        if (!inProgress) {
            inProgress = true;
            displayMode = DisplayModes.CORRECT;
            if (listener != null)
                listener.onPatternStart();
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int rowStep = cell.row - last.row;
            int columnStep = cell.column - last.column;
            // a cell lying halfway between two cells on a line is passed, so it joins the pattern
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                int middleRow = last.row + rowStep / 2;
                int middleColumn = last.column + columnStep / 2;
                if (!selected[middleRow][middleColumn])
                    addCellToPattern(PatternCell.create(middleRow, middleColumn));
            }
        }
        addCellToPattern(cell);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private PatternCell cellAt(float x, float y) {
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= SIZE || row >= SIZE)
            return null;
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f * hitFactor;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > hitRadius)
            return null;
        return PatternCell.create(row, column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode || displayMode != DisplayModes.CORRECT;
        int markColor = displayMode == DisplayModes.CORRECT ? patternColorPrimary : patternColorSecondary;

        if (showPath && !pattern.isEmpty()) {
            linePaint.setStrokeWidth(cellSize * 0.05f * lineSizeRatio);
            linePaint.setColor(inProgress ? activeLineColor : displayMode == DisplayModes.CORRECT ? lineColor : patternColorSecondary);
            PatternCell previous = pattern.get(0);
            for (PatternCell cell : pattern) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), centerX(cell.column), centerY(cell.row), linePaint);
                previous = cell;
            }
            if (inProgress)
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, linePaint);
        }

        float radius = cellSize * 0.08f * dotSizeRatio;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean marked = showPath && selected[row][column];
                dotPaint.setColor(marked ? markColor : patternColorPrimary);
                canvas.drawCircle(centerX(column), centerY(row), marked ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
