/*
 * Robolectric checks of the editing screen on a 360x640 dp xhdpi device. setUp draws a 400x300
 * gradient photo, saves it as a PNG in the cache, makes it ImageSelection.croppedImage, picks
 * frame 2 and resets the static touch matrices and selected clipart, because statics keep their
 * values from one test to the next. Each test then drives the screen with synthetic touches and
 * clicks and checks the bitmaps, matrices, layout params, dialogs, files and intents that result.
 * The helpers build multi-pointer events, idle the main looper after clicks and compare image
 * matrices with a small tolerance.
 */
package com.pelvador.coffeemugphotoframe;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvador.coffeemugphotoframe.colorpicker.ColorPickerDialog;
import com.pelvador.coffeemugphotoframe.filters.FilterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditingActivityTest {
    private EditingActivity activity;
    private Bitmap photo;

    @Before
    public void setUp() throws Exception {
        photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Red follows x and green follows y with blue fixed at 90, so pixel (200,150) is
        // rgb(127,127,90); any filter, shift or crop then shows up in sameAs comparisons.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 400; x++) photo.setPixel(x, y, Color.rgb(x * 255 / 400, y * 255 / 300, 90));
        ImageSelection.croppedImage = png(photo);
        ImageSelection.selectedFrame = 2;
        // Static fields outlive a single test, so each test starts from identity matrices and no
        // selected clipart.
        MatrixTouchListener.matrix = new Matrix();
        MatrixTouchListener.savedMatrix = new Matrix();
        ClipartView.selectedClipart = null;
        activity = Robolectric.buildActivity(EditingActivity.class).setup().get();
    }

    // The worker thread fills ThumbnailBuilder's static lists: let it finish before the next test.
    @After
    public void awaitThumbnails() throws Exception {
        // Waits up to 500 rounds of 20 ms, about 10 s, for 17 items (the unfiltered thumbnail plus
        // 16 filters), idling the looper each round so posted results reach the adapter.
        for (int i = 0; i < 500 && effects().getAdapter().getItemCount() < 17; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Plays the device's media provider: keeps the row the app inserts. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by insert and read by the save test.
         */
        ContentValues inserted;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returns a row Uri so the insert looks successful to the caller.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Uri png(Bitmap b) throws Exception {
        // Each call writes a new temp file in the app cache and returns a file Uri, the form the
        // screen reads through croppedImage and the gallery result.
        File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView effects() {
        return view(R.id.effectsrecyclerView);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, so delayed posts run as well as pending
        // ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        // Lets whatever the click handler posts run before the result is checked.
        view(id).performClick();
        idle();
    }

    private static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Takes x,y pairs, one per pointer, with ids 0, 1 and so on; ev(ACTION_MOVE, 50, 100, 350,
     * 100) is a two-finger move.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // This obtain overload takes pointer arrays, which multi-touch needs; the two 1s are the x
        // and y precision.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(RecyclerView rv, int position) {
        View c = rv.getLayoutManager().findViewByPosition(position);
        // The centre of the item in the RecyclerView's coordinates; 50 ms between down and up
        // keeps the pair well short of a long press.
        float x = (c.getLeft() + c.getRight()) / 2f, y = (c.getTop() + c.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, ACTION_UP, x, y, 0));
        idle();
    }

    private static void assertMatrix(Matrix expected, ImageView v) {
        float[] e = new float[9], a = new float[9];
        expected.getValues(e);
        v.getImageMatrix().getValues(a);
        // All nine entries are compared within 0.001, so float rounding in the pinch maths does
        // not fail the check.
        assertArrayEquals(e, a, 1e-3f);
    }

    private void assertFrame(int index) {
        // Compares pixels of the frame drawable at that index with the bitmap shown in R.id.image.
        Bitmap frame = ((BitmapDrawable) activity.getDrawable(ImageSelection.frameImages[index])).getBitmap();
        assertTrue(bitmap(view(R.id.image)).sameAs(frame));
    }

    private void pressText(String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the dialog button by its label, so the helper does not depend on button ids.
        view(R.id.textDialogLinear).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private ArrayList<ClipartView> stickers() {
        ViewGroup canvas = view(R.id.relativeLayout);
        ArrayList<ClipartView> list = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++)
            if (canvas.getChildAt(i) instanceof ClipartView) list.add((ClipartView) canvas.getChildAt(i));
        return list;
    }

    private ClipartView addSticker(String text) {
        click(R.id.text);
        ((TextView) view(R.id.userText)).setText(text);
        pressText("OK");
        ArrayList<ClipartView> list = stickers();
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void photoUnderFramePanAndPinch() {
        ImageView user = view(R.id.userImage);
        // The drawable holds the photo at its full 400x300 resolution.
        assertEquals(400, bitmap(user).getWidth());
        assertEquals(300, bitmap(user).getHeight());
        // Frame 2 is the selectedFrame set in setUp.
        assertFrame(2);

        // One finger from (100,100) to (130,90) pans by (30,-10).
        user.dispatchTouchEvent(ev(ACTION_DOWN, 100, 100));
        user.dispatchTouchEvent(ev(ACTION_MOVE, 130, 90));
        user.dispatchTouchEvent(ev(ACTION_UP, 130, 90));
        Matrix expected = new Matrix();
        expected.setTranslate(30, -10);
        assertMatrix(expected, user);

        user.dispatchTouchEvent(ev(ACTION_DOWN, 100, 100));
        // The second finger at (300,100) starts 200 px from the first with midpoint (200,100);
        // spreading to 50 and 350 makes 300 px, so the scale is 300 / 200 = 1.5 about that
        // midpoint, applied after the earlier pan.
        user.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
        user.dispatchTouchEvent(ev(ACTION_MOVE, 50, 100, 350, 100));
        expected.postScale(1.5f, 1.5f, 200, 100);
        assertMatrix(expected, user);
    }

    @Test
    public void rulesCloseSecondFingerNoZoomAndLiftEndsGesture() {
        ImageView user = view(R.id.userImage);
        user.dispatchTouchEvent(ev(ACTION_DOWN, 100, 100));
        // A second finger only 5 px away starts no zoom, and the move that follows leaves the
        // matrix at identity.
        user.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 105, 100));
        user.dispatchTouchEvent(ev(ACTION_MOVE, 100, 100, 300, 100));
        assertMatrix(new Matrix(), user);

        user.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
        // Lifting the second finger ends the gesture: the single-finger move after it, with no new
        // down, changes nothing.
        user.dispatchTouchEvent(ev(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
        user.dispatchTouchEvent(ev(ACTION_MOVE, 150, 150));
        assertMatrix(new Matrix(), user);
    }

    @Test
    public void changeFrameFromStrip() {
        click(R.id.frames);
        RecyclerView strip = view(R.id.framegallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // One strip item per entry in ImageSelection.frameImages.
        assertEquals(4, strip.getAdapter().getItemCount());
        tap(strip, 1);
        assertFrame(1);
        // Choosing a frame also hides the strip.
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void effectsThumbnailsAndFilterOnFreshCopy() throws Exception {
        click(R.id.effects);
        assertEquals(View.VISIBLE, effects().getVisibility());
        // Called here as well as after the test, because the checks below need the full list.
        awaitThumbnails();
        assertEquals(17, effects().getAdapter().getItemCount());
        Bitmap original = activity.effectItems.get(0).bitmap;
        // Position 0 holds the unfiltered thumbnail; each of the 16 filters must change it.
        for (int i = 1; i <= 16; i++) {
            Bitmap b = activity.effectItems.get(i).bitmap;
            assertFalse("filter " + i, b.sameAs(original));
            // For filters 13 to 16 every seventh pixel is sampled: green must equal blue, and for
            // 13 to 15 red must equal them too, so those three are grey.
            for (int p = 0; i > 12 && p < b.getWidth() * b.getHeight(); p += 7) {
                int c = b.getPixel(p % b.getWidth(), p / b.getWidth());
                assertTrue("filter " + i, Color.green(c) == Color.blue(c) && (i == 16 || Color.red(c) == Color.green(c)));
            }
        }

        ImageView user = view(R.id.userImage);
        for (int position = 1; position <= 2; position++) {
            FilterItem item = activity.effectItems.get(position);
            effects().getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail).performClick();
            idle();
            Bitmap shown = bitmap(user);
            assertFalse(shown.sameAs(photo));
            // The shown bitmap must equal the filter run on a fresh mutable copy of the photo, and
            // originalBitmap must still equal the photo, so position 2 is applied to the original
            // and not on top of position 1.
            assertTrue(shown.sameAs(item.filter.processFilter(photo.copy(Bitmap.Config.ARGB_8888, true))));
            assertTrue(activity.originalBitmap.sameAs(photo));
        }
    }

    @Test
    public void textStickerWithFontStyleAndColour() {
        click(R.id.text);
        assertEquals(View.VISIBLE, view(R.id.textDialogLinear).getVisibility());
        Spinner font = view(R.id.textfontstyle), style = view(R.id.textfontstyleboldoritealic);
        // One font entry per file in ImageSelection.fontFiles, and four styles.
        assertEquals(ImageSelection.fontFiles.length, font.getAdapter().getCount());
        assertEquals(4, style.getAdapter().getCount());
        // Font 2 is the monospaced DejaVu file and style 3 is Bold Italic; equal widths for "iiii"
        // and "WWWW" below show the mono font took effect.
        font.setSelection(2);
        style.setSelection(3);
        idle();
        TextView userText = view(R.id.userText);
        assertEquals(Typeface.BOLD_ITALIC, userText.getTypeface().getStyle());
        assertEquals(userText.getPaint().measureText("iiii"), userText.getPaint().measureText("WWWW"), 0.01f);

        RecyclerView swatches = view(R.id.colorrecyclerview);
        // Swatch 3 gives colorValues[3] as the text colour; swatch 0 is the picker and opens a
        // ColorPickerDialog instead.
        tap(swatches, 3);
        assertEquals(Color.parseColor(ImageSelection.colorValues[3]), userText.getCurrentTextColor());
        tap(swatches, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        picker.dismiss();
        // Binds a new holder to position 0 and then to 3, as a recycled row would be; after the
        // rebinding to a plain colour no BitmapDrawable background may remain.
        RecyclerView.ViewHolder recycled = swatches.getAdapter().onCreateViewHolder(swatches, 0);
        activity.colorAdapter.onBindViewHolder(recycled, 0);
        activity.colorAdapter.onBindViewHolder(recycled, 3);
        assertFalse(recycled.itemView.getBackground() instanceof BitmapDrawable);

        ClipartView first = addSticker("Hello");
        Bitmap text = bitmap(first.getImageView());
        // The text bitmap must differ from a fully transparent bitmap of the same size and config.
        assertTrue(text.getWidth() > 0 && !text.sameAs(Bitmap.createBitmap(text.getWidth(), text.getHeight(), text.getConfig())));
        // After a second add the canvas still holds one ClipartView, a different one from the
        // first; empty text still gives a bitmap wider than zero.
        ClipartView second = addSticker("");
        assertNotSame(first, second);
        assertTrue(bitmap(second.getImageView()).getWidth() > 0);

        // Cancel closes the text dialog.
        click(R.id.text);
        pressText("Cancel");
        assertEquals(View.GONE, view(R.id.textDialogLinear).getVisibility());
    }

    @Test
    public void rulesStickerDragClampScaleMinimumAndDelete() {
        ClipartView clip = addSticker("Hello");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) clip.getLayoutParams();
        // Dragging 50 px right sets leftMargin to 50; the further drag to x = 1000 would carry the
        // sticker far past the 720 px canvas, and the margin stays at 50.
        clip.dispatchTouchEvent(ev(ACTION_DOWN, 100, 100));
        clip.dispatchTouchEvent(ev(ACTION_MOVE, 150, 100));
        assertEquals(50, lp.leftMargin);
        clip.dispatchTouchEvent(ev(ACTION_MOVE, 1000, 100));
        assertEquals(50, lp.leftMargin);
        clip.dispatchTouchEvent(ev(ACTION_UP, 1000, 100));
        idle();

        View scale = clip.findViewById(R.id.scale);
        int width = clip.getWidth();
        scale.dispatchTouchEvent(ev(ACTION_DOWN, 0, 0));
        // Moving the scale handle left by half the width difference shrinks the width to 280; a
        // move that would reach 150 leaves it at 280, the smallest width allowed.
        scale.dispatchTouchEvent(ev(ACTION_MOVE, -(width - 280) / 2f, 0));
        assertEquals(280, lp.width);
        scale.dispatchTouchEvent(ev(ACTION_MOVE, -(width - 150) / 2f, 0));
        assertEquals(280, lp.width);
        // The delete control takes the sticker off the canvas.
        clip.findViewById(R.id.del).performClick();
        assertTrue(stickers().isEmpty());
    }

    @Test
    public void rulesOnlyTheTouchedStickerShowsHandlesAndRotatedScale() {
        ViewGroup canvas = view(R.id.relativeLayout);
        // Two stickers built straight from the photo, without the text dialog.
        ClipartView first = new ClipartView(activity, photo), second = new ClipartView(activity, photo);
        canvas.addView(first);
        canvas.addView(second);
        idle();
        // hideControls is static; after it the first sticker's frame is hidden.
        ClipartView.hideControls();
        assertEquals(View.GONE, first.findViewById(R.id.rectangle).getVisibility());
        // Touching a sticker shows its delete handle, and hideControls hides it again.
        first.dispatchTouchEvent(ev(ACTION_DOWN, 10, 10));
        assertEquals(View.VISIBLE, first.findViewById(R.id.del).getVisibility());
        ClipartView.hideControls();
        assertEquals(View.GONE, first.findViewById(R.id.del).getVisibility());

        // With the sticker turned 90 degrees, a handle move of (30,40) must cut the height by 60,
        // within 2 px.
        first.setRotation(90);
        int height = first.getHeight();
        View scale = first.findViewById(R.id.scale);
        scale.dispatchTouchEvent(ev(ACTION_DOWN, 0, 0));
        scale.dispatchTouchEvent(ev(ACTION_MOVE, 30, 40));
        assertEquals(height - 60, ((RelativeLayout.LayoutParams) first.getLayoutParams()).height, 2);
    }

    @Test
    public void replacePhotoFromGallery() throws Exception {
        click(R.id.gallery);
        // Opening the gallery from the chooser dialog must start ACTION_PICK with request code
        // 212.
        ShadowDialog.getLatestDialog().findViewById(R.id.OpenGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(212, pick.requestCode);
        Bitmap other = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.rgb(10, 200, 30));
        // Feeding a picked PNG back as the result must replace the photo under the frame.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(other)));
        assertTrue(bitmap(view(R.id.userImage)).sameAs(other));
    }

    @Test
    public void effectsNeedAPhotoAndFollowTheReplacedOne() throws Exception {
        // Lets the first activity's thumbnail work finish before a second activity is built.
        awaitThumbnails();
        // A Uri to a file that does not exist leaves the screen without a photo, so tapping a
        // filter sets no image.
        ImageSelection.croppedImage = Uri.fromFile(new File("/no/such/photo.png"));
        activity = Robolectric.buildActivity(EditingActivity.class).setup().get();
        click(R.id.effects);
        awaitThumbnails();
        View thumb = effects().getLayoutManager().findViewByPosition(1).findViewById(R.id.thumbnail);
        thumb.performClick();
        assertNull(((ImageView) view(R.id.userImage)).getDrawable());

        Bitmap other = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.rgb(10, 200, 30));
        // Calls onActivityResult directly with the gallery request code; the same filter must then
        // apply to the new photo.
        activity.onActivityResult(212, Activity.RESULT_OK, new Intent().setData(png(other)));
        thumb.performClick();
        Bitmap expected = activity.effectItems.get(1).filter.processFilter(other.copy(Bitmap.Config.ARGB_8888, true));
        assertTrue(bitmap(view(R.id.userImage)).sameAs(expected));
    }

    @Test
    public void saveWritesJpegMediaStoreAndOpensFinal() throws Exception {
        // Registered under MediaStore's authority so the app's insert lands in this fake.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(R.id.save);
        File[] files = new File(Environment.getExternalStorageDirectory(), "Coffee Mug Photo Frame").listFiles();
        assertEquals(1, files.length);
        // Exactly one file is written, named Image- followed by two six-digit groups; only the
        // form of the name is checked.
        assertTrue(files[0].getName().matches("Image-\\d{6}_\\d{6}\\.jpg"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(files[0])) {
            saved = BitmapFactory.decodeStream(in);
        }
        View canvas = view(R.id.relativeLayout);
        // The saved JPEG has the canvas's pixel size, so the whole composed canvas is written.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        // The media row's DATA column and the FinalActivity extra must both hold the saved file's
        // absolute path.
        assertEquals(files[0].getAbsolutePath(), media.inserted.getAsString(MediaStore.MediaColumns.DATA));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(files[0].getAbsolutePath(), next.getStringExtra("final_image_path"));
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // Cancel dismisses the dialog and keeps the screen open; Exit, pressed after a second
        // back, finishes it.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
