/*
 * Shows the detail screen for one program item: the artist's name, venue and time, an HTML
 * description, an image, social-link buttons and a favorite toggle. onCreate builds the layout and
 * the favorite button before handing over to the base class; _displayShow then fills every view
 * from the show and the artist content that ProgramManager holds for it. When the artist image is
 * not cached yet, a spinner is placed, two local broadcast receivers are registered and
 * ImageManager is asked to load it. The receivers react only to the artist's own URL, then remove
 * the spinner and unregister themselves; onDestroy unregisters them in case no result arrived.
 */
package nl.norvelio.android.Norvelio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import nl.zenberel.festivalapp.BaseShowDetailActivity;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.button.FavoriteButton;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.helpers.NumberHelper;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.managers.PersonalProgramManager;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;

public class ShowDetailActivity extends BaseShowDetailActivity {

  /**
   * Created in onCreate and given its show id and favorite state in _displayShow, so it must exist
   * before _displayShow runs.
   */
  private FavoriteButton _favoriteButton;
  /**
   * Artist content for the current show, or null when the program data has none; the click
   * listeners and image receivers read this field when they fire, not when they are created.
   */
  private ArtistVO _artist;
  /**
   * Set first in _displayShow; the favorite listener falls back to its id when there is no artist.
   */
  private BaseProgramItemVO _show;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout and the favorite button are set up before super.onCreate, so any view lookup made
    // while the base class's onCreate runs already finds them.
    setContentView(R.layout.show_detail);
    _favoriteButton = new FavoriteButton(this, R.drawable.button_favorite_false, R.drawable.button_favorite_true, false);
    ViewGroup favoriteButtonContainer = (ViewGroup)findViewById(R.id.showFavoriteButtonContainer);
    favoriteButtonContainer.addView(_favoriteButton);

