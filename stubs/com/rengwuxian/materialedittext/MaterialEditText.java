// Stand-in for this build: com.rengwuxian.materialedittext.MaterialEditText (MaterialEditText), not
// served for AndroidX here. A plain AppCompatEditText, usable from layouts.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
