/*
 * MultiType binder that shows one TimeInfo media entry as a thumbnail, with a play badge when the
 * entry has a video URL. Tapping a video entry opens VideoPlayerActivity with the video and
 * thumbnail URLs. Tapping a picture entry wraps the thumbnail URL in a single LocalMedia and opens
 * PictureSelector's external preview on it. The constructor's Context loads images and starts both
 * screens, and it is cast to BaseActivity for the preview.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.VideoPlayerActivity;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.xingzhi.android.open.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class ContentCheckContentBinder extends ItemViewBinder<Task.TaskModel.PdtSplImages.TimeInfo, ContentCheckContentBinder.ViewHolder> {

     /**
      * Must be a BaseActivity, because the picture preview casts it to one.
      */
     private Context mContext;

    public ContentCheckContentBinder(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    protected ContentCheckContentBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_content_check, parent, false);
        return new ContentCheckContentBinder.ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ContentCheckContentBinder.ViewHolder holder, @NonNull Task.TaskModel.PdtSplImages.TimeInfo timeInfo) {
        // The placeholder is shown while Glide loads the thumbnail URL.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_image_loading);
        Glide.with(mContext)
                .load(timeInfo.getThumbnailUrl())
                .apply(options)
                .into(holder.mIvPicture);
        // Uses the same empty check as the click handler, so the badge appears exactly on rows
        // that open the video player.
        holder.mIvVideoPlay.setVisibility(!TextUtils.isEmpty(timeInfo.getVideoUrl())? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v->{
               if (!TextUtils.isEmpty(timeInfo.getVideoUrl())) {
                   VideoPlayerActivity.startActivity(mContext,timeInfo.getVideoUrl(), timeInfo.getThumbnailUrl());
               } else {
                   // A one-item list, so index 0 in externalPicturePreview is the tapped picture.
                   List<LocalMedia> mediaList = new ArrayList<>();
                   LocalMedia media = new LocalMedia();
                   media.setPath(timeInfo.getThumbnailUrl());
                   mediaList.add(media);
                   PictureSelector.create((BaseActivity) mContext).externalPicturePreview(0,mediaList);
               }
        });
    }

    /**
     * Holds the picture, loading and play-badge image views found in item_content_check.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPicture;
        ImageView mIvLoading;
        ImageView mIvVideoPlay;
        public ViewHolder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.iv_picture);
            mIvLoading = itemView.findViewById(R.id.iv_loading);
            mIvVideoPlay = itemView.findViewById(R.id.iv_video_play);
        }
    }
}
