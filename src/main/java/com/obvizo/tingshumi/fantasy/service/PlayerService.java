/*
 * Plays one remote audio stream at a time through the MediaPlayer held by this bound service. It
 * also drives a client's seek bar and two time labels, which the client hands in through the
 * setters after binding through MyBinder. playUrl releases any old player, builds a new one and
 * prepares it on a worker thread, and onPrepared starts playback and seeks to the saved offset. A
 * one-second timer posts message 0 to handleProgress, which turns position and duration into bar
 * progress and mm:ss text. stop posts 77, and load failures post -1, which also broadcasts an
 * intent carrying a note extra.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
	public MediaPlayer mediaPlayer;
	private TextView tvAll;
	private TextView tvStatus;
	private Timer mTimer = new Timer();
	private SeekBar skbProgress;
	private IBinder binder = new MyBinder();
	/**
	 * True from playUrl until stop; pause only toggles playback while it is set.
	 */
	private Boolean isPlayer = false;
	/**
	 * isSeeking is set by SeekTo and cleared in onSeekComplete, and while it is true the timer
	 * task posts no progress message.
	 */
	private Boolean isPause = false, isSeeking = false;
	private Context context = null;
	/**
	 * Offset in ms to seek to once the next stream is ready, copied from playUrl's pro argument.
	 */
	private int progress = 0;
	/**
	 * Only getLoopPlaySetting reads this context; while it is null looping counts as off, so the
	 * end of a track stops playback instead of loading the next URL.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	public Boolean getIsSeeking() {
		return isSeeking;
	}

	public void setIsSeeking(Boolean isSeeking) {
		this.isSeeking = isSeeking;
	}

	public Boolean isPlayer() {
		return isPlayer;
	}

	public Boolean isPause() {
		return isPause;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setTvStatus(TextView tvp) {
		this.tvStatus = tvp;
	}

	public void setTvAll(TextView tva) {
		this.tvAll = tva;
	}

	/**
	 * Puts the status label back to 00:00 and zeroes both bar progresses, checking each view for
	 * null first.
	 */
	private void Reset() {
		if (tvStatus != null)
			tvStatus.setText("00:00");
		if (skbProgress != null) {
			skbProgress.setSecondaryProgress(0);
			skbProgress.setProgress(0);
		}
	}

	/**
	 * Clamps the target to the stream length, e.g. with a duration of 120000 ms a request for
	 * 150000 seeks to 120000, while 30000 seeks to 30000.
	 */
	public void SeekTo(long msec) {
		isSeeking = true;
		MediaPlayer p = mediaPlayer;
		int m = (int) msec;
		if (p.getDuration() < m)
			p.seekTo(p.getDuration());
		else
			p.seekTo(m);
	}

	public void SetSeekBar(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
	}

	/**
	 * flag 0 sends videoUrl through toUrlEncode, and any other flag uses it as given; pro is the
	 * start offset in ms, with 0 meaning the beginning. tvStatus is written without a null check,
	 * so setTvStatus must be called first.
	 */
	public void playUrl(String videoUrl,int flag,int pro) {
		progress = pro;
		if (skbProgress != null) {
			skbProgress.setProgress(0);
			skbProgress.setSecondaryProgress(0);
		}
		tvStatus.setText("加载中");
		final String path;
		if(flag == 0)
		 path = toUrlEncode(videoUrl);
		else
			path= videoUrl;
		try {			
			// The previous player is stopped and released before the field is replaced, so only
			// one player holds native resources at a time.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		
		
		// The flags are set before loading, so pause can toggle and the timer can tick as soon as
		// the new player plays.
		isPause = false;
		isPlayer = true;
		isSeeking = false;
		try {
			// reset puts the player into the idle state, which is the state setDataSource
			// requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			System.out.println(" playservice 保密");
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			// An unreachable or unreadable source posts -1, which shows the invalid-link text and
			// broadcasts the LINK_INVALIDATE note.
			this.handleProgress.sendEmptyMessage(-1);
			Log.v("doding", "IO Exception");
			e2.printStackTrace();
		}
		// prepare() blocks until the stream is ready, so it runs off the calling thread, on the
		// player made here even if a later call replaces the field.
		final MediaPlayer player = mediaPlayer;
		new Thread() {
			@Override
			public void run() {
				try {
					player.prepare();// 准备...
					// Applies the saved offset directly after a successful prepare; the offset is
					// 0 for a fresh start.
					player.seekTo(progress);
					System.out.println(" mediaPlayer is autoplay OnCompletionListener ");
					// When the looping preference is on, this asks the activity's current item for
					// the next URL and flag and replays from offset 0; an empty URL leaves
					// playback ended. When the preference is off, stop releases the player.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								System.out.println(" mediaPlayer is complete ");
								boolean isOrNo =  getLoopPlaySetting();
								if(isOrNo){
									String url = FantasyNovelActivity.nItem.getNextUrl();
									int flag = FantasyNovelActivity.nItem.getFlag();
									
									if(!"".equals(url)){
										playUrl(url, flag, 0);
										tvStatus.setText("加载中");
									}
								
									System.out.println(" mediaPlayer is autoPlay ");
								}
								else{//直接关闭
									 PlayerService.this.stop();//音频播放完毕之后停止播放服务
									 System.out.println(" mediaPlayer is not autoPlay ");
								}
							} catch (Exception e) {
								e.printStackTrace();				
							}
							
						}
					});
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e1) {
					Log.v("doding", "IO exception");
					// A failed prepare takes the same -1 path as a failed setDataSource.
					PlayerService.this.handleProgress.sendEmptyMessage(-1);
					e1.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * onBind hands this out so a client in the same process can reach the service instance and
	 * call its methods directly.
	 */
	public class MyBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The task starts at once and then runs every 1000 ms on the Timer's own thread until
		// onDestroy cancels it.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("mpt", "onDestroy");
		// The timer is cancelled before stop, so no further ticks read the player that stop
		// releases.
		mTimer.cancel();
		stop();
	}

	/**
	 * Toggles between paused and playing, but only while a stream is loaded.
	 */
	public void pause() {
		if (isPlayer) {
			if (isPause) {
				isPause = false;
				mediaPlayer.start();
			} else {
				isPause = true;
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Does nothing when there is no player. Otherwise it releases the player, clears the flags,
	 * zeroes the bar and posts 77 so the label shows the stop text; skbProgress is used unchecked
	 * here.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isPlayer = false;
			isPause = false;
			skbProgress.setProgress(0);
			skbProgress.setSecondaryProgress(0);
			System.out.println("PlayService is Stop");
			this.handleProgress.sendEmptyMessage(77);
		}
	}

	/**
	 * Runs on the Timer thread and only posts message 0, leaving view updates to the handler. It
	 * skips a tick during a seek, without a player or bar, when playback is paused, or while the
	 * user presses the bar. Exceptions are swallowed so the schedule keeps running.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				if (isSeeking || mediaPlayer == null || skbProgress == null)
					return;
				if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the service;
	 * messages 0, 77 and 99 fall through to the position refresh after their own text.
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Intent i = new Intent(
						"com.obvizo.tingshumi.fantasy.PlayerService.PlAY_SERVICE");
				if (msg.what == -1 && tvStatus != null) {
					tvStatus.setText("链接无效");
					i.putExtra("note",
							"com.obvizo.tingshumi.fantasy.PlayerService.LINK_INVALIDATE");
					PlayerService.this.sendBroadcast(i);
					Log.v("doding", "Net error");
				} else {
					if (msg.what == 99) {
						tvStatus.setText("加载中");
						Log.v("doding", "Loading");
					}
					if(msg.what ==77){
						tvStatus.setText("停止");
						Log.v("doding", "Play stop");
					}
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					if (duration > 0) {
						if (skbProgress != null) {
							// Scales position to the bar's range in long arithmetic so that large
							// values don't overflow int, e.g. max 100, position 30000, duration
							// 120000 gives 25.
							long pos = (long) skbProgress.getMax() * position / duration;
							skbProgress.setProgress((int) pos);
						}
						if (tvStatus != null) {
							// Splits milliseconds into minutes and seconds, e.g. 75000 ms becomes
							// 01:15.
							int mm = position / 1000 / 60;
							tvStatus.setText(String.format("%02d:%02d", mm,
									position / 1000 % 60));
						}
						if (tvAll != null) {
							int mm = duration / 1000 / 60;
							tvAll.setText(String.format("%02d:%02d", mm,
									duration / 1000 % 60));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		isSeeking = false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("mediaPlayer", "onInfo");
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("mediaPlayer", "onError");
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		isPlayer = true;
		isPause = false;
		// A progress of 0 means start from the beginning, so no seek is issued.
		if(progress != 0)
		SeekTo(progress);
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Reset();
		Log.e("mediaPlayer", "onCompletion");
	}

	/**
	 * bufferingProgress is a percentage that is mapped onto the bar's range, e.g. max 1000 and 40
	 * percent gives a secondary progress of 400.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		try {
			if (mediaPlayer.isPlaying()) {
				skbProgress.setSecondaryProgress(bufferingProgress);
				int currentProgress = 0;
				try {
					currentProgress = (int) ((long) skbProgress.getMax()
							* mediaPlayer.getCurrentPosition()
							/ mediaPlayer.getDuration());
				} catch (Exception e) {
				}
				Log.e(currentProgress + "% play" + "  +    "
						+ skbProgress.getMax() + " * "
						+ mediaPlayer.getCurrentPosition() + " / "
						+ mediaPlayer.getDuration(),
						bufferingProgress + "% buffer");
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					long pos = skbProgress.getMax() * bufferingProgress / 100;
					skbProgress.setSecondaryProgress((int) pos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("onBufferingUpdate is error ");
		}
	}

	private String toUrlEncode(String str) {
		String temp = null;
		try {
			temp = URLEncoder.encode(str, "UTF-8").replaceAll("%3A", ":")
					.replaceAll("%2F", "/");
		} catch (Exception e) {
		}
		return temp;
	}
	/**
	 * Reads the check_box preference, which defaults to true, and returns false when no context
	 * has been set.
	 */
	public boolean getLoopPlaySetting() 
	{
	Boolean isOrNo = false;
	if(context!= null){
		
	isOrNo= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("check_box", true);
	}
	return isOrNo;
	}
	/**
	 * Returns the total duration in ms. Returns 0 when there is no player or the
	 * call throws.
	 */
	public int getMediaDuration(){
		try {
			if( mediaPlayer!= null){
				return mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
