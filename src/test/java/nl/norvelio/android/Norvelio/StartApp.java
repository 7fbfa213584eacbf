package nl.norvelio.android.Norvelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import nl.norvelio.feedstub.FeedServer;
import nl.zenberel.festivalapp.app.FestivalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the feed stand-in serves stubs/data, Robolectric launches the
 * manifest's Application and MainActivity, and once the program has loaded the window is saved to
 * target/start.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		HttpServer server = FeedServer.start(new File("stubs/data"), 8717);
		try
		{
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			Loop.until(() -> FestivalApplication.getProgramManager().hasData());
			Loop.idle(500);

			View window = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			File file = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(file))
			{
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Window saved to " + file.getAbsolutePath());

			// Robolectric stands in for the tab bar, so the labels are read from its tab specs.
			ShadowTabHost tabHost = shadowOf((TabHost) activity.findViewById(R.id.tabs_fragment));
			for (String tag : new String[] {"news", "program", "artists", "photoBooth", "information"})
			{
				System.out.println("Tab: " + ((TextView) shadowOf(tabHost.getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tabLabel)).getText());
			}
		}
		finally
		{
			server.stop(0);
		}
	}
}
