package com.pelvador.coffeemugphotoframe.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * AlertDialog holding a centred ColorWheelView. OK reports the wheel's colour to the listener.
 */
public final class ColorPickerDialog extends AlertDialog {
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // -1 is the positive button and -2 the negative one. AlertDialog dismisses itself
            // after either button's click.
            switch (which) {
                case -2:
                    dialog.dismiss();
                    return;

                case -1:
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
        void onColorSelected(int i);
    }

    public ColorPickerDialog(Context context, int color, OnColorSelectedListener listener2) {
        super(context);
        this.listener = listener2;
        RelativeLayout layout = new RelativeLayout(context);
        // -1 is MATCH_PARENT for both sides, and rule 13 centres the wheel. The wheel then squares
        // itself to the smaller side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(13);
        this.colorWheel = new ColorWheelView(context);
        // Set before the wheel is added, so its first draw already shows this colour.
        this.colorWheel.setColor(color);
        layout.addView(this.colorWheel, params);
        setButton(-1, context.getString(android.R.string.ok), this.buttonListener);
        setButton(-2, context.getString(android.R.string.cancel), this.buttonListener);
        setView(layout);
    }
}
