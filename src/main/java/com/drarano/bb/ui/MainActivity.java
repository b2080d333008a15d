/*
 * Hosts three tab pages under a RadioGroup. onCreate recovers any fragments the FragmentManager
 * restored by tag, then checks the tab saved in SharedPreferences, which fires onCheckedChanged
 * and showTab. showTab hides the other pages, adds the chosen page once or shows it again, and
 * saves its index so the next launch opens the same tab.
 */
package com.drarano.bb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.ui.fragment.HomeFragment;
import com.drarano.bb.ui.fragment.MyFragment;
import com.drarano.bb.ui.fragment.ServiceFragment;
import com.drarano.bb.util.SharedPreferencesUtil;

/**
 * 主界面：首页、梦币、我 三个标签
 */
public class MainActivity extends ParentFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	/** 当前标签的缓存键（MyFragment 退出时重置为 0） */
	private static final String DEFAULT_CURRENT_TAB = "DEFAULT_CURRENT_TAB";

	private static final int[] TAB_IDS = { R.id.main_tab_home,
			R.id.main_tab_service, R.id.main_tab_my };

	private RadioGroup main_tabs;
	/**
	 * Slots match TAB_IDS by index. A null slot means that page has not been added yet.
	 */
	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab call is never skipped by the equality
	 * check.
	 */
	private int currentTab = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// After a restore, the FragmentManager has already re-added earlier pages under these
			// tags. Reusing them avoids adding a second copy on top.
			fragments[i] = fm.findFragmentByTag("tab" + i);
		}

		main_tabs = (RadioGroup) findViewById(R.id.main_tabs);
		main_tabs.setOnCheckedChangeListener(this);

		int tab = SharedPreferencesUtil.getInstance(this).getSharedInt(
				DEFAULT_CURRENT_TAB);
		// Guards against a stored index out of range: with three tabs, a stored 5 or -1 becomes 0.
		if (tab < 0 || tab >= TAB_IDS.length) {
			tab = 0;
		}
		// check fires onCheckedChanged, which makes the first showTab call. That is why the
		// listener is set before this line.
		main_tabs.check(TAB_IDS[tab]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
				break;
			}
		}
	}

	/**
	 * 切换标签：第一次显示时添加，之后只显示/隐藏，不重建页面
	 */
	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(index);
			ft.add(R.id.main_content, fragments[index], "tab" + index);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		currentTab = index;
		SharedPreferencesUtil.getInstance(this).setSharedInt(
				DEFAULT_CURRENT_TAB, index);
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case 1:
			return new ServiceFragment();
		case 2:
			return new MyFragment();
		default:
			return new HomeFragment();
		}
	}
}
