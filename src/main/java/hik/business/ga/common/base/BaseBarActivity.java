/*
 * Builds every screen from a shared frame. onCreate sets the title-bar layout, looks up its views,
 * inflates the subclass layout into the content frame and starts ImmersionBar. Only then does it
 * call onCreated, so subclasses can find their views and use the title setters there.
 */
package hik.business.ga.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import hik.business.ga.common.R;

/**
 * 带标题栏的Activity基类：标题栏（返回按钮+标题）在上，子类布局getLayoutId()在下.
 */
public abstract class BaseBarActivity extends BaseActivity {

    protected ImmersionBar immersionBar;

    private View titleBar;

    private TextView titleText;

    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_base_bar);
        titleBar = findViewById(R.id.common_title_bar);
        titleText = findViewById(R.id.common_title_text);
        backButton = findViewById(R.id.common_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        FrameLayout content = findViewById(R.id.common_content);
        // Subclasses supply their content here and must not call setContentView, which would
        // replace the frame and its title bar.
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        // Called last, so the title views and immersionBar are ready for setTitleText and
        // setWhiteTitleTheme.
        onCreated(savedInstanceState);
    }

    /** 内容布局. */
    protected abstract int getLayoutId();

    /** 内容布局加载后调用. */
    protected abstract void onCreated(Bundle savedInstanceState);

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /** 白底黑字的标题栏. */
    public void setWhiteTitleTheme() {
        titleBar.setBackgroundColor(Color.WHITE);
        titleText.setTextColor(Color.BLACK);
        // Reapplies ImmersionBar with a white status bar and dark icons, so they stay visible
        // against the white title.
        immersionBar.statusBarColorInt(Color.WHITE).statusBarDarkFont(true).init();
    }

    public void setShowTitle(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // System back and the title back button share onBackPressedSupport, so overriding that one
        // method changes both.
        onBackPressedSupport();
    }

    /** 返回键和标题栏返回按钮都到这里，默认关闭页面. */
    public void onBackPressedSupport() {
        finish();
    }
}
