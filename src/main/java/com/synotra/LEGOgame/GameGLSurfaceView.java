/*
 * Runs the game's OpenGL ES 2 rendering in native code. The renderer, called on GLSurfaceView's
 * render thread, passes surface creation, each size change and each frame to the engine; onResume,
 * onPause and focus changes reach the engine after the superclass has handled them. The activity
 * given to setActivity is the one nativeInit receives, so it must be set before the surface is
 * created or nativeInit gets null. The nested GameVideoPlayer keeps a context, an activity and a
 * GL view in static fields and can lay a full-window TextureView over the activity's content.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// The game's view: its renderer hands surface creation, size changes and frames to the engine
public class GameGLSurfaceView extends GLSurfaceView
{
  private static String TAG = "GameGLSurfaceView";

  /**
   * Static, so every instance of the view shares one activity; it is read on the render thread
   * when the surface is created.
   */
  private static Activity mActivity = null;

  private static native void nativeInit(EGLConfig config, Activity act);
  private static native void nativeResume();
  private static native void nativePause();
  private static native void nativeWindowFocusChanged(boolean hasFocus);
  private static native void nativeResize(int w, int h);
  private static native void nativeRender();

  public GameGLSurfaceView(Context context)
  {
    super(context);
    // GLSurfaceView needs the client version before setRenderer starts the render thread, so the
    // context it creates is OpenGL ES 2.
    setEGLContextClientVersion(2);
    setRenderer(new Renderer()
    {
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config)
      {
        // This can run again when the surface is recreated, for example after a pause, so the
        // engine may be initialised more than once with the same activity.
        nativeInit(config, mActivity);
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int w, int h)
      {
        nativeResize(w, h);
      }

      @Override
      public void onDrawFrame(GL10 gl)
      {
        nativeRender();
      }
    });
  }

  public static void setActivity(Activity activity)
  {
    mActivity = activity;
    Log.d(TAG, "setActivity = " + mActivity);
  }

  @Override
  public void onResume()
  {
    // The superclass resumes the render thread first, so the engine resumes with that thread
    // running again.
    super.onResume();
    nativeResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    nativePause();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    nativeWindowFocusChanged(hasFocus);
  }

  // Holds the window that the middleware movie handler plays into, over the game view
  public static class GameVideoPlayer
  {
    private static Context mContext = null;
    private static Activity mVideoActivity = null;
    private static GLSurfaceView mGLView = null;

    public static void setActivityContext(Context context)
    {
      mContext = context;
    }

    public static void setActivity(Activity activity)
    {
      mVideoActivity = activity;
    }

    public static void setGLView(GLSurfaceView view)
    {
      mGLView = view;
    }

    public static TextureView createVideoWindow(Activity activity)
    {
      TextureView textureView = new TextureView(activity);
      // addContentView adds to the existing content instead of replacing it, so the TextureView
      // fills the window on top of the game view.
      activity.addContentView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return textureView;
    }

    public static void backButtonPressed()
    {
      Log.d(TAG, "GameVideoPlayer backButtonPressed, activity=" + mVideoActivity + ", view=" + mGLView);
    }
  }
}
