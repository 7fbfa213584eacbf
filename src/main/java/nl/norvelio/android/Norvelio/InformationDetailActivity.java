/*
 * Shows one information item: _displayInformation fills the title, category, an HTML body built
 * from a bundled template and a header image, then passes the item on to the base class. If the
 * header image is not cached yet, ImageManager is asked to load it and a centered spinner shows in
 * the image container. A pair of local broadcast receivers matches the finish or fail broadcast by
 * URL, then removes the spinner and unregisters both receivers. _information is set before the
 * image is requested, so the receivers can read its image URL when a broadcast arrives.
 */
package nl.norvelio.android.Norvelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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

import nl.zenberel.festivalapp.BaseInformationDetailActivity;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.InformationVO;

public class InformationDetailActivity extends BaseInformationDetailActivity {
    /**
     * Set by _displayInformation and read by both receivers for the image URL they wait on.
     */
    private InformationVO _information;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and title font are set before super.onCreate, so the views exist if the base
        // class displays the item during its own onCreate.
        setContentView(R.layout.information_detail);
        TextView txt = (TextView)findViewById(R.id.title);
        Typeface face = Typeface.createFromAsset( getAssets(), "fonts/BebasNeue Bold.otf");
        txt.setTypeface(face);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void _displayInformation(InformationVO information) {
        // A null item leaves the screen as laid out and also skips the base class call at the end.
        if (information != null) {
            _information = information;
            // E.g. item id 7 is logged as /android/information/7.
            GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/information/" + _information.getId());

            ImageView informationDetailImageView = (ImageView) findViewById(R.id.informationDetailImageView);
            TextView informationDetailTitleTextView = (TextView) findViewById(R.id.informationDetailTitleTextView);
            TextView informationDetailCategoryTextView = (TextView) findViewById(R.id.informationDetailCategoryTextView);

            informationDetailTitleTextView.setText(information.getTitle());
            informationDetailCategoryTextView.setText(information.getCategory());

            try {
                // The WebView lookup sits inside the try here, so an IOException from the template
                // only skips loading the body.
                WebView informationDetailBodyWebView = (WebView) findViewById(R.id.informationDetailBodyWebView);
                informationDetailBodyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                StringBuffer html = new StringBuffer();

                AssetManager am = this.getAssets();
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

                // The template is a String.format pattern: its specifier receives the bold intro
                // paragraph followed by the body, and a literal percent sign in it must be written
                // %%.
                String bodyHTML = String.format(html.toString(), "<p><b>" + information.getIntro() + "</b></p>" + information.getBody());
                informationDetailBodyWebView.loadDataWithBaseURL(null, bodyHTML, "text/html", "utf-8", null);
            }
            catch(IOException e) {
                GoogleAnalyticsManager.getSharedInstance().trackException(this.getClass(), e);
            }

            ImageManager imageManager = ImageManager.getInstance();

            View bottomWhiteLine = findViewById(R.id.informationBottomWhiteLine);
            bottomWhiteLine.setVisibility(View.VISIBLE);

            String imageUrl = information.getImageUrl();

            // If a cached URL returns a null bitmap, the view keeps its layout height and the
            // divider stays visible.
            if (imageManager.hasImageForUrl(imageUrl)) {
                Bitmap image = ImageManager.getInstance().getBitmapForUrl(imageUrl);

                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    float ratio = (float)height / (float)width;
                    informationDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);
                    informationDetailImageView.setImageBitmap(image);
                }
            }

            else if(imageUrl != null && !imageUrl.equals("null") && !imageUrl.equals("")) {
                informationDetailImageView.setImageDrawable(null);
                _placeThrobber();

                // Example: on a 1440 px wide display the placeholder is 1440 × 0.4375 = 630 px
                // tall until the finish receiver resizes it.
                float ratio = (float) 112 / 256; // placeholder aspect ratio while the image loads
                informationDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);


                // Registering before loadImage leaves no gap between the request and listening for
                // its result.
                _addImageEventlisteners();
                imageManager.loadImage(imageUrl, ImageManager.getInstance().getImageId());
            }

            else {
                bottomWhiteLine.setVisibility(View.GONE);
            }

            Button backButton = (Button) findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view) {
                    finish();
                }
            });

            // Runs last, after every view on this screen has been filled.
            super._displayInformation(information);
        }
    }

    /**
     * Only a broadcast whose "url" extra equals this item's image URL is handled. Others are
     * ignored and the receivers stay registered. A null bitmap leaves the view blank at
     * placeholder height.
     */
    private BroadcastReceiver _imageLoadDidFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loadedImageUrl = intent.getStringExtra("url");
            String informationImageUrl = _information.getImageUrl();

            if (informationImageUrl.equals(loadedImageUrl)) {
                _removeThrobber();
                _removeImageEventlisteners();

                ImageManager imageManager = ImageManager.getInstance();
                Bitmap image = imageManager.getBitmapForUrl(informationImageUrl);

                ImageView informationDetailImageView = (ImageView) findViewById(R.id.informationDetailImageView);

                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    float ratio = (float)height / (float)width;
                    informationDetailImageView.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * ratio);
                    informationDetailImageView.setImageBitmap(image);
                }
            }
        }
    };

    /**
     * On failure only the spinner and receivers are removed; the placeholder height and divider
     * stay.
     */
    private BroadcastReceiver _imageLoadDidFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loadedImageUrl = intent.getStringExtra("url");
            String informationImageUrl = _information.getImageUrl();

            if (informationImageUrl.equals(loadedImageUrl)) {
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

    private void _addImageEventlisteners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFinishReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(_imageLoadDidFailReceiver, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT));
    }

    /**
     * May run after a receiver has already unregistered; LocalBroadcastManager ignores a receiver
     * that is not registered.
     */
    private void _removeImageEventlisteners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFinishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_imageLoadDidFailReceiver);
    }

    private void _placeThrobber() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.imageContainer);

        ImageView throbber = new ImageView(this);
        // The tag is what _removeThrobber searches imageContainer for.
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
        RelativeLayout container = (RelativeLayout) findViewById(R.id.imageContainer);
        View throbber = container.findViewWithTag("throbber");

        // Nothing here is caught, so an exception propagates to the receiver that called it. A
        // missing spinner is skipped.
        if (throbber != null) {
            throbber.setAnimation(null);
            ((ViewManager) throbber.getParent()).removeView(throbber);
        }
    }
}
