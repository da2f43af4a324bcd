package com.drarilor.mobile.firefly.preview.activity.mstar.VideoView;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * The live view surface. It plays a stream through libVLC and reports to the handler set with
 * setHandler: arg1 1002 when its 16:9 size (layoutW x layoutH) changes, arg1 1003 when a player
 * starts, and a message whose "msg" bundle entry is 11 once the stream plays.
 */
public class VideoViewer extends SurfaceView {

	private static final String TAG = "VideoViewer";
	private static final int MSG_VIDEOVIEWER_LAYOUT = 1002;
	private static final int MSG_VIDEOVIEWER_START = 1003;
	private static final int MSG_MODE_RTSP_PLAYING = 11;

	public int layoutW;
	public int layoutH;
	/**
	 * Pictures lost by the current player. The libVLC in use reports no statistics, so it stays 0.
	 */
	private static int mLostP = 0;

	private Handler mHandler;
	private LibVLC libvlc;
	private MediaPlayer mMediaPlayer;

	private MediaPlayer.EventListener mPlayerListener = new MediaPlayer.EventListener() {
		@Override
		public void onEvent(MediaPlayer.Event event) {
			Log.e(TAG, "vlc onEvent type:" + event.type);
			if (event.type == MediaPlayer.Event.Playing && mHandler != null) {
				Message m = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", MSG_MODE_RTSP_PLAYING);
				m.setData(bundle);
				mHandler.sendMessage(m);
			}
		}
	};

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public static int getLostP() {
		return mLostP;
	}

	private void sendArg1(int arg1) {
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			m.arg1 = arg1;
			mHandler.sendMessage(m);
		}
	}

	/**
	 * The view keeps the full width and a 16:9 height. Only a change of that size is reported, so
	 * the parent resized to it does not report again.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != layoutW || w * 9 / 16 != layoutH) {
			layoutW = w;
			layoutH = w * 9 / 16;
			if (mMediaPlayer != null)
				mMediaPlayer.getVLCVout().setWindowSize(layoutW, layoutH);
			sendArg1(MSG_VIDEOVIEWER_LAYOUT);
		}
	}

	/**
	 * Releases any earlier player and plays url, with hardware decoding as asked and networkCache
	 * ms of network caching.
	 */
	public void createPlayer(String url, boolean hwDecode, int networkCache) {
		releasePlayer();
		mLostP = 0;
		ArrayList<String> options = new ArrayList<String>();
		options.add("--no-audio");
		options.add("--no-drop-late-frames");
		options.add("--no-skip-frames");
		libvlc = new LibVLC(getContext(), options);
		mMediaPlayer = new MediaPlayer(libvlc);
		mMediaPlayer.setEventListener(mPlayerListener);
		mMediaPlayer.setAudioOutput("");
		mMediaPlayer.setScale(0f);

		IVLCVout vlcVout = mMediaPlayer.getVLCVout();
		vlcVout.setVideoView(this);
		vlcVout.attachViews();
		vlcVout.setWindowSize(layoutW, layoutH);

		Media m = new Media(libvlc, Uri.parse(url));
		m.addOption(":network-caching=" + networkCache);
		m.setHWDecoderEnabled(hwDecode, false);
		mMediaPlayer.setMedia(m);
		mMediaPlayer.play();
		sendArg1(MSG_VIDEOVIEWER_START);
	}

	/**
	 * Does nothing when no player exists.
	 */
	public void releasePlayer() {
		if (libvlc == null)
			return;
		mMediaPlayer.stop();
		mMediaPlayer.getVLCVout().detachViews();
		libvlc.release();
		libvlc = null;
		mMediaPlayer = null;
	}
}
