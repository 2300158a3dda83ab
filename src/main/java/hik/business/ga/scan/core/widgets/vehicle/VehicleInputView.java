/*
 * Single-line plate input that upper-cases typed letters and caps length through filters set in
 * the constructor.
 */
package hik.business.ga.scan.core.widgets.vehicle;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * 车牌输入框：字母自动大写，最多8位（新能源车牌）.
 */
public class VehicleInputView extends AppCompatEditText {

    public static final int MAX_LENGTH = 8;

    public VehicleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any filters applied from XML attributes such as maxLength, leaving
        // these two as the only active ones.
        setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(MAX_LENGTH)});
        setSingleLine(true);
    }
}
