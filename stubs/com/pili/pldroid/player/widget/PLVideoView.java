// Stand-in for PLDroid's PLVideoView: the view that plays a camera file in the player
// activities. It renders nothing. It keeps the path, options, aspect ratio, looping, controller
// and play state; start() opens the path on a background thread (http 80, rtsp 554 unless the
// address gives a port; a local path must exist) and, once it answers, plays and hides the cover
// view. The controller is shown over the view and drives it as its MediaPlayerControl.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.drarilor.mobile.firefly.album.activity.MediaControllerCustom;
import com.pili.pldroid.player.AVOptions;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PLVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private AVOptions avOptions = new AVOptions();
    private int displayAspectRatio = 1;
    private boolean looping;
    private MediaControllerCustom mediaController;
    private View coverView;
    private boolean prepared;
    private boolean playing;
    private int position;
    /**
     * Counts opens, so the answer for an earlier path or a stopped playback is dropped.
     */
    private int openCount;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMediaController(MediaControllerCustom controller) {
        if (mediaController != null) {
            removeView(mediaController);
            mediaController.setMediaPlayer(null);
        }
        mediaController = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
        }
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
        requestLayout();
    }

    public int getDisplayAspectRatio() {
        return displayAspectRatio;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        prepared = false;
        playing = false;
        position = 0;
        openCount++;
        showCover(true);
    }

    @Override
    public void start() {
        playing = true;
        if (prepared) {
            showCover(false);
            return;
        }
        final String path = videoPath;
        final int timeout = avOptions.getInteger("timeout", DEFAULT_TIMEOUT);
        final int count = ++openCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean answered = answers(path, timeout);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count != openCount) {
                            return;
                        }
                        prepared = answered;
                        if (!answered) {
                            playing = false;
                        }
                        showCover(!(answered && playing));
                    }
                });
            }
        }).start();
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        prepared = false;
        position = 0;
        openCount++;
        showCover(true);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Nothing is decoded, so the length is not known.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(int pos) {
        position = pos;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return avOptions.getInteger("live-streaming", 0) == 0;
    }

    @Override
    public boolean canSeekForward() {
        return avOptions.getInteger("live-streaming", 0) == 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    private void showCover(boolean show) {
        if (coverView != null) {
            coverView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A network address answers when a TCP connection to its host opens within the timeout; a
     * local path answers when the file exists.
     */
    private static boolean answers(String path, int timeout) {
        if (path == null) {
            return false;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return new File(scheme == null ? path : uri.getPath()).exists();
        }
        String host = uri.getHost();
        int port = uri.getPort();
        if (port == -1) {
            if ("http".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("rtsp".equalsIgnoreCase(scheme)) {
                port = 554;
            }
        }
        if (host == null || port == -1) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
