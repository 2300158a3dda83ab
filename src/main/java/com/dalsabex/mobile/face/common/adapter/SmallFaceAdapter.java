/*
 * Shows a horizontal strip of face bitmaps in a RecyclerView, marks one as selected through the
 * ImageView's selected state, and reports taps to an optional callback. The adapter keeps the
 * caller's list itself, so changes to that list show only after a notify call.
 */
package com.dalsabex.mobile.face.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsabex.mobile.face.common.R;

import java.util.List;

/**
 * 人脸小图横条，选中的一张带边框.
 */
public class SmallFaceAdapter extends RecyclerView.Adapter<SmallFaceAdapter.FaceHolder> {

    /** 点击某张人脸. */
    public interface OnItemClickCallBack {
        void faceItemClickCallBack(int whichFace);
    }

    private final Context mContext;

    private final List<Bitmap> mFaces;

    /**
     * -1 selects no row, because adapter positions start at 0.
     */
    private int mSelectPosition = -1;

    private OnItemClickCallBack mCallBack;

    public SmallFaceAdapter(Context context, List<Bitmap> faces) {
        mContext = context;
        mFaces = faces;
    }

    public void setOnItemClickCallBack(OnItemClickCallBack callBack) {
        mCallBack = callBack;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        // Redraws every row so that both the old and the new selected image update their selected
        // state.
        notifyDataSetChanged();
    }

    @Override
    public FaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceHolder(LayoutInflater.from(mContext).inflate(R.layout.ga_face_common_item_small_face, parent, false));
    }

    @Override
    public void onBindViewHolder(final FaceHolder holder, int position) {
        holder.image.setImageBitmap(mFaces.get(position));
        // Selected state is set on every bind because holders are reused; a reused holder that
        // showed the old selection would otherwise keep its border.
        holder.image.setSelected(position == mSelectPosition);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // Reports the holder's adapter position at the time of the click. The adapter
                    // does not change the selection itself, so the callback has to call
                    // setSelectPosition for the border to move.
                    mCallBack.faceItemClickCallBack(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFaces.size();
    }

    static class FaceHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        FaceHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_small_face);
        }
    }
}
