/*
 * Builds a bottom control bar inside a full-size frame and drives an attached MediaPlayerControl
 * from it. The play/pause button toggles the player, and a drag on the seek bar is scaled from
 * 0–1000 to a position in the duration. While the view is attached to a window, mShowProgress runs
 * every half second to pull the state back into the button, the seek bar and both time labels.
 * mDragging keeps those refreshes from fighting a drag that is in progress.
 */
package com.drarilor.mobile.firefly.album.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Player controls at the bottom of the video: a play/pause button and, for recorded files, the
 * position, a seek bar and the duration. The video view it is handed to attaches its player with
 * setMediaPlayer. A tap on the controller shows or hides the bar.
 */
public class MediaControllerCustom extends FrameLayout {

    /**
     * Resolution of the seek bar, so progress is read as thousandths of the duration; 500 is the
     * midpoint.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Delay in milliseconds between runs of mShowProgress.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Null until setMediaPlayer is called; every use below checks for null first.
     */
    private MediaController.MediaPlayerControl mPlayer;
    private LinearLayout mBar;
    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * True between the start and the stop of a touch on the seek bar, so the periodic refresh does
     * not move the thumb or the time out from under the finger.
     */
    private boolean mDragging;

    /**
     * useFastForward asks for fast-forward and rewind buttons; every caller passes false, so none
     * are built. disableProgress (live streams) leaves only the play/pause button.
     */
    public MediaControllerCustom(Context context, boolean useFastForward, boolean disableProgress) {
        super(context);
        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black, so the video stays visible behind the bar.
        mBar.setBackgroundColor(0x99000000);

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player attached, a tap does nothing.
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Updates the icon at once instead of waiting up to PROGRESS_INTERVAL for the next
                // refresh.
                updatePausePlay();
            }
        });
        mBar.addView(mPauseButton);

        mCurrentTime = new TextView(context);
        mCurrentTime.setTextColor(Color.WHITE);
        mBar.addView(mCurrentTime);
        mProgress = new SeekBar(context);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from mShowProgress also triggers this callback, so only user changes
                // seek; without the check each refresh would seek the player.
                if (fromUser && mPlayer != null) {
                    // The long cast prevents int overflow. A one-hour file at 3,600,000 ms times
                    // 1000 is 3.6 billion, past the int limit; progress 250 then gives 900,000 ms.
                    long position = (long) mPlayer.getDuration() * progress / PROGRESS_MAX;
                    mPlayer.seekTo((int) position);
                    mCurrentTime.setText(formatTime((int) position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
            }
        });
        // Zero width with weight 1 lets the seek bar take all the space left between the two time
        // labels.
        mBar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mEndTime = new TextView(context);
        mEndTime.setTextColor(Color.WHITE);
        mBar.addView(mEndTime);
        // The views are hidden rather than left out, so the refresh can still write to them.
        if (disableProgress) {
            mCurrentTime.setVisibility(GONE);
            mProgress.setVisibility(GONE);
            mEndTime.setVisibility(GONE);
        }

        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBar.setVisibility(mBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    /**
     * Attaches the player these controls drive.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Pauses the attached player if it is playing and shows the play button.
     */
    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        // A missing player counts as paused.
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /** Refreshes the button, position and seek bar while the controls are on screen. */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                updatePausePlay();
                int duration = mPlayer.getDuration();
                int position = mPlayer.getCurrentPosition();
                // The duration > 0 check prevents a division by zero when the length is unknown.
                // For example, 30,000 ms of 120,000 ms gives progress 250.
                if (!mDragging && duration > 0) {
                    mProgress.setProgress((int) ((long) position * PROGRESS_MAX / duration));
                    mCurrentTime.setText(formatTime(position));
                }
                // A duration of zero or less shows as 0:00 because formatTime clamps negative
                // values.
                mEndTime.setText(formatTime(duration));
            }
            // Reposts itself even without a player, so the loop keeps running until
            // onDetachedFromWindow removes it.
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mShowProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh loop so it does not keep running on a view that has left the window.
        removeCallbacks(mShowProgress);
        super.onDetachedFromWindow();
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    private static String formatTime(int millis) {
        // Negative input becomes zero. 65,000 ms gives 1:05, and 3,725,000 ms gives 3725 s, shown
        // as 1:02:05.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

}
