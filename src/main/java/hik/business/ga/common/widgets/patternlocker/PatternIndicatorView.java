/*
 * Draws a small 3x3 dot preview that lights the cells of a given gesture, red when it is marked
 * wrong; updateState copies the cells and requests a redraw.
 */
package hik.business.ga.common.widgets.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势的小预览：3x3小圆点，点亮最近一次手势经过的格子.
 */
public class PatternIndicatorView extends View {

    private final List<Integer> cells = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean error = false;

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(List<Integer> pattern, boolean isError) {
        cells.clear();
        if (pattern != null) {
            // Copying keeps later changes to the caller's list out of the preview; null clears
            // every dot.
            cells.addAll(pattern);
        }
        error = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Dots are a quarter of the smaller cell side: a 90x90 view has 30px cells and a 7.5px
        // radius.
        float r = Math.min(w, h) / 4f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(cells.contains(i) ? (error ? Color.RED : Color.rgb(0x1E, 0x6F, 0xD9)) : Color.LTGRAY);
            // Cell i sits at column i % 3 and row i / 3, so cell 5 is centered in row 1, column 2.
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, r, paint);
        }
    }
}
