/*
 * Test screen that picks a video from the device media store and plays it in a JzvdStd player with
 * its first frame as poster. Tapping choose launches the system picker. onActivityResult turns the
 * returned content Uri into a file path through the media DATA column and stores it in videoUrl.
 * initVideoPlayer then loads the poster with Glide and sets up the player. Playback is released on
 * pause, and back presses go to the player first.
 */
package com.elrivia.be.act.article;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.ViewHub;

import java.io.File;

public class TestVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the pickers; onActivityResult only handles REQ_VIDEO.
     */
    public final int REQ_VIDEO = 0x7bf;  //视频
    public final int REQ_AUDIO = 0x7c0;  //音频
    TextView choose;//选择
    JzvdStd videoView;
    String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_video);
        findView();
        setView();
    }

    private void findView() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("测试视频");

        choose = findViewById(R.id.choose);
        videoView = findViewById(R.id.videoView);
    }

    private void setView() {
        choose.setOnClickListener(this);
    }

    private void initVideoPlayer(String videoUrl) {
        //获取封面
        getVideoThumb(videoUrl);
        // Sets up the source with an empty title but does not start playback; the user starts it
        // from the player controls.
        videoView.setUp(videoUrl, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases all players when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press, so the activity is only
        // closed when it did not.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 从本地选择视频
     */
    public void selectVideoFromLocal() {
        try {
            // ACTION_PICK over the external video collection with read permission on the returned
            // Uri. Any exception, such as no app handling the pick, is only printed, so the tap
            // then does nothing visible.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQ_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地选择音频
     */
    public void selectAudioFromLocal() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQ_AUDIO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose) {
            selectVideoFromLocal();
        }
    }

    /**
     * 获取视频的第一帧图片
     */
    private void getVideoThumb(String videoUrl) {
        // frame(0) makes Glide decode the frame at time zero of the video as the poster. The
        // memory cache is skipped, while all versions go to the disk cache.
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

    /**
     * Shows a toast and returns if no file exists at the path. Otherwise it reads the frame at
     * time zero with MediaMetadataRetriever, and any error is rethrown unchanged through rethrow.
     */
    private void setFirstPic(String videoPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File file = new File(videoPath);
            if (!file.exists()) {
                ViewHub.showToast("视频文件不存在");
                return;
            }
            retriever.setDataSource(videoPath);
            retriever.getFrameAtTime(0);
            retriever.release();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * 获取本地视频
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_VIDEO) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Queries only the DATA column for a file path. A null cursor or one with
                        // no rows leaves videoUrl unchanged and nothing plays.
                        String[] filePathColumn = {MediaStore.Video.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                return;
                            }
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            videoUrl = cursor.getString(columnIndex);
                            cursor.close();
                            initVideoPlayer(videoUrl);
                        }
                    }
                }
            }
        } else {
            // Any result that is not OK, including cancelling either picker, shows the "please
            // select a video" toast.
            ViewHub.showToast("请选择视频");
        }
    }

    // 不经声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked and the original throwable is thrown as it is,
        // checked or not. The RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
