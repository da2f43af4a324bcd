/*
 * Shows six product detail pages in a swipeable pager with left and right arrow buttons, starting
 * at the page index given in the int extra "key". The arrows move one page at a time and are
 * hidden at the ends. The same end-of-list rule is applied at startup, after each arrow click, and
 * whenever the pager's scroll state changes after a swipe. Every handler reads viewList, whose
 * order fixes the page indices.
 */
package com.drarilor.mobile.firefly.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.ui.BaseActivity;
import com.drarilor.mobile.firefly.util.MyResources;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {
	private ViewPager viewPager;
	/**
	 * Holds the pre-inflated page views in display order; the adapter adds and removes these same
	 * instances, and the arrow logic uses its size to find the last index.
	 */
	private List<View> viewList;
	private ImageView iv_left,iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		initializeTitle(MyResources.getString(this, R.string.product_detail), 0);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater mInflater = getLayoutInflater();
		viewList = new ArrayList<View>();
		View view_item1,view_item2,view_item3,view_item4,view_item5,view_item6;
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From index 2 or higher the pager moves back and both arrows stay visible; from
				// index 1 it lands on 0, so the left arrow is hidden; on index 0 nothing happens.
				if (viewPager.getCurrentItem()>1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.VISIBLE);
				}else if (viewPager.getCurrentItem()==1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
					iv_left.setVisibility(View.GONE);
					iv_right.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With six pages, indexes 0 to 3 move forward with both arrows visible, index 4
				// moves to the last page 5 and hides the right arrow, and index 5 does nothing.
				if (viewPager.getCurrentItem()<viewList.size()-2) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.VISIBLE);
				}else if (viewPager.getCurrentItem()==viewList.size()-2) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.GONE);
				}
			}
		});
		// Each page is inflated without a parent so the adapter can attach it to the pager itself.
		view_item5 = mInflater.inflate(R.layout.product_detail5, null);
		view_item1 = mInflater.inflate(R.layout.product_detail1, null);
		view_item2 = mInflater.inflate(R.layout.product_detail2, null);
		view_item3 = mInflater.inflate(R.layout.product_detail3, null);
		view_item4 = mInflater.inflate(R.layout.product_detail4, null);
		view_item6 = mInflater.inflate(R.layout.product_detail6, null);
		// Layout product_detail5 is added first and becomes page 0; product_detail1 to 4 become
		// pages 1 to 4, and product_detail6 is page 5.
		viewList.add(view_item5);
		viewList.add(view_item1);
		viewList.add(view_item2);
		viewList.add(view_item3);
		viewList.add(view_item4);
		viewList.add(view_item6);
		// 根据传入的页码显示或隐藏左右箭头
		if (getIntent().getIntExtra("key", 0)>0&&getIntent().getIntExtra("key", 0)<viewList.size()-1) {
			iv_left.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.VISIBLE);
		}else if (getIntent().getIntExtra("key", 0)==0) {
			iv_left.setVisibility(View.GONE);
			iv_right.setVisibility(View.VISIBLE);
		}else if (getIntent().getIntExtra("key", 0)==viewList.size()-1) {
			iv_left.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.GONE);
		}

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key object, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup view, int position, Object object) {
				view.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				view.addView(viewList.get(position));

				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// The page is set after the adapter is attached so that the requested page exists.
		viewPager.setCurrentItem(getIntent().getIntExtra("key", 0));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Swipes bypass the arrow click handlers, so the arrows are recomputed here from
				// the current item using the same end-of-list rule.
				if (viewPager.getCurrentItem()>0&&viewPager.getCurrentItem()<viewList.size()-1) {
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.VISIBLE);
				}else if (viewPager.getCurrentItem()==0) {
					iv_left.setVisibility(View.GONE);
					iv_right.setVisibility(View.VISIBLE);
				}else if (viewPager.getCurrentItem()==viewList.size()-1) {
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.GONE);
				}
			}
		});

	}


}
