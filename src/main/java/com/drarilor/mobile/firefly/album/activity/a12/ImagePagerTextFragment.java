/*
 * Shows a camera's photo list in a swipeable pager and lets the user download, share or delete the
 * current photo. The list, the position and the host activity are held in static fields, set by
 * the argument constructor, and every handler, adapter and task reads them. On creation, a
 * background thread posts MSG_SUCCESS to the handler, which builds the adapter. Deletion goes to
 * the camera through AmbaCommandHelper, and its reply comes back as message 1281. Sharing needs a
 * local copy, so a missing file is downloaded first and then offered through the Wi-Fi prompt and
 * a share chooser.
 */
package com.drarilor.mobile.firefly.album.activity.a12;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommand;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessage;
import com.drarilor.mobile.firefly.a12.connect.lib.CameraMessageCallback;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseFragment;
import com.drarilor.mobile.firefly.util.MarkUtil;
import com.drarilor.mobile.firefly.util.MyHandler;
import com.drarilor.mobile.firefly.util.MyHint;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.NetConnectionUtil;
import com.drarilor.mobile.firefly.util.ScreenUtils;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.WifiAdminTool;
import com.drarilor.mobile.firefly.util.touchgallery.GalleryWidget.GalleryViewPager;
import com.drarilor.mobile.firefly.util.touchgallery.TouchView.FileTouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class ImagePagerTextFragment extends BaseFragment implements CameraMessageCallback {

    /**
     * Static, so every instance of this fragment shares the host activity, position and list last
     * given to the argument constructor; the no-argument constructor leaves them as they were.
     */
    private static ReviewsImageActivity context;
    private static int currentPosition;
    private static String rentcars_main_advert;
    public static List<FileEntity> entities;
    /**
     * Set to true after a successful delete and never reset here, so other code can see that the
     * list changed.
     */
    public static boolean isDelete;
    private AmbaCommandHelper mCommandHelper;
    private GalleryViewPager advertPager;
    private ImageAdapter mAdapter;
    private TextView advert_view_text;
    private TextView tv_name;
    private TextView tv_size;
    private TextView down;
    private TextView share;
    private TextView delete;
    private ImageView iv_back;
    private int imgWidth;
    private boolean isRun;
    private boolean isAlive;
    private LinearLayout pro_ll;
    private ProgressBar progressBar;
    private boolean isShare;
    private WifiAdminTool wifiAdmin;

    public ImagePagerTextFragment(){
    }
    /**
     * Must run before onCreate, because getData, the adapter and onCreateView all read the static
     * list and position that it stores.
     */
    public ImagePagerTextFragment(Context fc, String gallery_advertising_image_str, List<FileEntity> files, int position){
        context=(ReviewsImageActivity) fc;
        currentPosition=position;
        rentcars_main_advert=gallery_advertising_image_str;
        entities=files;
        // imgWidth is stored per instance, so the no-argument constructor leaves it at 0 and the
        // pager gets zero size.
        imgWidth= ScreenUtils.getScreenWidth(fc);
    }

    /**
     * Runs on the main thread; background threads and camera callbacks post here so the views are
     * only changed from that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MarkUtil.MSG_SUCCESS:
                    initSetup();
                    mAdapter.notifyDataSetChanged();
                    break;
                case MarkUtil.MSG_SWITCH:
                    setCurrentPage();
                    break;
                // 1281 is posted by onReceiveMessage when the camera answers a delete;
                // currentPosition has already been clamped by showDeleteDialog.
                case 1281:
                    hideLoadingUtil();
                    MyHint.showToast(context, MyResources.getString(context, R.string.deleted));
                    isDelete=true;
                    entities.remove(currentPosition);

                    // When the last photo is deleted there is nothing to page through, so the host
                    // activity is closed.
                    if(entities.size()==0){
                        context.finish();
                        return;
                    }
                    // A new adapter is built so the pager recreates every page for the shortened
                    // list.
                    initSetup();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is given this fragment as its callback, so the camera's replies arrive in
        // onReceiveMessage.
        mCommandHelper = new AmbaCommandHelper(this);
        getData();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.damage_adv_view, container, false);
        advertPager = (GalleryViewPager)rootView.findViewById(R.id.advert_view_pager);
        ViewGroup.LayoutParams linearParams = advertPager.getLayoutParams();
        linearParams.width= imgWidth;
        // Keeps a 4:3 shape, for example a 1080 px wide screen gives an 810 px tall pager.
        linearParams.height= imgWidth*3/4;
        advertPager.setLayoutParams(linearParams);

        pro_ll=(LinearLayout) rootView.findViewById(R.id.pro_ll);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);
        iv_back=(ImageView)rootView.findViewById(R.id.iv_back);
        advert_view_text=(TextView)rootView.findViewById(R.id.advert_view_text);
        tv_name=(TextView)rootView.findViewById(R.id.tv_name);
        tv_size=(TextView)rootView.findViewById(R.id.tv_size);
        down=(TextView)rootView.findViewById(R.id.down);
        delete=(TextView)rootView.findViewById(R.id.delete);
        share=(TextView)rootView.findViewById(R.id.share);
        FileEntity file=entities.get(currentPosition);
        // Drops the last four characters, so a name such as IMG_0001.jpg shows as IMG_0001.
        tv_name.setText(file.getName().substring(0,file.getName().length()-4));
        tv_size.setText(file.getMbkb());
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPosition>=entities.size()){
                    return;
                }

                // The local copy is looked up by the photo's name alone, so any file with that
                // name in the photo folder counts as already downloaded.
                if(new File(Util.local_photo_path+"/"+entities.get(currentPosition).getName()).exists()){
                    shareDialog();
                }else{
                    // The flag tells onPostExecute to open the share prompt instead of the result
                    // toast.
                    isShare=true;
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    new DownloadFileFromURL().execute();
                }
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPosition>=entities.size()){
                    return;
                }

                // Cleared so that a download started here ends with the result toast rather than
                // the share prompt.
                isShare=false;
                if(new File(Util.local_photo_path+"/"+entities.get(currentPosition).getName()).exists()){
                    MyHint.showToast(context, MyResources.getString(context, R.string.fileisdownover));
                }else{
                    MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
                    new DownloadFileFromURL().execute();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        return rootView;
    }

    /**
     * wifiAdmin is created in onResume, so this must only run while the fragment has been resumed.
     */
    private void shareDialog() {
        String cancle = context.getString(R.string.share_change_flow);
        String ssid = wifiAdmin.getSSID();

        // The title drops the first and last characters of the SSID string returned by wifiAdmin.
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.share_current_wifi_hint) + ssid.substring(1,ssid.length() - 1))
                .setPositiveButton(context.getString(R.string.share_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // Request code 30 makes onActivityResult share the photo when the user
                        // comes back from the Wi-Fi settings.
                        startActivityForResult(intent, 30);
                    }
                }).setNegativeButton(cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wi-Fi is turned off before the data settings open, so sharing can go
                        // over mobile data instead of the camera's network.
                        wifiAdmin.closeWifi();
                        Intent intent1 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivityForResult(intent1, 30);
                    }
                }).create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(MyApplication.getAppResources().getColor(R.color.blue_text));

        MyApplication.setDialogTextColor(alert);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the share chooser's own result, so it is skipped; returning from either
        // settings screen (code 30) opens the chooser.
        if (requestCode!=100){
            shareImage();
        }
    }

    /**
     * Shows a centred custom toast with an icon and text; the save folder path is filled in only
     * for a successful download.
     */
    private void showResultDialog(int iconRes, int textRes) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_result, null);
        ImageView iv_dear = (ImageView) v.findViewById(R.id.iv_dear);
        TextView tv_dear = (TextView) v.findViewById(R.id.tv_dear);
        if (textRes==R.string.downloadover){
            TextView tv_dear_path = (TextView) v.findViewById(R.id.tv_dear_path);
            tv_dear_path.setText(Util.local_photo_path);
        }
        iv_dear.setImageResource(iconRes);
        tv_dear.setText(textRes);
        toast.setView(v);
        toast.show();
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint_edit)
                .setMessage(R.string.msg_delete_photo)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyHint.showToast(context, MyResources.getString(context, R.string.deleting));
                        showLoadingUtil();
                        // If the position has run past the end of the list, it is stepped back to
                        // the last item before the delete is sent, so message 1281 later removes
                        // that same index.
                        if (currentPosition<entities.size()) {
                            mCommandHelper.sendDeleteFile(entities.get(currentPosition).getPath());
                        }else {
                            currentPosition--;
                            mCommandHelper.sendDeleteFile(entities.get(currentPosition).getPath());
                        }
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }
    /**
     * Each call replaces the adapter; the page listener then keeps currentPosition in step with
     * the user's swipes.
     */
    private void initSetup() {
        mAdapter = new ImageAdapter();
        advertPager.setAdapter(mAdapter);
        // Three pages on each side of the current one stay alive, so nearby images are not
        // reloaded while swiping.
        advertPager.setOffscreenPageLimit(3);

        setCurrentPage();
        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe settles and isRun is false, the counter and name labels are
                // refreshed for the new page.
                if (state == ViewPager.SCROLL_STATE_IDLE && !isRun) {
                    setCurrentPage();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (isRun){
                    }
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }
    private void getData() {
        // Without a connection, no MSG_SUCCESS is sent, so initSetup never runs and the pager
        // gets no adapter.
        if(NetConnectionUtil.isConn(context)){
            download(MarkUtil.MSG_SUCCESS);
        }
    }
    /**
     * The message is sent from a new thread through MyHandler with the list attached; the
     * handler's MSG_SUCCESS branch is what builds the pager.
     */
    public void download(final int downtype) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyHandler.sendMessage(downtype,entities,handler);
            }
        }).start();
    }
    // 设置当前显示第几张
    private void setCurrentPage() {
        // Clamps a position one past the end to the last item, for example with 5 photos and
        // position 5 the pager shows item 4 and the counter reads 5/5.
        if (currentPosition<entities.size()) {
            advertPager.setCurrentItem(currentPosition);
            advert_view_text.setText((currentPosition+1) + "/" + entities.size());
            tv_name.setText(entities.get(currentPosition).getName().substring(0,entities.get(currentPosition).getName().length()-4));
        }else {
            advertPager.setCurrentItem(currentPosition-1);
            advert_view_text.setText(currentPosition + "/" + entities.size());
            tv_name.setText(entities.get(currentPosition-1).getName().substring(0,entities.get(currentPosition-1).getName().length()-4));
        }
    }


    @Override
    public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {

    }
    @Override
    public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
        if(jsonObject!=null) {
            switch (cameraMessage.getCommand()) {
                // Only a delete reply with a non-null body is handled; it is passed to the handler
                // because this callback may not run on the main thread.
                case AmbaCommand.AMBA_DEL_FILE:
                    MyHandler.sendMessage(1281, null, handler);
                    break;

            }
        }
    }
    @Override
    public void onReceiveNotification(JSONObject jsonObject) {

    }

    /**
     * Pages are built from the shared static list; each page is a touch image view that loads its
     * photo from the entity's URL.
     */
    private class ImageAdapter extends PagerAdapter {
        Bitmap bitmap=null;
        private LayoutInflater inflater;
        ImageAdapter() {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((GalleryViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return entities.size();
        }
        /**
         * The download runs on its own thread, so the value returned is whatever the shared bitmap
         * field holds when the method returns; the view itself is set on the UI thread once that
         * thread ends, even after a failure.
         */
        private Bitmap getNetBitmap(final ImageView imageView, final String imageUrl) {
            Log.e("", "getBitmap from net");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        URL url = new URL(imageUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }.start();
            return bitmap;
        }



        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            FileTouchImageView iv = new FileTouchImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setUrl(entities.get(position).getUrl());
            // Inserted at index 0 of the container; the pager finds pages by object identity
            // through isViewFromObject, not by child index.
            container.addView(iv, 0);
            return iv;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object)
                    .getImageView();
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page on
         * notifyDataSetChanged, which is how a deleted photo disappears.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Downloads the current photo into the local photo folder, showing progress and locking the
     * buttons until it ends.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pro_ll.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // The back, download, share and delete controls are disabled so no second download or
            // delete can start while this one runs.
            clickEnabled(false);
        }
        @Override
        protected String doInBackground(String... f_url) {
            File localFile = null;
            try {
                // The photo is read from currentPosition when the task runs, not when it was
                // started.
                URL url = new URL(entities.get(currentPosition).getUrl());
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // The first connection is only used to read the content length; the file is then
                // fetched again through url.openStream.
                conection.getInputStream().close();            // download the file
                // The name is checked by localPhotoFile, so a name that resolves outside the photo
                // folder raises an IOException and the download ends as a failure.
                localFile = localPhotoFile(entities.get(currentPosition).getName());
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                OutputStream output = new FileOutputStream(localFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Progress is the percentage of bytes read, for example 512000 of 1024000
                    // bytes publishes 50.
                    total += count;
                    // publishing the progress....
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Asks the media scanner to index the new file so it shows up in the device
                // gallery.
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{localFile.getPath()}, null,
                        null);
                return "success";
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // The buttons start a download only when no local copy exists, so whatever is there
                // is this download's partial file.
                if (localFile != null) {
                    localFile.delete();
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pro_ll.setVisibility(View.GONE);
            clickEnabled(true);
            int str = R.string.downloadfail;
            int str_bg = R.mipmap.icon_fail;

            // A null result means the download threw; if write access to external storage is not
            // granted, the failure text changes to the permission message.
            if (file_url == null) {
                int permissionCheck = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    str = R.string.downloadfail2;
                }
            }else if (file_url.equals("success")){
                str = R.string.downloadover;
                str_bg = R.mipmap.icon_succes;

                // When the download was started by the share button, the share prompt replaces the
                // success toast.
                if (isShare) {
                    shareDialog();
                    return;
                }
            }

            showResultDialog(str_bg, str);
        }

    }

    /**
     * Resolves the name inside the photo folder and rejects any name whose canonical path lands
     * outside it, for example ../x.jpg.
     */
    private static File localPhotoFile(String name) throws IOException {
        String basePath = new File(Util.local_photo_path + "/").getCanonicalPath();
        File target = new File(Util.local_photo_path + "/" + name).getCanonicalFile();
        // The trailing separator stops a sibling folder whose name begins with the same text from
        // passing the prefix check.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Sets enabled and focusable state of all four action controls together, so they are locked
     * and unlocked as one group.
     */
    private void clickEnabled(boolean b) {
        iv_back.setEnabled(b);
        iv_back.setFocusable(b);
        iv_back.setFocusableInTouchMode(b);
        down.setEnabled(b);
        down.setFocusable(b);
        down.setFocusableInTouchMode(b);
        share.setEnabled(b);
        share.setFocusable(b);
        share.setFocusableInTouchMode(b);
        delete.setEnabled(b);
        delete.setFocusable(b);
        delete.setFocusableInTouchMode(b);
    }

    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
        // A new WifiAdminTool is made on each resume; shareDialog relies on it being set.
        wifiAdmin = new WifiAdminTool(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        isAlive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingUtil();
    }

    /**
     * Keeps showing the prompt until the mobile network reports it is available, and then opens
     * the share chooser.
     */
    private void checkNetworkConnection() {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.share_change_flow_hint))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()) {
                            shareImage();
                        } else {
                            checkNetworkConnection();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    /**
     * Shares the local copy by file URI, so the photo must already be in the photo folder; request
     * code 100 makes onActivityResult ignore the chooser's return.
     */
    public void shareImage() {

        Uri imageUri = Uri.parse("file://"+Util.local_photo_path+"/"+entities.get(currentPosition).getName());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.share)), 100);
    }
}
