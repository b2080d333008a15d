/*
 * Two-step picker on one ListView. The first click stores the province and swaps the list to that
 * province's cities. The second click returns both names as the result and closes the screen.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

/**
 * 地区选择：先选省份，再选城市，结果以 "province"、"city" 返回
 */
public class SelectAreaActivity extends ParentFragmentActivity implements
		AdapterView.OnItemClickListener {

	private ListView area_list;
	private String[] provinces;
	private String[] cities;
	private String province;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		dynamicSetHelp("选择省份", this);

		provinces = getResources().getStringArray(R.array.ui_area_provinces);
		area_list = (ListView) findViewById(R.id.area_list);
		area_list.setOnItemClickListener(this);
		showList(provinces);
	}

	private void showList(String[] items) {
		area_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// province stays null until the first click, so it records which step the list is in.
		if (province == null) {
			// 选中省份，显示该省的城市
			province = provinces[position];
			// ui_area_cities is an array of array references in the same order as the provinces.
			// For example, position 2 reads the third entry and loads the string array it names.
			TypedArray cityArrays = getResources().obtainTypedArray(
					R.array.ui_area_cities);
			cities = getResources().getStringArray(
					cityArrays.getResourceId(position, 0));
			// A TypedArray must be recycled after use, and its resource id has already been read
			// by this point.
			cityArrays.recycle();
			header_text.setText("选择城市");
			showList(cities);
		} else {
			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("city", cities[position]);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
