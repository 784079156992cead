// Stand-in for MD360Player4Android's com.asha.vrlib.texture.MD360BitmapTexture (not served): only the
// callback through which a bitmap provider hands its picture to the library.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {

    public interface Callback {
        void texture(Bitmap bitmap);

        int getMaxTextureSize();
    }
}
