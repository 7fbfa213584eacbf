/*
 * Shows a photo passed in by URI under a decorative overlay that carries a greeting with the
 * bungalow number, and lets the user share the combined picture. onCreate builds the whole layout
 * in code: a header, a title, a screen-wide square holding the photo with the overlay stacked
 * above it, and a centred share row. Both images are set only when both intent extras are present.
 * Pressing share merges the displayed photo and overlay into one bitmap, saves it as a PNG in the
 * cache, exposes it through a FileProvider URI and opens a share chooser.
 */
package nl.norvelio.android.Norvelio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import nl.norvelio.android.Norvelio.views.HeaderView;
import nl.norvelio.android.Norvelio.views.TitleView;
import nl.norvelio.android.utils.ScreenUtils;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

public class PhotoBoothActivity extends Activity {

    /**
     * Intent extra holding the photo location as a string; it is parsed with Uri.parse and only
     * used together with EXTRA_BUNGALOW_NUMBER.
     */
    public static final String EXTRA_IMAGE_URI = "extraImageUri";
    public static final String EXTRA_BUNGALOW_NUMBER = "extraBungalowNumber";

    /**
     * Receives the photo from Glide; share reads its bitmap back from here, so the photo is sent
     * at whatever size Glide decoded it.
     */
    private ImageView imageView;
    /**
     * Holds the overlay with the greeting already drawn on it; overlay() takes its bitmap from
     * here to compose the shared image.
     */
    private ImageView overlayImageView;

    private RelativeLayout controlsContainer;

    /**
     * Set from the intent extra and reused in both the drawn greeting and the share subject; it
     * stays null when the extras are missing.
     */
    private String bungalowNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Create a container for all other items.
        LinearLayout view = new LinearLayout (this);
        view.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setOrientation (LinearLayout.VERTICAL);
        view.setBackgroundColor (getResources().getColor(R.color.photo_booth_bg));

        // Add a header.
        HeaderView header = new HeaderView(this);

        header.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        view.addView (header);

        // Title
        TitleView titleView = new TitleView(this, 1);
        titleView.setTitle (R.string.title_photo_booth);
        view.addView(titleView);

        // Square image with overlay, as wide as the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        RelativeLayout imageContainer = new RelativeLayout(this);
        // A width by width square keeps the photo area square and as wide as the display in
        // pixels.
        imageContainer.setLayoutParams (new LinearLayout.LayoutParams (width, width));

        imageView = new ImageView (this);
        imageView.setBackgroundColor(getResources().getColor(R.color.photo_booth_image_bg));

        overlayImageView = new ImageView (this);

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        view.addView (imageContainer);
        imageContainer.addView(imageView);
        // Added after imageView, so the overlay is drawn on top of the photo.
        imageContainer.addView(overlayImageView);

