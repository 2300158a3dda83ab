/*
 * Base page that reads a whole raw text resource as UTF-8 and shows it in one TextView; subclasses
 * supply only the title and resource ids.
 */
package hik.business.ga.portal.setting.views.activity;

import android.os.Bundle;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.portal.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 显示一段文本（res/raw）的页面.
 */
public abstract class TextActivity extends BaseBarActivity {

    protected abstract int getTitleId();

    protected abstract int getTextRawId();

    @Override
    protected int getLayoutId() {
        return R.layout.ga_portal_activity_text;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTitleText(getString(getTitleId()));
        setWhiteTitleTheme();
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = getResources().openRawResource(getTextRawId())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; the text is decoded only after all
            // bytes are collected, so a multi-byte UTF-8 character split across chunks still
            // decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            ((TextView) findViewById(R.id.ga_portal_text)).setText(out.toString("UTF-8"));
        } catch (IOException e) {
            // On a read failure the error is only logged and the text view keeps its layout
            // content.
            e.printStackTrace();
        }
    }
}
