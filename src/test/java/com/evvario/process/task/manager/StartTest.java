/*
 * Launches the app as the launcher would and checks that it opens on the middle one of three pager
 * pages with a loaded headline. It then draws the whole window into target/screen.png. NATIVE
 * graphics mode gives the drawing real pixels. launch() is also used by Phone.launch.
 */
package com.evvario.process.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evvario.task.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher opens the app's launch activity; the screen goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void opensOnTheMainPage() throws Exception {
		// The apps adapter field gets a new object once loading finishes, so comparing with the
		// old one tells when the apps page is ready.
		Object appsBefore = FragmentApps.listAdapter;
		Activity activity = launch();
		Phone.settle(() -> FragmentMain.isLoaded && FragmentApps.listAdapter != appsBefore);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String headline = ((TextView) pager.getChildAt(1).findViewById(R.id.circleText)).getText().toString();
		System.out.println("Main page: " + headline.replace('\n', ' '));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A headline still reading Loading... means the main page never finished loading.
		assertNotEquals("Loading...", headline);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. FileOutputStream throws if target/ does
		// not exist.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts the package's launch activity, as the phone's launcher does. */
	static Activity launch() throws ClassNotFoundException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The activity class is loaded from the launch intent's component name, so the test
		// follows whatever the package declares.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}
}
