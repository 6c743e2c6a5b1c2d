/*
 * Runs the photo-frame editing screen. A photo from ImageSelection.croppedImage, the camera or the
 * gallery is shown under a chosen frame, can take one of the preset filters, and can carry a
 * rendered text sticker; the save button then captures the whole canvas layout to a JPEG. onCreate
 * wires every button, list and spinner, and the buttons keep at most one bottom panel (frame list,
 * effects list, text options) visible at a time. A worker thread builds the filter thumbnails and
 * hands them to the effects adapter on the UI thread, while onFilterSelected filters a copy of
 * originalBitmap. The chosen frame, the cropped image and the result bitmap are shared with other
 * screens through static ImageSelection fields, and the static captureFile carries the camera
 * target from the click handler to onActivityResult.
 */
package com.pelvador.coffeemugphotoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pelvador.coffeemugphotoframe.adapters.FilterAdapter;
import com.pelvador.coffeemugphotoframe.adapters.FrameAdapter;
import com.pelvador.coffeemugphotoframe.filters.FilterItem;
import com.pelvador.coffeemugphotoframe.filters.ThumbnailBuilder;
import com.pelvador.coffeemugphotoframe.colorpicker.ColorPickerDialog;
import com.pelvador.coffeemugphotoframe.colorpicker.ColorSwatchAdapter;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Editing screen and listener for the effects list; `this` is passed to FilterAdapter in onCreate,
 * so a tap on a thumbnail arrives in onFilterSelected.
 */
public class EditingActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener {

    /**
     * userImage shows the photo, either original or filtered; frameImage shows the selected frame
     * resource on top of it.
     */
    ImageView userImage, frameImage;
    /**
     * Static, so the camera target set just before startActivityForResult(…, 121) is still
     * readable in onActivityResult.
     */
    public static File captureFile;

    ImageView galleryButton, framesButton,effectsButton, textButton, saveButton;

    /**
     * canvasLayout holds photo, frame and text stickers and is the view that captureView turns
     * into the saved image.
     */
    RelativeLayout canvasLayout, optionLayout;

    /**
     * Static so hideGalleries can reach it without an instance; it is assigned in onCreate.
     */
    static RecyclerView frameGallery;

    static RecyclerView effectsRecycler;

    /**
     * Static copies of the display size taken in onCreate and handed to the color swatch adapter.
     */
    static int screenWidth, metricsHeight;

    /**
     * Unfiltered source photo. Each new camera or gallery photo replaces it, and every filter runs
     * on a copy of it. It stays null if the cropped image fails to load.
     */
    Bitmap originalBitmap;
    /**
     * Last text rendered by textStyleOk, used to build the text sticker.
     */
    Bitmap textBitmap;
    TextView userText;
    static RecyclerView colorRecycler;
    ColorSwatchAdapter colorAdapter;
    RelativeLayout textDialogLayout;
    /**
     * The one text sticker currently on the canvas; textStyleOk removes it before adding a new
     * one.
     */
    ClipartView stickerView;

    Spinner fontFaceSpinner, fontStyleSpinner;
    /**
     * Current text color, set by a swatch or the picker, used for the live preview and for
     * painting the sticker bitmap.
     */
    int textColor = Color.BLACK;

    /**
     * Positions chosen in the two font spinners. The face index selects an asset font file, and
     * the style index is passed as the Typeface style int.
     */
    int fontFaceIndex=0,fontStyleIndex=0;

    /**
     * Backing list of effectsAdapter; the thumbnail thread refills this same instance, which must
     * not be replaced.
     */
    List<FilterItem> effectItems;
    FilterAdapter effectsAdapter;

    /**
     * appFolder is the save directory made in onCreate; savedImageFile is the JPEG written by the
     * last save.
     */
    File appFolder,savedImageFile;

    Uri captureUri;

    AppActions promoHelper;

    /**
     * Pixel size of the display, used to size the dialogs and the frame list items.
     */
    int displayWidth,displayHeight;


    /**
     * Interstitial ad loaded in onCreate, shown after a save, reloaded when dismissed and
     * destroyed in onDestroy.
     */
    private InterstitialAd interstitialAd;

