package com.alromex;

import static org.junit.Assert.*;

import com.jalvedex.core.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void newDeviceGetsCasualAccount() {
		Host.loggedIn();
		assertTrue(UserSession.getInstance().isCasual());
		assertTrue(TestpapayActivity.isConnected());
	}

	@Test
	public void secondTest() {
		Host.loggedIn();
		assertTrue(UserSession.getInstance().getUID() > 1004);
	}
}
