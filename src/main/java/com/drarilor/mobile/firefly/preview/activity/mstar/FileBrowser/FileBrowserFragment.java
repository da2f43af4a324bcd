/*
 * Takes a camera folder from its arguments. On every resume it pages through the camera's listing
 * in the background and swaps the result into one shared list. The adapter, the click handlers and
 * the download and delete tasks all work on that list. Selection is a flag on each FileNode,
 * toggled by a long press. The download and delete tasks each copy the selected nodes when they
 * are created, work through them off the UI thread, and then update the list and show a toast only
 * if the fragment still has an activity. A tap hands the file to a video player or an image pager
 * activity.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.mstar.PLVideoViewMstarActivity;
import com.drarilor.mobile.firefly.album.activity.mstar.ReviewsImageMstarActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one camera folder. A tap opens a file, a long press selects it, and the
 * buttons download or delete the selected files.
 */
public class FileBrowserFragment extends Fragment {

	private static final String TAG = "FileBrowserFragment";
	private static final String KEY_IP = "ip";
	private static final String KEY_PATH = "path";
	private static final String KEY_DIR = "dir";
	private static final String KEY_MODE = "mode";
	/** Files asked for in one listing request. */
	private static final int PAGE_COUNT = 16;

	private String mIp;
	private String mPath;
	private String mDir;
	/**
	 * The tasks refill this list in place with clear and addAll instead of replacing it, so the
	 * adapter built over it keeps seeing current contents.
	 */
	private ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
	private FileListAdapter mAdapter;

