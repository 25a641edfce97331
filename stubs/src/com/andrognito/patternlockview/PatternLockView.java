// Small working replacement of PatternLockView: a 3x3 grid of dots joined by touch, with listeners and a
// correct/wrong view mode.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the dots that a touch passes within 35% of a cell's width of, in the order they are
 * passed, and skips any dot already taken. Listeners get copies of the list on start, on each new
 * dot, on lift and on clear, and the view redraws after every touch event.
 */
public class PatternLockView extends View {
    /**
     * Only two modes are defined here; the library also has an AUTO_DRAW mode, with value 1.
     */
    public interface PatternViewMode {
        int CORRECT = 0;
        int WRONG = 2;
    }

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private static final int DOT_COUNT = 3;
    private final Dot[][] dots = new Dot[DOT_COUNT][DOT_COUNT];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int viewMode = PatternViewMode.CORRECT;
    private boolean drawing;
    private float touchX;
    private float touchY;

    /**
     * The XML attributes are passed only to View, so the library's styled attributes, such as the
     * dot count and colours, have no effect in this stub.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) dots[r][c] = new Dot(r, c);
        }
    }

    /**
     * Fixed at 3 in this stub, while the library lets the dot count be set.
     */
    public int getDotCount() {
        return DOT_COUNT;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onCleared();
    }

    private float centerX(int column) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
        return getPaddingLeft() + cell * (column + 0.5f);
    }

    private float centerY(int row) {
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
        return getPaddingTop() + cell * (row + 0.5f);
    }

    private void hit(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / (float) DOT_COUNT * 0.35f;
        for (Dot[] row : dots) {
            for (Dot dot : row) {
                if (pattern.contains(dot) || Math.hypot(x - centerX(dot.column), y - centerY(dot.row)) > radius) continue;
                if (pattern.isEmpty()) {
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onStarted();
                }
                pattern.add(dot);
                List<Dot> progress = new ArrayList<>(pattern);
                for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onProgress(progress);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                drawing = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onComplete(complete);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == PatternViewMode.WRONG ? Color.parseColor("#f4511e") : Color.parseColor("#4882ef");
        paint.setColor(color);
        paint.setStrokeWidth(3 * density);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        for (Dot[] row : dots) {
            for (Dot dot : row) {
                boolean selected = pattern.contains(dot);
                paint.setColor(selected ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(dot.column), centerY(dot.row), (selected ? 10 : 6) * density, paint);
            }
        }
    }
}
