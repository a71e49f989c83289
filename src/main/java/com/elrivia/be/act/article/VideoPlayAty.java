/*
 * Full-screen playback of the video address passed in the "url" extra, with a fixed default
 * address when the extra is missing or empty. onCreate sets up the window, then findViews wires
 * the back button, binds the player and calls initVideoPlayer. That call loads the first-frame
 * poster with Glide and starts playback at once. Players are released on pause, and back presses
 * go to the player first.
 */
package com.elrivia.be.act.article;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrivia.be.R;
import com.elrivia.be.utils.StringUtil;

//视频回放
public class VideoPlayAty extends Activity {
    JzvdStd videoView;
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.setContentView(R.layout.aty_play_video);

        url = getIntent().getStringExtra("url");
        if (StringUtil.isEmpty(url)) {
            url = "https://video-bucket.example/attachment/20210816/229a4450-8bc1-4601-a06c-59e0a3976580.mp4";
        }

        findViews();
    }

    private void findViews() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.videoView);

        // Runs only after videoView is assigned, since initVideoPlayer uses it.
        initVideoPlayer(url);
    }

    //视频播放
    private void initVideoPlayer(String videoUrl) {
        //获取封面
        getVideoThumb(videoUrl);
        videoView.setUp(videoUrl, "");
        // Unlike the test screen, playback starts as soon as the screen opens.
        videoView.startVideo();
    }

    /**
     * 获取视频的第一帧图片
     */
    private void getVideoThumb(String videoUrl) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .skipMemoryCache(true) //禁用内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有版本的图像
                .frame(0)
                .centerInside();
        Glide.with(this)
                .setDefaultRequestOptions(requestOptions)
                .load(videoUrl)
                .into(videoView.posterImageView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the player did not consume the press.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

}
