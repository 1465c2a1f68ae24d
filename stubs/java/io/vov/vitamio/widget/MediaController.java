/*
 * Keeps the file name only; Vitamio shows it in its controls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget), which Maven Central does not
 * serve. It shows no controls; it keeps the file name it is told to show.
 */
public class MediaController extends FrameLayout {

	private String mFileName;

	public MediaController(Context context) {
		super(context);
	}

	public void setFileName(String name) {
		mFileName = name;
	}
}
