/*
 * Reuses the parent player screen and replaces only its delete action. Both delete buttons stop
 * playback and open a confirmation dialog. On confirmation, a loading indicator is shown and the
 * video's path from the intent goes to AmbaCommandHelper. When a non-null reply to AMBA_DEL_FILE
 * arrives, message 1281 is posted to the main-thread handler, which sets isDelete, hides the
 * loading indicator and closes the screen.
 */
package com.drarilor.mobile.firefly.album.activity.a12;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.album.activity.ntk.PLVideoViewActivity;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.pili.pldroid.player.widget.PLVideoView;

import org.json.JSONObject;

/**
 * The Novatek player with the Ambarella delete: play, download and share come from
 * PLVideoViewActivity; delete sends 1281 with the file's full path, as ImagePagerTextFragment does.
 */
public class PLVideoViewAmbaActivity extends PLVideoViewActivity implements CameraMessageCallback {

    /**
     * Hides PLVideoViewActivity.isDelete, so AlbumActivity reads only this player's deletions.
     */
    public static boolean isDelete;
    private AmbaCommandHelper mCommandHelper;
    private PLVideoView mVideoView;
    /**
     * Comes from the "videoPath" extra and is sent unchanged as the file to delete.
     */
    private String path;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1281:
                    // Set before finish(), so the flag is already true when the previous screen
                    // resumes.
                    isDelete = true;
                    hideLoadingUtil();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below rely on the layout being present, so they come after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        mCommandHelper = new AmbaCommandHelper(this);
        mVideoView = (PLVideoView) findViewById(R.id.VideoView);
        path = getIntent().getStringExtra("videoPath");
        // Replaces the Novatek delete of both button bars.
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stays stopped even if the dialog is cancelled, because the negative
                // button does nothing.
                mVideoView.pause();
                mVideoView.stopPlayback();
                showDeleteDialog();
            }
        };
        findViewById(R.id.delete).setOnClickListener(deleteListener);
        findViewById(R.id.delete_land).setOnClickListener(deleteListener);
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_video)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingUtil();
                        // The loading indicator stays up until the 1281 message reaches the
                        // handler.
                        mCommandHelper.sendDeleteFile(path);
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {

    }

    @Override
    public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
        // Replies come on the connection's thread; the handler finishes on the main thread.
        if (jsonObject != null && cameraMessage.getCommand() == AmbaCommand.AMBA_DEL_FILE) {
            // A null reply, or a reply to any other command, is ignored.
            MyHandler.sendMessage(1281, null, handler);
        }
    }

    @Override
    public void onReceiveNotification(JSONObject jsonObject) {

    }
}
