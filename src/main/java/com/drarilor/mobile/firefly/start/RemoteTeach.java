/*
 * Presents a three-step tutorial as a swipeable pager. initViewPager inflates one step layout
 * three times and fills each copy with its own background image, step title, summary text and page
 * label. It hides the left marker on the first page and the right marker on the last. It also
 * wires each page's button to move forward or, on the last page, to finish the activity, as the
 * back button does.
 */
package com.drarilor.mobile.firefly.start;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyResources;

import java.util.ArrayList;
import java.util.List;

public class RemoteTeach extends BaseActivity {
	private Button mback = null;
	private ViewPager viewPager;
	private List<View> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置横竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 隐藏Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 隐藏系统时间和电量
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title and fullscreen window settings above must precede this call, and this call
		// must precede initViewPager, which looks up the pager in this layout.
		setContentView(R.layout.activity_remoteteach);
		MyApplication.addCameraActivity(this);
		
		mback = (Button) findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViewPager();
		
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater mInflater = getLayoutInflater();
		viewList = new ArrayList<View>();
		View view_item1,view_item2,view_item3;
		// Each inflate call builds a separate view tree from the same layout, so the three pages
		// can hold different content; ids such as r_key are looked up within each page.
		view_item1 = mInflater.inflate(R.layout.connect_step1, null);
		view_item2 = mInflater.inflate(R.layout.connect_step1, null);
		view_item3 = mInflater.inflate(R.layout.connect_step1, null);
		// The remote_teach view of each page gets its own tutorial picture, numbered to match the
		// page.
		view_item1.findViewById(R.id.remote_teach).setBackgroundResource(R.drawable.pic_jiaocheng1);
		view_item2.findViewById(R.id.remote_teach).setBackgroundResource(R.drawable.pic_jiaocheng2);
		view_item3.findViewById(R.id.remote_teach).setBackgroundResource(R.drawable.pic_jiaocheng3);
		TextView tv1,tv2,tv3;
		tv1 = (TextView) view_item1.findViewById(R.id.r_key);
		tv2 = (TextView) view_item2.findViewById(R.id.r_key);
		tv3 = (TextView) view_item3.findViewById(R.id.r_key);
		tv1.setText(MyResources.getString(this, R.string.step1));
		tv2.setText(MyResources.getString(this, R.string.step2));
		tv3.setText(MyResources.getString(this, R.string.step3));
		TextView tvv1,tvv2,tvv3,tvvv1,tvvv2;
		
		tvv1 = (TextView) view_item1.findViewById(R.id.r_summay);
		tvv2 = (TextView) view_item2.findViewById(R.id.r_summay);
		tvv3 = (TextView) view_item3.findViewById(R.id.r_summay);
		
		tvv1.setText(MyResources.getString(this, R.string.step4));
		tvv2.setText(MyResources.getString(this, R.string.step5));
		tvv3.setText(MyResources.getString(this, R.string.step6));
		// Only the third page fills the two extra summary fields r_summay1 and r_summay2.
		tvvv1 = (TextView) view_item3.findViewById(R.id.r_summay1);
		tvvv2 = (TextView) view_item3.findViewById(R.id.r_summay2);
		tvvv1.setText(MyResources.getString(this, R.string.step7));
		tvvv2.setText(MyResources.getString(this, R.string.step8));
		
		TextView tv1y,tv2y,tv3y;
		tv1y = (TextView) view_item1.findViewById(R.id.r_ye);
		tv2y = (TextView) view_item2.findViewById(R.id.r_ye);
		tv3y = (TextView) view_item3.findViewById(R.id.r_ye);
		// The page labels are fixed strings, so adding or removing a page means updating every
		// label.
		tv1y.setText("1/3");
		tv2y.setText("2/3");
		tv3y.setText("3/3");
		// The first page has no left marker and the last has no right marker, which marks the two
		// ends of the tutorial.
		view_item1.findViewById(R.id.row_left).setVisibility(View.GONE);
		view_item3.findViewById(R.id.row_right).setVisibility(View.GONE);
		TextView tv1b,tv2b,tv3b;
		tv1b = (TextView) view_item1.findViewById(R.id.r_button);
		tv2b = (TextView) view_item2.findViewById(R.id.r_button);
		tv3b = (TextView) view_item3.findViewById(R.id.r_button);
		tv1b.setText(MyResources.getString(this, R.string.next_step));
		tv2b.setText(MyResources.getString(this, R.string.next_step));
		tv3b.setText(MyResources.getString(this, R.string.step9));
		
		// The target indexes are hard-coded: page 0's button jumps to 1, page 1's jumps to 2, and
		// the third page's button closes the tutorial.
		tv1b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		tv2b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		tv3b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The order of these adds sets the page order, and it must match the indexes used by the
		// buttons above.
		viewList.add(view_item1);
		viewList.add(view_item2);
		viewList.add(view_item3);
	
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The adapter returns each stored view as its key object, so an identity
				// comparison identifies the page.
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup view, int position, Object object) {
				// The same pre-built view is removed and later added back, so the text set above
				// survives when the pager discards a page.
				view.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				view.addView(viewList.get(position));

				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}
}
