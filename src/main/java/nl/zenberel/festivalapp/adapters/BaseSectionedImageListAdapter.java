/*
 * Sectioned adapter whose item rows also show an image. Cached bitmaps are set at once; otherwise
 * the row gets a spinning throbber, a fresh image id is linked to its ImageView, local broadcast
 * receivers are registered and ImageManager loads the url. When a finish or fail broadcast
 * arrives, the receiver draws the bitmap or fallback only if the view still waits for that id, and
 * in either case removes the throbber and the id's entries. The receivers unregister once no load
 * is pending.
 */
package nl.zenberel.festivalapp.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import nl.zenberel.festivalapp.R;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageManager;

public class BaseSectionedImageListAdapter extends BaseSectionedListAdapter {

    /**
     * The two maps link a row's ImageView to its pending image id and back. When a recycled view
     * is bound again, its entry is dropped or overwritten with the new id, so a late result for the
     * old id no longer matches and is not drawn.
     */
    private final WeakHashMap<ImageView, String> _imageViewMap = new WeakHashMap<ImageView, String>();
    private final WeakHashMap<String, ImageView> _imageDataMap = new WeakHashMap<String, ImageView>();
    /**
     * Holds the throbber of every load still under way, current or stale, until its broadcast
     * arrives; the receivers stay registered while it is not empty.
     */
    private HashMap<String, ImageView> _throbberMap = new HashMap<String, ImageView>();

    /**
     * Guards registration so the receivers are registered at most once while loads are pending.
     */
    private Boolean _hasImageListener = false;

    private int _imageViewResource;

    /**
     * Id of the RelativeLayout in a row that receives the throbber.
     */
    private int _imageContainerResourceId;
    /**
     * -1 means no fallback background is set when there is no url or a load fails.
     */
    private int _imageFallbackResourceId;

    private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The int id is turned into a string to match the map keys; a loadImage(url, 7)
            // broadcast becomes "7" and finds the view stored under "7".
            String loadedImageId = Integer.toString(intent.getIntExtra("id", -1));
            String loadedImageUrl = intent.getStringExtra("url");

            ImageView view = _imageDataMap.get(loadedImageId);
            ImageView throbber = _throbberMap.get(loadedImageId);
            // An unknown id gives a null view and a null pooledId, so the else branch runs.
            String pooledId = _imageViewMap.get(view);

            // check if image is still needed
            if(loadedImageId.equals(pooledId)) {
                // The entries are dropped before drawing, so this id matches nothing afterwards.
                _imageViewMap.remove(view);
                _imageDataMap.remove(loadedImageId);

                _removeThrobber(throbber);

                _throbberMap.remove(loadedImageId);

                Bitmap image = ImageManager.getInstance().getBitmapForUrl(loadedImageUrl);

                if(view != null) {
                    view.setImageBitmap(image);
                }

            }
            else {
                // remove throbber from list
                _removeThrobber(throbber);
                // For a stale result only this id's throbber and data entry go; the view keeps its
                // mapping to its newer id.
                _throbberMap.remove(loadedImageId);
                _imageDataMap.remove(loadedImageId);
            }

