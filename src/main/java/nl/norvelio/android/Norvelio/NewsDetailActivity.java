/*
 * Shows one news item: title, date, header image, an HTML body and buttons to tweet or go back.
 * _displayNews fills the views and stores the item in _news, which the tweet button and both image
 * receivers read later. If the image is already cached it is shown at once. If not, a spinning
 * throbber and a placeholder height are set, two local broadcast receivers are registered, and the
 * load is requested. The receivers compare the broadcast URL with the current item's URL, show the
 * bitmap or an error marker, and unregister themselves. onDestroy also unregisters them if no
 * result has arrived.
 */
package nl.norvelio.android.Norvelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.norvelio.android.Norvelio.helpers.TwitterHelper;
import nl.norvelio.android.Norvelio.model.NewsVO;
import nl.zenberel.festivalapp.BaseNewsDetailActivity;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.helpers.SocialMediaHelper;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.BaseNewsVO;

public class NewsDetailActivity extends BaseNewsDetailActivity
{
	private NewsVO _news;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout and title font are set before super.onCreate, so the views exist before the
		// base class's setup runs.
		setContentView(R.layout.news_detail);
		TextView title = (TextView)findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Bold.otf");
		title.setTypeface(tf);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void _displayNews(BaseNewsVO newsItem)
	{
		if (newsItem != null)
		{
			// Kept in a field because the click listener and the broadcast receivers run after
			// this method returns.
			_news = (NewsVO)newsItem;
			
			GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/news/" + _news.getId());
			
			ImageView imageView = (ImageView)findViewById(R.id.newsDetailImageView);
			TextView titleTextView = (TextView)findViewById(R.id.newsDetailTitleTextView);
			TextView dateTextView = (TextView)findViewById(R.id.newsDetailDateTextView);
			Button twitterButton = (Button)findViewById(R.id.newsTwitterButton);
			Button backButton = (Button)findViewById(R.id.backButton);
			
			titleTextView.setText(newsItem.getTitle());
			dateTextView.setText(newsItem.getFormattedDate());
			
			ImageManager imageManager = ImageManager.getInstance();
			String url = newsItem.getImageUrl();
			
			// The divider line under the image is shown by default and hidden only when the item
			// has no image URL.
			final View whiteLine = findViewById(R.id.newsBottomWhiteLine);
			
			whiteLine.setVisibility(View.VISIBLE);
			
			if (imageManager.hasImageForUrl(newsItem.getImageUrl()))
			{
				Bitmap loadedDisplayImage = imageManager.getBitmapForUrl(url); // Already loaded, use it directly
				
				int width = loadedDisplayImage.getWidth();
				int height = loadedDisplayImage.getHeight();
				// The image is scaled to the full display width and keeps its aspect ratio. For
				// example, an 800x600 bitmap gives a ratio of 0.75, so on a display 1080 pixels
				// wide the view is 810 pixels tall.
				float heightRatio = (float)height / (float)width;
				
				imageView.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getWidth() * heightRatio);
				imageView.setImageBitmap(loadedDisplayImage);
				
			} else if (url != null && !url.equals("null") && !url.equals(""))
			{
				imageView.setImageDrawable(null);
				_placeThrobber();
				
				// Placeholder height while loading: 0.4375 of the display width. On a display 1080
				// pixels wide this is 472, because 472.5 is truncated by the int cast.
				float heightRatio = 0.4375f;
				imageView.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getWidth() * heightRatio);
				
				// The receivers are registered before loadImage is called, so a result broadcast
				// during the call is still caught.
				_addImageEventlisteners();
				imageManager.loadImage(url, imageManager.getImageId());
			} else
			{
				whiteLine.setVisibility(View.GONE);
			}
			
			twitterButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GoogleAnalyticsManager.getSharedInstance().trackEvent("Favorite button", "tweet", _news.getTitle(), 0L);
					
