/*
 * Subclasses provide getItemView, and attach installs the adapter and the page listener, then
 * selects the start page. With more than one item the page count is inflated so swiping seems
 * endless in both directions. With zero or one item there is no loop. Page selections are turned
 * into 1-based "i/n" text for the listener, and empty data produces no report.
 */
package hik.business.ga.video.msg.detail.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 循环翻页的ViewPager适配器：页数很大，从中间开始，第i页显示第(i % n)项；翻页时报告"序号/总数".
 *
 * @param <T> 每页的数据
 */
public abstract class LoopVPAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /** 翻页时的页码"i/n". */
    public interface OnViewPagerChanged {
        void onPageChanged(String pageNum);
    }

    /**
     * Repetition factor for more than one item: 3 items give 3000 pages, and attach starts at 500
     * × 3 = 1500, which is item 0 with 1500 pages on either side.
     */
    private static final int LOOPS = 1000;

    protected final List<T> mDatas;

    private final OnViewPagerChanged mListener;

    public LoopVPAdapter(List<T> datas, OnViewPagerChanged listener) {
        mDatas = datas;
        mListener = listener;
    }

    /** 显示在viewPager上，从中间一页开始. */
    protected void attach(ViewPager viewPager) {
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        // The start page is a multiple of the item count, so it always shows item 0; with 0 or 1
        // item page 0 is used.
        viewPager.setCurrentItem(mDatas.size() > 1 ? LOOPS / 2 * mDatas.size() : 0, false);
        // Reports the starting page directly so the "i/n" text is set before any swipe, e.g. "1/3"
        // for 3 items.
        onPageSelected(viewPager.getCurrentItem());
    }

    /** 一页的视图. */
    protected abstract View getItemView(T data);

    @Override
    public int getCount() {
        // With 0 or 1 item the count equals the item count, so an empty list shows no page and a
        // single image cannot be swiped.
        return mDatas.size() > 1 ? mDatas.size() * LOOPS : mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a page to its item, e.g. with 3 items page 1501 shows item 1.
        View view = getItemView(mDatas.get(position % mDatas.size()));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are built fresh per page and removed here; nothing is reused between pages.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageSelected(int position) {
        // The empty check also keeps the modulo below from dividing by zero.
        if (mListener != null && !mDatas.isEmpty()) {
            // The shown number is 1-based: page 1502 with 3 items gives 2 + 1, so "3/3".
            mListener.onPageChanged((position % mDatas.size() + 1) + "/" + mDatas.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
