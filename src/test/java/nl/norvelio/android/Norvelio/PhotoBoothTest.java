/*
 * Walks the photo booth from the tab at index 3: a number dialog, the camera and crop screens
 * answered with RESULT_OK, the photo screen with its two image layers, and sharing the result as a
 * png through a chooser. find searches the view tree, and text builds a matcher for a TextView
 * with an exact text. The second test checks that share starts nothing on a photo screen opened
 * without a photo.
 */
package nl.norvelio.android.Norvelio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.Predicate;

import nl.zenberel.festivalapp.app.FestivalApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoBoothTest extends AppCase
{
	private static View find(View view, Predicate<View> match)
	{
		// Pre-order: a view is tested before its children and the first match wins; the result is
		// null when nothing matches.
		if (match.test(view)) return view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Predicate<View> text(String text)
	{
		// Exact match on the text, so spacing such as "1   2   3" must agree.
		return view -> view instanceof TextView && text.equals(((TextView) view).getText().toString());
	}

	@Test
	public void numberCameraCropOverlayAndShareAsAPngUnderTheCache() throws Exception
	{
		MainActivity activity = launch();
		tabs(activity).setTabByIndex(3);
		Loop.idle(200);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.name = "Camera";
		// Robolectric's package manager resolves no activities by default, so the capture intent
		// is given a handler here.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		find(activity.getWindow().getDecorView(), text("GO!")).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// OK stays disabled while the number field is empty.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		EditText number = (EditText) find(dialog.getWindow().getDecorView(), view -> view instanceof EditText);
		number.setText("1234");
		// Typing 1234 leaves 123, so input is limited to three characters.
		assertEquals("123", number.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Loop.idle(100);
		// Mode 0 is MODE_PRIVATE, on preferences named after the package.
		assertEquals("123", activity.getSharedPreferences(activity.getPackageName(), 0).getString("preferenceBungalowNr", null));
		assertNotNull(find(activity.getWindow().getDecorView(), text("1   2   3")));

		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture result carries no data intent; the crop screen is expected to start next.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

		// Makes the cropped uri return the stub png's bytes when the photo screen reads it.
		shadowOf(FestivalApplication.getAppContext().getContentResolver()).registerInputStream(cropped, new FileInputStream("stubs/data/images/show1.png"));
		PhotoBoothActivity photo = next(activity, PhotoBoothActivity.class);
		assertEquals("123", photo.getIntent().getStringExtra(PhotoBoothActivity.EXTRA_BUNGALOW_NUMBER));
		// The first ImageView's parent holds both layers; child 0 is awaited with Loop.until
		// before child 1 is checked.
		ViewGroup image = (ViewGroup) find(photo.getWindow().getDecorView(), view -> view instanceof ImageView).getParent();
		Loop.until(() -> ((ImageView) image.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) image.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		find(photo.getWindow().getDecorView(), text("\uf1e0")).performClick();
		Intent chooser = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("nl.norvelio.android.Norvelio.fileprovider", shared.getAuthority());
		// The uri's last path segment is the file name inside the images folder of the cache dir.
		File png = new File(new File(photo.getCacheDir(), "images"), shared.getLastPathSegment());
		assertTrue(png.getName().endsWith(".png") && png.length() > 0);
	}

	@Test
	public void shareWaitsUntilThereIsAPhoto() throws Exception
	{
		// Built without extras and without any photo result.
		PhotoBoothActivity photo = Robolectric.buildActivity(PhotoBoothActivity.class).setup().get();
		find(photo.getWindow().getDecorView(), text("\uf1e0")).performClick();
		assertNull(shadowOf(photo).getNextStartedActivity());
	}
}
