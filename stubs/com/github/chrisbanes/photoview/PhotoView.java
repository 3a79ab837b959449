// Small replacement for PhotoView (com.github.chrisbanes.photoview), because no registry this
// project can reach serves that package. The app calls no member of its own, only ImageView's, so it
// is a plain ImageView that layouts can inflate.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike PhotoView, this has no pinch zoom or pan.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
