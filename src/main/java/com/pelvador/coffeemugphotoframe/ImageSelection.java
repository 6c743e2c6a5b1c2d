package com.pelvador.coffeemugphotoframe;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Values shared across the screens: broadcast and extra names, the editor's fonts, styles and
 * colours, the share targets, the frames, and the chosen frame and images.
 */
public final class ImageSelection {
    public static final String TOPIC = "global";
    public static final String ACTION_DISMISS = "dismiss";
    public static final String ACTION_NOTIFICATION = "pushNotification";
    // A push and the store launch it asks for are one broadcast with one extra.
    public static final String ACTION_PUSH_NOTIFICATION = ACTION_NOTIFICATION;
    public static final String ACTION_TOKEN = "registrationComplete";
    public static final String EXTRA_PACKAGE = "message";
    public static final String EXTRA_MESSAGE = EXTRA_PACKAGE;

    public static String[] fontFiles = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf"};
    // In the order of Typeface's style ints: NORMAL, BOLD, ITALIC, BOLD_ITALIC.
    public static String[] fontStyleNames = {"Normal", "Bold", "Italic", "Bold Italic"};
    // Position 0 is the picker and is never parsed.
    public static String[] colorValues = {"picker", "#000000", "#FFFFFF", "#F44336", "#FF9800", "#FFEB3B",
            "#4CAF50", "#2196F3", "#9C27B0", "#795548"};
    public static List<String> shareApps = Arrays.asList("WhatsApp", "Facebook", "Instagram", "Messenger", "Gmail");
    public static List<String> shareAppColors = Arrays.asList("#25D366", "#3B5998", "#C13584", "#0084FF", "#D44638");

    public static int[] frameImages = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4};
    public static int selectedFrame = 0;

    public static Uri originalImage;
    public static Uri croppedImage;
    public static Bitmap resultBitmap;
}
