/*
 * Shows one artist's detail screen: _displayArtist fills the title, social link buttons, an HTML
 * body built from a bundled template, a header image and, when the artist has a scheduled show,
 * its favorite toggle and venue and time line. If the header image is not cached yet, ImageManager
 * is asked to load it and a spinning placeholder sits in the image container. The two receivers
 * then wait for the matching finish or fail broadcast, remove the spinner and unregister. _artist
 * is shared state that the receivers and click listeners read later, so _displayArtist must set it
 * before any image broadcast or click arrives. Page views, link clicks, favorite toggles and
 * caught exceptions are reported to the analytics manager.
 */
package nl.norvelio.android.Norvelio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.norvelio.android.Norvelio.model.ArtistVO;
import nl.zenberel.festivalapp.BaseArtistDetailActivity;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.button.FavoriteButton;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.helpers.NumberHelper;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseArtistVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;

public class ArtistDetailActivity extends BaseArtistDetailActivity {
	/**
	 * Created in onCreate and added to showFavoriteButtonContainer; _displayArtist later shows it
	 * for an artist with a show and hides it otherwise.
	 */
	private FavoriteButton _favoriteButton;
	private ArtistVO _artist;
	/**
	 * The artist's first program item, or null when it has none; it decides whether the favorite
	 * button and the venue and time line are filled.
	 */
	private BaseProgramItemVO _show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and favorite button are set up before super.onCreate, so the views
        // _displayArtist looks up already exist if the base class displays the artist during its
        // own onCreate.
        setContentView(R.layout.artist_activity);

        _favoriteButton = new FavoriteButton(this, R.drawable.button_favorite_false, R.drawable.button_favorite_true, false);
        ViewGroup showFavoriteButtonContainer = (ViewGroup) findViewById(R.id.showFavoriteButtonContainer);
        showFavoriteButtonContainer.addView(_favoriteButton);
        
        TextView txt = (TextView)findViewById(R.id.title);
        Typeface face = Typeface.createFromAsset( getAssets(), "fonts/BebasNeue Bold.otf");
        txt.setTypeface(face);
           
