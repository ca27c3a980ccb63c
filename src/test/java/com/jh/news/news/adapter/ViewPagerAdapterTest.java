/*
 * Checks that ViewPagerAdapter inflates its pages from the configured layout, recycles page views
 * as the pager moves, and calls the loadPart callback with each position and the view that shows
 * it. getView(position) is expected to return the view now holding that position.
 */
package com.jh.news.news.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jh.news.R;
import com.jh.news.imageandtest.view.AtlasScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

	@Test
	public void pagesAreReusedAndFoundByPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Keyed by view identity, so each page object is counted once however many positions it
		// serves; the value is the last position loaded into it.
		final Map<View, Integer> filled = new IdentityHashMap<View, Integer>();
		final Set<Integer> loads = new HashSet<Integer>();
		ViewPagerAdapter adapter = new ViewPagerAdapter(Arrays.asList(0, 1, 2, 3, 4, 5), activity);
		adapter.setViewId(R.layout.home_main_pager);
		adapter.setLoadInfo(new ViewPagerAdapter.ILoadProNextPartInfo() {
			@Override
			public void loadPart(int position, View view) {
				filled.put(view, position);
				loads.add(position);
			}
		});
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(adapter);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		// After the first layout, only item 0 and its neighbour 1 have been loaded.
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), loads);
		View first = adapter.getView(0);
		assertTrue(first instanceof AtlasScrollView);

		for (int p = 1; p <= 4; p++) {
			// Moving one page at a time lets pages leave and be reused along the way, ending on
			// item 4.
			pager.setCurrentItem(p, false); // swiped page by page
		}
		assertEquals(3, filled.size()); // three pages serve all six positions
		for (int p = 3; p <= 5; p++) {
			// With item 4 current, positions 3, 4 and 5 are live, and each view holds the position
			// the adapter reports for it.
			assertEquals(Integer.valueOf(p), filled.get(adapter.getView(p)));
		}
		// The view first made for item 0 has been reused for one of the later positions.
		assertTrue(filled.get(first) >= 3);

		loads.clear();
		adapter.resetData(pager, 4);
		adapter.notifyDataSetChanged();
		// resetData around item 4 reloads positions 3, 4 and 5 into the three existing views
		// without making new ones.
		assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5)), loads);
		assertEquals(3, filled.size());
	}

	@Test
	public void anAdapterMadeWithoutAContextStillMakesItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built without a context, the adapter still inflates its page, which ends up as a direct
		// child of the pager.
		ViewPagerAdapter adapter = new ViewPagerAdapter(Arrays.asList(0));
		adapter.setViewId(R.layout.home_main_pager);
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(adapter);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.getView(0) instanceof AtlasScrollView);
		assertSame(pager, adapter.getView(0).getParent());
	}
}
