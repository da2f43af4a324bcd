// Stand-in for libVLC's IVLCVout: the video output of a MediaPlayer, attached to the preview's
// SurfaceView. Callbacks hear when the views are attached (surfaces created) and detached
// (surfaces destroyed).
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
