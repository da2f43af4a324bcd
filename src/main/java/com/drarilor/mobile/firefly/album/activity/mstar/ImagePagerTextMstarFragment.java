/*
 * Shows a camera's photo list as a swipeable pager and lets the user download, share or delete the
 * photo on screen. The constructor stores the list, start index and hosting activity in static
 * fields that the methods and the adapter read. currentPosition is the shared cursor: swipes
 * update it and each action reads it. Work runs on a background thread or AsyncTask and reports
 * back through handler, whose message codes either rebuild the adapter or drop the deleted entry.
 * Downloads go to Util.local_photo_path, and sharing first makes sure a local copy exists there.
 */
package com.drarilor.mobile.firefly.album.activity.mstar;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.ui.BaseFragment;
import com.drarilor.mobile.firefly.util.AppConstant;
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

/**
 * The static fields make one instance's list, cursor and activity visible to any later instance,
 * including one built with the no-argument constructor, which leaves them as the last constructor
 * call set them.
 */
@SuppressLint("ValidFragment")
public class ImagePagerTextMstarFragment extends BaseFragment {
	private static String rentcars_main_advert;
	/**
	 * Index into entities of the page on screen. After a removal it can equal entities.size(), and
	 * setCurrentPage and CameraDeleteFile then step back by one.
	 */
	private static int currentPosition = 0;
	/**
	 * The delete handler removes from this list in place, so getCount and every index read see the
	 * shorter list at once.
	 */
	public  static List<FileNode> entities;
	
	private GalleryViewPager advertPager;
	private TextView advert_view_text;
	private ImageAdapter mAdapter;
	/**
	 * Read by the scroll listener: while false, a pager that comes to rest refreshes the counter
	 * and name.
	 */
	private boolean isRun;
	/**
	 * Screen width taken by the constructor; onCreateView sizes the pager from it.
	 */
	private int imgWidth;
	private static ReviewsImageMstarActivity context;// 上下文
	
	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_size;
	private TextView down;
	private TextView delete;
    private LinearLayout pro_ll;
    private ProgressBar progressBar;
    private TextView share;
    
    private WifiAdminTool wifiAdmin;
    /**
     * Set true when a delete message is handled; it is static and public, so it outlives this
     * fragment.
     */
    public static boolean isDelete = false;
    /**
     * Tells DownloadFileFromURL.onPostExecute whether a finished download should go on to
     * shareDialog. The share button sets it and the download button clears it.
     */
    private boolean isShare = false;
    private boolean isAlive = false;
    
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs there rather than on the background threads that post to it.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MarkUtil.MSG_SWITCH:
				setCurrentPage();
				break;
			
			// Posted by CameraDeleteFile.onPostExecute whatever the request returned. The entry at
			// currentPosition is removed: deleting index 2 of 3 leaves 2 entries, so
			// setCurrentPage falls back to index 1 and shows 2/2. An emptied list closes the
			// activity instead of rebuilding an adapter with no pages.
			case 1281:
				hideLoadingUtil();
				MyHint.showToast(context, MyResources.getString(context, R.string.deleted));
				isDelete = true;
				entities.remove(currentPosition);
				if (entities.size() == 0) {
					context.finish();
					return;
				}
				initSetup();
				mAdapter.notifyDataSetChanged();
				break;
				
