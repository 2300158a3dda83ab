/*
 * An edit text that shows a clear icon at its right edge while it has focus and holds text,
 * empties itself when that icon area is tapped, and tells an optional listener whenever it gains
 * focus. The icon state is recomputed in updateClearIcon after construction, on each focus change
 * and after each edit, which the view observes as its own TextWatcher.
 */
package hik.business.ga.common.widgets.clearedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import hik.business.ga.common.R;

/**
 * 带清除图标的输入框：有内容且有焦点时右侧显示清除图标，点击清空；获得焦点时通知OnHasFocusListener.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {

    /** 获得焦点的监听. */
    public interface OnHasFocusListener {
        void onHasFocus();
    }

    private final Drawable clearDrawable;

    private OnHasFocusListener onHasFocusListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.common_edit_clear);
        // Drawables given to setCompoundDrawables need explicit bounds, otherwise they draw with
        // zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        // Sets the initial icon state; it shows only if the view already has focus and text.
        updateClearIcon();
    }

    public void setOnFocusListener(OnHasFocusListener listener) {
        onHasFocusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
        // Only gaining focus is reported; losing focus just hides the icon.
        if (focused && onHasFocusListener != null) {
            onHasFocusListener.onHasFocus();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable; only a release inside the right padding area, which holds
        // the icon, clears the text, and the release is then not passed on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText("") from a tap, which hides the icon again.
        updateClearIcon();
    }
}
