/*
 * Registers each activity with ActivityManager on create and unregisters it on destroy.
 */
package hik.business.ga.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 无标题栏的Activity基类，子类自己setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the entry is gone before the superclass tears the
        // activity down.
        ActivityManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }
}
