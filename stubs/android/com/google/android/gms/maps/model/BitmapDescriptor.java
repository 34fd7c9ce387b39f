// Stand-in for the Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor (Google Play services can't
// run here): the image of a marker, a bitmap (null for a drawable resource).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /**
     * The real descriptor exposes no bitmap field.
     */
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
