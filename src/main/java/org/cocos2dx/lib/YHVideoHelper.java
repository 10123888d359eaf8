/*
 * Drives a single video view placed on a Cocos2d-x activity's frame layout for static callers. The
 * constructor registers the newest instance in m_helper. Each public static method checks that
 * instance for null and calls a private underscore method, which posts its work through
 * runOnUiThread, so calls from any thread are applied on the UI thread in the order they were
 * posted. The usual sequence is createVideoWidget, setVideoRect, setVideoUrl and then startVideo,
 * with stopVideo or removeVideoWidget tearing the view down. Every view operation checks
 * mVideoView first, so calls made with no view present do nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lua.AppActivity;

public class YHVideoHelper
{
  /**
   * Holds the most recently constructed helper; each static entry point reads it through
   * getInstance, and destroyInstance clears it.
   */
  private static YHVideoHelper m_helper = null;
  private FrameLayout mLayout = null;
  private Cocos2dxActivity mActivity = null;
  private YHVideoView mVideoView = null;
  /**
   * Absolute path of the cache copy made for the last asset video, deleted only by
   * _removeVideoView.
   */
  String tempFilenameString = null;
  /**
   * The last rectangle requested through setVideoRect, applied to the live view and kept here for
   * any view created later.
   */
  protected int mViewLeft = 0;
  protected int mViewTop = 0;
  protected int mViewWidth = 0;
  protected int mViewHeight = 0;
  
  public YHVideoHelper(Cocos2dxActivity activity, FrameLayout layout)
  {
    this.mActivity = activity;
    this.mLayout = layout;
    m_helper = this;
  }
  
  private void _createVideoView()
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Any existing view is stopped and detached first, so at most one video view lives in the
        // layout.
        YHVideoHelper.this.removeVideoView();
        YHVideoHelper.this.mVideoView = new YHVideoView(YHVideoHelper.this.mActivity);
        YHVideoHelper.this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
          public boolean onError(MediaPlayer player, int what, int extra)
          {
            Log.e("Play Video Error", String.format("(%d ,%d)", what, extra));
            // Returning true marks the error as handled, which per MediaPlayer.OnErrorListener
            // keeps the completion listener from being called after an error.
            return true;
          }
        });
        YHVideoHelper.this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          public void onCompletion(MediaPlayer player) {}
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        YHVideoHelper.this.mLayout.addView(YHVideoHelper.this.mVideoView, params);
        // Applies the stored rectangle, so a setVideoRect posted before creation still positions
        // the new view.
        YHVideoHelper.this.mVideoView.setVideoRect(YHVideoHelper.this.mViewLeft, YHVideoHelper.this.mViewTop, YHVideoHelper.this.mViewWidth, YHVideoHelper.this.mViewHeight);
      }
    });
  }
  
  private void _hideVideoView()
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          // INVISIBLE keeps the view's layout space.
          YHVideoHelper.this.mVideoView.setVisibility(View.INVISIBLE);
        }
      }
    });
  }
  
  private void _pauseVideo(int index)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
       public void run() {
           if (YHVideoHelper.this.mVideoView != null)
               YHVideoHelper.this.mVideoView.pause();
       }});
  }
  
  private void _removeVideoView(int index)
  { 
	
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {   
    	 
    	// Deleting the asset copy here keeps cache files from piling up; stopVideo removes the
    	// view without deleting this file.
    	if (YHVideoHelper.this.tempFilenameString != null)
    	{
    		File tempFile = new File(YHVideoHelper.this.tempFilenameString);
    		tempFile.delete();
    	}
    
        YHVideoHelper.this.removeVideoView();
        YHVideoHelper.this.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Gives input focus back to the game's GL surface view once the video view is gone.
        Cocos2dxGLSurfaceView.getInstance().requestFocus();
      }
    });
  }
  
  private void _restartVideo(int index)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null)
        {
          YHVideoHelper.this.mVideoView.stopPlayback();
          // stopPlayback releases the player; resume opens the video again.
          YHVideoHelper.this.mVideoView.resume();
          // Seeking to 0 before start makes the replay begin from the start of the video.
          YHVideoHelper.this.mVideoView.seekTo(0);
          YHVideoHelper.this.mVideoView.start();
        }
      }
    });
  }
  
  private void _resumeVideo(int index)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.start();
        }
      }
    });
  }
  
  private void _seekVideoTo(int index, final int msec)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.seekTo(msec);
        }
      }
    });
  }
  
  private void _setFullScreenEnabled(int index, final boolean enabled, final int width, final int height)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.setFullScreenEnabled(enabled, width, height);
        }
      }
    });
  }
  
  private void _setVideoKeepRatio(int index, final boolean enable)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.setKeepRatio(enable);
        }
      }
    });
  }
  
  private void _setVideoRect(int index, final int left, final int top, final int maxWidth, final int maxHeight)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        YHVideoHelper.this.mViewLeft = left;
        YHVideoHelper.this.mViewTop = top;
        YHVideoHelper.this.mViewWidth = maxWidth;
        YHVideoHelper.this.mViewHeight = maxHeight;
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.setVideoRect(YHVideoHelper.this.mViewLeft, YHVideoHelper.this.mViewTop, YHVideoHelper.this.mViewWidth, YHVideoHelper.this.mViewHeight);
        }
      }
    });
  }
  
  private void _setVideoURL(int index, final int videoSource, final String videoUrl)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          // Playback of the previous source is stopped before the new URI is set; a source code
          // other than 0 or 1 leaves the view stopped with its old URI.
          YHVideoHelper.this.mVideoView.stopPlayback();
          // 0: local file or asset, 1: remote URL
          switch (videoSource)
          {
          case 0: 
            YHVideoHelper.this.setVideoFileName(videoUrl);
            break;
        
          case 1: 
            YHVideoHelper.this.setVideoURL(videoUrl);
            break;

          default: 
            break;
          }
        }
      }
    });
  }
  
  private void _setVideoVisible(int index, final boolean visible)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null)
        {
          if (visible) {
            YHVideoHelper.this.mVideoView.setVisibility(View.VISIBLE);
          } else {
            YHVideoHelper.this.mVideoView.setVisibility(View.INVISIBLE);
          }
        }
      }
    });
  }
  
  private void _showVideoView()
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null) {
          YHVideoHelper.this.mVideoView.setVisibility(View.VISIBLE);
        }
      }
    });
  }
  
  private void _startVideo(int index)
  {
	Log.i("100","startVideo");
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Log.i("100","startVideo run");
        if (YHVideoHelper.this.mVideoView != null)
        {
          Log.i("100","startVideo mVideoView start");
          
          // Raises the video surface above the window so it draws over the GL surface; _stopVideo
          // clears this flag and the media-overlay flag before removal.
          YHVideoHelper.this.mVideoView.setZOrderOnTop(true);
          YHVideoHelper.this.mVideoView.start();
        }
      }
    });
  }
  
  private void _stopVideo(int index)
  {
    this.mActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (YHVideoHelper.this.mVideoView != null)
        {
          YHVideoHelper.this.mVideoView.setZOrderOnTop(false);
          YHVideoHelper.this.mVideoView.setZOrderMediaOverlay(false);
          Log.i("stop play back", "stop play back");
          // Removal also nulls mVideoView, so later calls such as resumeVideo do nothing until
          // createVideoWidget runs again.
          YHVideoHelper.this.removeVideoView(); 
        }
        try{
        	if(AppActivity.getAppActivity() != null)
        	{
        		// This hands the volume keys back to music playback. Exceptions here are
        		// discarded.
        		AppActivity.getAppActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        	}
        }
        catch (Exception e) {}
      
      }
    });
  }
  
  private void copyFile(InputStream input, OutputStream output) throws IOException
  {
    // Copies in 1024-byte chunks until read returns -1, writing only the count read because the
    // last chunk may be partial; closing the streams is left to the caller.
    byte[] buffer = new byte[1024];
	
    for (;;)
    {
      int read = input.read(buffer);
      if (read == -1) {
        break;
      }
      output.write(buffer, 0, read);
    }
  }
  
  // Copies a bundled asset into the cache directory so the video view can play it from a file.
  private String copyFiletoSDCard(String fileName)
  {
    try
    {
      AssetManager assets = this.mActivity.getAssets();
      InputStream input = assets.open(fileName);
      // The timestamp gives each copy a new name: "video/a.mp4" becomes the cache path
      // "video/a.mp4" plus the formatted suffix plus ".mp4".
      String timestamp = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss_SSS").format(new Date());
      File file = new File(getDiskCacheDir(this.mActivity), fileName + timestamp + ".mp4");
      file.delete();
      this.tempFilenameString = file.getAbsolutePath();
		
      // Creating the parent directories is needed when the asset name has folders, such as the
      // "video" folder in the example above.
      file.getParentFile().mkdirs();
      FileOutputStream output = new FileOutputStream(file);
      copyFile(input, output);
      input.close();
		
      output.flush();
      output.close();
      Log.i("100","sdcard path:" + file.getPath());
      return this.tempFilenameString;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // On an IOException the stack trace is printed and an empty string is returned instead of a
    // path.
    return "";
  }
  
  public static int createVideoWidget()
  {
    if (getInstance() != null) {
      getInstance()._createVideoView();
    }
    // Always returns 0, whether or not a helper is registered.
    return 0;
  }
  
  public static void destroyInstance()
  {
    if (m_helper != null)
    {
      // myDestroy drops the activity and layout references; clearing m_helper afterwards turns
      // every later static call into a no-op.
      m_helper.myDestroy();
      m_helper = null;
    }
  }
  
  // Falls back to the internal cache only when external storage is unmounted and removable.
  private File getDiskCacheDir(Context context)
  {
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable())
    {
      return context.getCacheDir();
    }
    return context.getExternalCacheDir();
  }
  
  public static YHVideoHelper getInstance()
  {
    return m_helper;
  }
  
  public static void hideVideoView()
  {
    if (getInstance() != null) {
      getInstance()._hideVideoView();
    }
  }
  
  private void myDestroy()
  {
    removeVideoView();
    this.mLayout = null;
    this.mActivity = null;
  }
  
  private void onBackKeyEvent() {}
  
  public static void pauseVideo(int index)
  {
    if (getInstance() != null) {
      getInstance()._pauseVideo(index);
    }
  }
  
  /**
   * Stops playback, detaches the view if it has a parent, and nulls the field that every posted
   * runnable checks.
   */
  private void removeVideoView()
  {
    if (this.mVideoView != null)
    {
      this.mVideoView.stopPlayback();
      ViewGroup parent = (ViewGroup)this.mVideoView.getParent();
      if (parent != null)
        parent.removeView(this.mVideoView);
      this.mVideoView = null;
    }
  }
  
  public static void removeVideoWidget(int index)
  {
    if (getInstance() != null) {
      getInstance()._removeVideoView(index);
    }
  }
  
  public static void restartVideo(int index)
  {
    if (getInstance() != null) {
      getInstance()._restartVideo(index);
    }
  }
  
  public static void resumeVideo(int index)
  {
    if (getInstance() != null) {
      getInstance()._resumeVideo(index);
    }
  }
  
  public static void seekVideoTo(int index, int msec)
  {
    if (getInstance() != null) {
      getInstance()._seekVideoTo(index, msec);
    }
  }
  
  public static void setFullScreenEnabled(int index, boolean enabled, int width, int height)
  {
    if (getInstance() != null) {
      getInstance()._setFullScreenEnabled(index, enabled, width, height);
    }
  }
  
  private void setVideoFileName(String fileString)
  {
    if (this.mVideoView != null)
    {
      // A path starting with "/" is played directly; any other name is treated as an asset, so
      // "assets/intro.mp4" is trimmed to "intro.mp4", copied to the cache, and played from that
      // copy.
      if (fileString.startsWith("/"))
      {
        this.mVideoView.setVideoURI(Uri.parse(fileString));        
      }
      else
      {
        String assetsPrefix = "assets/";
        if (fileString.startsWith(assetsPrefix)){
        	fileString = fileString.substring(assetsPrefix.length());
        }
            
        fileString = copyFiletoSDCard(fileString);
        this.mVideoView.setVideoURI(Uri.fromFile(new File(fileString)));
      }   
    }
    
  }
  
  public static void setVideoKeepRatioEnabled(int index, boolean enable)
  {
    if (getInstance() != null) {
      getInstance()._setVideoKeepRatio(index, enable);
    }
  }
  
  public static void setVideoRect(int index, int left, int top, int maxWidth, int maxHeight)
  {
    if (getInstance() != null) {
      getInstance()._setVideoRect(index, left, top, maxWidth, maxHeight);
    }
  }
  
  private void setVideoURL(String videoUrl)
  {
    // There is no null check here; the only caller, _setVideoURL, checks mVideoView first.
    this.mVideoView.setVideoURI(Uri.parse(videoUrl));
  }
  
  public static void setVideoUrl(int index, int videoSource, String videoUrl)
  {
    if (getInstance() != null) {
      getInstance()._setVideoURL(index, videoSource, videoUrl);
    }
  }
  
  public static void setVideoVisible(int index, boolean visible)
  {
    if (getInstance() != null) {
      getInstance()._setVideoVisible(index, visible);
    }
  }
  
  public static void showVideoView()
  {
    if (getInstance() != null) {
      getInstance()._showVideoView();
    }
  }
  
  public static void startVideo(int index)
  {
    if (getInstance() != null) {
      getInstance()._startVideo(index);
    }
  }
  
  public static void stopVideo(int index)
  {
    if (getInstance() != null) {
      getInstance()._stopVideo(index);
    }
  }
  
  public YHVideoView getVideoView()
  {
    return this.mVideoView;
  }
}
