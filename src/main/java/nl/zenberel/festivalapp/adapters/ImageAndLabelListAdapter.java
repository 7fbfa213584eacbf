package nl.zenberel.festivalapp.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.WeakHashMap;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageManager;

/**
 * Shows a label and an image per row. Uncached images load through ImageManager, and results
 * arrive as local broadcasts "imageLoadDidFinish" or "imageLoadDidFail", matched by load id.
 */
public class ImageAndLabelListAdapter extends BaseListAdapter
{
	/**
	 * _imageViewMap holds the newest load id for each view. When a row is recycled, its entry is
	 * dropped or overwritten, so a broadcast for the older id no longer matches and is not
	 * applied.
	 */
	private final WeakHashMap<ImageView, String> _imageViewMap = new WeakHashMap<ImageView, String>();
	private final WeakHashMap<String, ImageView> _imageDataMap = new WeakHashMap<String, ImageView>();
    /**
     * Holds the throbber of every load still under way, current or stale, until its broadcast
     * arrives; the receivers stay registered while it is not empty.
     */
    private final HashMap<String, ImageView> _throbberMap = new HashMap<String, ImageView>();
    private Boolean _hasImageListener = false;

	protected int _imageViewResourceId;
	protected int _imageFallbackResourceId;
    protected int _imageContainerResourceId;
	
	public ImageAndLabelListAdapter (final Context context, final int layoutResourceId, final int textViewResourceId, final int imageViewResourceId, final int imageFallbackResourceId, int imageContainerResourceId, ListItemCollection items)
	{
		super(context, layoutResourceId, textViewResourceId, items);
	
		_imageViewResourceId = imageViewResourceId;
		_imageFallbackResourceId = imageFallbackResourceId;
        _imageContainerResourceId = imageContainerResourceId;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageListItem	item;
		ImageView		imageView;
		String			imageUrl;
		
		// The base adapter inflates a row only when no recycled view is given, and sets the label
		// on new and recycled rows alike.
		convertView = super.getView(position, convertView, parent);
		
		if (convertView == null)
		{
			return null;
		}		
		
		// The cast requires every item in the collection to be an ImageListItem.
		item = (ImageListItem)_collection.get(position);
		imageView = (ImageView)convertView.findViewById(_imageViewResourceId);
		if(imageView != null)
		{
			imageUrl = item.getListImage();
			
			// Image related
			ImageManager imageManager = ImageManager.getInstance();
			// A recycled row drops its pending load, so a late result cannot overwrite it.
			_imageViewMap.remove(imageView);
			
			// Check if there is an image defined for this url
			if (imageUrl == null)
			{
				// Use a fallback image
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(_imageFallbackResourceId);																					
			}
			else
			{
				// Check if we already have an image for this url
				if (imageManager.hasImageForUrl(imageUrl))
				{
					Bitmap image = imageManager.getBitmapForUrl(imageUrl);
					if(image != null)
					{
						imageView.setImageBitmap(image);
					}
				}
				else {
                    // Load image for url
                    imageView.setImageDrawable(null);
                    // The id is used as a string map key and parsed back for loadImage, so id 7
                    // becomes "7" and then 7 again.
                    String imageId = Integer.toString(imageManager.getImageId());

                    _placeThrobber(convertView, imageId);

                    // The maps are filled before the load starts, so the receivers can find the
                    // view whenever the result arrives.
                    _imageDataMap.put(imageId, imageView);
                    _imageViewMap.put(imageView, imageId);
                    // Registers the receivers only on the first pending load. Later calls do
                    // nothing until the flag is reset.
                    _addImageEventlisteners();

                    imageManager.loadImage(imageUrl, Integer.parseInt(imageId));
                }
			}
		}	
		return convertView;
	}

    private void _placeThrobber(View convertView, String imageId)
    {
        // The container must be a RelativeLayout, or the cast fails. Each call adds a new throbber
        // to it.
        final RelativeLayout container = (RelativeLayout)convertView.findViewById(_imageContainerResourceId);

        final ImageView throbber = new ImageView(FestivalApplication.getAppContext());
        throbber.setTag("throbber");
        throbber.setBackgroundResource(R.drawable.spinner_black_16);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        throbber.setLayoutParams(lp);

        final Animation animation = AnimationUtils.loadAnimation(FestivalApplication.getAppContext(), R.anim.rotate_spinner);
        throbber.startAnimation(animation);
        container.addView(throbber);

        _throbberMap.put(imageId, throbber);

    }

    private void _removeThrobber(final ImageView throbber)
    {
        if (throbber != null)
        {
            // Removal is posted to the throbber's message queue. It assumes the throbber still has
            // a parent when it runs.
            throbber.post(new Runnable() {
                @Override
                public void run() {
                    throbber.setAnimation(null);
                    ((ViewManager) throbber.getParent()).removeView(throbber);
                }
            });
        }
    }

    private void _addImageEventlisteners()
    {
        if (!_hasImageListener)
        {
            _hasImageListener = true;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_imageLoadDidFinishReceiver,
                    new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_imageLoadDidFailReceiver,
                    new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
        }
    }

    private void _removeImageEventlisteners()
    {
        _hasImageListener = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_imageLoadDidFinishReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_imageLoadDidFailReceiver);
    }

    private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "id" extra gives "-1", which matches no pending load.
            String loadedImageId = Integer.toString(intent.getIntExtra("id", -1));
            String loadedImageUrl = intent.getStringExtra("url");
            ImageView throbber = _throbberMap.get(loadedImageId);
            ImageView refImageView = _imageDataMap.get(loadedImageId);
            String currentImageId = _imageViewMap.get(refImageView);

            // only apply the image if the view still belongs to this load
            if (loadedImageId.equals(currentImageId))
            {
                _removeThrobber(throbber);
                _imageViewMap.remove(refImageView);
                _throbberMap.remove(loadedImageId);
                _imageDataMap.remove(loadedImageId);

                // set image for imageview
                Bitmap image = ImageManager.getInstance().getBitmapForUrl(loadedImageUrl);
                if (refImageView != null)
                {
                    refImageView.setImageBitmap(image);
                }
            }
            else
            {
                // Remove the image id for throbber, we don't need it anymore
                _removeThrobber(throbber);
                _imageDataMap.remove(loadedImageId);
                _throbberMap.remove(loadedImageId);
            }

            // Stop listening once no load is under way.
            if (_throbberMap.isEmpty())
            {
                _removeImageEventlisteners();
            }
        }
    };

    private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loadedImageId = Integer.toString(intent.getIntExtra("id", -1));
            ImageView refImageView = _imageDataMap.get(loadedImageId);


            ImageView throbber = _throbberMap.get(loadedImageId);
            String currentImageId = _imageViewMap.get(refImageView);

            // only apply the fallback if the view still belongs to this load
            if (loadedImageId.equals(currentImageId))
            {
                // -1 means no fallback resource is configured.
                if ((refImageView != null) && (_imageFallbackResourceId != -1)) {
                    refImageView.setBackgroundResource(_imageFallbackResourceId);
                }

                _removeThrobber(throbber);
                _imageViewMap.remove(refImageView);
                _throbberMap.remove(loadedImageId);
                _imageDataMap.remove(loadedImageId);
            }
            else {
                // Remove the image id for throbber, we don't need it anymore
                _removeThrobber(throbber);
                _throbberMap.remove(loadedImageId);
                _imageDataMap.remove(loadedImageId);
            }

            if (_throbberMap.isEmpty())
            {
                _removeImageEventlisteners();
            }
        }
    };
}
