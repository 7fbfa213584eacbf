/*
 * Builds a photo-booth screen in code. The screen has a square image area showing an intro
 * picture, the saved bungalow number spaced out in its lower-right corner, and a capture button
 * underneath. Tapping the button or the number opens a dialog that takes up to three digits.
 * Confirming stores the number, creates an empty media-store image entry and starts the camera
 * writing into it. A successful capture starts a square crop into a second new entry, a successful
 * crop passes that entry and the number to PhotoBoothActivity, and a cancelled step deletes its
 * empty entry. The two entry URIs and the number live in fields that survive process death through
 * the saved state, because the result callbacks depend on them.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.Arrays;

import nl.norvelio.android.Norvelio.PhotoBoothActivity;
import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.Norvelio.views.TitleView;
import nl.norvelio.android.utils.ScreenUtils;
import nl.zenberel.festivalapp.app.FestivalApplication;

public class PhotoBoothFragment extends Fragment
{
    /**
     * Cached fragment that getInstance hands out; it is held statically, so it outlives any single
     * screen.
     */
    private static PhotoBoothFragment _instance;
    private ImageView imageView;
    private ImageView overlayImageView;
    private RelativeLayout controlsContainer;
    private LinearLayout shareContainer;
    /**
     * Key under which the last confirmed number is kept, in the preferences file named after the
     * app's package name.
     */
    private static final String PREFERENCE_BUNGALOW_NR = "preferenceBungalowNr";
    private String bungalowNumber = "";
    /**
     * Request code for the camera step; the crop step reports back with Crop.REQUEST_CROP, and
     * onActivityResult uses the code to tell the two steps apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Media-store entry the camera writes into; it is created just before the camera is launched.
     */
    private Uri photoUri;
    /**
     * Media-store entry the crop writes into; it is created only after a capture comes back with
     * RESULT_OK.
     */
    private Uri croppedPhotoUri;
    private TextView bungalowNumberView;
    private boolean textChangedByWatcher = false;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static PhotoBoothFragment getInstance()
    {
        _instance = _instance == null ? new PhotoBoothFragment() : _instance;
        return _instance;
    }

    public PhotoBoothFragment()
    {

    }

    /**
     * The photo flow runs through the camera and crop screens, and the app's process may be ended
     * meanwhile; their targets and the number come back from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            photoUri = savedInstanceState.getParcelable("photoUri");
            croppedPhotoUri = savedInstanceState.getParcelable("croppedPhotoUri");
            bungalowNumber = savedInstanceState.getString("bungalowNumber");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads, or the flow loses its targets after a
        // restart.
        outState.putParcelable("photoUri", photoUri);
        outState.putParcelable("croppedPhotoUri", croppedPhotoUri);
        outState.putString("bungalowNumber", bungalowNumber);
    }

    /**
     * The root stacks three parts vertically: the title, a square image area, and a bottom area
     * that fills the rest. The bottom area holds the controls panel and the share panel in the
     * same space, and reset switches which of the two is visible.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue Bold.otf");

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.photo_booth_bg));

        TitleView titleView = new TitleView(getContext(), 0);
        titleView.setTitle(R.string.title_photo_booth);
        rootLayout.addView(titleView);

        // The square's side is the display width in pixels, so the image area is as tall as the
        // screen is wide; the cast assumes the context is the hosting Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout imageContainer = new RelativeLayout(getContext());
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(width, width));

        imageView = new ImageView(getContext());
        imageView.setBackgroundColor(getResources().getColor(R.color.photo_booth_image_bg));

        overlayImageView = new ImageView(getContext());

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Children of the image container are drawn in the order they are added: photo first, then
        // the overlay, then the number on top.
        rootLayout.addView(imageContainer);
        imageContainer.addView(imageView);
        imageContainer.addView(overlayImageView);

        Glide.with(this).load(Uri.parse("file:///android_asset/photobooth_intro.png")).fitCenter().into(imageView);

        bungalowNumberView = new TextView(getContext());
        bungalowNumberView.setTypeface(typeface);
        bungalowNumberView.setTextColor(Color.WHITE);
        bungalowNumberView.setTextSize(26.0f);

        // The same preferences file is read here and in the dialog, and written when the dialog's
        // Ok is pressed.
        SharedPreferences sharedPref = getContext().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);

        if (sharedPref.contains(PREFERENCE_BUNGALOW_NR))
        {
            String value = sharedPref.getString(PREFERENCE_BUNGALOW_NR, "");
            String[] chars = value.split("");
            ArrayList<String> charsList = new ArrayList<String>(Arrays.asList(chars));
            // older runtimes yield a leading empty element
            if (!charsList.isEmpty() && charsList.get(0).isEmpty())
                charsList.remove(0);
            // Example: a stored "123" splits into "1","2","3", joins to "1,2,3", and the comma
            // replacement turns that into "1   2   3".
            value = TextUtils.join(",",charsList.toArray());
            value = value.replaceAll(",","   ");
            bungalowNumberView.setText(value);
        }

        // The number sits in an 80 by 30 dp box pinned to the bottom-right corner, inset 6 dp from
        // the right and 10 dp from the bottom.
        RelativeLayout.LayoutParams bungalowNumberLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getPixelsForDp(80),ScreenUtils.getPixelsForDp(30));
        bungalowNumberLayoutParams.rightMargin = ScreenUtils.getPixelsForDp(6);
        bungalowNumberLayoutParams.bottomMargin = ScreenUtils.getPixelsForDp(10);
        bungalowNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bungalowNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bungalowNumberView.setLayoutParams(bungalowNumberLayoutParams);
        imageContainer.addView(bungalowNumberView);

        // Tapping the number opens the same dialog as the capture button, so changing the number
        // also goes on to a new capture.
        bungalowNumberView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBugalowNumberDialog();
            }
        });

        RelativeLayout bottomContainer = new RelativeLayout(getContext());
        // A weight of 1 lets the bottom area take all the height left below the square.
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootLayout.addView(bottomContainer);

        controlsContainer = new RelativeLayout(getContext());
        controlsContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button captureButton = new Button(getContext());
        captureButton.setText("GO!");
        captureButton.setTypeface(typeface);
        captureButton.setTextColor(Color.WHITE);
        captureButton.setTextSize(16f);
        int buttonSize = ScreenUtils.getPixelsForDp(50);
        RelativeLayout.LayoutParams captureButtonLayoutParams = new RelativeLayout.LayoutParams(buttonSize,buttonSize);
        captureButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureButton.setLayoutParams(captureButtonLayoutParams);

        captureButton.setBackgroundResource(R.drawable.photo_booth_capture_button);
        controlsContainer.addView(captureButton);
        bottomContainer.addView(controlsContainer);

        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               showBugalowNumberDialog();

            }
        });

        shareContainer = new LinearLayout(getContext());
        shareContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams shareContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shareContainer.setLayoutParams(shareContainerLayoutParams);
        shareContainer.setGravity(Gravity.CENTER);
        // The share panel starts hidden over the controls; reset hides it again and shows the
        // controls.
        shareContainer.setVisibility(View.INVISIBLE);

        TextView shareTitle = new TextView(getContext());
        shareTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareTitle.setTypeface(typeface);
        shareTitle.setTextSize(24f);
        shareTitle.setTextColor(Color.WHITE);
        shareTitle.setText("DEEL JE FEESTJE!");
        shareContainer.addView(shareTitle);

        LinearLayout shareButtonsContainer = new LinearLayout(getContext());
        shareButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams shareButtonsContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareButtonsContainerLayoutParams.topMargin = ScreenUtils.getPixelsForDp(5);
        shareButtonsContainer.setLayoutParams(shareButtonsContainerLayoutParams);
        shareContainer.addView(shareButtonsContainer);

        Button shareButton = new Button(getContext());
        shareButton.setBackgroundResource(R.drawable.photo_booth_button_bg);
        // The 47 dp size is shared by the share and retry buttons.
        buttonSize = ScreenUtils.getPixelsForDp(47);
        shareButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize,buttonSize));
        // From here on the typeface is an icon font, so the single-character button texts draw as
        // icons rather than letters.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.otf");
        shareButton.setTypeface(typeface);
        shareButton.setText("\uf1e0");
        shareButton.setTextSize(20f);
        shareButton.setTextColor(Color.WHITE);
        shareButtonsContainer.addView(shareButton);

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        Button retryButton = new Button(getContext());
        retryButton.setBackgroundResource(R.drawable.photo_booth_button_bg);
        LinearLayout.LayoutParams retryButtonLayoutParams = new LinearLayout.LayoutParams(buttonSize,buttonSize);
        retryButtonLayoutParams.leftMargin = ScreenUtils.getPixelsForDp(5);
        retryButton.setLayoutParams(retryButtonLayoutParams);
        retryButton.setTypeface(typeface);
        retryButton.setText("\uf030");
        retryButton.setTextSize(20f);
        retryButton.setTextColor(Color.WHITE);
        shareButtonsContainer.addView(retryButton);

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reset();
            }
        });

        bottomContainer.addView(shareContainer);

        return rootLayout;
    }

    /**
     * Asks for the number and, once it is confirmed, starts the camera. The Ok button is disabled
     * until the field is non-empty, and the field is prefilled with the stored number if there is
     * one.
     */
    private void showBugalowNumberDialog()
    {
        final SharedPreferences sharedPref = getContext().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_bungalow_number_title);

        final EditText input = new EditText(getContext());
        // The length filter caps input at three characters, and the number input type brings up a
        // digit keyboard.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // On confirm, the number is taken from the field, shown in the same spaced format
                // as in onCreateView, and written with commit, a synchronous write whose result is
                // ignored.
                bungalowNumber = input.getText().toString();
                String[] chars = bungalowNumber.split("");
                ArrayList<String> charsList = new ArrayList<String>(Arrays.asList(chars));
                // older runtimes yield a leading empty element
                if (!charsList.isEmpty() && charsList.get(0).isEmpty())
                    charsList.remove(0);
                String value = TextUtils.join(",",charsList.toArray());
                value = value.replaceAll(",","   ");
                bungalowNumberView.setText(value);

                SharedPreferences sharedPref = getContext().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PREFERENCE_BUNGALOW_NR, bungalowNumber);
                editor.commit();

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // If no installed app handles image capture, nothing is launched; the number is
                // still saved and the dialog closes as usual.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null)
                {
                    // Inserting empty values yields a new content URI in external images.
                    // EXTRA_OUTPUT makes the camera write the full image there, which is why the
                    // result handler reads the photoUri field and not the returned intent.
                    photoUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    dialog.cancel();
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }

            }
        });
        builder.setNegativeButton(R.string.alertCancelButton, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.show();
        // The keyboard comes up once the shown dialog's window has the focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // getButton only returns the button once the dialog is shown, so it is disabled after
        // show.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        input.addTextChangedListener(new TextWatcher()
        {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The Ok button stays enabled only while at least one character is entered;
                // clearing the field disables it again.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });

        // The watcher is registered before the prefill, so setting a stored non-empty value fires
        // afterTextChanged and enables Ok right away.
        if (sharedPref.contains(PREFERENCE_BUNGALOW_NR))
        {
            String val = sharedPref.getString(PREFERENCE_BUNGALOW_NR, "");
            input.setText(val);
            // The cursor goes to the end so that typing or deleting continues from the last digit.
            input.setSelection(val.length());
        }

    }

    /**
     * Returns the screen to its starting state: controls shown, share panel hidden, intro picture
     * reloaded and the overlay cleared.
     */
    private void reset()
    {
        shareContainer.setVisibility(View.INVISIBLE);
        controlsContainer.setVisibility(View.VISIBLE);
        Glide.with(this).load(Uri.parse("file:///android_asset/photobooth_intro.png")).fitCenter().into(imageView);
        overlayImageView.setImageBitmap(null);

    }

    /**
     * Four independent checks on request code and result code drive the flow. Any other
     * combination changes nothing here and only reaches the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
        {
            croppedPhotoUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            // Starting the crop with this fragment sends its result back here under
            // Crop.REQUEST_CROP, with a square aspect ratio forced.
            Crop.of(photoUri, croppedPhotoUri).asSquare().start(getContext(),this);

        }

        // Backing out of the camera or the crop leaves its entry empty, so it is removed again.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_CANCELED)
        {
            getContext().getContentResolver().delete(photoUri, null, null);
        }

        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED)
        {
            // The crop target was created before the crop ran, so a cancelled crop leaves it empty
            // and it is removed.
            getContext().getContentResolver().delete(croppedPhotoUri, null, null);
        }

        // Hands the cropped image's URI, as a string, and the confirmed number to the next screen;
        // the camera's original entry is left in place.
        if ( requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK)
        {


            Intent intent = new Intent(getContext(),PhotoBoothActivity.class);
            intent.putExtra(PhotoBoothActivity.EXTRA_IMAGE_URI,croppedPhotoUri.toString());
            intent.putExtra(PhotoBoothActivity.EXTRA_BUNGALOW_NUMBER, bungalowNumber);
            startActivity(intent);

        }

        // The super call runs last, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
