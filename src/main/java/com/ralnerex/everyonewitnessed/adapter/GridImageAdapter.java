/*
 * Shows the picked media as a grid whose last cell is an add button, so there is always one more
 * cell than list entries. Thumbnails load through Glide, and videos get a marker. Each thumbnail's
 * delete mark removes its entry from the held list and refreshes the grid. Taps on the add cell go
 * to the listener given to the constructor.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The captured files as thumbnails, followed by an add cell. The list given to setList is held,
 * and the delete mark removes from that same list.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The list starts empty so getItemCount works before setList is called. setList keeps the
     * caller's list itself and does not notify the adapter.
     */
    private List<MediaInfo> list = new ArrayList<>();
    private onAddPicClickListener mOnAddPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        this.mContext = context;
        this.mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setList(List<MediaInfo> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add cell. With 3 entries, positions 0 to 2 are media and position
        // 3 is the add cell. An empty list still shows the add cell.
        return list.size() + 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position just past the last entry is the add cell.
        if (position == list.size()) {
            // 添加
            Glide.with(mContext).clear(holder.ivImage);
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.tvVideo.setVisibility(View.GONE);
            holder.tvDel.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            return;
        }
        MediaInfo media = list.get(position);
        holder.tvAdd.setVisibility(View.GONE);
        // The video marker shows only when the mime type equals PictureMimeType.ofVideo().
        holder.tvVideo.setVisibility(media.getMimeType() == PictureMimeType.ofVideo() ? View.VISIBLE : View.GONE);
        holder.tvDel.setVisibility(View.VISIBLE);
        // Drops the click listener that a recycled add cell may have set.
        holder.itemView.setOnClickListener(null);
        Glide.with(mContext).load(media.getPath()).into(holder.ivImage);
        holder.tvDel.setOnClickListener(v -> {
            // The position is read at click time rather than captured at binding, because earlier
            // deletions shift rows. The bounds check ignores a holder that is no longer bound or
            // points past the end.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && index < list.size()) {
                list.remove(index);
                // A full refresh keeps the add cell and every later index in step after the
                // removal.
                notifyDataSetChanged();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvAdd;
        TextView tvVideo;
        TextView tvDel;

        ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_grid_image);
            tvAdd = view.findViewById(R.id.tv_grid_add);
            tvVideo = view.findViewById(R.id.tv_grid_video);
            tvDel = view.findViewById(R.id.tv_grid_del);
        }
    }
}
