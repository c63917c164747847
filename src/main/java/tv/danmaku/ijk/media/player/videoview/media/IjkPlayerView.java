/*
 * Builds its child views in init() and drives one IMediaPlayer at a time: setVideoPath replaces
 * the player, start records the wish to play, and onPrepared starts playback only when that wish
 * is set. The TextureView callbacks hand the Surface to the current player whenever it appears, so
 * a path may be set before or after the surface exists. Because setVideoPath and reset clear
 * mTargetPlaying, start must follow each new path. init() must run before any method that touches
 * the child views.
 */
package tv.danmaku.ijk.media.player.videoview.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a URI through IMediaPlayer on a video surface, with a loading indicator, a start/stop
 * button and a full-screen button. A stop by the user is a manual pause until the next start.
 */
public class IjkPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Told after the start/stop button flips mManualPause; the listener, not this view, decides
     * what happens to the player.
     */
    public interface StartAndStopClickListener {
        void onStart();

        void onStop();
    }

    public interface OnFullClickListener {
        void onClick();
    }

    private TextureView mTextureView;
    private Surface mSurface;
    private ProgressBar mLoading;
    private Button mStartStopButton;
    private IMediaPlayer mPlayer;
    /**
     * True from onPrepared until release; start, stop and isPlaying touch the player only while it
     * is set.
     */
    private boolean mPrepared;
    /**
     * Set by start, so a start that comes before preparation is carried out in onPrepared; cleared
     * on completion and by release.
     */
    private boolean mTargetPlaying;
    /**
     * Toggled only by the button; reset and release leave it unchanged.
     */
    private boolean mManualPause;
    /** Casting the picture to another screen; nothing here turns it on. */
    private boolean mEnableDropScreen;

    private StartAndStopClickListener mStartAndStopClickListener;
    private OnFullClickListener mFullClickListener;
    private IMediaPlayer.OnCompletionListener mCompletionListener;
    private IMediaPlayer.OnErrorListener mErrorListener;

    public IjkPlayerView(Context context) {
        super(context);
    }

    /**
     * Must be called once after construction, since the constructor adds no children. The texture
     * fills the view, the indicator is centered and the button bar sits at the bottom; children
     * added later draw on top.
     */
    public IjkPlayerView init() {
        Context context = getContext();
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        mStartStopButton = new Button(context);
        // This label marks the not-paused state; the click handler swaps between the two labels.
        mStartStopButton.setText("\u505c\u6b62");
        mStartStopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before the listener runs, so isManualPause already returns the new state
                // inside onStop or onStart.
                mManualPause = !mManualPause;
                mStartStopButton.setText(mManualPause ? "\u64ad\u653e" : "\u505c\u6b62");
                if (mStartAndStopClickListener != null) {
                    if (mManualPause) {
                        mStartAndStopClickListener.onStop();
                    } else {
                        mStartAndStopClickListener.onStart();
                    }
                }
            }
        });
        Button fullButton = new Button(context);
        fullButton.setText("\u5168\u5c4f");
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullClickListener != null) {
                    mFullClickListener.onClick();
                }
            }
        });
        bar.addView(mStartStopButton);
        bar.addView(fullButton);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return this;
    }

    /**
     * Lets the activity follow the device's rotation.
     */
    public IjkPlayerView enableOrientation() {
        // Does nothing when the context is not an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        return this;
    }

    public IjkPlayerView setStartAndStopClickListener(StartAndStopClickListener listener) {
        mStartAndStopClickListener = listener;
        return this;
    }

    public IjkPlayerView setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
        return this;
    }

    public IjkPlayerView setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
        return this;
    }

    public IjkPlayerView setFullClickListener(OnFullClickListener listener) {
        mFullClickListener = listener;
        return this;
    }

    /**
     * Opens the URI in a new player; playback begins once it is prepared and start was called. A
     * loading indicator shown before stays until the player is prepared or fails.
     */
    public void setVideoPath(Uri uri) {
        // Drops any previous player and clears mPrepared and mTargetPlaying, so start must be
        // called after this.
        release();
        final IMediaPlayer player = new AndroidMediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                mLoading.setVisibility(GONE);
                // A start that came in while preparing is carried out now.
                if (mTargetPlaying) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Playback has ended, so another start is needed to play again.
                mTargetPlaying = false;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mLoading.setVisibility(GONE);
                // Returns true only when the outer listener exists and reports the error as
                // handled.
                return mErrorListener != null && mErrorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            // Without a surface yet, onSurfaceTextureAvailable attaches it later.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from the calls above releases the player and reaches the error
            // listener as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO.
            reset();
            if (mErrorListener != null) {
                mErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void start() {
        mTargetPlaying = true;
        // Before preparation only the wish is stored, and onPrepared acts on it.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null && mPrepared) {
            // Always followed by reset, so playing again takes setVideoPath and then start.
            mPlayer.stop();
        }
        reset();
    }

    /**
     * Releases the current player; a new setVideoPath plays again.
     */
    public void reset() {
        release();
        // Hides the indicator, which otherwise only onPrepared or onError would hide.
        mLoading.setVisibility(GONE);
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mTargetPlaying = false;
    }

    public boolean isPlaying() {
        // False with no player or before preparation, without asking the player.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public boolean isEnableDropScreen() {
        return mEnableDropScreen;
    }

    public boolean isManualPause() {
        return mManualPause;
    }

    public void showLoading() {
        // Stays visible until onPrepared, onError or reset hides it.
        mLoading.setVisibility(VISIBLE);
    }

    /**
     * Writes the picture on the video surface into the file as JPEG; before the surface has a
     * frame, the view as drawn.
     */
    public void screenShot(File file) throws IOException {
        // Null while the texture is not yet available.
        Bitmap picture = mTextureView.getBitmap();
        if (picture == null) {
            // Math.max keeps the bitmap at least 1×1, since createBitmap rejects zero sizes; a
            // view not yet laid out (0×0) gives a 1×1 image.
            picture = Bitmap.createBitmap(Math.max(1, mTextureView.getWidth()), Math.max(1, mTextureView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            mTextureView.draw(new Canvas(picture));
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90 out of 100.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Closed in finally, so the file handle is freed even if compress throws.
            out.close();
        }
    }

    public void onDestroy() {
        reset();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player that already exists gets the surface now; a later setVideoPath picks it up from
        // mSurface.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        // Detached from the player first, then released; returning true lets the TextureView
        // release the SurfaceTexture itself.
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
