package hik.business.ga.common.base;

/**
 * 自带标题栏布局的Activity基类（标题栏在各自布局中）.
 */
public class AppActivity extends BaseActivity {
}
