/*
 * Hosts an IjkPlayerView as a uni-app component that plays the stream set through the "url"
 * property. Starts go through playUrl, which shows the loading indicator and posts a start one
 * second later on the shared handler. Property changes, start clicks, completion, errors and
 * activity resume all call it. Completion resets and replays, so the stream loops. Activity pause
 * clears pending starts and resets the player, and destroy clears them and releases it. The
 * full-screen click takes a screenshot, which is saved under Download and reported with a
 * "screenShot" event.
 */
package tv.danmaku.ijk.media.player.rtspmodule;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.MediaCodecType;
import tv.danmaku.ijk.media.player.videoview.Settings;
import tv.danmaku.ijk.media.player.videoview.media.IjkPlayerView;

public class RTSPPlayerView extends UniComponent<IjkPlayerView> {

    /**
     * Stream used by any start that runs before the url property sets another.
     */
    private String videoUrl = "rtsp://wowzaec2demo.streamlock.net/vod/mp4:BigBuckBunny_115k.mov";


    /**
     * Set in initComponentHostView. The lifecycle methods and playUrl dereference it, so they
     * depend on the host view having been made first.
     */
    private IjkPlayerView ijkPlayerView;

    /**
     * Used for Settings and Toasts in screenShot, and null until the host view is made, which
     * screenShot checks.
     */
    private Context context;

    /** Holds the delayed starts, which pause and destroy cancel. */
    private final Handler handler = new Handler();
    public RTSPPlayerView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected IjkPlayerView initComponentHostView(Context context) {
        this.context = context;
        IjkPlayerView playerView = new IjkPlayerView(context);
        initIjkPlayerView(playerView);
        this.ijkPlayerView = playerView;
        return playerView;
    }


    /**
     * Stores the new address and starts a delayed playback of it at once, so the host view must
     * already exist.
     */
    @UniComponentProp(name = "url")
    public void playUrl(String url){
        this.videoUrl = url;
        playUrl(this.ijkPlayerView);
    }

    private void initIjkPlayerView(final IjkPlayerView playerView) {
        playerView
                .init()
                .enableOrientation()
                .setStartAndStopClickListener(new IjkPlayerView.StartAndStopClickListener() {
                    @Override
                    public void onStart() {
                        playUrl(playerView);
                    }

                    @Override
                    public void onStop() {
                        playerView.stop();
                    }
                })
                .setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        // Resetting before replay gives setVideoPath a fresh player, which makes
                        // the stream loop.
                        playerView.reset();
                        playUrl(playerView);
                    }
                })
                .setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                        // Retries only while drop screen is off. The posted start checks the same
                        // flag again when it runs.
                        if (!playerView.isEnableDropScreen()) {
                            playUrl(playerView);
                        }
                        return true;
                    }
                })
                .setFullClickListener(new IjkPlayerView.OnFullClickListener() {
                    @Override
                    public void onClick() {
                        // The full-screen click is used for screenshots, not for changing the
                        // layout.
                        screenShot();
                    }
                });

    }

    public void screenShot(){
        if(null != context){
            Settings settings = new Settings(context);
            // screenshots are only possible with software decoding
            if (settings.getUsingMediaCodec() == MediaCodecType.SOFT) {
                // A player that is not playing gets a notice toast and no file.
                if (!this.ijkPlayerView.isPlaying()) {
                    Toast.makeText(context, "视频尚未成功播放", Toast.LENGTH_SHORT).show();
                } else {
                    // The name is the current time to the second, so two shots in the same second
                    // share one path.
                    String fileName = Environment.getExternalStorageDirectory() + "/Download/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                    File file = new File(fileName);
                    file.getParentFile().mkdirs();
                    // When that path already exists, no new image is written, but the event and
                    // toast below still report it.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                            ijkPlayerView.screenShot(file);
                        } catch (IOException e) {
                            // On a failed file creation the method returns before the event and
                            // toast.
                            e.printStackTrace();
                            return;
                        }
                    }
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detailsMap = new HashMap<>();
                    detailsMap.put("filePath",  "file://"+fileName);
                    params.put("detail",detailsMap);
                    fireEvent("screenShot",params );
                    Toast.makeText(context, "截图已保存至" +fileName, Toast.LENGTH_SHORT).show();
                }
            }else {
                // SMART and HARD decoding get this toast instead of a screenshot.
                Toast.makeText(context, "截图不支持硬解", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void playUrl(final IjkPlayerView ijkVideoView) {
        showVideoLoading(ijkVideoView);
        // Playback starts one second after the loading indicator. videoUrl is read when the
        // delay ends, not when the task is posted. The handler is bound to the looper of the thread
        // that made the component.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Because the flag is read when the delay ends, a start posted before drop screen
                // was enabled is skipped.
                if (!ijkVideoView.isEnableDropScreen()) {
                    ijkVideoView.setVideoPath(Uri.parse(videoUrl));
                    ijkVideoView.start();
                }
            }
        }, 1000);
    }

    public void showVideoLoading(IjkPlayerView ijkVideoView) {
        ijkVideoView.showLoading();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Resume restarts playback unless drop screen is on or the user paused by hand.
        if (!ijkPlayerView.isEnableDropScreen() && !ijkPlayerView.isManualPause()) {
            playUrl(ijkPlayerView);
        }
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // With drop screen on, pending starts stay queued and the player keeps its state.
        if (!ijkPlayerView.isEnableDropScreen()) {
            // Pending starts are cleared first so that none runs on the player after the reset.
            handler.removeCallbacksAndMessages(null);
            ijkPlayerView.reset();
        }
    }

    @Override
    public void onActivityDestroy() {
        // The player is released, and any delayed start dropped, before the superclass teardown runs.
        handler.removeCallbacksAndMessages(null);
        ijkPlayerView.onDestroy();
        super.onActivityDestroy();
    }
}
