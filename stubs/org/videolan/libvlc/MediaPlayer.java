// Stand-in for libVLC's MediaPlayer: the player behind the live previews. It renders nothing.
// play() connects, on a background thread, to the media's host and port (rtsp 554 and http 80
// unless the address gives one) and reports Playing through the listener when the address
// answers, EncounteredError when it does not. stop() drops a pending answer. Events arrive on the
// main looper.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int CONNECT_TIMEOUT = 3000;

    private final LibVLC libVLC;
    private final VLCVout vout = new VLCVout();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private String audioOutput;
    private String aspectRatio;
    private float scale;
    private boolean playing;
    /**
     * Counts play and stop calls, so the answer of an earlier play is dropped.
     */
    private int playCount;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void setAudioOutput(String aout) {
        audioOutput = aout;
    }

    /**
     * The aspect ratio and the scale set below are kept but change nothing, since this stub
     * renders no video, unlike libVLC, which applies them to the picture.
     */
    public synchronized void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Sends no event, unlike libVLC, which reports Stopped; here it only makes a pending play
     * answer be dropped.
     */
    public synchronized void stop() {
        playing = false;
        playCount++;
    }

    public void play() {
        final Media playMedia;
        final int count;
        synchronized (this) {
            playMedia = media;
            count = ++playCount;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Playing means only that a TCP connection to the host opened, unlike libVLC,
                // which opens and decodes the stream and reports Playing once playback starts;
                // EndReached is never sent here.
                final boolean answered = answers(playMedia);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventListener l;
                        synchronized (MediaPlayer.this) {
                            if (count != playCount) {
                                return;
                            }
                            playing = answered;
                            l = listener;
                        }
                        if (l != null) {
                            l.onEvent(new Event(answered ? Event.Playing : Event.EncounteredError));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * True when a TCP connection to the media's host and port opens within the timeout.
     */
    private boolean answers(Media playMedia) {
        if (playMedia == null || libVLC.isReleased() || playMedia.getUri() == null) {
            return false;
        }
        Uri uri = playMedia.getUri();
        String host = uri.getHost();
        int port = uri.getPort();
        if (port == -1) {
            if ("rtsp".equalsIgnoreCase(uri.getScheme())) {
                port = 554;
            } else if ("http".equalsIgnoreCase(uri.getScheme())) {
                port = 80;
            }
        }
        if (host == null || port == -1) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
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

    /**
     * The output keeps its view, window size and whether the views are attached.
     */
    private static class VLCVout implements IVLCVout {
        private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
        private SurfaceView videoView;
        private int windowWidth;
        private int windowHeight;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public void attachViews() {
            if (attached || videoView == null) {
                return;
            }
            attached = true;
            for (Callback callback : callbacks) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            if (!attached) {
                return;
            }
            attached = false;
            for (Callback callback : callbacks) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.addIfAbsent(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
