package com.peltario.txtreaderlib.util;

import android.content.Context;
import android.widget.Toast;

public class ReaderToast {

    /** Shows a message; durations over two seconds show it long. */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
