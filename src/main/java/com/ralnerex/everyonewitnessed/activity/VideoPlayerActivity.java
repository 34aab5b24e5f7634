/*
 * Plays one video in a JzvdStd player, with a cover image loaded by Glide. Both come from the
 * intent extras that startActivity sets. The back key first gives the player a chance to consume
 * it, and pausing the activity releases every player.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;

/**
 * 视频播放
 */

public class VideoPlayerActivity extends BaseActivity {
    private String videoUrl;
    private String imagePath;

    /**
     * The videoUrl argument is stored under the "videoUrl" extra and passed to the player as its
     * source.
     */
    public static void startActivity(Context context, String videoUrl, String imagePath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("imagePath", imagePath);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        videoUrl = getIntent().getStringExtra("videoUrl");
        imagePath = getIntent().getStringExtra("imagePath");

        JzvdStd jzvdStd = findViewById(R.id.video_player);
        jzvdStd.setUp(videoUrl, "", JzvdStd.SCREEN_WINDOW_NORMAL);
        // imagePath is loaded into the player's thumbnail view, so the cover shows before playback
        // starts.
        Glide.with(mContext).load(imagePath).into(jzvdStd.thumbImageView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, for example by leaving full screen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases all Jzvd players whenever the activity leaves the foreground, so
        // playback does not go on in the background.
        Jzvd.releaseAllVideos();
    }
}
