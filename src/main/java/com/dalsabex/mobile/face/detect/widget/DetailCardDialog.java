/*
 * Shows one recognition result's person details as a card pinned to the bottom of the screen, and
 * closes it with a shrink animation. onCreateView reads the arguments written by newInstance and
 * shows a waiting dialog. It then starts three dictionary lookups (nation, province, city) on a
 * pool, and a fourth task waits on a latch until all three count down. That task then posts to the
 * view, which dismisses the waiting dialog and calls initView to fill the card. onStart sizes the
 * window and photo from the screen and toolbar heights, and 100 ms later adjustViewLayout narrows
 * the name so it clears the photo.
 */
package com.dalsabex.mobile.face.detect.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsabex.mobile.face.common.util.DataDictUtils;
import com.dalsabex.mobile.face.common.util.DensityUtils;
import com.dalsabex.mobile.face.common.util.DeviceUtils;
import com.dalsabex.mobile.face.detect.R;
import com.dalsabex.mobile.face.detect.bean.DetectResultBean;

import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.DateUtil;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.common.hi.core.function.config.HiConfig;
import hik.common.hi.core.function.timeconvert.TimeConvert;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 识别结果详情名片
 */
public class DetailCardDialog extends DialogFragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static final String ARGS_KEY_TOOL_BAR_HEIGHT = "key_tool_bar_height";
    private static final String ARGS_KEY_NARROWED_PANEL_HEIGHT = "key_narrowed_panel_height";
    private static final String ARGS_KEY_DETAIL_INFO = "key_detail_info";
    /**
     * 界面关闭动画时间
     */
    public static final int CARD_SHORT_DURATION = 300;
    /**
     * 界面出场动画时间
     */
    public static final int CARD_FAST_DURATION = 200;

    /**
     * Created with a count of 3, one per lookup Runnable, so the waiting task proceeds only after
     * each lookup has counted down.
     */
    private CountDownLatch countDownLatch;
    TextView sexTv;
    ImageView ivClose;
    RelativeLayout rlDetailCard;
    ImageView ivPic;
    TextView tvName;
    TextView tvBirth;
    TextView tvCardId;
    ImageView ivSex;
    TextView tvAddress;
    /**
     * Both screen sizes are set in onCreateView and read in onStart, which runs after it.
     */
    private int screenWidth;
    private int screenHeight;
    private int tbHeight;// 传进来操作栏的高度值
    /**
     * Computed in onStart and reused as the pivot Y of the close animation.
     */
    private int cardHeight;// 名片高度
    private int narrowedHeight;// 传进来折叠后高度值
    RelativeLayout sexRl;
    TextView tvNation;// 民族
    TextView tvProvinceCity;// 省份或者城市
    private DetectResultBean detail;

    private ObjectAnimator scaleAnimator;

    /**
     * Written by the lookup Runnables on pool threads and read by initView on the UI thread once
     * the latch releases.
     */
    private String nation;
    private String province;
    private String city;

    LoadingDialog dialog;
    private DetailDialogCallbacks callbacks;

    private ExecutorService threadPool;
    /**
     * Runs only when the close animation ends, so the card finishes shrinking before dismiss().
     * The optional callback is notified after the dismiss.
     */
    private final AnimatorListenerAdapter closeListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            dismiss();
            if (callbacks != null) {
                callbacks.closeDialog();
            }
        }
    };

    /**
     * Passes the two heights and the result through fragment arguments, which the framework keeps
     * when it re-creates the fragment, rather than through constructor parameters.
     */
    public static DetailCardDialog newInstance(int tbHeight, int narrowedHeight, DetectResultBean detail) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TOOL_BAR_HEIGHT, tbHeight);
        args.putInt(ARGS_KEY_NARROWED_PANEL_HEIGHT, narrowedHeight);
        args.putParcelable(ARGS_KEY_DETAIL_INFO, detail);
        DetailCardDialog dialog = new DetailCardDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 设置回调
     *
     * @param callbacks 回调
     */
    public void setCallbacks(DetailDialogCallbacks callbacks) {
        // May stay null; closeListener checks for null before calling it.
        this.callbacks = callbacks;
    }


    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ga_face_detect_dialog_detail_card, container, false);
        dialog = DialogUtil.createWaitingDialog(getContext());
        dialog.show();
        // Arguments must be read before the lookups start, because each lookup Runnable
        // dereferences detail.
        tbHeight = getArguments().getInt(ARGS_KEY_TOOL_BAR_HEIGHT);
        narrowedHeight = getArguments().getInt(ARGS_KEY_NARROWED_PANEL_HEIGHT);
        detail = getArguments().getParcelable(ARGS_KEY_DETAIL_INFO);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches and the back key (consumed by returning true) are both blocked, so the
        // close icon wired in initView is the only way out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        screenHeight = DeviceUtils.getScreenHeight(getActivity());
        // Three threads for three lookups. The latch-waiting task, submitted fourth, starts only
        // once a lookup has freed a thread.
        threadPool = Executors.newFixedThreadPool(3);
        // The count must match the number of lookup Runnables submitted below, or await never
        // returns or returns early.
        countDownLatch = new CountDownLatch(3);
        threadPool.execute(nationRunnable);
        threadPool.execute(cityRunnable);
        threadPool.execute(provinceRunnable);
        // Waits in the pool, not on the UI thread, so the waiting dialog shows meanwhile. The
        // lookups' writes to nation, city and province happen-before the return from await, so
        // initView reads the resolved values. The pool's threads end once this has run.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // On interruption the trace is printed and the card is still filled with
                    // whatever the lookups have set so far.
                    e.printStackTrace();
                }
                // View work must run on the main thread, so it is posted from the pool thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        initView();
                    }
                });
            }
        });
        // shutdown refuses new tasks but does not cancel the four already queued.
        threadPool.shutdown();

        // Views are bound synchronously here, before onStart and the posted initView touch them.
        setUpView(view);
        return view;
    }

    /**
     * 获取民族
     */
    private Runnable nationRunnable = new Runnable() {
        @Override
        public void run() {
            nation = DataDictUtils.getNationSync(AppUtil.getContext(), detail.nation);
            countDownLatch.countDown();
        }
    };
    /**
     * 获取省
     */
    private Runnable provinceRunnable = new Runnable() {
        @Override
        public void run() {
            province = DataDictUtils.getProvinceOrCitySync(AppUtil.getContext(), detail.province);
            countDownLatch.countDown();
        }
    };
    /**
     * 获取市
     */
    private Runnable cityRunnable = new Runnable() {
        @Override
        public void run() {
            city = DataDictUtils.getProvinceOrCitySync(AppUtil.getContext(), detail.city);
            countDownLatch.countDown();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // 将弹窗置于底部，高为 screenHeight - 2个操作栏的高度值
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // With screenHeight 1920 and tbHeight 150, the window is 1920 - 300 = 1620 px tall.
        lp.height = screenHeight - 2 * tbHeight;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The card is the window height minus 110 dp. At density 3 that is 1620 - 330 = 1290 px.
        cardHeight = screenHeight - 2 * tbHeight - DensityUtils.dp2px(getActivity(), 110);
        ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
        // Square photo side in integer math: 1290/2 - 1290/5 = 645 - 258 = 387 px.
        layoutParams.height = cardHeight / 2 - cardHeight / 5;
        layoutParams.width = layoutParams.height;
        ivPic.setLayoutParams(layoutParams);

        // getWidth and getLeft return 0 before the views are laid out, so the width check is
        // delayed 100 ms to let layout run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustViewLayout();
            }
        }, 100);
    }

    private void setUpView(View view) {
        ivClose = view.findViewById(R.id.iv_close);
        rlDetailCard = view.findViewById(R.id.rl_detail_card);
        ivPic = view.findViewById(R.id.iv_pic);
        tvName = view.findViewById(R.id.tv_name);
        tvBirth = view.findViewById(R.id.tv_birth);
        tvCardId = view.findViewById(R.id.tv_card_num);
        ivSex = view.findViewById(R.id.ivSex);
        sexRl = view.findViewById(R.id.sexRl);
        sexTv = view.findViewById(R.id.sexTv);
        tvAddress = view.findViewById(R.id.tv_address);
        tvNation = view.findViewById(R.id.tv_nation);
        tvProvinceCity = view.findViewById(R.id.tv_province_city);
    }

    /**
     * 填充名片内容
     */
    private void initView() {
        tvName.setText(detail.name);
        // A non-empty bornTime containing "Z" goes through TimeConvert. It is then shown via
        // isoTimeToShowString when the time-difference switch is on, or else formatted as
        // yyyy-MM-dd HH:mm:ss. Any other value, empty included, is shown unchanged.
        if (!TextUtils.isEmpty(detail.bornTime) && detail.bornTime.contains("Z")) {
            String birthLocTime = TimeConvert.LocalTimeToISOTime(detail.bornTime, "", false);
            if (HiConfig.getInstance().isTimeDiffSwitchOn()) {
                tvBirth.setText(DateUtil.isoTimeToShowString(birthLocTime));
            } else {
                tvBirth.setText(DateUtil.formatTimestamp(TimeConvert.ISOTimeToUTCTime(birthLocTime), "yyyy-MM-dd HH:mm:ss"));
            }
        } else {
            tvBirth.setText(detail.bornTime);
        }
        tvCardId.setText(detail.certificateNumber);
        tvAddress.setText(detail.address);
        // 设置性别
        if (!TextUtils.isEmpty(detail.registerGender)) {
            if ("unknown".equals(detail.registerGender)) {
                sexRl.setVisibility(View.GONE);
            } else if ("male".equals(detail.registerGender)) {
                sexRl.setVisibility(View.VISIBLE);
                sexRl.setBackground(getResources().getDrawable(R.drawable.ga_face_common_male_bg));
                ivSex.setImageResource(R.drawable.ga_face_common_sex_male_icon_with_label);
                sexTv.setText(getResources().getString(R.string.ga_face_detect_sex_male));
            } else if ("female".equals(detail.registerGender)) {
                sexRl.setVisibility(View.VISIBLE);
                sexRl.setBackground(getResources().getDrawable(R.drawable.ga_face_common_female_bg));
                ivSex.setImageResource(R.drawable.ga_face_common_sex_female_icon_with_label);
                sexTv.setText(getResources().getString(R.string.ga_face_detect_sex_female));
            }
        } else {
            sexRl.setVisibility(View.GONE);
        }
        tvNation.setText(nation);
        // If both lookups return the unknown string it is shown once. Otherwise the unknown text
        // is stripped from the city only, e.g. province "P" with an unknown city shows "P".
        if (province.equals(AppUtil.getContext().getString(R.string.ga_face_search_unknown))
                && city.equals(AppUtil.getContext().getString(R.string.ga_face_search_unknown))) {
            tvProvinceCity.setText(AppUtil.getContext().getString(R.string.ga_face_search_unknown));
        } else {
            tvProvinceCity.setText(province + city.replace(AppUtil.getContext().getString(R.string.ga_face_search_unknown),""));
        }
        // Glide shows the placeholder while loading and the error drawable if the photo cannot be
        // loaded.
        Glide.with(getActivity()).load(detail.nginxUrl).placeholder(R.drawable.ga_face_common_img_placeholder).error(R.drawable.ga_face_common_load_img_error).into(ivPic);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the icon stops a second tap from starting another close animation.
                ivClose.setVisibility(View.GONE);
                // Shrinks the card's height from full to zero over 300 ms, decelerating;
                // closeListener then dismisses the dialog.
                scaleAnimator = ObjectAnimator.ofFloat(rlDetailCard, "scaleY", 1f, 0f);
                scaleAnimator.setDuration(CARD_SHORT_DURATION);
                scaleAnimator.setInterpolator(new DecelerateInterpolator());
                rlDetailCard.setPivotY(cardHeight);
                scaleAnimator.addListener(closeListener);
                scaleAnimator.start();
            }
        });
    }

    private void adjustViewLayout() {
        // 如果姓名区域宽度超过图片的左侧区域，缩小姓名宽度，避免遮挡图片
        int space = DensityUtils.dp2px(getActivity(), 5);
        int sexW = ivSex.getWidth();// 当 2 个同时展示的时候，测量长度有值
        int tvNameW = tvName.getWidth();
        int tvNameL = tvName.getLeft();
        int ivPicL = ivPic.getLeft();
        if (tvNameW + tvNameL + sexW + 2 * space > ivPicL) {
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
            nameParams.width = ivPicL - tvNameL - 2 * space - sexW;
            tvName.setLayoutParams(nameParams);
        }
        // Shown here, after any narrowing, so the name appears at its final width.
        tvName.setVisibility(View.VISIBLE);
        tvBirth.setVisibility(View.VISIBLE);
        // 设置性别
        if (!TextUtils.isEmpty(detail.registerGender)) {
            if ("unknown".equals(detail.registerGender)) {
                sexRl.setVisibility(View.GONE);
            } else if ("male".equals(detail.registerGender)) {
                sexRl.setVisibility(View.VISIBLE);
                sexRl.setBackground(getResources().getDrawable(R.drawable.ga_face_common_male_bg));
                ivSex.setImageResource(R.drawable.ga_face_common_sex_male_icon_with_label);
                sexTv.setText(getResources().getString(R.string.ga_face_detect_sex_male));
            } else if ("female".equals(detail.registerGender)) {
                sexRl.setVisibility(View.VISIBLE);
                sexRl.setBackground(getResources().getDrawable(R.drawable.ga_face_common_female_bg));
                ivSex.setImageResource(R.drawable.ga_face_common_sex_female_icon_with_label);
                sexTv.setText(getResources().getString(R.string.ga_face_detect_sex_female));
            }
        } else {
            sexRl.setVisibility(View.GONE);
        }
    }

    /**
     * 回调
     */
    public interface DetailDialogCallbacks {
        /**
         * 详情窗口关闭
         */
        void closeDialog();
    }
}
