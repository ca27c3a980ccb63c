package com.jh.common.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextDTOTest {

	@Test
	public void anonymousIdWhenNoOneSignedIn() {
		assertEquals("anonymous", ContextDTO.getCurrentUserId());
		assertEquals("anonymous", ContextDTO.getUserId());
	}
}
