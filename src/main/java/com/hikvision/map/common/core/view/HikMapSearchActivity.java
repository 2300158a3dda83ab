/*
 * Collects a search keyword and type and hands them back to the caller as an activity result. The
 * quit button closes with its own result code and no data, so callers tell the two outcomes apart
 * by result code.
 */
package com.hikvision.map.common.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.hikvision.map.common.R;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.ToastUtil;

/**
 * 地图搜索：返回10带"keyword"和"type"进入搜索，返回11退出搜索.
 */
public class HikMapSearchActivity extends BaseBarActivity {

    public static final int RESULT_SEARCH = 10;
    public static final int RESULT_QUIT_SEARCH = 11;

    /** 搜索类型：按名称、按编码 */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_CODE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_search;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTitleText(getString(R.string.map_search));
        setWhiteTitleTheme();
        final EditText keyword = findViewById(R.id.et_keyword);
        final RadioGroup type = findViewById(R.id.rg_search_type);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty. A toast is shown and the screen stays
                // open.
                if (TextUtils.isEmpty(keyword.getText().toString().trim())) {
                    ToastUtil.showToast(HikMapSearchActivity.this, getString(R.string.map_input_keyword));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("keyword", keyword.getText().toString().trim());
                // Only the code radio button selects TYPE_CODE. Any other checked id, including -1
                // when nothing is checked, sends TYPE_NAME.
                data.putExtra("type", type.getCheckedRadioButtonId() == R.id.rb_search_code ? TYPE_CODE : TYPE_NAME);
                setResult(RESULT_SEARCH, data);
                finish();
            }
        });
        findViewById(R.id.btn_quit_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is attached, so the data the caller receives in onActivityResult is
                // null for this result.
                setResult(RESULT_QUIT_SEARCH);
                finish();
            }
        });
    }
}
