/*
 * List adapter that keeps its own copy of the camera list. updateData replaces that copy and
 * refreshes the list, and each row is a platform simple_list_item_1 TextView showing the camera
 * name.
 */
package hik.business.ga.video.msg.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hik.business.ga.video.bean.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联监控点列表，每行一个监控点名称.
 */
public class RelationListAdapter extends BaseAdapter {

    private final List<CameraInfo> mCameras = new ArrayList<>();

    private final LayoutInflater mInflater;

    public RelationListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void updateData(List<CameraInfo> cameras) {
        mCameras.clear();
        // Copies into the adapter's own list, so later changes to the caller's list do not show
        // until the next updateData; cameras must not be null.
        mCameras.addAll(cameras);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCameras.size();
    }

    @Override
    public CameraInfo getItem(int position) {
        return mCameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView always comes from this adapter's simple_list_item_1 inflation, so
        // the TextView cast holds.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
