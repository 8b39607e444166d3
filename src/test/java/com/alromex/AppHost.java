package com.alromex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.core.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): Robolectric creates MyApplication from the manifest and launches
 * TestpapayActivity as Android would, on a device with an SD card and OpenGL ES 2, beside the
 * stand-in server; then it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppHost {
	@Test
	public void start() throws Exception {
		// Order matters: prepare sets up the device and the server before launchGame creates the
		// application.
		Host.prepare();
		TestpapayActivity game = Host.launchGame();
		// Waits for connection and login, so the printout shows the logged-in screen.
		Host.loggedIn();
		System.out.println("== " + game.getTitle() + " (" + game.getClass().getName() + ")");
		print(game.getWindow().getDecorView(), "");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("session: " + UserSession.getInstance());
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
