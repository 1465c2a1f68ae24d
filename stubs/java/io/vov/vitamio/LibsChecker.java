/*
 * Returns true for any live activity without waiting on library setup.
 */
package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio), which Maven Central does not serve. The real
 * one unpacks Vitamio's native decoders on first use and answers false while that runs; this
 * stand-in renders nothing and has no native libraries, so the check passes for any activity that
 * is still alive.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return ctx != null && !ctx.isFinishing();
	}
}