    /**
     * Picks a power-of-two subsample factor from the bounds-only decode in options. It doubles
     * while both half dimensions divided by the factor stay at least 100. Example: 800x1000 gives
     * halves 400 and 500, and the factor goes 1→2→4→8; at 8, 400/8=50 fails, so the result is 8
     * and the image decodes near 100x125.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images with both sides at most 100 keep factor 1. So does a failed bounds decode,
        // because its dimensions are not positive.
        if (height > 100 || width > 100) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at least 100.
            while ((halfHeight / inSampleSize) >= 100
                    && (halfWidth / inSampleSize) >= 100) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes an asset image in two passes: the first reads only the bounds, the second decodes
     * with the factor from calculateInSampleSize. This keeps memory use low for the thumbnail
     * source. Returns null if the asset cannot be opened or read.
     */
    public static Bitmap loadAssetBitmap(Context context, String strName) {

        Bitmap bitmap = null;
        AssetManager mngr = context.getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and returns
            // no pixels.
            InputStream is = mngr.open(strName);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            options.inSampleSize = calculateInSampleSize(options);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            is = mngr.open(strName);
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

        } catch (IOException e) {
        }
        // Stays null when an IOException is caught; callers must check for null before using the
        // result.
        return bitmap;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size, including all child views.
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap captureView(View view) {

        Bitmap viewBmp = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);

        Canvas bmpCanvas = new Canvas(viewBmp);

        // Re-lays the view at the origin with its own size, so draw paints it at 0,0 on the bitmap
        // canvas.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(bmpCanvas);

