/*
 * Shows one article's detail screen. On create it reads the article id, type and an optional chat
 * target from the intent, then fetches the detail and hands it to initUI. initUI fills the header
 * texts and tag chips, renders the HTML body in a WebView where tapping an image opens it full
 * screen, and sets up an audio panel or a video panel depending on the article's news type. The
 * audio player is shared by the play button, the seekbar listeners, a one-second timer feeding the
 * handler, and onStop/onDestroy, which release it and set it to null. The send button posts a
 * notice either straight to the chat target or, through a patient-selection screen, to the chosen
 * labels or patients.
 */
package com.elrivia.be.act.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.ArticleDetailBean;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情
 */
public class ArticleDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by initUI: tv1 is the title, tv2 is shown only for original articles, tv3 is the
     * author line, tv4 the source, tv5 the release text plus view count, tv6 the summary.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
    WebView webView;
    private LinearLayout keyword;
    private String type;
    private SeekBar seekbar;
    private RelativeLayout seekbarparent;
    private TextView tv_progress, tv_duration;
    /**
     * Message code the timer posts once a second while audio plays; the handler in onCreate
     * refreshes on any message and does not check this code.
     */
    public static int refresh_progress = 10086;
    /**
     * Article id from the "pid" extra. It is the query key for the detail request and the news_id
     * of every send.
     */
    private String pid;
    private ImageView iv_playvoice;
    private AnimationDrawable voiceAnimation;

    /**
     * Null until a voice article is loaded or play is tapped. onStop and onDestroy release it and
     * set it back to null, so the next play tap builds a fresh player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Request code for SelPatientAty; onActivityResult only acts on RESULT_OK with this code.
     */
    final int REQ_PATIENT = 1987;

    /**
     * Last loaded detail. Send callbacks read it to build the chat message, so a send that
     * finishes before the detail arrives sends no chat message.
     */
    ArticleDetailBean detailBean;
    JzvdStd videoView;
    ImageView playvideo, video_firstpic;
    RelativeLayout voicemode, videomode;
    /**
     * Holds the file path of a voice article (news type 1) and stays empty otherwise;
     * startVoicePlay builds a new player from it.
     */
    private String videoUrl = "";
    /**
     * Chat target from the "obj" extra. When present, the send button sends straight to its mid,
     * and it is also passed to ChatUtls.sendArticleMsg.
     */
    XhMessageStatus obj;
    /**
     * Taken from the selection result's "type" extra: 1 sends to the selected labels, 2 to the
     * selected patients, and any other value sends with recive_type 0.
     */
    int patientType;

    /**
     * Static reference to the most recently created instance. onDestroy clears it only if it still
     * points here, so destroying an older screen leaves a newer one registered.
     */
    public static ArticleDetailAty mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.aty_articledetail);
        mInstance = this;
        // The extras are read before findViews because findViews reads showSend to decide whether
        // the bottom send bar is shown.
        pid = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        obj = (XhMessageStatus) getIntent().getSerializableExtra("obj");
        showSend = getIntent().getBooleanExtra("showSend", true);
        findViews();
        getNewsDetail();
        // Created in onCreate on the main thread, so progress messages posted from the Timer's
        // background thread update the seekbar and label on the UI thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The isPlaying check keeps ticks that arrive after a pause or completion from
                // moving the bar. The bar's max is the duration in milliseconds, so the position
                // maps onto it directly.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int current = mediaPlayer.getCurrentPosition();
                    seekbar.setProgress(current);
                    tv_progress.setText(FunctionHelper.toTime(current));
                }
            }
        };
    }

    TextView public_bottom_tv;

    /**
     * Defaults to true when the "showSend" extra is absent.
     */
    boolean showSend;

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("文章详情");
        voicemode = findViewById(R.id.voicemode);
        videomode = findViewById(R.id.videomode);

        public_bottom_tv = findViewById(R.id.public_bottom_tv);
        public_bottom_tv.setText("发送给患者");
        if (showSend) {
            findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottomLine).setVisibility(View.GONE);
        }
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        webView = findViewById(R.id.webView);

        keyword = findViewById(R.id.keyword);

        seekbar = findViewById(R.id.seekbar);
        seekbarparent = findViewById(R.id.seekbarparent);
        tv_progress = findViewById(R.id.tv_progress);
        tv_duration = findViewById(R.id.tv_duration);
        iv_playvoice = findViewById(R.id.iv_playvoice);
        iv_playvoice.setImageResource(R.drawable.voice_stop);
        iv_playvoice.setOnClickListener(this);
        // Stays disabled until a prepared listener enables it, that is, until a voice file has
        // been prepared.
        iv_playvoice.setEnabled(false);
        public_bottom_tv.setOnClickListener(this);

        // 扩大seekbar的可点击范围
        seekbarparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                //获取到seekbar的区域
                Rect seekRect = new Rect();
                seekbar.getHitRect(seekRect);
                if (motionEvent.getY() >= (seekRect.top - 500) && motionEvent.getY() <= (seekRect.bottom + 500)) {
                    float y = seekRect.top + (seekRect.height() / 2);
                    float x;
                    //这里是这样的当我们拖动到头部时设置为起点位置
                    if ((motionEvent.getX() - seekRect.left) < 0) {
                        x = 0;
                        //当我们拖动到最后
                    } else if ((motionEvent.getX() - seekRect.left) > seekRect.width()) {
                        x = seekRect.width();
                        //当我们处于其他位置时
                    } else {
                        x = motionEvent.getX() - seekRect.left;
                    }
                    //移动到指定位置
                    MotionEvent edited_event = MotionEvent.obtain(motionEvent.getDownTime(),
                            motionEvent.getEventTime(),
                            motionEvent.getAction(),
                            x,
                            y,
                            motionEvent.getMetaState());
                    // Returning the seekbar's own result keeps the drag gesture flowing to this
                    // listener. Touches outside the band return false.
                    return seekbar.onTouchEvent(edited_event);
                }
                return false;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null) {
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                        // The player's position is read back after seeking so the label shows
                        // where the player reports it is.
                        int maxinfo = mediaPlayer.getCurrentPosition();
                        Log.d("thmos", "current---" + maxinfo + "--duration--" + mediaPlayer.getDuration());
                        tv_progress.setText(FunctionHelper.toTime(maxinfo));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.seekTo(progress);
            }


        });

        videoView = findViewById(R.id.videoView);
        video_firstpic = findViewById(R.id.video_firstpic);
    }

    Handler handler;

    /**
     * Prepares the audio without starting it, so initUI can show the duration and enable the play
     * button early. If setDataSource throws, the error is only logged and the button stays
     * disabled.
     */
    private void initMediaPlayer(String srcPath) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(srcPath);//设置音频路径
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> {
                int duration = player.getDuration();
                seekbar.setMax(duration);
                tv_duration.setText(FunctionHelper.toTime(duration));
                iv_playvoice.setEnabled(true);
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener((player, i) -> {

            });

            // On completion only the UI is reset; the player stays allocated, so the next tap
            // resumes it through start().
            mediaPlayer.setOnCompletionListener(player -> stopVoicePlay());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as initMediaPlayer, except the prepared listener also starts playback.
     * startVoicePlay uses it when no player exists, for example after onStop has released one.
     */
    private void initMediaPlayerAndPlay(String srcPath) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(srcPath);//设置音频路径
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> {
                int duration = player.getDuration();
                seekbar.setMax(duration);
                tv_duration.setText(FunctionHelper.toTime(duration));
                iv_playvoice.setEnabled(true);
                player.start();
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // 缓冲
                }
            });
            mediaPlayer.setOnCompletionListener(player -> stopVoicePlay());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Play starts the audio. Send goes straight to the chat target when one was passed in;
        // otherwise it opens patient selection, and sending continues in onActivityResult.
        switch (v.getId()) {
            case R.id.iv_playvoice:
                startVoicePlay();
                break;
            case R.id.public_bottom_tv:
                if (obj != null) {
                    sendDrNewsNotice(pid, true);
                } else {
                    startActivityForResult(new Intent(XHThis, SelPatientAty.class), REQ_PATIENT);
                }
                break;
        }
    }

    TimerTask task;
    Timer timer;

    /**
     * Returns early while already playing, so repeated taps do not start extra timers. Otherwise
     * it builds or resumes the player, starts a one-second timer that posts refresh_progress, and
     * swaps the icon for an animation. If the player was built here, ticks are skipped until it
     * finishes preparing, because the handler requires isPlaying.
     */
    private void startVoicePlay() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            return;
        }

        if (null == mediaPlayer) {
            initMediaPlayerAndPlay(videoUrl);
        } else {
            mediaPlayer.start();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(refresh_progress);
            }
        };
        timer.schedule(task, 0, 1000);

        iv_playvoice.setImageResource(R.drawable.animation_playvoice);//播放动画
        // The cast requires animation_playvoice to be an animation drawable; it is started right
        // after being set.
        voiceAnimation = (AnimationDrawable) iv_playvoice.getDrawable();
        voiceAnimation.start();
    }


    /**
     * Resets the icon, bar and label to zero without touching the player. The completion listeners
     * call it.
     */
    public void stopVoicePlay() {
        if (null != voiceAnimation)
            voiceAnimation.stop();
        iv_playvoice.setImageResource(R.drawable.voice_stop);
        seekbar.setProgress(0);
        tv_progress.setText("0:00");
    }

    private void initVideoPlayer(String path) {
        // The poster is requested first, then the player is given the path with an empty title.
        getVideoThumb(path);
        videoView.setUp(path, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all videos here stops video playback whenever the screen leaves the
        // foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped, reset and released, and the field is set to null so
        // startVoicePlay rebuilds it. The UI is returned to the stopped state.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            iv_playvoice.setImageResource(R.drawable.voice_stop);
            seekbar.setProgress(0);
            tv_progress.setText("0:00");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared first, then the same player teardown as onStop runs, in
        // case the screen is destroyed without stopping.
        if (mInstance == this) mInstance = null;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            iv_playvoice.setImageResource(R.drawable.voice_stop);
            seekbar.setProgress(0);
            tv_progress.setText("0:00");
        }
        // Cancels the progress timer currently held in the field.
        if (timer != null)
            timer.cancel();
        // Stops loading and destroys the WebView, since it is not used after this.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, for example to leave full screen, the
        // activity is not finished.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Glide's frame(0) takes the frame at time zero of the video URL as the poster. It skips the
     * memory cache and caches on disk with strategy ALL.
     */
    private void getVideoThumb(String srcPath) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).frame(0).centerInside();
        Glide.with(this).setDefaultRequestOptions(requestOptions).load(srcPath).into(videoView.posterImageView);
    }

    /**
     * The request is built inside onGo of the listener passed to BaseHttpUtils.goAuthorization and
     * is sent with pid and type. The result goes through the shared scheduler and result
     * transformers; a null body is ignored, and an ApiException shows its message as a toast.
     */
    private void getNewsDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pid", pid);
                map.put("type", type);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getNewsDetail(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<ArticleDetailBean>(XHThis, false, "") {
                            @Override
                            public void onNext(ArticleDetailBean obj) {
                                super.onNext(obj);
                                if (obj != null) {
                                    detailBean = obj;
                                    initUI(obj);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    final String message = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Title, author, source and summary fall back to empty text. Other fields are concatenated as
     * they are, so under Java string rules a null one prints as "null".
     */
    private void initUI(ArticleDetailBean obj) {
        tv1.setText(!StringUtil.isEmpty(obj.getNewsTitle()) ? obj.getNewsTitle() : "");
        tv2.setVisibility(obj.isOriginal() ? View.VISIBLE : View.GONE);
        tv3.setText("作者:" + (!StringUtil.isEmpty(obj.getAuthor()) ? obj.getAuthor() : "") + "  " + obj.getDrtitle() + "  " + obj.getHospitalName());
        tv4.setText("来源：" + (!StringUtil.isEmpty(obj.getSource()) ? obj.getSource() : ""));
        tv5.setText(obj.getReleaseOn() + "        " + obj.getSclike() + "人看过");
        tv6.setText(!StringUtil.isEmpty(obj.getSummary()) ? obj.getSummary() : "");

        initWebView(obj.getContent());

        // Tags are split on single spaces, and each piece becomes a chip. The container is cleared
        // first so a repeat load does not duplicate chips. "a b" gives two chips, while "a  b"
        // with two spaces also yields an empty middle chip.
        if (!StringUtil.isEmpty(obj.getTags())) {
            String[] arr = obj.getTags().split(" ");
            keyword.removeAllViews();
            for (int i = 0; i < arr.length; i++) {
                TextView text = new TextView(XHThis);
                text.setGravity(Gravity.CENTER);
                text.setText(arr[i]);
                text.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                text.setBackgroundColor(ContextCompat.getColor(XHThis, R.color.text_f567));
                text.setTextSize(12);
                text.setPadding(18, 4, 18, 4);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = 24;
                layoutParams.gravity = Gravity.CENTER;
                text.setLayoutParams(layoutParams);
                keyword.addView(text);
            }
        }

        // Type 0 hides both panels, 1 shows the audio panel and prepares the file, 2 shows the
        // video panel. Any other value leaves both panels as the layout defines them.
        switch (obj.getNewsType()) {
            case 0:
                voicemode.setVisibility(View.GONE);
                videomode.setVisibility(View.GONE);
                break;
            case 1:
                voicemode.setVisibility(View.VISIBLE);
                videomode.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(obj.getFilePath())) {
                    videoUrl = obj.getFilePath();
                    initMediaPlayer(videoUrl);//初始化音频
                }
                break;
            case 2:
                voicemode.setVisibility(View.GONE);
                videomode.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(obj.getFilePath())) {
                    initVideoPlayer(obj.getFilePath());
                }
                break;
        }
    }


    /**
     * Builds the JSON body. A direct send uses the chat target's mid with is_attention false and
     * recive_type as the string "1". Otherwise patientType picks labels, patient ids or
     * recive_type 0. Example: patientType 2 with selected keys m1 and m2 gives
     * {"recive_type":1,"mids":["m1","m2"],"news_id":pid}.
     */
    private void sendDrNewsNotice(String pid, boolean isIm) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                final JSONObject json;
                try {
                    json = new JSONObject();
                    final JSONArray mids = new JSONArray(), labels = new JSONArray();
                    if (isIm) {
                        mids.put(obj.getMid());
                        json.put("is_attention", false);
                        json.put("mids", mids);
                        json.put("recive_type", "1");
                    } else {
                        if (patientType == 1) {
                            json.put("recive_type", 1);
                            // Label ids are the keys of the application-wide selectLabelHm map;
                            // the values are not sent.
                            for (Map.Entry<Integer, Integer> entry : BWApplication.selectLabelHm.entrySet()) {
                                labels.put(entry.getKey());
                            }
                            json.put("label", labels);
                        } else if (patientType == 2) {
                            json.put("recive_type", 1);
                            // Patient ids are the keys of the application-wide selectUserHm map.
                            for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                                mids.put(entry.getKey());
                            }
                            json.put("mids", mids);
                        } else {
                            json.put("recive_type", 0);
                        }
                    }
                    json.put("news_id", pid);
                    //将Json对象转换为String类型的json
                    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());

                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .SendDrNewsNotice(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "发送中") {
                                @Override
                                public void onNext(Object obj) {
                                    super.onNext(obj);
                                    ViewHub.showivToast("发送成功");
                                    // After success, other screens are told to refresh the article
                                    // list with value 1.
                                    EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));
                                    // Only a direct send also posts an article message into the
                                    // chat. The screen's own obj is reached through
                                    // ArticleDetailAty.this because this callback's parameter,
                                    // also named obj, hides the field.
                                    if (isIm && detailBean != null) {
                                        ChatUtls.sendArticleMsg(ArticleDetailAty.this.obj, String.valueOf(detailBean.getPkid()), detailBean.getNewsTitle(),
                                                String.valueOf(detailBean.getType()), String.valueOf(detailBean.getNewsType()));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        final String message = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("发送成功");
                                        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ReFresh_Article, 1));
                                        if (detailBean != null)
                                            ChatUtls.sendArticleMsg(ArticleDetailAty.this.obj, String.valueOf(detailBean.getPkid()), detailBean.getNewsTitle(),
                                                    String.valueOf(detailBean.getType()), String.valueOf(detailBean.getNewsType()));
                                    }
                                }
                            }));
                } catch (Exception e) {
                    // Any exception while building the body or subscribing is only logged, and
                    // nothing is sent.
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only after RESULT_OK with this screen's request code, then a non-direct
        // send is made using the returned type.
        if (Activity.RESULT_OK == resultCode && requestCode == REQ_PATIENT) {
            patientType = data.getIntExtra("type", 0);
            sendDrNewsNotice(pid, false);
        }
    }

    /**
     * Holds the single image passed to the viewer by the JavaScript bridge.
     */
    private String[] imageUrls;

    private void initWebView(String content) {
        // Text is zoomed to 240 percent. Of the two layout algorithm calls, the later
        // SINGLE_COLUMN one takes effect.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccess(false);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(240);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load any link tapped in the article.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String js = "javascript:function ResizeImages() {"
                        + "var myimg,oldwidth;"
                        + "var maxwidth = document.body.clientWidth;" //屏幕宽度
                        + "for(i=0;i <document.images.length;i++){"
                        + "myimg = document.images[i];"
                        + "if(myimg.width > maxwidth){"
                        + "oldwidth = myimg.width;"
                        + "myimg.width = maxwidth;"
                        + "}"
                        + "}" + "}";
                webView.loadUrl(js);
                webView.loadUrl("javascript:ResizeImages();");
                //  webView加载完毕后给图片设置点击事件
                getImgData(webView);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The condition excludes API 21 itself; from API 22 on, the mode value 0 applies.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(0); //设置WebView允许加载https和http混合内容
        }
        // Network images were blocked in the settings above; they are unblocked here, before the
        // content is loaded.
        webView.getSettings().setBlockNetworkImage(false);
        // Exposed to page scripts as window.jsCallJavaObj; the @JavascriptInterface annotation is
        // what makes showBigImg callable from JavaScript.
        webView.addJavascriptInterface(new JsCallJavaObj() {

            @Override
            @JavascriptInterface
            public void showBigImg(String img) {
                imageUrls = new String[1];
                imageUrls[0] = img;
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                // Opens the image viewer with a one-item array at position 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("imgs", imageUrls);
                intent.putExtra("pos", 0);
                startActivity(intent);
            }
        }, "jsCallJavaObj");

        //加载html文本
        content = content.replace("<img", "<img width='100%'");
        // The preceding replace adds width='100%' to every img tag before loading. The null base
        // URL leaves relative links in the content without a base to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * Injects a script that sets an onclick on each img, passing its src to the bridge. It runs
     * from onPageFinished, so images added to the page later get no handler.
     */
    private void getImgData(WebView mWebView) {

        webView.loadUrl("javascript:(function(){" +
                "var imgs=document.getElementsByTagName(\"img\");" +

                "for(var i=0;i<imgs.length;i++){" +
                "imgs[i].onclick=function(){" +

                "window.jsCallJavaObj.showBigImg(this.src);" +

                "}" +
                "}" +

                "})()");
    }

    /**
     * The bridge object's type; only the annotated override in initWebView is exposed to
     * JavaScript.
     */
    private interface JsCallJavaObj {
        void showBigImg(String img);
    }

}
