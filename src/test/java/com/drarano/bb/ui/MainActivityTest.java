/*
 * Checks the main screen's three tabs, where the fragments are tagged tab0 to tab2. After login
 * the home tab is checked and shown, and each tab button must leave exactly its own fragment
 * visible. A new MainActivity reopens on the tab last chosen and creates no home fragment.
 * assertShown runs pending looper work before reading the fragments' visibility.
 */
package com.drarano.bb.ui;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.ui.fragment.HomeFragment;
import com.drarano.bb.ui.fragment.MyFragment;
import com.drarano.bb.ui.fragment.ServiceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 7: the main screen's three tabs. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void opensOnHomeEachTabShowsItsPageAndTheNextOpeningKeepsTheTab() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
		assertShown(main, HomeFragment.class);
		click(main, R.id.main_tab_service);
		assertShown(main, ServiceFragment.class);
		click(main, R.id.main_tab_my);
		assertShown(main, MyFragment.class);
		click(main, R.id.main_tab_home);
		assertShown(main, HomeFragment.class);

		click(main, R.id.main_tab_my);
		// The new instance opens on the 我 tab chosen last and never builds the home fragment tab0.
		MainActivity again = launch(MainActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.main_tab_my)).isChecked());
		assertShown(again, MyFragment.class);
		assertNull(again.getSupportFragmentManager().findFragmentByTag("tab0"));
	}

	/**
	 * Idles the main looper so pending fragment transactions run, then collects the classes of the
	 * visible fragments tagged tab0, tab1 and tab2. The result must be a single-element list of
	 * the expected class, so two visible tabs fail as well.
	 */
	private static void assertShown(MainActivity main, Class<?> page) {
		ShadowLooper.idleMainLooper();
		List<Class<?>> shown = new ArrayList<Class<?>>();
		for (int i = 0; i < 3; i++) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (f != null && f.isVisible()) {
				shown.add(f.getClass());
			}
		}
		assertEquals(Collections.singletonList(page), shown);
	}
}
