// The start: Robolectric is the host. Brings up the shop server stand-in, launches MainActivity
// as the launcher would, lets the first screen load, and leaves target/start/screen.png and
// target/start/screen.txt (the visible text). Run with the README's start command.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelritra.activity.MainActivity;
import com.pelritra.util.DBManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		host();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		View root = app.get().getWindow().getDecorView();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		File out = new File("target/start");
		out.mkdirs();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream png = new FileOutputStream(new File(out, "screen.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		PrintWriter text = new PrintWriter(new File(out, "screen.txt"), "UTF-8");
		visibleText(root, text);
		text.close();
		System.out.println("screen: " + new File(out, "screen.png").getAbsolutePath());
	}

	/**
	 * The host's part: the shop server, the app's data folder (made by the installer on a device)
	 * and the located place (the location stand-in's setting), unless already set.
	 */
	public static void host() throws Exception {
		ShopServer.start();
		new File(DBManager.DB_PATH).mkdirs();
		if (System.getProperty("location.city") == null) {
			System.setProperty("location.city", "杭州市");
			System.setProperty("location.lat", "30.259");
			System.setProperty("location.lng", "120.130");
		}
	}

	private static void visibleText(View v, PrintWriter out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
