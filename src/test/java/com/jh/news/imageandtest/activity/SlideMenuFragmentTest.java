/*
 * Checks the loading state of SlideMenuFragment: None before any load, Loading while one runs,
 * then Fail or Success. On success the first part is kept and passed once to the registered
 * callback; on failure it stays null and the callback is not called.
 */
package com.jh.news.imageandtest.activity;

import static com.jh.news.NewsTests.waitFor;
import static org.junit.Assert.*;

import com.jh.news.imageandtest.activity.SlideMenuFragment.LoadingType;
import com.jh.news.imageandtest.bean.SideiItemDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.HttpStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuFragmentTest {

	@Test
	public void loadingStates() throws Exception {
		StubServers.start();
		// Without this handler on the stub, the first load fails.
		HttpStub.HANDLERS.remove("QueryFirstPartsAll");
		SlideMenuFragment menu = new SlideMenuFragment();
		List<SideiItemDto> calls = new ArrayList<SideiItemDto>();
		// The callback records every first part it is given.
		menu.setIGetFristPartDtoCall(calls::add);
		assertEquals(LoadingType.None, menu.getLoadingType());
		menu.getLoadData();
		assertEquals(LoadingType.Loading, menu.getLoadingType());
		waitFor(() -> menu.getLoadingType() != LoadingType.Loading);
		assertEquals(LoadingType.Fail, menu.getLoadingType());
		assertNull(menu.getFristLoadingData());
		assertTrue(calls.isEmpty());

		// Restarting the stubs brings the handler back, so the next load succeeds.
		StubServers.start();
		menu.getLoadData();
		menu.getLoadData(); // skipped: a load is running
		waitFor(() -> menu.getLoadingType() == LoadingType.Success);
		assertEquals("p1", menu.getFristLoadingData().getPartId());
		assertEquals(1, calls.size());
		// The callback got the same object the fragment keeps, exactly once, despite the two calls
		// to getLoadData.
		assertSame(menu.getFristLoadingData(), calls.get(0));
	}
}
