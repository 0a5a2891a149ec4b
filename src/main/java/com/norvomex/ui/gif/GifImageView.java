package com.norvomex.ui.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The rating dialog's header image; it shows its drawable like any ImageView.
 */
public class GifImageView extends ImageView {

    /**
     * Only the XML-inflation constructor exists, so the view can come from a layout but cannot be
     * built in code with a Context alone.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
