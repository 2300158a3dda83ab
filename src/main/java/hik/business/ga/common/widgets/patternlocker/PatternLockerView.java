/*
 * A 3x3 gesture pad: touch down resets and starts a gesture, each cell the finger comes close
 * enough to is appended once, and on release the list goes to onComplete. A delayed task then
 * clears the cells and error flag and fires onClear; updateStatus, for example called from
 * onComplete, paints the gesture red until then. A new touch down cancels a pending clear so an
 * old reset cannot wipe the new gesture.
 */
package hik.business.ga.common.widgets.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3手势密码盘：手指经过的格子依次连成手势，抬起时交给onComplete，显示结果片刻后清空并onClear.
 */
public class PatternLockerView extends View {

    /**
     * How long a finished gesture and any error color stay on screen before clearing.
     */
    private static final long CLEAR_DELAY_MS = 600;

    /**
     * Entry order is the gesture, and each cell appears at most once.
     */
    private final List<Integer> hitCells = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPatternChangeListener listener;

    private boolean error = false;

    private final Runnable clearAction = new Runnable() {
        @Override
        public void run() {
            hitCells.clear();
            error = false;
            invalidate();
            if (listener != null) {
                listener.onClear(PatternLockerView.this);
            }
        }
    };

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** 显示本次手势是否错误. */
    public void updateStatus(boolean isError) {
        error = isError;
        invalidate();
    }

    /** 坐标所在的格子，离格子中心超过格宽的三分之一时为-1. */
    private int cellAt(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Integer division picks the cell, then only a circle around its center counts: in a
        // 300x300 view, (150, 160) is 10px from the center of cell 4 and returns 4, while (110,
        // 110) is about 57px away and returns -1.
        int col = (int) (x / w);
        int row = (int) (y / h);
        // Touches beyond the right or bottom edge give indices above 2 and are rejected here.
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (col + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        // A third of the smaller cell side, the same radius onDraw uses, so the drawn ring marks
        // where a touch counts.
        float r = Math.min(w, h) / 3f;
        return dx * dx + dy * dy <= r * r ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending clear of the previous gesture so it cannot erase this one.
                removeCallbacks(clearAction);
                hitCells.clear();
                error = false;
                if (listener != null) {
                    listener.onStart(this);
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The release point is tested too, so a last cell reached only at lift still
                // counts.
                hit(event.getX(), event.getY());
                // A release that hit no cell reports nothing and schedules no clear.
                if (!hitCells.isEmpty()) {
                    if (listener != null) {
                        // Listeners get a copy, so their list survives the later clear of
                        // hitCells.
                        listener.onComplete(this, new ArrayList<>(hitCells));
                    }
                    postDelayed(clearAction, CLEAR_DELAY_MS);
                }
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps MOVE and UP events coming to this
        // view.
        return true;
    }

    private void hit(float x, float y) {
        int cell = cellAt(x, y);
        // No cells are filled in between: a quick move from cell 0 to cell 2 that never enters the
        // circle of cell 1 joins 0 and 2 directly.
        if (cell >= 0 && !hitCells.contains(cell)) {
            hitCells.add(cell);
            invalidate();
            if (listener != null) {
                listener.onChange(this, new ArrayList<>(hitCells));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float r = Math.min(w, h) / 3f;
        int hitColor = error ? Color.RED : Color.rgb(0x1E, 0x6F, 0xD9);
        for (int i = 0; i < 9; i++) {
            // Hit cells are filled discs, others gray rings.
            paint.setStyle(hitCells.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hitCells.contains(i) ? hitColor : Color.GRAY);
            // This width also applies to the connecting lines drawn below.
            paint.setStrokeWidth(4);
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, r, paint);
        }
        paint.setColor(hitColor);
        // Lines join each consecutive pair of hit cells center to center, in the order entered.
        for (int i = 1; i < hitCells.size(); i++) {
            int a = hitCells.get(i - 1);
            int b = hitCells.get(i);
            canvas.drawLine((a % 3 + 0.5f) * w, (a / 3 + 0.5f) * h, (b % 3 + 0.5f) * w, (b / 3 + 0.5f) * h, paint);
        }
    }
}
