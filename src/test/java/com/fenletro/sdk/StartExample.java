/*
 * Renders the activity that SdkTestCase starts into a bitmap with native graphics, after a
 * simulated second on the main looper, and writes it as a PNG whose absolute path it prints.
 */
package com.fenletro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, outside the normal test run: the game's part (the stand-in server,
 * the proxy, Global.mAppId, ViewPagerActivity started) is SdkTestCase's; this saves a picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends SdkTestCase {

	@Test
	public void start() throws IOException {
		// Runs what has been posted to the paused main looper within that simulated second, so
		// that it shows on the drawn screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out here.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file);
	}
}