            // Once no load is under way, the receivers unregister; the next cache miss registers
            // them again.
            if(_throbberMap.isEmpty() == true) {
                _removeImageEventlisteners();
            }
        }
    };

    /**
     * Same matching as the finish receiver; a current failure sets the fallback background if one
     * is configured.
     */
    private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String loadedImageId = Integer.toString(intent.getIntExtra("id", -1));

            ImageView view = _imageDataMap.get(loadedImageId);
            ImageView throbber = _throbberMap.get(loadedImageId);
            String pooledId = _imageViewMap.get(view);

            // check if image is still needed
            if(loadedImageId.equals(pooledId)) {
                if(view != null && _imageFallbackResourceId != -1) {
                    view.setBackgroundResource(_imageFallbackResourceId);
                }

                _removeThrobber(throbber);
                _throbberMap.remove(loadedImageId);

                _imageViewMap.remove(view);
                _imageDataMap.remove(loadedImageId);

            }
            else {
                // remove throbber from list
                _removeThrobber(throbber);
                _throbberMap.remove(loadedImageId);
                _imageDataMap.remove(loadedImageId);
            }

            if(_throbberMap.isEmpty() == true) {
                _removeImageEventlisteners();
            }
        }

    };

    public BaseSectionedImageListAdapter(Context context, int resource, int seperatorViewResource, int textViewResource, int imageViewResource, int seperatorTextViewResource, int imageContainerResourceId, int imageFallbackResourceId, SectionedListItemCollection collection) {
        super(context, resource, seperatorViewResource, textViewResource, seperatorTextViewResource, collection);
        _imageViewResource = imageViewResource;
        _imageContainerResourceId = imageContainerResourceId;
        _imageFallbackResourceId = imageFallbackResourceId;
    }

    /**
     * Item rows are cast to ImageListItem when the layout has an image view, so such rows must
     * hold ImageListItems.
     */
    @Override
    protected void setContent(BaseListItem item, int position, int type, View convertView) {
        switch(type)  {
            case TYPE_ITEM:
                TextView labelView = (TextView)convertView.findViewById(_textViewResource);
                ImageView imageView = (ImageView)convertView.findViewById(_imageViewResource);

                if(labelView != null) {
                    labelView.setText(item.getLabel());
                }

                if(imageView != null) {
                    ImageManager imageManager = ImageManager.getInstance();
                    ImageListItem iItem = (ImageListItem)item;
                    String url = iItem.getListImage();
                    // A recycled row drops its pending load, so a late result cannot overwrite it.
                    _imageViewMap.remove(imageView);
                    // With no url the image is cleared and the fallback shown, and no load starts.
                    if(url == null) {
                        Logger.getLogger("info").info(iItem.getLabel());
                        imageView.setImageDrawable(null);
                        if(_imageFallbackResourceId != -1) {
                            imageView.setBackgroundResource(_imageFallbackResourceId);
                        }
                    }
                    else if(imageManager.hasImageForUrl(url) == true) {
                        Bitmap image = imageManager.getBitmapForUrl(url);
                        if(image != null) {
                            imageView.setImageBitmap(image);
                        }

                    }
                    else {
                        // Throbber, maps and receivers are set up before loadImage, so a result
                        // broadcast right away still finds them.
                        imageView.setImageDrawable(null);

                        // The id is kept as a string for the maps and parsed back to an int for
                        // ImageManager.
                        String imageId = Integer.toString(imageManager.getImageId());

                        _placeThrobber(convertView, imageId);
                        _imageDataMap.put(imageId, imageView);
                        _imageViewMap.put(imageView, imageId);

                        _addImageEventlisteners();

                        imageManager.loadImage(url, Integer.parseInt(imageId));
                    }
                }

                break;
            case TYPE_SEPARATOR:
                TextView seperatorTextView = (TextView)convertView.findViewById(_seperatorTextViewResource);
                if(seperatorTextView != null) {
                    seperatorTextView.setText(item.getLabel());
                }
                break;
        }
    }

    private void _addImageEventlisteners() {
        if(_hasImageListener == false) {
            _hasImageListener = true;
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_imageLoadDidFinishReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_imageLoadDidFailReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
        }
    }

    /**
     * Clears the flag so the next cache miss registers the receivers again.
     */
    private void _removeImageEventlisteners() {
        _hasImageListener = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_imageLoadDidFinishReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_imageLoadDidFailReceiver);
    }

    /**
     * The container must be a RelativeLayout; the throbber is centered in it, set spinning and
     * stored under the load's id.
     */
    private void _placeThrobber(View convertView, String id) {

        RelativeLayout container = (RelativeLayout)convertView.findViewById(_imageContainerResourceId);
        final ImageView throbber = new ImageView(FestivalApplication.getAppContext());
        throbber.setTag("throbber");
        throbber.setBackgroundResource(R.drawable.spinner_black_16);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        throbber.setLayoutParams(lp);

        Animation rotation = AnimationUtils.loadAnimation(FestivalApplication.getAppContext(), R.anim.rotate_spinner);
        throbber.startAnimation(rotation);

        container.addView(throbber);

        _throbberMap.put(id, throbber);
    }

    /**
     * The removal is posted to run later on the UI thread; it stops the animation and detaches the
     * throbber from its parent.
     */
    private void _removeThrobber(final ImageView throbber) {
        if(throbber != null) {
            throbber.post(new Runnable() {
                @Override
                public void run() {
                    throbber.setAnimation(null);
                    ViewManager vg = (ViewManager)throbber.getParent();
                    vg.removeView(throbber);
                }
            });

        }
    }
}
