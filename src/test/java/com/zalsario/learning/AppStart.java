/*
 * Runs the app under Robolectric with native graphics. It starts LearningServer, launches
 * LoginActivity and prints the text or hint of every TextView. It then draws the window into
 * target/screen.png.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import learningserver.LearningServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's host here (see README): starts the server replacement and the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		LearningServer.start();
		Activity first = Robolectric.setupActivity(LoginActivity.class);
		print(first.getWindow().getDecorView());
		View screen = first.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so the saved image matches
		// the screen.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty view prints its hint instead, so empty input fields still show what they
			// ask for.
			System.out.println(text.getText().length() > 0 ? text.getText() : text.getHint());
		}
		// Walks children depth first; the instanceof test in the condition ends the loop at once
		// for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
