// Stands in for the PhotoView library (uk.co.senab.photoview), which is not served: only the
// listener type the app uses.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /**
     * Called with the tapped view and the tap position inside it.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