        // Instantiate container for buttons.
        RelativeLayout bottomContainer = new RelativeLayout(this);
        // A weight of 1 gives this container all the height left below the square image.
        bottomContainer.setLayoutParams (new LinearLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f));
        view.addView(bottomContainer);


        // Share button

        LinearLayout shareContainer = new LinearLayout(this);

        RelativeLayout.LayoutParams shareContainerLayoutParams =new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareContainer.setLayoutParams(shareContainerLayoutParams);

        bottomContainer.addView(shareContainer);

        final TextView shareText = new TextView(this);
        Typeface tf;

        tf = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Bold.otf");
        shareText.setTextSize(30);
        shareText.setTypeface(tf);
        shareText.setTextColor(Color.WHITE);
        shareText.setText("#" + GeneralVariables.getTwitterHashTags()[0].toUpperCase());

        LinearLayout.LayoutParams shareTextLayoutParams =new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        shareTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        shareTextLayoutParams.rightMargin =  ScreenUtils.getPixelsForDp(10);
        shareText.setLayoutParams(shareTextLayoutParams);
        shareContainer.addView(shareText);

        final TextView shareTextPost = new TextView(this);
        shareTextPost.setTextSize(30);
        shareTextPost.setTypeface(tf);
        shareTextPost.setTextColor(getResources().getColor(R.color.photo_booth_bg));
        // Same text, size and typeface as shareText but coloured like the page background, so it
        // blends in while matching shareText's width; with 10dp margins on both sides the button
        // ends up in the middle of the row.
        shareTextPost.setText("#" + GeneralVariables.getTwitterHashTags()[0].toUpperCase());

        LinearLayout.LayoutParams shareTextPostLayoutParams =new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        shareTextPostLayoutParams.leftMargin =  ScreenUtils.getPixelsForDp(10);
        shareTextPost.setLayoutParams(shareTextPostLayoutParams);

        int buttonSize = ScreenUtils.getPixelsForDp(47);

        final Button shareButton = new Button (this);
        shareButton.setBackgroundResource(R.drawable.photo_booth_button_bg);
        shareButton.setLayoutParams(new LinearLayout.LayoutParams (buttonSize, buttonSize));
        tf = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf");
        shareButton.setTypeface(tf);
        shareButton.setText("\uf1e0");
        shareButton.setTextSize(20);
        shareButton.setTextColor(Color.WHITE);
        shareContainer.addView(shareButton);

        shareContainer.addView(shareTextPost);

        shareButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        Intent intent = getIntent();

        // Both extras must be present; otherwise the image views stay empty and share() returns
        // early because no bitmap was ever loaded.
        if(intent.hasExtra(EXTRA_IMAGE_URI) && intent.hasExtra(EXTRA_BUNGALOW_NUMBER)){
            Uri imageUri = Uri.parse(intent.getStringExtra(EXTRA_IMAGE_URI));
            bungalowNumber = intent.getStringExtra(EXTRA_BUNGALOW_NUMBER);

            Glide
                    .with(this)
                    .load(imageUri)
                    .asBitmap()
                    .into(imageView);

            Bitmap overlay =  getBitmapFromAsset("overlay-640.png");
            // The asset bitmap is copied into a mutable ARGB_8888 bitmap because a Canvas can only
            // draw into a mutable bitmap.
            Bitmap mutableBitmap = overlay.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();

            paint.setAntiAlias(true);

            Typeface variex = Typeface.createFromAsset(getAssets(), "fonts/variex.otf");
            paint.setTypeface(variex);
            paint.setColor(Color.WHITE);
            // The text size is in the overlay bitmap's own pixels, not in screen density units, so
            // it scales together with the overlay image.
            paint.setTextSize(22);

            // Draw the greeting along a slightly rising line on the overlay
            Path path = new Path();
            // The path runs from (32,112) to (347,82); y falls by 30 as x grows by 315, so the
            // text slopes slightly upward in bitmap coordinates.
            path.moveTo(32,112 );
            path.lineTo(347, 82 );

            canvas.drawTextOnPath("groetjes bungalow " + bungalowNumber, path, 0, 0, paint);


            overlayImageView.setImageBitmap(mutableBitmap);
        }

        setContentView(view);

        // Recorded once per creation, after the content view is set, whether or not the extras
        // were present.
        GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/camera/share");
    }

    /**
     * Runs only from the share button; it composes the photo with the overlay, writes the result
     * to the cache and hands its content URI to whichever app the user picks.
     */
    private void share(){
        String subject = "Groetjes bungalow " + bungalowNumber;
        String body = "http://www.festival.example #" + GeneralVariables.getTwitterHashTags()[0];
        // Nothing to share until the photo has loaded into imageView as a bitmap, which only
        // happens when both extras were present.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;
        // This is the bitmap as displayed by Glide, not the file behind the original URI.
        Bitmap photo = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Bitmap finalBitmap = overlay(photo);
        Uri imageUri = saveImage(finalBitmap);

        // The chooser intent carries the image stream plus the subject and hashtag text, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setType("image/*")
                .setSubject(subject)
                .setText(body)
                .setStream(imageUri)
                .setChooserTitle("Deel afbeelding")
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Grant every app that can receive the share access to the image
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        final PackageManager pm = getPackageManager();
        // MATCH_ALL asks for every activity that handles ACTION_SEND for images, not only the
        // default ones.
        final List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Each matching package gets explicit read and write access to the one URI, in
            // addition to the flag on the chooser intent.
            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(shareIntent);
    }

    /**
     * Writes the bitmap as PNG into an "images" folder under the cache directory and returns a
     * content URI for it through FileProvider.
     */
    private Uri saveImage(Bitmap finalBitmap) {

        // A random UUID in the name gives each share its own file, so earlier shares are never
        // overwritten.
        String fileName = "smoelenboek_norvelio_2016" + UUID.randomUUID().toString() + ".png";

        File file = new File(getCacheDir(), "images");
        // mkdirs is harmless when the folder already exists; it only creates it on first use.
        file.mkdirs();
        File newFile = new File(file, fileName);

        try {
            FileOutputStream out = new FileOutputStream (newFile);
            // PNG is lossless, so the quality value of 100 has no effect; the alpha channel of the
            // image is kept.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // On a write failure only the stack trace is printed, and a URI for the file is still
            // returned.
            e.printStackTrace();
        }


        // The authority string must match the provider declared for the app, and the cache
        // "images" folder must be within the provider's configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(this, "nl.norvelio.android.Norvelio.fileprovider", newFile);
    }

    /**
     * Scales the photo to the overlay's dimensions, then paints the overlay over it at the origin
     * so its transparent areas let the photo show through.
     */
    private Bitmap overlay(Bitmap frame){
        Bitmap overlay = ((BitmapDrawable)overlayImageView.getDrawable()).getBitmap();
        overlay.setHasAlpha(true);

        Bitmap rtnBitmap = null;

        if(overlay != null){
            rtnBitmap = getResizedBitmap(frame, overlay.getWidth(), overlay.getHeight());

            Canvas canvas = new Canvas(rtnBitmap);
            // An identity Matrix and a null Paint draw the overlay unscaled at (0,0) with its own
            // alpha.
            canvas.drawBitmap(overlay, new Matrix(), null);
        }

        return rtnBitmap;
    }

    /**
     * The x scale is the second argument divided by the source width and the y scale is the first
     * argument divided by the source height; for example a 1000x500 bitmap with arguments (400,
     * 600) scales by 0.6 across and 0.8 down, giving 600x400.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth){
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is off, so scaling uses nearest-neighbour sampling rather than smoothing.
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Decodes a bitmap from the app's assets; it returns null when the asset cannot be opened or
     * decoded.
     */
    public Bitmap getBitmapFromAsset(String filePath) {
        AssetManager assetManager = getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

}
