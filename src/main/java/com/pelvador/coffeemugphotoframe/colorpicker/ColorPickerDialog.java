/*
 * Shows a ColorWheelView inside an AlertDialog with OK and Cancel buttons. The caller's starting
 * colour is loaded into the wheel, and OK passes the wheel's colour at that moment to the
 * listener.
 */
package com.pelvador.coffeemugphotoframe.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public final class ColorPickerDialog extends AlertDialog {
    /**
     * One listener serves both buttons and tells them apart by which. Any other button value does
     * nothing.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // AlertDialog dismisses itself after either button's click.
            switch (which) {
                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    return;

                case BUTTON_POSITIVE:
                    // The colour is read at click time, so it reflects the last touch on the
                    // wheel.
                    listener.onColorSelected(colorWheel.getColor());
                    return;

                default:
                    return;
            }
        }
    };
    private ColorWheelView colorWheel;
    private final OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int color, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        RelativeLayout layout = new RelativeLayout(context);
        // The wheel fills the layout, centred, and then squares itself to the smaller side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.colorWheel = new ColorWheelView(context);
        // setColor only converts the colour into the wheel's HSV state. It is set here, before the
        // wheel is first drawn.
        this.colorWheel.setColor(color);
        layout.addView(this.colorWheel, params);
        // Both buttons take their labels from Android's own ok and cancel strings.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this.buttonListener);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this.buttonListener);
        setView(layout);
    }
}