        return viewBmp;
    }




    static{
        // Loads the native library named here when the class is first initialized, so it is
        // present before any Filter is built or run here.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Receives the Filter chosen in the effects list. Without a loaded photo it returns without
     * changing the display.
     */
    @Override
    public void onFilterSelected(Filter imageProcessor) {

        // Each filter starts from a fresh mutable copy of the original, so effects never pile up
        // and the original stays untouched. Without a photo there is nothing to filter.
        if (originalBitmap == null) return;
        Bitmap resultbitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);

       userImage.setImageBitmap(imageProcessor.processFilter(resultbitmap));
    }

    /**
     * Backs the font style spinner with ImageSelection.fontStyleNames. Its position is passed
     * unchanged as the Typeface style int, so the names must follow the constants 0 normal, 1
     * bold, 2 italic, 3 bold italic.
     */
    public final class FontStyleAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return ImageSelection.fontStyleNames.length;
        }

        @Override
        public Object getItem(int position) {
            return ImageSelection.fontStyleNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection listeners in onCreate use only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) EditingActivity.this.getApplicationContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the row layout for each item
            View row = inflater.inflate(R.layout.fonstylelayout, parent, false);
            TextView textfontStyle = (TextView) row.findViewById(R.id.fontstyle);

            textfontStyle.setText(ImageSelection.fontStyleNames[position]);
            return row;
        }
    }

    /**
     * Backs the font face spinner with the asset font paths in ImageSelection.fontFiles. Each row
     * shows the layout's own text drawn in that font, so the user sees a sample rather than a file
     * name.
     */
    public final class FontFaceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return ImageSelection.fontFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return ImageSelection.fontFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) EditingActivity.this.getApplicationContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the row layout for each item
            View row = inflater.inflate(R.layout.fonstylelayout, parent, false);
            TextView textfontStyle = (TextView) row.findViewById(R.id.fontstyle);
            // The position indexes fontFiles, the same array the face listener in onCreate reads,
            // so both agree on which font a row means.
            Typeface myFont = Typeface.createFromAsset(getAssets(),
                    ImageSelection.fontFiles[position]);
            textfontStyle.setTypeface(myFont);
            return row;
        }
    }

    /**
     * Closes the soft keyboard using the focused view's window token. Each panel button calls it
     * before changing panels.
     */
    @SuppressLint("WrongConstant")
    public void hideKeyboard() {
        // Only when a view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //function to hide the frame and effects lists
    public static void hideGalleries() {
        // Needs onCreate to have assigned both static lists first; called earlier, it throws
        // NullPointerException.
        frameGallery.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.GONE);
    }

    /**
     * Request code 121 comes from the camera option and 212 from the gallery option in
     * galleryButton's dialog. Either result replaces both the shown image and originalBitmap, so
     * later filters use the new photo. Cancelled results and other codes are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);


        if (reqCode == 121 && resultCode == Activity.RESULT_OK) {

                // captureFile is the static target set before the camera started; if it is null
                // there is no file to read.
                if (captureFile == null) {
                    Toast.makeText(getApplicationContext(), "Error.. While Capturing Image.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //set image on viewer
                    try {
                        // The new photo also replaces originalBitmap, so effects apply to it.
                        Uri selectedImage = Uri.fromFile(captureFile);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        userImage.setImageBitmap(bitmap);
                        originalBitmap = bitmap;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error.. While Loading Image.", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (reqCode == 212 && resultCode == Activity.RESULT_OK) {
                try {
                    // For a gallery pick the image comes from the returned Intent's data URI. Any
                    // failure, including a null Intent, ends in the catch below with a toast.
                    Uri imageUri = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    userImage.setImageBitmap(bitmap);
                    originalBitmap = bitmap;
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error.. While Loading Image.", Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Replaces the default back behavior with a confirm dialog; super is not called, so the screen
     * closes only through Exit.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(EditingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_title);
        // The dialog is 1/1.2 of the display width; for example, 1080 px gives 900 px.
        dialog.getWindow().setLayout((int) (displayWidth / 1.2), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
        dialog.show();
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
        dialog.setCancelable(false);
        TextView msgtv = (TextView) dialog.findViewById(R.id.txt_title);
        msgtv.setText("Do you want to exit?");

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setText("Cancel");

        Button btnok = (Button) dialog.findViewById(R.id.btn_exit);
        btnok.setText("Exit");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The selected clipart is static. Clearing it on exit stops the null checks in the
               // button handlers from acting on a sticker of this finished screen.
               ClipartView.selectedClipart = null;
               EditingActivity.this.finish();

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }


    /**
     * Builds the screen. It finds the views, sets up both font spinners, the frame list, the
     * effects list and its thumbnail thread, the color swatches, the initial frame and photo, all
     * button handlers, and loads the ad. userText is assigned further down than the spinner
     * listeners that use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editing);

        promoHelper = new AppActions(EditingActivity.this);


        userImage = (ImageView) findViewById(R.id.userImage);
        frameImage = (ImageView) findViewById(R.id.image);
        galleryButton = (ImageView) findViewById(R.id.gallery);
        framesButton = (ImageView) findViewById(R.id.frames);
        effectsButton = (ImageView) findViewById(R.id.effects);
        textButton = (ImageView) findViewById(R.id.text);
        saveButton = (ImageView) findViewById(R.id.save);

        // The display size sizes the dialogs, the frame adapter and the color adapter.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;


        canvasLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        optionLayout = (RelativeLayout) findViewById(R.id.optionlayout);

        // Assigning the static lists here is what makes hideGalleries usable.
        frameGallery = (RecyclerView) findViewById(R.id.framegallery);
        effectsRecycler = (RecyclerView) findViewById(R.id.effectsrecyclerView);
        textDialogLayout = (RelativeLayout) findViewById(R.id.textDialogLinear);


        fontFaceSpinner = (Spinner) findViewById(R.id.textfontstyle);
        fontFaceSpinner.setAdapter(new FontFaceAdapter());
        // Select previously selected item.
        fontFaceSpinner.setSelection(1);
        fontFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the face just picked with the current style index, then stores the face so
                // the style listener can rebuild with it.
                userText.setTypeface(Typeface.createFromAsset(getAssets(), ImageSelection.fontFiles[i]), fontStyleIndex);
                fontFaceIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        fontStyleSpinner = (Spinner) findViewById(R.id.textfontstyleboldoritealic);
        fontStyleSpinner.setAdapter(new FontStyleAdapter());
        // Select previously selected item.
        fontStyleSpinner.setSelection(1);
        fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The style is stored first, so the face from fontFaceIndex is combined with the
                // new style.
                fontStyleIndex = i;
                userText.setTypeface(Typeface.createFromAsset(getAssets(), ImageSelection.fontFiles[fontFaceIndex]),
                        fontStyleIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        frameGallery.setHasFixedSize(true);
        FrameAdapter galleryAdapter = new FrameAdapter(getApplicationContext(), ImageSelection.frameImages, displayHeight, displayWidth);
        frameGallery.setAdapter(galleryAdapter);
        frameGallery.setHasFixedSize(true);
        // One horizontal row of frame thumbnails.
        frameGallery.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        frameGallery.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), frameGallery, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The choice goes into the static ImageSelection.selectedFrame. onCreate reads it
                // when setting the initial frame, so it carries over to the next start of this
                // screen.
                ImageSelection.selectedFrame = position;
                frameImage.setImageResource(ImageSelection.frameImages[ImageSelection.selectedFrame]);

                frameGallery.setVisibility(View.GONE);

            }
        }));


        effectsRecycler.setHasFixedSize(true);
        effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectItems = new ArrayList<>();
        // The adapter starts empty and shows nothing until the thumbnail thread fills effectItems.
        // Passing `this` routes taps to onFilterSelected.
        effectsAdapter = new FilterAdapter(getApplicationContext(), effectItems,this);
        effectsRecycler.setAdapter(effectsAdapter);

        // Background thread that decodes the thumbnail asset and builds the 16 preset filters. It
        // calls the static ThumbnailBuilder in the order reset, add, buildThumbnails, then posts
        // the resulting list to the UI thread.
        Thread thumbSetter = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap smallBitmap = null;
                if (smallBitmap == null) {
                    smallBitmap = loadAssetBitmap(
                            EditingActivity.this,
                            "effects_thumbnail.png");
                } else {
                    smallBitmap = Bitmap.createScaledBitmap(smallBitmap, 100, 100, false);
                }

                // If the asset could not be decoded, no thumbnails are built and the effects list
                // stays empty.
                if (smallBitmap != null) {
                    ThumbnailBuilder.reset();

                    // The first item has no filter set, so it comes before the 16 preset filters
                    // in the list.
                    FilterItem item = new FilterItem();
                    item.bitmap = smallBitmap;
                    ThumbnailBuilder.add(item);

                    EditingActivity context = EditingActivity.this;
                    // Each brace block below builds one Filter and appends it, so the block order
                    // is the thumbnail order.
                    ArrayList<Filter> processors = new ArrayList<Filter>();


                    {
                        // Tone curve points are (input, output) pairs from (0,0) to (255,255).
                        // Here (80,43) maps input 80 down to 43, darkening that range.
                        Point[] redPoints = {new Point(0f, 0f),  new Point(80, 43), new Point(149, 102), new Point(201, 173), new Point(255f, 255f)};
                        Point[] greenPoints = {new Point(0f, 0f), new Point(125f, 147f), new Point(177, 199), new Point(213, 228), new Point(255f, 255f)};
                        Point[] bluePoints = {new Point(0f, 0f), new Point(57, 76), new Point(103, 130), new Point(167, 192), new Point(211, 229), new Point(255f, 255f)};
                        Point[] rgbPoints = {new Point(0f, 0f), new Point(38f, 62f), new Point(75f, 112f), new Point(116, 158), new Point(171, 204), new Point(212, 233), new Point(255f, 255f)};
                        Filter processor = new Filter();
                        processor.addSubFilter(new ToneCurveSubFilter(redPoints, greenPoints, bluePoints, rgbPoints));
                        processors.add(processor);
                    }


                    {

                        // Contrast and brightness run first, then a curve set for the three
                        // arguments after the first, which is null.
                        Point[] redControlPoints = {new Point(0, 0), new Point(56, 68),
                                new Point(196, 206), new Point(255, 255)};

                        Point[] greenControlPoints = {new Point(0, 0), new Point(46, 77),
                                new Point(160, 200), new Point(255, 255)};

                        Point[] blueControlPoints = {new Point(0, 0), new Point(33, 86),
                                new Point(126, 220), new Point(255, 255)};


                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.5f));
                        processor.addSubFilter(new BrightnessSubFilter(-10));

                        processor.addSubFilter(new ToneCurveSubFilter(null, redControlPoints, greenControlPoints, blueControlPoints));
                        processors.add(processor);
                    }



                    {
                        Filter processor = new Filter();
                        processor.addSubFilter(new BrightnessSubFilter(30));
                        processor.addSubFilter(new SaturationSubfilter(0.8f));
                        processor.addSubFilter(new ContrastSubFilter(1.3f));
                        processor.addSubFilter(new VignetteSubfilter(context, 100));
                        processor.addSubFilter(new com.zomato.photofilters.imageprocessors.a.b());
                        processors.add(processor);
                    }

                    {
                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.5f));
                        processor.addSubFilter(new BrightnessSubFilter(10));
                        processors.add(processor);

                    }

                    {
                        // Blocks 5 and 6 use the same two curves and differ only in contrast (1.9
                        // vs 1.5), brightness (60 vs 5) and vignette (200 vs 150).
                        Point[] rgbPoints = {new Point(0f, 0f), new Point(39f, 70f), new Point(150f, 200f), new Point(255f, 255f)};
                        Point[] greenPoints = {new Point(0f, 0f), new Point(45f, 64f), new Point(170, 190), new Point(255f, 255f)};
                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.9f));
                        processor.addSubFilter(new BrightnessSubFilter(60));
                        processor.addSubFilter(new VignetteSubfilter(context, 200));

                        processor.addSubFilter(new ToneCurveSubFilter(null, greenPoints, null, rgbPoints));
                        processors.add(processor);
                    }

                    {
                        Point[] rgbPoints = {new Point(0f, 0f), new Point(39f, 70f), new Point(150f, 200f), new Point(255f, 255f)};
                        Point[] greenPoints = {new Point(0f, 0f), new Point(45f, 64f), new Point(170, 190), new Point(255f, 255f)};
                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.5f));
                        processor.addSubFilter(new BrightnessSubFilter(5));
                        processor.addSubFilter(new VignetteSubfilter(context, 150));

                        processor.addSubFilter(new ToneCurveSubFilter(null, greenPoints, null, rgbPoints));
                        processors.add(processor);
                    }

                    {
                        Point[] rgbControlPoints = {new Point(0, 0), new Point(11, 40), new Point(36, 99),
                                new Point(86, 151), new Point(167, 209), new Point(255, 255)};

                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.2f));

                        processor.addSubFilter(new ToneCurveSubFilter(null, null, null, rgbControlPoints));
                        processors.add(processor);
                    }
                    {
                        // Points below the diagonal in the shadows, such as (34,6) and (69,23),
                        // darken them, while (176,196) and (207,233) lift the highlights,
                        // steepening the middle.
                        Point[] rgbControlPoints = {new Point(0, 0), new Point(34, 6), new Point(69, 23),
                                new Point(100, 58), new Point(150, 154), new Point(176, 196),
                                new Point(207, 233), new Point(255, 255)};
                        Filter processor = new Filter();

                        processor.addSubFilter(new ToneCurveSubFilter(rgbControlPoints, null, null, null));
                        processors.add(processor);
                    }
                    {
                        Point[] redControlPoints = {new Point(0, 0), new Point(174, 109), new Point(255, 255)};
                        Point[] greenControlPoints = {new Point(0, 0), new Point(70, 114), new Point(157, 145), new Point(255, 255)};
                        Point[] blueControlPoints = {new Point(0, 0), new Point(109, 138), new Point(255, 255)};
                        Point[] rgbControlPoints = {new Point(0, 0), new Point(113, 152), new Point(255, 255)};
                        Filter processor = new Filter();
                        processor.addSubFilter(new ToneCurveSubFilter(redControlPoints, greenControlPoints, blueControlPoints, rgbControlPoints));
                        processors.add(processor);
                    }

                    {
                        // A single point (165,114) below the diagonal pulls the midtones down in
                        // the one curve this block sets.
                        Point[] rgbControlPoints = {new Point(0, 0), new Point(165, 114), new Point(255, 255)};

                        Filter processor = new Filter();
                        processor.addSubFilter(new ToneCurveSubFilter(null, null, null, rgbControlPoints));
                        processors.add(processor);

                    }
                    {
                        // (113,142) lies above the diagonal, so this curve raises the middle of
                        // its range.
                        Point[] blueControlPoints = {new Point(0, 0), new Point(113, 142), new Point(255, 255)};

                        Filter processor = new Filter();
                        processor.addSubFilter(new ContrastSubFilter(1.3f));
                        processor.addSubFilter(new BrightnessSubFilter(60));
                        processor.addSubFilter(new VignetteSubfilter(context, 200));

                        processor.addSubFilter(new ToneCurveSubFilter(null, null, blueControlPoints,null));
                        processors.add(processor);
                    }
                    {
                        Point[] redControlPoints = {new Point(0, 0), new Point(86, 34), new Point(117, 41),
                                new Point(146, 80), new Point(170, 151), new Point(200, 214),
                                new Point(225, 242), new Point(255, 255)};

                        Filter processor = new Filter();

                        processor.addSubFilter(new ToneCurveSubFilter(null, redControlPoints, null, null));
                        processor.addSubFilter(new BrightnessSubFilter(30));
                        processor.addSubFilter(new ContrastSubFilter(1.0f));
                        processors.add(processor);
                    }

                    {
                        // Blocks 13, 14 and 16 begin with the same -100 saturation step and differ
                        // in the contrast, brightness and curve steps added after it.
                        Filter processor = new Filter();
                        processor.addSubFilter(new SaturationSubfilter(-100f));
                        processors.add(processor);
                    }

                    {
                        Filter processor = new Filter();
                        processor.addSubFilter(new SaturationSubfilter(-100f));
                        processor.addSubFilter(new ContrastSubFilter(1.3f));
                        processor.addSubFilter(new BrightnessSubFilter(20));
                        processors.add(processor);
                    }

                    {
                        Filter processor = new Filter();
                        processor.addSubFilter(new SaturationSubfilter(-1f));
                        processor.addSubFilter(new ContrastSubFilter(1.7f));
                        processor.addSubFilter(new BrightnessSubFilter(70));
                        processors.add(processor);
                    }
                    {
                        Point[] rgbControlPoints = {new Point(0, 0), new Point(124, 138), new Point(255, 255)};
                        Filter processor = new Filter();
                        processor.addSubFilter(new SaturationSubfilter(-100f));
                        processor.addSubFilter(new ContrastSubFilter(1.3f));
                        processor.addSubFilter(new BrightnessSubFilter(20));
                        processor.addSubFilter(new ToneCurveSubFilter(null, rgbControlPoints, null, null));
                        processors.add(processor);

                    }

                    // Every filter item wraps the same decoded bitmap; buildThumbnails turns the
                    // items into the list shown by the adapter.
                    for (Filter processor : processors) {
                        FilterItem filter = new FilterItem();
                        filter.bitmap = smallBitmap;
                        filter.filter = processor;
                        ThumbnailBuilder.add(filter);
                    }

                    // Built on this worker thread, so the filter work on the thumbnails stays off
                    // the UI thread.
                    final List<FilterItem> thumbnails = ThumbnailBuilder.buildThumbnails(EditingActivity.this);

                    // The adapter's list is changed and notified on the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // clear and addAll change the list the adapter already holds, and
                            // notifyDataSetChanged then redraws it.
                            effectItems.clear();
                            effectItems.addAll(thumbnails);
                            effectsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        thumbSetter.start();



        // Save folder named after the app string, at the external storage root; it is created if
        // it is not a directory yet.
        String str = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name);
        appFolder = new File(str);
        if (!appFolder.isDirectory()) {
            appFolder.mkdirs();

        }

        userText = (TextView) findViewById(R.id.userText);

        screenWidth = displayMetrics.widthPixels;
        metricsHeight = displayMetrics.heightPixels;

        colorRecycler = (RecyclerView) findViewById(R.id.colorrecyclerview);

        // Swatch row built from ImageSelection.colorValues and sized from the display metrics.
        colorAdapter = new ColorSwatchAdapter(EditingActivity.this, ImageSelection.colorValues, screenWidth, metricsHeight);

        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), colorRecycler, new RecyclerItemClickListener.ItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the full color picker and is never parsed as a color. Any other
                // position parses its string, for example "#FF0000" becomes opaque red, and stores
                // the result in textColor.
                if (position > 0) {

                    String colorCode = ImageSelection.colorValues[position];
                    textColor = Color.parseColor(colorCode);
                    userText.setTextColor(Color.parseColor(colorCode));

                } else {
                    openColorDialog(view);

                }
            }
        }));

        // Shows the frame in ImageSelection.selectedFrame, so the last chosen frame appears on
        // start.
        frameImage.setImageResource(ImageSelection.frameImages[ImageSelection.selectedFrame]);


        try {
            // ImageSelection.croppedImage must be set before this screen starts. The touch
            // listener is attached only if the image loads.
            originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), ImageSelection.croppedImage);
            userImage.setImageBitmap(originalBitmap);
            userImage.setOnTouchListener(new MatrixTouchListener());

        } catch (IOException e) {
            // If loading fails, originalBitmap stays null and onFilterSelected ignores filter
            // taps.
            e.printStackTrace();
        }

        //initializing button listners

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel buttons share this start: close the keyboard and hide the controls of
                // any selected clipart.
                hideKeyboard();
                if (ClipartView.selectedClipart != null) {
                    ClipartView.hideControls();
                }
                final Dialog dialog = new Dialog(EditingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opencaremagarllerylayout);

                // The dialog is 3/4 of the display width and display width / 2.5 high; each option
                // row gets display width / 3. For example, 1080 px gives 810x432 with rows of 360
                // px.
                dialog.getWindow().setLayout(((displayWidth / 4) * 3), (int) (displayWidth / 2.5));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
                dialog.show();
                dialog.setCancelable(false);
                LinearLayout ll_opencamera = (LinearLayout) dialog.findViewById(R.id.OpenCamera);
                ll_opencamera.getLayoutParams().height = displayWidth / 3;

                LinearLayout ll_opengallery = (LinearLayout) dialog.findViewById(R.id.OpenGallery);
                ll_opengallery.getLayoutParams().height = displayWidth / 3;

                dialog.findViewById(R.id.cancelimagegall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                ll_opencamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The camera target is a fixed file at the external storage root, so each
                        // capture overwrites the previous one. It is stored in the static field
                        // read by onActivityResult.
                        captureFile = new File(new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator), "frame.jpg");

                        captureUri = Uri.fromFile(captureFile);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // starting Android Inbuilt Camera App
                        if (Build.VERSION.SDK_INT < 24) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        } else {
                            Context context = getApplicationContext();
                            File file = new File(captureUri.getPath());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                        }
                        // If no app can handle the capture intent, nothing happens.
                        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {

                            EditingActivity.this.startActivityForResult(intent, 121);

                        }
                    }
                });
                ll_opengallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Code 212 sends the picked image to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(intent, 212);
                    }
                });

                // Photo selection closes all three bottom panels.
                frameGallery.setVisibility(View.GONE);
                effectsRecycler.setVisibility(View.GONE);
                textDialogLayout.setVisibility(View.GONE);



            }
        });

        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (ClipartView.selectedClipart != null) {
                    ClipartView.hideControls();
                }
                // Shows the frame list and hides the other two panels.
                frameGallery.setVisibility(View.VISIBLE);
                effectsRecycler.setVisibility(View.GONE);
                textDialogLayout.setVisibility(View.GONE);
            }
        });

        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (ClipartView.selectedClipart != null) {
                    ClipartView.hideControls();
                }
                frameGallery.setVisibility(View.GONE);
                // Shows the effects list and hides the other two panels.
                effectsRecycler.setVisibility(View.VISIBLE);
                textDialogLayout.setVisibility(View.GONE);
            }
        });


        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (ClipartView.selectedClipart != null) {
                    ClipartView.hideControls();
                }
                frameGallery.setVisibility(View.GONE);
                effectsRecycler.setVisibility(View.GONE);
                // Shows the text options and hides both lists.
                textDialogLayout.setVisibility(View.VISIBLE);
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Clipart controls are hidden before the capture so they do not appear in the
                // saved image.
                if (ClipartView.selectedClipart != null) {
                    ClipartView.hideControls();
                }

                // The capture includes everything in canvasLayout: photo, frame and any text
                // sticker. One capture goes to the static ImageSelection.resultBitmap, and a
                // second one is written to disk.
                ImageSelection.resultBitmap = captureView(canvasLayout);
                Bitmap bitmap = captureView(canvasLayout);

                // The name uses day, month, two-digit year, then hour, minute and second, so two
                // saves within the same second share a name.
                String imageName = "Image-" + new SimpleDateFormat("ddMMyy_HHmmss").format(Calendar.getInstance().getTime())
                        + ".jpg";
                savedImageFile = new File(appFolder, imageName);
                // A file with the same name is deleted first, so the later save replaces it.
                if (savedImageFile.exists()) {
                    savedImageFile.delete();
                }
                try {

                    FileOutputStream outputStream = new FileOutputStream(savedImageFile);

                    // JPEG at quality 90; the stream is flushed and closed before the success
                    // toast.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    outputStream.flush();
                    outputStream.close();
                    Toast.makeText(getApplicationContext(), "Image saved successfully", Toast.LENGTH_LONG).show();

                    String path = savedImageFile.getAbsolutePath();
                    Context context = getApplicationContext();

                    // Registers the file in MediaStore by absolute path, with the time taken in
                    // milliseconds and a JPEG MIME type, so it appears in the device's image
                    // collection.
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATA, path);

                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


                    // The next screen receives only the saved file's absolute path, under the key
                    // final_image_path.
                    Intent intent = new Intent(getApplicationContext(),FinalActivity.class);
                    intent.putExtra("final_image_path",savedImageFile.getAbsolutePath());
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error.. While Saving Image.", Toast.LENGTH_LONG).show();
                }

                frameGallery.setVisibility(View.GONE);
                effectsRecycler.setVisibility(View.GONE);
                textDialogLayout.setVisibility(View.GONE);

                // The ad is shown only when it is loaded and still valid; otherwise the save
                // finishes without one.
                if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated())
                    interstitialAd.show();
            }
        });


        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(getApplicationContext(),getString(R.string.Edit_Activity_Interstitial));

        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Starts loading a new ad once the shown one is dismissed, so a later save can show
            // it.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // The listener is attached through the load config; loading runs in the background and
        // onAdLoaded marks it ready.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }

    /**
     * Releases the ad before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens the picker starting from textColor. A chosen color updates both the field and the live
     * text, so the next textStyleOk paints with it.
     */
    public void openColorDialog(View view) {

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(EditingActivity.this, textColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                textColor = color;
                userText.setTextColor(color);
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Closes the text panel without building a sticker; typed text, color and font stay for the
     * next opening.
     */
    public void textStyleCancel(View v) {
        textDialogLayout.setVisibility(View.GONE);
    }

    /**
     * Renders the entered text, or the default string when the field is empty, into a tight bitmap
     * with the current color and typeface. The bitmap replaces any earlier sticker as a new
     * ClipartView on canvasLayout.
     */
    public void textStyleOk(View v) {

        String text = userText.getText().toString();
        if (text.length() == 0) {
            text = this.getApplicationContext().getString(R.string.textstyltext);
        }

        Typeface myfont = userText.getTypeface();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size 45 px, so the sticker's size comes from the text length and font, not from the
        // preview's size.
        paint.setTextSize(45);
        paint.setColor(textColor);
        paint.setTypeface(myfont);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        // Width and height are rounded to the nearest pixel. For example, ascent -42 and descent
        // 11 give baseline 42 and height (int)(53.5) = 53.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Drawing at x 0 and y baseline puts the top of the tallest glyph at the top edge of the
        // bitmap.
        canvas.drawText(text, 0, baseline, paint);

        textBitmap = image;

        try {
            // Removes the previous text sticker, so each OK leaves one text sticker instead of
            // adding another; an exception from this call is ignored.
            canvasLayout.removeViewInLayout(stickerView);
        } catch (Exception e) {

        }

        // Added to canvasLayout, so the sticker is part of the view that the save button captures.
        stickerView = new ClipartView(getApplicationContext(), textBitmap);
        canvasLayout.addView(stickerView);
        textDialogLayout.setVisibility(View.GONE);
    }

}
