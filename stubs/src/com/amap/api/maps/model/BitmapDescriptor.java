// Stand-in for AMap's BitmapDescriptor (renderer): a drawable resource decoded on first use.
package com.amap.api.maps.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /**
     * Decodes on first call, unlike AMap, which decodes when the factory makes the descriptor.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                bitmap = BitmapFactory.decodeResource(app.getResources(), resId);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