    // set custom font for title
    TextView textView = (TextView)findViewById(R.id.title);
    // The font file name contains a space and must match the asset exactly, or createFromAsset
    // fails.
    Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/BebasNeue Bold.otf");
    textView.setTypeface(typeface);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void _displayShow(BaseProgramItemVO show) {
    _show = show;
    // Analytics path built from the show's id, content type and content id, e.g. id 12, type
    // "artist", content 7 gives "/android/program/12/artist/7"; each social button appends its own
    // suffix to it.
    final String address = "/android/program/" + _show.getId() + "/" + _show.getContentType() + "/" + _show.getContentId();
    final ProgramManager programManager = (ProgramManager)FestivalApplication.getProgramManager();

    GoogleAnalyticsManager.getSharedInstance().trackPageview(address);
    // The cast yields null when no content is found, and every artist-dependent block below checks
    // for that.
    _artist = (ArtistVO)programManager.getProgramData().getContent(_show.getContentType(), _show.getContentId());
    final ImageView imageView = (ImageView)findViewById(R.id.showDetailImageView);
    final TextView titleTextView = (TextView)findViewById(R.id.showDetailTitleTextView);
    final TextView dateTextView = (TextView)findViewById(R.id.showDetailDateTextView);
    final Button backButton = (Button)findViewById(R.id.backButton);

    LinearLayout socialButtonsContainer = (LinearLayout)findViewById(R.id.showSocialButtonsContainer);

    // An absent link is the literal string "null", not a Java null, so every URL getter must
    // return a non-null string or these equals calls throw. Content that is not an artist has no
    // links at all.
    if (_artist == null || _artist.getImdbUrl().equals("null") && _artist.getSoundCloudUrl().equals("null") && _artist.getTwitterUrl().equals("null") && _artist.getFacebookUrl().equals("null"))
    {
      // No social buttons, so shrink the container.
      socialButtonsContainer.getLayoutParams().height = NumberHelper.pixelToDensityPixel(14);
    }

    // Each of the four link blocks adds one button in the same order (IMDb, SoundCloud, Twitter,
    // Facebook), each with an 8 pixel left margin, so only the links present take up space.
    if (_artist != null && !_artist.getImdbUrl().equals("null"))
    {
      Button imdbButton = new Button(this);
      imdbButton.setBackgroundResource(R.drawable.button_imdb);
      LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      prams.setMargins(8,0,0,0);
      socialButtonsContainer.addView(imdbButton, prams);

      imdbButton.setOnClickListener(new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Parsing the URL or starting an activity can throw, for example when no app handles the
          // link; the exception is sent to analytics instead of closing the screen.
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getImdbUrl()));
            // The page view is logged before startActivity, so it is recorded even when starting
            // the activity fails.
            GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/imdb");
            ShowDetailActivity.this.startActivity(intent);
          }
          catch (Exception exception) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
          }
        }
      });
    }

    if (_artist != null && !_artist.getSoundCloudUrl().equals("null"))
    {
      Button soundcloudButton = new Button(this);
      soundcloudButton.setBackgroundResource(R.drawable.button_soundcloud);
      LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      prams.setMargins(8,0,0,0);
      socialButtonsContainer.addView(soundcloudButton, prams);

      soundcloudButton.setOnClickListener(new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getSoundCloudUrl()));
            GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/soundCloud");
            ShowDetailActivity.this.startActivity(intent);
          }
          catch (Exception exception) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
          }
        }
      });
    }

    if (_artist != null && !_artist.getTwitterUrl().equals("null"))
    {
      Button twitterButton = new Button(this);
      twitterButton.setBackgroundResource(R.drawable.button_twitter);
      LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      prams.setMargins(8,0,0,0);
      socialButtonsContainer.addView(twitterButton, prams);

      twitterButton.setOnClickListener(new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getTwitterUrl()));
            GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/twitter");
            ShowDetailActivity.this.startActivity(intent);
          }
          catch (Exception exception) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
          }
        }
      });
    }

    if (_artist != null && !_artist.getFacebookUrl().equals("null"))
    {
      Button facebookButton = new Button(this);
      facebookButton.setBackgroundResource(R.drawable.button_facebook);
      LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      prams.setMargins(8,0,0,0);
      socialButtonsContainer.addView(facebookButton, prams);

      facebookButton.setOnClickListener(new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_artist.getFacebookUrl()));
            GoogleAnalyticsManager.getSharedInstance().trackPageview(address + "/facebook");
            ShowDetailActivity.this.startActivity(intent);
          }
          catch (Exception exception) {
            GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
          }
        }
      });
    }

    // Both calls come before any early exit, so the favorite button reflects the saved state even
    // for shows without an artist.
    _favoriteButton.setShowId(_show.getId());
    _favoriteButton.setFavoriteState(PersonalProgramManager.getInstance().getFavoriteForShowId(_show.getId()));

    // Construct the date/time string
    Resources res = getResources();
    // Only three day names exist, indexed 0 to 2 in the order the program data numbers its days.
    String[] days = {res.getString(R.string.DayIndex0), res.getString(R.string.DayIndex1), res.getString(R.string.DayIndex2)};

    if (_artist != null) {
      titleTextView.setText(_artist.getName());
      int dayIndex = programManager.getProgramData().getProgramDayIndexForProgramItemId(_show.getId());
      String day = "";

      // A negative index means the show was not found in any day, leaving the day part empty.
      if (dayIndex >= 0) {
        day = days[dayIndex];
      }
      // Produces text of the form "<location title> | <day> <start> - <end>", using the helper's
      // readable time for both ends.
      dateTextView.setText(programManager.getProgramData().getLocationById(_show.getLocationId()).getTitle() + " | " + day + " " + DateHelper.calendarToReadableTime(_show.getStartTime()) + " - " + DateHelper.calendarToReadableTime(_show.getEndTime()));

      // Parse and load HTML extra content
      WebView bodyWebView = (WebView)findViewById(R.id.showDetailBodyWebView);

      // Change Scrollbar inside a WebView on Android
      bodyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

      try {
        StringBuffer htmlWrapper = new StringBuffer();

        // The asset is an HTML template read line by line; readLine drops line breaks, so the
        // lines are joined with nothing between them.
        InputStream inputStream = getAssets().open("webViewFormat.html");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        try {
          while ((line = reader.readLine()) != null) {
            htmlWrapper.append(line);
          }
        } finally {
          reader.close();
        }

        String bodyHTML = htmlWrapper.toString();
        // The template serves as a String.format pattern whose placeholder receives the bold intro
        // paragraph followed by the body, so any literal percent sign in the template must be
        // written as %%.
        bodyHTML = String.format(bodyHTML, "<p><b>" + _artist.getIntro() + "</b></p>" + _artist.getBody());
        // With a null base URL the page has no origin, so relative links in the body have nothing
        // to resolve against.
        bodyWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
      }
      catch (IOException exception) {
        GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), exception);
      }

      // Setup the image
      ImageManager imageManager = ImageManager.getInstance();
      final String imageUrl = _artist.getImageUrl();
      View whiteLine = findViewById(R.id.showBottomWhiteLine);
      whiteLine.setVisibility(View.VISIBLE);

      // Three cases: the image is already cached and shown at once, there is no image so the
      // divider is hidden, or a download starts with a placeholder height.
      if (imageManager.hasImageForUrl(_artist.getImageUrl())) {
        Bitmap image = null;
        float ratio;

        if (imageUrl != null) {
          image = imageManager.getBitmapForUrl(imageUrl);
        }
        if (image != null) {
          int width = image.getWidth();
          int height = image.getHeight();
          // The view's height keeps the image's aspect ratio at full display width, e.g. a 640x280
          // image on a 720 pixel wide display gives 280/640 = 0.4375 and a height of 315.
          ratio = (float)height / (float)width;

          // Rescale the imageView height
          imageView.getLayoutParams().height = (int)(ratio * getWindowManager().getDefaultDisplay().getWidth());
          imageView.setImageBitmap(imageManager.getBitmapForUrl(imageUrl));
        }
      }
      // No image found for the artist.
      else if (imageUrl.equals("null") || imageUrl.equals("")) {
        whiteLine.setVisibility(View.GONE);
      }
      // Start downloading the artist image
      else {
        // Placeholder ratio until the real image arrives: on a 1080 pixel wide display 0.4375 x
        // 1080 = 472.5, truncated to 472.
        float ratio = 140.0f / 320.0f;
        imageView.setImageDrawable(null); // Remove old image
        _placeThrobber();

        // Rescale the imageView height
        imageView.getLayoutParams().height = (int)(ratio * getWindowManager().getDefaultDisplay().getWidth());
        // The receivers are registered before loading starts, so the result cannot arrive before
        // anything is listening for it.
        _addImageEventlisteners();
        imageManager.loadImage(_artist.getImageUrl(), imageManager.getImageId());
      }

      // Display the program favorite alert the first time
      final SharedPreferences prefs = getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
      // The hint is shown only while the stored flag is true; a missing preference counts as
      // false.
      boolean showIntro = prefs.getBoolean(FestivalApplication.PREFERENCE_SHOW_INTRO, false);

      // Add a new favorite alert
      if (showIntro) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.programFavoriteHintTitle)
                .setMessage(R.string.programFavoriteHintMessage)
                .setPositiveButton("Ok",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
          int whichButton) {
            // Only the Ok button clears the flag; if the dialog is dismissed another way, the hint
            // appears again on the next visit.
            SharedPreferences.Editor editor = prefs.edit();
            // Save a field in editor and commit
            editor.putBoolean(FestivalApplication.PREFERENCE_SHOW_INTRO, false);
            editor.commit();
          }
        }
      ).show();
      }
    }

    _favoriteButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The manager toggles the show; its result is taken as whether the show is now a favorite,
        // which selects the "Add" or "Remove" action.
        boolean favorited = PersonalProgramManager.getInstance().addShow(_getShow().getId());
        // The label is the artist name, or the show id when there is no artist; the event value is
        // always 0.
        GoogleAnalyticsManager.getSharedInstance().trackEvent("Favorite button", favorited ? "Add" : "Remove", _artist != null ? _artist.getName() : _show.getId(), 0);
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ShowDetailActivity.this.finish();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // A result that has not arrived by now has no screen left to show it on.
    _removeImageEventlisteners();
    super.onDestroy();
  }

  /***
   * Add the image load eventlisteners
   */
  private void _addImageEventlisteners() {
    // Both receivers are registered together and removed together, so a finish or a failure ends
    // both subscriptions.
    LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFinishReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
    LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFailReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
  }

  /***
   * Remove the image load eventlisteners again
   */
  private void _removeImageEventlisteners() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFinishReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFailReceiver);
  }

  private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // ImageManager broadcasts for every image it loads, so the URL extra is compared with the
      // artist's; the == test matches when both are null, and equals covers equal strings in
      // different objects.
      String loadedImageUrl = intent.getStringExtra("url");
      String artistImageUrl = _artist.getImageUrl();

      if (artistImageUrl == loadedImageUrl || (artistImageUrl != null && artistImageUrl.equals(loadedImageUrl))) {
        _removeThrobber();
        // Unregistering after the first matching result means later broadcasts for the same URL
        // are ignored.
        _removeImageEventlisteners();

        // The bitmap is read back from the shared cache instead of the intent; if it is gone, the
        // placeholder height stays and no image is set.
        Bitmap artistImage = ImageManager.getInstance().getBitmapForUrl(artistImageUrl);
        ImageView imageView = (ImageView)findViewById(R.id.showDetailImageView);

        if (artistImage != null) {
          int width = artistImage.getWidth();
          int height = artistImage.getHeight();
          float ratio = (float)height / (float)width;

          // Rescale the imageView height
          imageView.getLayoutParams().height = (int)(ratio * getWindowManager().getDefaultDisplay().getWidth());
          imageView.setImageBitmap(artistImage);
        }
      }
    }
  };

  private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String loadedImageUrl = intent.getStringExtra("url");
      // On failure only the spinner and the subscriptions are removed; the image view keeps its
      // placeholder height with no image in it.
      String artistImageUrl = _artist.getImageUrl();

      if (artistImageUrl == loadedImageUrl || (artistImageUrl != null && artistImageUrl.equals(loadedImageUrl))) {
        _removeThrobber();
        _removeImageEventlisteners();
      }
    }
  };

  // Throbber

  private void _placeThrobber() {
    RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
    ImageView throbber = new ImageView(this);
    // The tag lets _removeThrobber find the spinner again without keeping a field for it.
    throbber.setTag("throbber");
    throbber.setBackgroundResource(R.drawable.spinner_black_16);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
             RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Centering on both axes keeps the spinner in the middle of the placeholder, whatever height
    // the image view was given.
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    throbber.setLayoutParams(lp);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_spinner);
    throbber.startAnimation(animation);
    container.addView(throbber);
  }

  private void _removeThrobber() {
    RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
    // findViewWithTag returns null when no spinner was placed, as when the image was already
    // cached, and the null check makes this call harmless then.
    ImageView throbber = (ImageView)container.findViewWithTag("throbber");

    if (throbber != null) {
      // The animation is cleared before the view is detached from whichever parent holds it.
      throbber.setAnimation(null);
      ((ViewManager)throbber.getParent()).removeView(throbber);
    }
  }
}