					// The tweet is built from the current _news title and intro, passed through
					// TwitterHelper.truncateMessage together with a fixed suffix and the
					// configured hashtags.
					SocialMediaHelper.tweetMessage(TwitterHelper.truncateMessage(
							_news.getTitle() + " " + _news.getIntro(),
							" facebook.com/Norvelio",
							GeneralVariables.getTwitterHashTags()));
				}
			});
			
			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			
			WebView wv = (WebView)findViewById(R.id.newsDetailBodyWebView);
			wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// Wrap the intro and body in the HTML template from the assets
			try
			{
				StringBuffer htmlCode = new StringBuffer();
				InputStream input = getAssets().open("webViewFormat.html");
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line;
				try
				{
					while ((line = reader.readLine()) != null) htmlCode.append(line);
				} finally
				{
					reader.close();
				}
				
				// The template is the format string. The bold intro paragraph followed by the body
				// fills its single placeholder, so any literal percent sign in the template must
				// be written as %%.
				String webText = String.format(htmlCode.toString(), "<p><b>" + newsItem.getIntro() + "</b></p>" + newsItem.getBody());
				wv.loadDataWithBaseURL(null, webText, "text/html", "utf-8", null);
				
			} catch (IOException exception)
			{
				// If the template cannot be read, the failure is reported to analytics and the
				// body view stays empty.
				GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), exception);
			}
			
			// The base class runs its part only after every view has been filled.
			super._displayNews(newsItem);
		} // if (newsItem != null)
	}
	
	/**
	 * Both receivers listen on the local broadcast manager until a result for this item's image
	 * arrives or the screen is destroyed.
	 */
	private void _addImageEventlisteners()
	{
		LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFinishReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFailReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
	}
	
	private void _removeImageEventlisteners()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFinishReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFailReceiver);
	}
	
	/**
	 * The throbber is removed for any finished load, but only a URL that matches the current item
	 * updates the image view.
	 */
	private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			_removeThrobber();
			
			String loadedUrl = intent.getStringExtra("url");
			String currentUrl = _news.getImageUrl();
			
			if (currentUrl.equals(loadedUrl))
			{
				// The receivers unregister as soon as the matching result arrives, so later
				// broadcasts for other images are ignored.
				_removeImageEventlisteners();
				
				// Only update the image if it is still the correct one
				try
				{
					Bitmap loadedDisplayImage = null;
					
					if (currentUrl != null) loadedDisplayImage = ImageManager.getInstance().getBitmapForUrl(currentUrl);
					
					if (loadedDisplayImage != null)
					{
						int width = loadedDisplayImage.getWidth();
						int height = loadedDisplayImage.getHeight();
						float heightRatio = (float)height / (float)width;
						
						ImageView displayImageView = (ImageView)findViewById(R.id.newsDetailImageView);
						
						if (loadedDisplayImage != null)
						{
							// Same width-based scaling as the cached path in _displayNews.
							displayImageView.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getWidth() * heightRatio);
							displayImageView.setImageBitmap(loadedDisplayImage);
						}
					}
				} catch (Exception exception)
				{
					// Failures while showing the loaded image are ignored
				}
			} // if (currentUrl.equals(loadedUrl))
		} // onReceive
	};
	
	/**
	 * Unlike the finish receiver, this one does nothing at all for URLs that belong to another
	 * image.
	 */
	private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String loadedUrl = intent.getStringExtra("url");
			String currentUrl = _news.getImageUrl();
			
			if (currentUrl.equals(loadedUrl))
			{
				_removeThrobber();
				_placeImageError();
				_removeImageEventlisteners();
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		// A result that has not arrived by now has no screen left to show it on.
		_removeImageEventlisteners();
		
		super.onDestroy();
	}
	
	/**
	 * Clears any error marker left from an earlier failed load whenever the screen becomes visible
	 * again.
	 */
	@Override
	protected void onStart()
	{
		_removeImageError();
		
		super.onStart();
	}
	
	private void _placeThrobber()
	{
		// Put a throbber in the middle of the image container
		RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
		ImageView throbber = new ImageView(this);
		// The tag is how _removeThrobber finds this view again. findViewWithTag returns only the
		// first match, so a second throbber would stay behind.
		throbber.setTag("throbber");
		throbber.setBackgroundResource(R.drawable.spinner_black_16);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		throbber.setLayoutParams(layoutParams);
		
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_spinner);
		throbber.startAnimation(rotate);
		
		container.addView(throbber);
	}
	
	/**
	 * Stops the rotation and detaches the view. It does nothing when no throbber is present.
	 */
	private void _removeThrobber()
	{
		RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
		View throbber = container.findViewWithTag("throbber");
		if (throbber != null)
		{
			throbber.setAnimation(null);
			ViewManager manager = (ViewManager)throbber.getParent();
			manager.removeView(throbber);
		}
	}
	
	/**
	 * An error icon centred in the image container, tagged so that _removeImageError can find it.
	 */
	private void _placeImageError()
	{
		RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
		ImageView imageError = new ImageView(this);
		imageError.setTag("imageError");
		imageError.setBackgroundResource(R.drawable.image_load_error);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageError.setLayoutParams(layoutParams);
		
		container.addView(imageError);
	}
	
	private void _removeImageError()
	{
		RelativeLayout container = (RelativeLayout)findViewById(R.id.imageContainer);
		View imageError = container.findViewWithTag("imageError");
		if (imageError != null)
		{
			ViewManager manager = (ViewManager)imageError.getParent();
			manager.removeView(imageError);
		}
	}
}
