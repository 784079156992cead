// Stand-in for MD360Player4Android's com.asha.vrlib.MDVRLibrary (not served) with the app's
// BindController: a bitmap-mode library that renders nothing. It keeps the display and interactive
// modes, asks its bitmap provider for a picture after build and after notifyPlayerChanged (on the
// main thread, as the library does), keeps the picture it is given, and keeps the bound controller.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.texture.MD360BitmapTexture;

import cn.pridanex.player.IBaseUiController;

public class MDVRLibrary {

    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    /** The largest texture side a GL 2.0 device is sure to take. */
    private static final int MAX_TEXTURE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBitmapProvider bitmapProvider;
    private int displayMode;
    private int interactiveMode;
    private boolean destroyed;
    private Bitmap texture;
    private IEyePickListener2 eyePickListener;
    private IBaseUiController controller;

    private final MD360BitmapTexture.Callback textureCallback = new MD360BitmapTexture.Callback() {
        @Override
        public void texture(Bitmap bitmap) {
            texture = bitmap;
        }

        @Override
        public int getMaxTextureSize() {
            return MAX_TEXTURE_SIZE;
        }
    };

    private MDVRLibrary(Builder builder) {
        displayMode = builder.displayMode;
        interactiveMode = builder.interactiveMode;
        bitmapProvider = builder.bitmapProvider;
        notifyPlayerChanged();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    /** Asks the provider for the picture again. */
    public void notifyPlayerChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && bitmapProvider != null) {
                    bitmapProvider.onProvideBitmap(textureCallback);
                }
            }
        });
    }

    public void onTextureResize(float width, float height) {
    }

    /**
     * Does nothing in this stub, unlike the library, whose onResume and onPause resume and pause
     * its GL view.
     */
    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy() {
        destroyed = true;
        texture = null;
    }

    public void onOrientationChanged(Activity activity) {
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        displayMode = mode;
    }

    public void setEyePickChangedListener(IEyePickListener2 listener) {
        eyePickListener = listener;
    }

    public void resetEyePick() {
    }

    public void BindController(IBaseUiController controller) {
        this.controller = controller;
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface ITouchPickListener {
        void onHotspotHit(IMDHotspot hitHotspot, MDRay ray);
    }

    public interface IEyePickListener2 {
        void onHotspotHit(MDHitEvent hitEvent);
    }

    public static class Builder {
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private IBitmapProvider bitmapProvider;

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder asBitmap(IBitmapProvider bitmapProvider) {
            this.bitmapProvider = bitmapProvider;
            return this;
        }

        public Builder listenTouchPick(ITouchPickListener listener) {
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            return this;
        }

        public Builder projectionFactory(IMDProjectionFactory factory) {
            return this;
        }

        /** The view is the GL view the library would draw into. */
        public MDVRLibrary build(View glView) {
            // This stub ignores the GL view, and it also drops the touch-pick listener, the pinch
            // setting and the projection factory. MD360Player4Android, by contrast, draws into
            // that view and applies those settings.
            return new MDVRLibrary(this);
        }
    }
}