	/**
	 * Null ip, path or dir mean the camera's address, "/cgi-bin/Config.cgi" and the folder of
	 * mode: "Photo" for 0 (photo), "Normal" for any other (video).
	 */
	public static FileBrowserFragment newInstance(String ip, String path, String dir, int mode) {
		FileBrowserFragment f = new FileBrowserFragment();
		Bundle args = new Bundle();
		args.putString(KEY_IP, ip);
		args.putString(KEY_PATH, path);
		args.putString(KEY_DIR, dir);
		args.putInt(KEY_MODE, mode);
		// Values go through the arguments Bundle, so the fragment manager hands them back when it
		// recreates the fragment.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mIp = args.getString(KEY_IP);
		mPath = args.getString(KEY_PATH);
		mDir = args.getString(KEY_DIR);
		if (mIp == null)
			mIp = CameraCommand.getCameraIp();
		if (mPath == null)
			mPath = "/cgi-bin/Config.cgi";
		// mode is read only when no dir was given; an explicit dir wins over mode.
		if (mDir == null)
			mDir = args.getInt(KEY_MODE) == 0 ? "Photo" : "Normal";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout buttons = new LinearLayout(getActivity());
		Button download = new Button(getActivity());
		download.setText(R.string.download);
		Button delete = new Button(getActivity());
		delete.setText(R.string.delete);
		buttons.addView(download);
		buttons.addView(delete);
		layout.addView(buttons);

		ListView list = new ListView(getActivity());
		// A height of 0 with weight 1 makes the list take all the height left under the button
		// row.
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mAdapter = new FileListAdapter(inflater, mFileList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into mFileList, the same list the
				// adapter was given.
				openFile(mFileList.get(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FileNode node = mFileList.get(position);
				// Returning true consumes the long press, so the toggle does not also open the
				// file through the click listener.
				node.mSelected = !node.mSelected;
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSelected().isEmpty()) {
					MyHint.showToast(getActivity(), MyResources.getString(getActivity(), R.string.gallery_no_file_selected));
				} else {
					new DownloadTask().execute();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSelected().isEmpty()) {
					MyHint.showToast(getActivity(), MyResources.getString(getActivity(), R.string.gallery_no_file_selected));
				} else {
					showDeleteDialog();
				}
			}
		});
		return layout;
	}

	/**
	 * The list is read again each time the screen comes back, so files deleted in a viewer are
	 * gone from it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new LoadFileListTask().execute();
	}

	private List<FileNode> getSelected() {
		List<FileNode> selected = new ArrayList<FileNode>();
		for (FileNode node : mFileList) {
			if (node.mSelected)
				selected.add(node);
		}
		return selected;
	}

	private static boolean isVideo(FileNode node) {
		// The test is case-sensitive: only names ending in upper-case "MP4" count as video, and
		// every other name is treated as a photo.
		return node.mName.endsWith("MP4");
	}

	private static String getFileName(FileNode node) {
		// For example, /SD/Normal/FILE0001.MP4 gives FILE0001.MP4. A name with no "/" gives -1 + 1
		// = 0, so the whole name is kept.
		return node.mName.substring(node.mName.lastIndexOf("/") + 1);
	}

	/**
	 * A video opens in the player; a photo opens in the review pager over the listed photos.
	 */
	private void openFile(FileNode node) {
		if (isVideo(node)) {
			Intent intent = new Intent(getActivity(), PLVideoViewMstarActivity.class);
			// mName already starts with "/", so appending it to the host gives the file's served
			// address.
			intent.putExtra("videoUrl", "http://" + mIp + node.mName);
			intent.putExtra("liveStreaming", 0);
			intent.putExtra("videoName", getFileName(node));
			intent.putExtra("videoPath", node.mName);
			intent.putExtra("mediaCodec", 2);
			startActivity(intent);
		} else {
			ArrayList<FileNode> photos = new ArrayList<FileNode>();
			for (FileNode n : mFileList) {
				if (!isVideo(n))
					photos.add(n);
			}
			Intent intent = new Intent(getActivity(), ReviewsImageMstarActivity.class);
			// The position counts photos only. With [A.JPG, B.MP4, C.JPG], tapping C.JPG gives 1,
			// which is its index among the two photos.
			intent.putExtra("imageposition", photos.indexOf(node));
			// FileNode is Serializable, so the list travels in the intent; the transient
			// thumbnails are dropped on the way.
			intent.putExtra("imagereview", photos);
			startActivity(intent);
		}
	}

	private void showDeleteDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(MyResources.getString(getActivity(), R.string.delete_select))
				.setPositiveButton(MyResources.getString(getActivity(), R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The task copies the selection when it is constructed, so the
								// files deleted are those selected at confirmation, not when the
								// dialog opened.
								new DeleteTask().execute();
							}
						})
				.setNegativeButton(MyResources.getString(getActivity(), R.string.cancel), null)
				.create().show();
	}

	/**
	 * Reads the folder page by page (see CameraCommand.commandListFileUrl). Null when a request
	 * fails.
	 */
	private class LoadFileListTask extends AsyncTask<Void, Integer, ArrayList<FileNode>> {

		@Override
		protected ArrayList<FileNode> doInBackground(Void... params) {
			ArrayList<FileNode> files = new ArrayList<FileNode>();
			int from = 0;
			while (true) {
				// Each loop asks for the next page starting at from. With 40 files the requests
				// return 16, 16 and then 8 lines, and 8 < 16 ends the loop with all 40.
				String result = CameraCommand.sendRequest(
						CameraCommand.commandListFileUrl(mIp, mPath, mDir, from, PAGE_COUNT));
				// One failed page discards the pages already read, so the caller gets null rather
				// than a partial list.
				if (result == null || !result.contains("OK"))
					return null;
				int count = 0;
				for (String line : result.split("\n")) {
					String[] parts = line.split(",");
					// Only lines with exactly three comma fields are files; the leading "0" and
					// "OK" lines have one field and are skipped.
					if (parts.length == 3) {
						// The reply gives path, size, time, while the constructor takes name,
						// time, size, hence the reordered indices.
						files.add(new FileNode(parts[0], parts[2], Long.parseLong(parts[1])));
						count++;
					}
				}
				if (count < PAGE_COUNT)
					return files;
				from += count;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<FileNode> result) {
			Activity a = getActivity();
			if (a == null)
				return;
			if (result == null) {
				MyHint.showToast(a, MyResources.getString(a, R.string.message_fail_get_info));
				return;
			}
			// An empty listing still clears and redraws the list below, whereas a null result
			// leaves the old list showing.
			if (result.isEmpty())
				MyHint.showToast(a, MyResources.getString(a, R.string.no_files));
			mFileList.clear();
			mFileList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Downloads the selected files into Util.local_photo_path under their own names. True when
	 * every file arrived.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Field initializers run on the UI thread when execute is called from a click, so the
		 * selection is read before any background work.
		 */
		private List<FileNode> mSelected = getSelected();
		/**
		 * The application context is kept for the media scan, so the work does not hold on to the
		 * activity.
		 */
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			for (FileNode node : mSelected) {
				// Files with the same name overwrite each other in the local folder.
				String local = Util.local_photo_path + "/" + getFileName(node);
				try {
					URL url = new URL("http://" + mIp + node.mName);
					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					OutputStream output = new FileOutputStream(local);
					byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					// Registers the new file with the media scanner so gallery apps can find it.
					MediaScannerConnection.scanFile(mContext, new String[] { local }, null, null);
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + node.mName);
					// A failed file does not stop the loop; the remaining files are still tried,
					// and the overall result becomes false.
					success = false;
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Activity a = getActivity();
			if (a == null)
				return;
			MyHint.showToast(a, MyResources.getString(a, success ? R.string.downloadover : R.string.downloadfail));
			// Selection is cleared on the copied nodes whether or not their download succeeded.
			for (FileNode node : mSelected) {
				node.mSelected = false;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes the selected files on the camera and drops those the camera confirmed with OK.
	 */
	private class DeleteTask extends AsyncTask<Void, Integer, List<FileNode>> {

		private List<FileNode> mSelected = getSelected();

		@Override
		protected List<FileNode> doInBackground(Void... params) {
			List<FileNode> deleted = new ArrayList<FileNode>();
			for (FileNode node : mSelected) {
				String result = CameraCommand.sendRequest(CameraCommand.commandSetdeletesinglefileUrl(node.mName));
				// A deletion counts only when the camera's reply contains "OK"; null or an error
				// code leaves the file listed.
				if (result != null && result.contains("OK"))
					deleted.add(node);
			}
			return deleted;
		}

		@Override
		protected void onPostExecute(List<FileNode> deleted) {
			Activity a = getActivity();
			if (a == null)
				return;
			// Nodes the camera did not confirm stay in the list and keep their selection.
			mFileList.removeAll(deleted);
			mAdapter.notifyDataSetChanged();
			// The "deleted" toast shows only when every selected file was confirmed; one failure
			// shows the failure message.
			MyHint.showToast(a, MyResources.getString(a,
					deleted.size() == mSelected.size() ? R.string.deleted : R.string.delete_fail));
		}
	}
}
