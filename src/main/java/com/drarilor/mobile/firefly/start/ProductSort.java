/*
 * Lists the products, built from three parallel arrays of image, name and description, and opens
 * ProductDetailActivity for the tapped row, passing the row id as an int. The back button finishes
 * the activity.
 */
package com.drarilor.mobile.firefly.start;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.entity.ProductItem;
import com.drarilor.mobile.firefly.preview.adapter.ProductAdapter;
import com.drarilor.mobile.firefly.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductSort extends BaseActivity {
	private ProductAdapter listViewAdapter;
	private ListView mproductlist;
	private List<ProductItem> listItems;
	private Button mBack = null;
	/**
	 * imgeIDs, goodsNames and goodsDetails are read by the same index, so entry i of each array
	 * describes one product and the three arrays must stay aligned.
	 */
	private  Integer[] imgeIDs = { R.drawable.pic_8s, R.drawable.pic_6s,
			R.drawable.pic_7s, R.drawable.pic_q6, R.drawable.pic_8,
			R.drawable.pic_fpv};
	private String[] goodsNames = { "飞萤8S 4K 防抖运动相机",
			"飞萤6S 2160P 防抖运动相机",
			"飞萤7S 2160P 双屏防抖运动相机",
			"飞萤Q6 2160P 防抖航拍相机", 
			"飞萤8 2160P 防抖运动相机",
			"航拍高亮一体显示器" };
	private String[] goodsDetails = {"FIREFLY 8S native 4K Gyro...",
			"FIREFLY 6S 2160P SPORT DV",
			"FIREFLY 7S 2160P DUAL SCREEN...",
			"FIREFLY Q6 2160P FPV DV",
			"FIREFLY 8 2160P Gyro SPORT DV",
	 "High-brightness FPV monitor"};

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
		// The orientation, title feature and fullscreen flags above must come before this call,
		// because Android requires window features to be requested before content is added.
		setContentView(R.layout.activity_productsort);

		mBack = (Button) findViewById(R.id.back);
		mproductlist = (ListView) findViewById(R.id.product_listview);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This must run before the adapter is built, because it creates listItems.
		initData();
		listViewAdapter = new ProductAdapter(this, listItems);
		mproductlist.setAdapter(listViewAdapter);
		mproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id is cast to int and handed to the detail screen, which selects its
				// page by an int index.
				startActivity(ProductDetailActivity.class, (int)id);
			}
		});
		MyApplication.addCameraActivity(this);
	}

	private void initData() {
		listItems = new ArrayList<ProductItem>();

		// The loop runs over goodsNames.length, so if imgeIDs or goodsDetails is shorter it throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < goodsNames.length; i++) {
			listItems.add(new ProductItem(imgeIDs[i], goodsNames[i],
					goodsDetails[i]));
		}
	}
}
