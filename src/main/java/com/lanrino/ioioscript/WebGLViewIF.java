/*
 * OpenGL ES 2.0 surface view that draws through a GlRenderer, copies the app's assets into the app
 * directory at construction, and hands every touch event to that renderer. Detaching from the
 * window logs a release message.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.AssetHelper;
import unnamed.GlRenderer;
import unnamed.ViewSetup;

public class WebGLViewIF extends GLSurfaceView {


    private static String TAG = "Nxt";
    public Context context;
    private String options;
    private GlRenderer renderer = null;
    public static boolean renderingEnabled=false;

    public WebGLViewIF(Context context, IEvent eventHandler, String customOptions) {

        super(context);
        this.context = context;

        options = customOptions.toLowerCase();

        // Must precede setRenderer, which fixes the context version for this view.
        setEGLContextClientVersion(2);
        // Set the Renderer for drawing on the GLSurfaceView
        renderer=new GlRenderer(this);
        setRenderer(renderer);

        // The context is cast to Activity, so the view must be created from one.
        AssetHelper.copyAssets((Activity) this.context, IOIOScript.appDir);
        ViewSetup.configure(context);

        // Asks to keep the GL context across pause so renderer resources need not be rebuilt.
        setPreserveEGLContextOnPause(true);



    }

    public static void logRelease()
    {
        Log.d(TAG, "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WebGLViewIF.logRelease();
    }

// touch events are passed on to the renderer

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        Log.d(TAG, "onTouchEvent (" + e.getX() +"," +  e.getY() + ")" );

        if (renderer !=null)
            renderer.handleTouch(e);

        // Returns true even without a renderer, so this view consumes every touch.
        return true;
    }

}
