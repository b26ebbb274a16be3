/*
 * Starts the launcher screen under Robolectric against the test backend, then prints the backend's
 * address and every visible non-empty text on that first screen, found by walking the window's
 * view tree.
 */
package com.ralnelin.jimihua;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnelin.jimihua.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The app's start: the backend stand-in on a free port, its address as the app's server, and
 * the launcher built under Robolectric. Prints what the first screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		System.out.println("backend stand-in at " + server.getBaseUrl());
		Activity launcher = start(WelcomeActivity.class, null);
		System.out.println("started " + launcher.getClass().getName() + ", showing:");
		print(launcher.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops here; otherwise texts print in
		// depth-first order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
