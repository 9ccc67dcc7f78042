/*
 * Video view that forwards the media player's prepared, completion and error notifications to an
 * IEvent handler under the id set by SetId, once each event name has been set. The constructor
 * registers itself for all three notifications and optionally attaches playback controls.
 * onPrepared captures the MediaPlayer and applies the stored volume; setSource clears that player
 * and the prepared flag, so volume set before preparation is kept and applied later. Positions and
 * durations are converted between seconds and milliseconds.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.ExtensionUtil;

public class VideoViewIF extends VideoView implements IBase, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private MediaPlayer player;
	private Context context;
	private static String TAG="Nxt";
	private String eventId;
	private String options;
	private IEvent eventHandler;
	private String completionEvent;
	private String errorEvent;
	private String preparedEvent;
	/**
	 * True only between onPrepared and the next setSource.
	 */
	private boolean prepared = false;
	/**
	 * Stored volumes, applied whenever a player becomes available.
	 */
	private float volumeLeft = 0.5f;
	private float volumeRight = 0.5f;


	public VideoViewIF(Context context,  IEvent eventHandler, String options) {
		super(context);

		this.context = context;
		this.options = options.toLowerCase();
		this.eventHandler = eventHandler;

		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);

		// Adds on-screen playback controls anchored to this view.
		if (this.options.indexOf("controls") >= 0) {
			MediaController vidControl = new MediaController(this.context);
			vidControl.setAnchorView(this);
			vidControl.setMediaPlayer(this);
			this.setMediaController(vidControl);
		}
	}
		
	@Override
	public void onPrepared(MediaPlayer mp) {

		Log.d(TAG, "Video prepared");
		prepared = true;
		// Kept so later setVolume calls reach the current player directly.
		player = mp;
		// Each new source gets a new player, so the stored volume is reapplied here.
		player.setVolume(volumeLeft,volumeRight);

		if (preparedEvent !=null)
			eventHandler.OnEvent(eventId, preparedEvent, "");
	}


	public final void play()
	{
		start();
	}
	
	public final void seekSeconds(float position)
	{
		// Seconds to whole milliseconds, truncated: 2.5 gives 2500, 1.2345 gives 1234.
		seekTo((int) (position*1000));
	}

	public final void setVolume(float left, float right)
	{
		volumeLeft=left;
		volumeRight=right;
		// Before preparation only the stored values change; onPrepared applies them.
		if (player != null) player.setVolume(volumeLeft,volumeRight);
	}
	
	public final float getPositionSeconds()
	{
		// Milliseconds to seconds, e.g. 1500 gives 1.5.
		return getCurrentPosition() / 1000.0F;
	}

	public final float getDurationSeconds()
	{
		return getDuration() / 1000.0F;
	}
	
	public final void setSource(String url)
	{


		if (url.toLowerCase().contains(".mp4") && !url.startsWith("/") && !url.contains(":"))
		{
			// report .mp4 files given as asset paths
			eventHandler.OnError(".mp4 files cannot be played from APK assets, they must be extracted first");
		}
		
		
		String uri = ExtensionUtil.resolvePath(url, IOIOScript.appDir);

		// Reset before loading so isPrepared stays false until the new source fires onPrepared.
		prepared = false;
		player = null;
		setVideoURI(Uri.parse(uri));


	}
	
	public final void pausePlayback()
	{
		pause();
	}

	public final void setPreparedEvent (String eventName)
	{
		this.preparedEvent = eventName;
	}	
	
	public final void stopAndRewind()
	{
		// Pausing then seeking to zero leaves the video at its start, ready to play again.
		pause();
		seekTo(0);
	}
	
	public final void setCompletionEvent (String eventName)
	{
		this.completionEvent = eventName;
	}

	public final void setErrorEvent (String eventName)
	{
		this.errorEvent = eventName;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG,"Video complete");

		if (this.completionEvent != null) 
			eventHandler.OnEvent(eventId, completionEvent, "");
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG,"Video error =" + what);
		
		// The handler receives an empty data string; the error codes are only logged.
		if (this.errorEvent != null)
			eventHandler.OnEvent(eventId, errorEvent, "");

		// the error is handled here
        return true;
	}

	@Override
	public void SetId(String eventId) {
		this.eventId = eventId;
	}

	public final boolean isPrepared()
	{
		return prepared;
	}
	
	public final boolean isActivelyPlaying()
	{
		return isPlaying();
	}

}
