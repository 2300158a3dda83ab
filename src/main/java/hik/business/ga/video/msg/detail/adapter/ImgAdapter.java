/*
 * Supplies one FIT_CENTER ImageView per image URL to LoopVPAdapter and binds itself to the given
 * ViewPager on construction.
 */
package hik.business.ga.video.msg.detail.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import hik.business.ga.video.R;

import java.util.ArrayList;

/**
 * 告警抓拍图片的循环翻页，图片由Glide加载.
 */
public class ImgAdapter extends LoopVPAdapter<String> {

    private final Context mContext;

    public ImgAdapter(Context context, ArrayList<String> urls, ViewPager viewPager, OnViewPagerChanged listener) {
        super(urls, listener);
        mContext = context;
        // Called after mContext is assigned, because getItemView needs it once the pager holds
        // this adapter.
        attach(viewPager);
    }

    @Override
    protected View getItemView(String url) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same placeholder shows while loading and when loading fails.
        Glide.with(mContext).load(url).placeholder(R.drawable.ga_video_pic_placeholder)
                .error(R.drawable.ga_video_pic_placeholder).into(imageView);
        return imageView;
    }
}