			// Reached from getData's background post, and the pager gets its adapter here.
			case MarkUtil.MSG_SUCCESS:
				initSetup();
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	public ImagePagerTextMstarFragment(){}
	/**
	 * The context must be a ReviewsImageMstarActivity; any other Context fails the cast with
	 * ClassCastException.
	 */
	public ImagePagerTextMstarFragment(Context context,String rentcars_main_advert,List<FileNode> entities,int currentPosition) {
		ImagePagerTextMstarFragment.context = (ReviewsImageMstarActivity) context;
		ImagePagerTextMstarFragment.currentPosition = currentPosition;
		ImagePagerTextMstarFragment.rentcars_main_advert = rentcars_main_advert;
		ImagePagerTextMstarFragment.entities = entities;
		imgWidth = ScreenUtils.getScreenWidth(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Posts MSG_SUCCESS only when a network is connected; otherwise no adapter is set.
		getData();
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.damage_adv_view, container, false);
		
		advertPager = (GalleryViewPager) view.findViewById(R.id.advert_view_pager);
		LayoutParams layoutParams = advertPager.getLayoutParams();
		layoutParams.width = imgWidth;
		// Keeps a 4:3 frame with integer maths: a 1080 px width gives 1080*3/4 = 810 px height.
		layoutParams.height = layoutParams.width * 3/4;
		advertPager.setLayoutParams(layoutParams);
		
		pro_ll = (LinearLayout) view.findViewById(R.id.pro_ll);
	    progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		advert_view_text = (TextView) view.findViewById(R.id.advert_view_text);
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_size = (TextView)view.findViewById(R.id.tv_size);
		down = (TextView)view.findViewById(R.id.down);
		delete = (TextView)view.findViewById(R.id.delete);
		share = (TextView)view.findViewById(R.id.share);
		
		// currentPosition must index entities, and each name needs at least four characters,
		// because the last four are cut for display: "A001.JPG" shows "A001".
		FileNode n = entities.get(currentPosition);
		tv_name.setText(n.mName.substring(0, n.mName.length() - 4));
		tv_size.setText(""+getSizeText(n.mSize));
		
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares at once only when a local copy with the same base name exists. Otherwise
				// it downloads first with isShare set, and onPostExecute opens shareDialog after a
				// success.
				if(currentPosition < entities.size()){// 分享
					File f = new File(Util.local_photo_path+"/"+new File(entities.get(currentPosition).mName).getName());
					if (f.exists()) {
						// 提醒更换网络
						shareDialog();
					} else {
						isShare = true;
						MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
						new DownloadFileFromURL().execute();
					}
				}
			}
		});
		
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check covers a cursor left at entities.size() after a delete.
				// Clearing isShare keeps a plain download from going on to the share dialog.
				if(currentPosition < entities.size()){// 下载
					isShare = false;
					File f = new File(Util.local_photo_path+"/"+new File(entities.get(currentPosition).mName).getName());
					if (f.exists()) {
						MyHint.showToast(context, MyResources.getString(context, R.string.fileisdownover));
					} else {
						MyHint.showToast(context, MyResources.getString(context, R.string.downloading));
						new DownloadFileFromURL().execute();
					}
				}
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 showDeleteDialog();
			}
		});
		return view;
	}
	
	/**
	 * Divides by 1024 per step. 512000 bytes gives 500.0, printed whole as 500 plus KB. 5242880
	 * gives 5120 KB, which is over 1024, so the result is 5.00 plus MB. Exactly 1024 KB is not
	 * above the threshold and stays in KB. KB values are truncated, not rounded.
	 */
	private String  getSizeText(long size){
		String sizeString = "";
		double dSize = Double.valueOf(size)/1024;
		if (dSize > 1024 ) {
			dSize = dSize/1024;
			if ( dSize > 1024 ) {
				dSize = dSize/1024;
				sizeString = String.format("%.2f", dSize)+AppConstant.GB;
	        }else{
	        	sizeString = String.format("%.2f", dSize)+AppConstant.MB;
	        }
        }else{
        	int iSize = (int) dSize;
        	sizeString = iSize+AppConstant.KB;
        }
		return sizeString;
	}
	
	private void shareDialog(){
		String changeFlowText = context.getString(R.string.share_change_flow);
		// wifiAdmin is built in onResume, so the fragment must have resumed. The title drops the
		// first and last character of the returned SSID.
		String ssid = wifiAdmin.getSSID();
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.share_current_wifi_hint)+ssid.substring(1, ssid.length()-1))
		.setPositiveButton(context.getString(R.string.share_change), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			   Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		       // Both buttons use request code 30. It differs from 100, so when the user returns
		       // from settings, onActivityResult calls shareImage.
		       startActivityForResult(wifiSettingsIntent,30);
			}
		})
		.setNegativeButton(changeFlowText, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 wifiAdmin.closeWifi();
				 Intent wifiSettingsIntent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
			     startActivityForResult(wifiSettingsIntent,30);
			}
		}).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(MyApplication.getAppResources().getColor(R.color.blue_text));
		MyApplication.setDialogTextColor(dialog);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 belongs to the share chooser. Skipping it keeps a return from the chooser
		// from opening the chooser again.
		if(requestCode != 100){
			shareImage();
		}
	}

    /**
     * Copies the file at currentPosition from the camera to Util.local_photo_path. onPreExecute
     * disables the controls and onPostExecute enables them again. The returned string, success or
     * error, picks the result shown.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pro_ll.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            clickEnabled(false);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            String fileName = null;
            try {
                URL url = new URL( "http://"+CameraCommand.getCameraIp() +entities.get(currentPosition).mName);

                // This first connection only reads the content length; the data itself is read
                // through a second stream from url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                conection.getInputStream().close();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                
                fileName = entities.get(currentPosition).mName;
                // Keeps the part after the last slash: /DCIM/A001.JPG becomes A001.JPG, the same
                // base name the share and download buttons check for.
                fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                // Output stream to write file
                OutputStream output = new FileOutputStream(Util.local_photo_path+"/" + fileName);
                byte data[] = new byte[1024];

                long total = 0;

                // Each chunk reports total*100/length: 8192 of 32768 bytes gives 25. A reported
                // length of 0 makes the long division throw ArithmeticException, and the catch
                // turns that into error.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                //更新系统
                MediaScannerConnection.scanFile(getActivity().getApplicationContext(),new String[] {  Util.local_photo_path+"/" +fileName }, null,null);
            } catch (Exception e) {
                // A partial copy is removed, so a later download or share does not take it as done.
                if (fileName != null)
                    new File(Util.local_photo_path+"/" + fileName).delete();
                Log.e("Error: ", e.getMessage());
                return "error";
            }

            return "success";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pro_ll.setVisibility(View.GONE);
            clickEnabled(true);
            
            // The failure icon and text are the defaults, and only success switches them. A
            // successful share download goes on to shareDialog and shows no result toast.
            int icon = R.mipmap.icon_fail;
        	int msg  = R.string.downloadfail;
            if (file_url != null) {
            	if(file_url.equals("success")){
                	icon = R.mipmap.icon_succes;
                	msg = R.string.downloadover;
                	
                	if(isShare){
                		shareDialog();
                		return;
                	}
                }
             } else {
            	// A null result picks its message by whether write-storage permission is granted.
            	int checkPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            	if ( checkPermission != PackageManager.PERMISSION_GRANTED ) {
            		msg = R.string.downloadfail2;
            	}
             }
            showResultDialog(icon, msg);
        }
    }
    
    /**
     * Shows a centred custom toast built from dialog_result. Only the download-complete message
     * also shows the save folder.
     */
    private void showResultDialog(int res,int msg){
    	Toast toast=new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
    	View view=LayoutInflater.from(context).inflate(R.layout.dialog_result, null);
    	ImageView ivDear=(ImageView)view.findViewById(R.id.iv_dear);
    	TextView tvDear=(TextView)view.findViewById(R.id.tv_dear);
    	 
    	if (msg == R.string.downloadover) {
    		TextView tvPath = (TextView) view.findViewById(R.id.tv_dear_path);
    		tvPath.setText(Util.local_photo_path);
		}
    	
		ivDear.setImageResource(res);
		tvDear.setText(msg);
		toast.setView(view);
		toast.show();
    }

    /**
     * Confirming shows the loading overlay and starts CameraDeleteFile; the 1281 handler case
     * hides the overlay again.
     */
    private void showDeleteDialog(){
    	new AlertDialog.Builder(context).setTitle(R.string.hint_edit).setMessage(R.string.msg_delete_photo)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyHint.showToast(context, MyResources.getString(context, R.string.deleting));
				showLoadingUtil();
				new CameraDeleteFile().execute();
			}
		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
    }
    /**
     * @Description: 初始化
     */
	private void initSetup() {
		// Replaces the adapter so the pager rebuilds every page from entities, then moves to
		// currentPosition. It also attaches a listener that keeps currentPosition in step with
		// swipes. It needs advertPager, which onCreateView assigns.
		mAdapter = new ImageAdapter();
		advertPager.setAdapter(mAdapter);
		setCurrentPage();
		advertPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When a swipe comes to rest and isRun is false, the counter and name are
				// refreshed for the new page.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (!isRun) {
						setCurrentPage();
					}
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (isRun) {
					}
				}
			}
		});
	}

	/**
	 * @Description:下载数据
	 */
	private void getData() {
		if (NetConnectionUtil.isConn(context)) {// 网络是否连接
			 download(MarkUtil.MSG_SUCCESS);
		}
	}

	/**
	 * @Description: 在后台线程把文件列表发给handler
	 * @param what
	 */
	public void download(final int what) {
		// The thread only hands what, entities and handler to MyHandler.sendMessage; handleMessage
		// then switches on what.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MyHandler.sendMessage(what, entities,handler);
			}
		});
		thread.start();
	}

	/**
	 * 设置当前页面下标
	 */
	private void setCurrentPage() {
		// Below size the counter is one-based: index 0 of 5 shows 1/5. When a delete leaves
		// currentPosition equal to entities.size(), the last page is shown instead and the counter
		// reads currentPosition/size, such as 2/2.
		if (currentPosition < entities.size()) {
			advertPager.setCurrentItem(currentPosition);
			advert_view_text.setText(currentPosition + 1+ "/" + entities.size());
			tv_name.setText(entities.get(currentPosition).mName.substring(0,entities.get(currentPosition).mName.length() - 4));
		} else {
			advertPager.setCurrentItem(currentPosition - 1);
			advert_view_text.setText(currentPosition + "/" + entities.size());
			tv_name.setText(entities.get(currentPosition - 1).mName.substring(0,entities.get(currentPosition - 1).mName.length() - 4));
		}
	}

	/**
	 * Turns off the back, download, share and delete controls while a download runs, so no other
	 * action starts while the task reads currentPosition. onPostExecute turns them back on.
	 */
	private void clickEnabled(boolean bl) {
		iv_back.setEnabled(bl);
		iv_back.setFocusable(bl);
		iv_back.setFocusableInTouchMode(bl);
		
		down.setEnabled(bl);
		down.setFocusable(bl);
		down.setFocusableInTouchMode(bl);
		
		share.setEnabled(bl);
		share.setFocusable(bl);
		share.setFocusableInTouchMode(bl);
		
		delete.setEnabled(bl);
		delete.setFocusable(bl);
		delete.setFocusableInTouchMode(bl);
	}
	
	
	/**
	 * Builds one FileTouchImageView per entry, loading it from a URL made of the camera IP and the
	 * entry name.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);
		Bitmap bitmap = null;
		// 从网络获取到的图片
		private Bitmap getNetBitmap(final ImageView imageView,final String strUrl) {
			Log.e("", "getBitmap from net");
			new Thread() {
				public void run() {
					super.run();
					try {
						URL imageUrl = new URL(strUrl);
						HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
						conn.setDoInput(true);
						conn.connect(); // 连接
						InputStream is = conn.getInputStream();// 获得数据流
						bitmap = BitmapFactory.decodeStream(is);// 转换为图片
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
		public Object instantiateItem(ViewGroup view, int position) {
			FileTouchImageView imageView = new FileTouchImageView(context);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setUrl("http://"+ CameraCommand.getCameraIp() + entities.get(position).mName);
			view.addView(imageView, 0);
			return imageView;
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((GalleryViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,Object object) {
		   // Stores the current page's inner image view in the pager's mCurrentView.
		   super.setPrimaryItem(container, position, object);
		   ((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page, so a removed entry's
			// view does not stay at its old index.
			return POSITION_NONE;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isAlive = true;
		// Created again on each resume; shareDialog depends on it.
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
		// Clears a loading overlay that a delete in progress may have left.
		hideLoadingUtil();
	}
	/**
	 * On OK it shares if the mobile network is available and otherwise shows this dialog again;
	 * cancel does nothing.
	 */
	private void checkNetworkConnection() {
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	         AlertDialog dialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.share_change_flow_hint))
	        		 .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                    	 if(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable()){
	                    		 shareImage();
	                    	 }else{
	                    		 checkNetworkConnection();
	                    	 }
	                     }
	                 })
	                 .setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                         
	                     }
	                 }).create();
	         	dialog.show();
	         }
	    
	/**
	 * Points at the local copy by base name, the file DownloadFileFromURL writes. Request code 100
	 * makes onActivityResult skip the call that would reopen the chooser.
	 */
	public void shareImage() {
		Uri imageUri = Uri.parse("file://" + Util.local_photo_path +"/"+
				new File(entities.get(currentPosition).mName).getName());
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("image/*");
		startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.share)), 100);
	}
	
	/**
	 * Sends the camera's single-file delete request for the current entry, then always posts 1281
	 * to handler, even when the URL is null or the request fails.
	 */
	private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... arg0) {
			URL url = null;
			// 下标越界时退回到最后一张
			FileNode m =currentPosition < entities.size() ? entities.get(currentPosition) : entities.get(--currentPosition);
			// The pre-decrement above also moves the shared cursor, so the handler's later remove
			// targets the same entry that was deleted here.
			url = CameraCommand.commandSetdeletesinglefileUrl(m.mName);
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyHandler.sendMessage(1281, null, handler);
		}
	}

}