        super.onCreate(savedInstanceState);
    }

	/**
	 * A null artist leaves every view as laid out. A non-null argument must really be an ArtistVO,
	 * or the cast throws ClassCastException.
	 */
	protected void _displayArtist(BaseArtistVO artist) {
		_artist = (ArtistVO) artist;

		if (_artist != null) {
            // Only the first program item is used, even when the artist has several.
            _show = _artist.getProgramItems().size() > 0 ? _artist.getProgramItems().get(0) : null;
			// Base analytics path; each link button appends its own suffix, e.g. artist id 42 logs
			// /android/artist/42/imdb.
			final String address = "/android/artist/"+ _artist.getId();
			ProgramManager manager = (ProgramManager) FestivalApplication.getProgramManager();

			GoogleAnalyticsManager.getSharedInstance().trackPageview(address);

			ImageView showDetailImageView = (ImageView) findViewById(R.id.showDetailImageView);
			TextView showDetailTitleTextView = (TextView) findViewById(R.id.showDetailTitleTextView);
			TextView showDetailDateTextView = (TextView) findViewById(R.id.showDetailDateTextView);
			Button backButton = (Button) findViewById(R.id.backButton);
			LinearLayout showSocialButtonsContainer = (LinearLayout) findViewById(R.id.showSocialButtonsContainer);
			
			//shrink social buttons container if no urls are available
			if(_artist.getImdbUrl().equals("null") && 
					_artist.getSoundCloudUrl().equals("null") && 
					_artist.getTwitterUrl().equals("null") && 
					_artist.getFacebookUrl().equals("null")) {
				// A URL field holding the literal text "null" counts as absent. Only when all four
				// are absent is the row's height replaced with NumberHelper's value for 14;
				// otherwise the layout's own height stands.
				showSocialButtonsContainer.getLayoutParams().height = NumberHelper.pixelToDensityPixel(14);
			}

			//iMDB url button
			if(!_artist.getImdbUrl().equals("null")) {
				// Each link button is added only for a present URL, in the fixed order IMDb,
				// SoundCloud, Twitter, Facebook, with an 8 px left margin, so the row holds only
				// the links that exist.
				Button imdbButton = new Button(this);
				imdbButton.setBackgroundResource(R.drawable.button_imdb);
				LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				prams.setMargins(8, 0, 0, 0);			
				showSocialButtonsContainer.addView(imdbButton, prams);

				imdbButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { 
						try {
							// The page view is logged only after the Intent is built and before
							// startActivity. If no app can open the link, startActivity throws and
							// the exception is reported instead of closing the screen.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getImdbUrl()));
							GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/imdb");
							startActivity(i);
						}
						catch(Exception e) { 
							GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);							
						}
					}
				});
			}

			//SoundCloud url button
			if(!_artist.getSoundCloudUrl().equals("null")) {
				Button soundcloudButton = new Button(this);
				soundcloudButton.setBackgroundResource(R.drawable.button_soundcloud);
				LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				prams.setMargins(8, 0, 0, 0);			
				showSocialButtonsContainer.addView(soundcloudButton, prams);
				soundcloudButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { 
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getSoundCloudUrl()));
							GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/soundCloud");
							startActivity(i);
						}
						catch(Exception e) { 
							GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);							
						}
					}
				});
			}

			//Twitter url button
			if(!_artist.getTwitterUrl().equals("null")) {
				Button twitterButton = new Button(this);
				twitterButton.setBackgroundResource(R.drawable.button_twitter);
				LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				prams.setMargins(8, 0, 0, 0);			
				showSocialButtonsContainer.addView(twitterButton, prams);
				twitterButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { 
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getTwitterUrl()));
							GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/twitter");
							startActivity(i);
						}
						catch(Exception e) { 
							GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);							
						}
					}
				});
			}

			//Facebook url button
			if(!_artist.getFacebookUrl().equals("null")) {
				Button facebookButton = new Button(this);
				facebookButton.setBackgroundResource(R.drawable.button_facebook);
				LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				prams.setMargins(8, 0, 0, 0);			
				showSocialButtonsContainer.addView(facebookButton, prams);
				facebookButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { 
						try { 
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getFacebookUrl()));
							GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/facebook");
							startActivity(i);
						}
						catch(Exception e) { 
							GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);							
						}
					}
				});
			}

			showDetailTitleTextView.setText(_artist.getName());

			WebView showDetailBodyWebView = (WebView) findViewById(R.id.showDetailBodyWebView);
			showDetailBodyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			try {
				StringBuffer html = new StringBuffer();

				AssetManager am = this.getAssets();
				// The template is read line by line and the lines are joined with their line
				// breaks dropped.
				InputStream is = am.open("webViewFormat.html");

				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String readLine;
				try {
					while (((readLine = br.readLine()) != null)) {
						html.append(readLine);
					}
				} finally {
					br.close();
				}

				// The joined template is a String.format pattern whose specifier receives the
				// intro, wrapped in a bold paragraph, followed by the body. Any literal percent
				// sign in the template must therefore be written %%.
				String bodyHTML = String.format(html.toString(), "<p><b>" + _artist.getIntro() + "</b></p>" + _artist.getBody());
				showDetailBodyWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
			}
			catch(IOException e) { 
				// If the template cannot be read, the WebView is never loaded and the failure only
				// goes to analytics.
				GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
			}
			ImageManager imageManager = ImageManager.getInstance();
			String imageUrl = _artist.getImageUrl();

			View bottomWhiteLine = findViewById(R.id.showBottomWhiteLine);
			// The divider under the image is shown by default and hidden only when there is no
			// image to show or fetch.
			bottomWhiteLine.setVisibility(View.VISIBLE);

			// There are three cases. A cached bitmap is shown at once. A real URL that is not
			// cached is fetched behind a placeholder. An empty or "null" URL hides the divider.
			if (imageManager.hasImageForUrl(_artist.getImageUrl())) {
				Bitmap image = imageManager.getBitmapForUrl(imageUrl);
				int width = image.getWidth();
				int height = image.getHeight();
				// The view height is the screen width scaled by the bitmap's aspect ratio: a
				// 400x300 bitmap gives 0.75, so a 1080 px wide display gets an 810 px tall view.
				float ratio = (float)height / (float)width;
				showDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);

				showDetailImageView.setImageBitmap(imageManager.getBitmapForUrl(imageUrl));
			}

			else if(!imageUrl.equals("null") && !imageUrl.equals("")) {
				showDetailImageView.setImageDrawable(null);
				_placeThrobber();

				// Example: 112/256 = 0.4375, so on a 1080 px display the placeholder is (int)
				// 472.5 = 472 px tall until the finish receiver resizes it.
				float ratio = (float) 112 / 256; // placeholder aspect ratio while the image loads
				showDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);

				// Registering before loadImage leaves no gap between requesting the image and
				// listening for its result.
				_addImageEventlisteners();
				imageManager.loadImage(_artist.getImageUrl(), ImageManager.getInstance().getImageId());
			}

			else 
			{
				bottomWhiteLine.setVisibility(View.GONE);
			}
			
			//Show favorite onboarding
			final SharedPreferences prefs = getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
		    // The flag defaults to false, so the hint appears only after something has stored true
		    // under PREFERENCE_SHOW_INTRO. Only pressing Ok stores false; an AlertDialog is
		    // cancelable by default, so dismissing it another way keeps the flag set and the hint
		    // appears again.
		    boolean showOnboarding = prefs.getBoolean(FestivalApplication.PREFERENCE_SHOW_INTRO, false);
		    if (showOnboarding == true) {
		        new AlertDialog.Builder(this)
		            .setTitle(R.string.programFavoriteHintTitle)
		            .setMessage(R.string.programFavoriteHintMessage)		            
		            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		                    SharedPreferences.Editor editor = prefs.edit();
		                    editor.putBoolean(FestivalApplication.PREFERENCE_SHOW_INTRO, false);
		                    editor.commit();
		                }})
		         .show();
		    }
			

			if (_show != null) {
				_favoriteButton.setVisibility(View.VISIBLE);
				// The button is tied to the show id and starts in the stored favorite state for
				// that show.
				_favoriteButton.setShowId(_show.getId());
				_favoriteButton.setFavoriteState(PersonalProgramManager.getInstance().getFavoriteForShowId(_show.getId()));

				String[] dayTitles = {getResources().getString(R.string.DayIndex0), getResources().getString(R.string.DayIndex1), getResources().getString(R.string.DayIndex2)};
				// A negative day index leaves the day blank; dayTitles holds names only for
				// indexes 0 to 2.
				int day = manager.getProgramData().getProgramDayIndexForProgramItemId(_show.getId());
				String dateTitle = "";
				if(day >=0)
				{
					dateTitle = dayTitles[day];
				}

				// Reads "<location> | <day> <start> - <end>", with the times formatted by
				// DateHelper. With a blank day, two spaces follow the bar.
				showDetailDateTextView.setText(manager.getProgramData().getLocationById(_show.getLocationId()).getTitle() + " | " + dateTitle + " "+ DateHelper.calendarToReadableTime(_show.getStartTime()) + " - " + DateHelper.calendarToReadableTime(_show.getEndTime()));
				// Copied into a final local so the click listener can capture it.
				final String showId = _show.getId();

				_favoriteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The value returned by addShow picks the logged action: true logs Add,
						// false logs Remove.
						boolean favorited = PersonalProgramManager.getInstance().addShow(showId);
						GoogleAnalyticsManager.getSharedInstance().trackEvent("Favorite button", favorited ? "Add" : "Remove", _artist.getName(), 0L);
					}
				});

			} else{
				// With no show there is nothing to favorite, so the button is taken out of the
				// layout.
				_favoriteButton.setVisibility(View.GONE);
			}

			backButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) {
					finish();	
				}
			});
		}
	}

	/**
	 * Each broadcast carries the loaded URL in its "url" extra. Only a broadcast matching this
	 * artist's image is handled; others are ignored and the receivers stay registered. A null
	 * bitmap leaves the view empty at placeholder height.
	 */
	private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String loadedImageUrl = intent.getStringExtra("url");
			String artistImageUrl = _artist.getImageUrl();

			if (artistImageUrl.equals(loadedImageUrl)) {
				_removeThrobber();
				_removeImageEventlisteners();

				ImageManager imageManager = ImageManager.getInstance();
				Bitmap image = imageManager.getBitmapForUrl(artistImageUrl);

				ImageView showDetailImageView = (ImageView) findViewById(R.id.showDetailImageView);

				if (image != null) {
					int width = image.getWidth();
					int height = image.getHeight();
					float ratio = (float)height / (float)width;
					showDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);
					showDetailImageView.setImageBitmap(image);
				}
			}
		}
	};

	/**
	 * On failure the spinner is removed and both receivers are dropped, but the view keeps its
	 * blank placeholder height and the divider stays visible.
	 */
	private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String loadedImageUrl = intent.getStringExtra("url");
			String artistImageUrl = _artist.getImageUrl();

			if (artistImageUrl.equals(loadedImageUrl)) {
				_removeThrobber();
				_removeImageEventlisteners();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A result that has not arrived by now has no screen left to show it on.
		_removeImageEventlisteners();
		super.onDestroy();
	}

	/**
	 * Called only in the branch for an image that is not cached; either receiver or onDestroy
	 * undoes it.
	 */
	private void _addImageEventlisteners() {
		LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFinishReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFailReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
	}

	/**
	 * May run twice, from a receiver and then from onDestroy; LocalBroadcastManager ignores a
	 * receiver that is no longer registered.
	 */
	private void _removeImageEventlisteners() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFailReceiver);
	}

	private void _placeThrobber() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.imageContainer);

		ImageView throbber = new ImageView(this);
		// The tag is how _removeThrobber finds the spinner without keeping a field for it.
		throbber.setTag("throbber");
		throbber.setBackgroundResource(R.drawable.spinner_black_16);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		throbber.setLayoutParams(lp);	

		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_spinner);
		throbber.startAnimation(rotation);
		container.addView(throbber);
	}

	private void _removeThrobber() {
		try {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.imageContainer);
			View throbber = container.findViewWithTag("throbber");

			if (throbber != null)
			{
				// Clearing the animation stops the rotation before the view leaves its parent. A
				// missing spinner is skipped, and any exception is reported to analytics rather
				// than thrown into the receiver.
				throbber.setAnimation(null);
				((ViewManager) throbber.getParent()).removeView(throbber);
			}
		}
		catch(Exception e) {
			GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
		}
	}
}
