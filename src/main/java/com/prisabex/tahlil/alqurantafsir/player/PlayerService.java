/*
 * Runs recitation audio as a started foreground service. Intents carrying one of the five ACTION_
 * strings drive a single ExoPlayer through play, toggle, next, previous and stop. The position
 * lives in the shared Constant.suraPos and Constant.playPos: next() and previous() step it, and
 * startNewSong() turns it into a file path. The player listener reacts to buffering, readiness and
 * track end by posting MessageEvent objects on GlobalBus, building or refreshing a media
 * notification, advancing to the next position, and holding a partial wake lock while playback is
 * wanted. Two broadcast receivers pause playback on phone calls and when audio becomes noisy. The
 * notification update methods rely on the builder, remote views and action list that createNoti()
 * sets up.
 */
package com.prisabex.tahlil.alqurantafsir.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity;
import com.prisabex.tahlil.alqurantafsir.base.prefs.Constant;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import java.util.Locale;

/**
 * Implements Player.Listener itself, so the player built in onCreate reports its state straight
 * back into this service.
 */
public class PlayerService extends Service implements Player.Listener {
	/**
	 * Intent actions handled by onStartCommand; the notification buttons send the same ones back
	 * to this service.
	 */
	public static final String ACTION_PLAY = "action.ACTION_PLAY";
	public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
	public static final String ACTION_STOP = "action.ACTION_STOP";
	public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
	public static final String ACTION_NEXT = "action.ACTION_NEXT";
	/**
	 * Channel created in createNoti on API 26 and above; the builder names it on every version.
	 */
	public static final String CHANNEL_ID = "ForegroundServiceChannel";
	/**
	 * Shared by startForeground and every notify call, so each update replaces the one foreground
	 * notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Static so other classes can reach the player; set in onCreate and set back to null when
	 * playback is stopped or the last position ends.
	 */
	public static SimpleExoPlayer exoPlayer;
	private PowerManager.WakeLock mWakeLock;
	private PrefManager prefManager;
	/**
	 * Notification state shared by createNoti and the update methods; the remote views are used
	 * only below API 26, the builder on all versions.
	 */
	static RemoteViews notificationLayoutExpanded;
	static NotificationManager manager;
	static NotificationCompat.Builder notification;
	/**
	 * Recreated each time a notification is built or its play button is swapped; the old session
	 * is released first.
	 */
	private MediaSessionCompat mMediaSession;
	static PlayerService playerService;

	/**
	 * Lazily creates an instance and caches it in the static field on the first call.
	 */
	public static PlayerService getInstance() {
		if (playerService == null) {
			playerService = new PlayerService();
		}
		return playerService;
	}

	/**
	 * True whenever play is requested, including while buffering; false when no player exists,
	 * e.g. after stop or after the last position ended.
	 */
	public static Boolean getIsPlaying() {
		if(exoPlayer != null &&  exoPlayer.getPlayWhenReady()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onCreate() {
		prefManager = new PrefManager(PlayerService.this);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Not reference counted, so one release frees the lock no matter how often acquire was
		// called.
		mWakeLock.setReferenceCounted(false);

		// Both receivers are unregistered in stop, at the end of the last position and in
		// onDestroy, each time inside its own try.
		registerReceiver(onCallIncome, new IntentFilter("android.intent.action.PHONE_STATE"));
		registerReceiver(onHeadPhoneDetect, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getApplicationContext()).build();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext());
		// Built with the application context and kept in the static field; every onStartCommand
		// action assumes it is not null.
		exoPlayer = new SimpleExoPlayer.Builder(getApplicationContext())
				.setTrackSelector(trackSelector)
				.setBandwidthMeter(bandwidthMeter)
				.build();
		exoPlayer.addListener(this);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent; getAction or
		// the switch then throws and the catch ignores it. An unknown action matches no case and
		// does nothing.
		try {
			String action = intent.getAction();
			switch (action) {
				case ACTION_PLAY:
					startNewSong();
					break;
				case ACTION_TOGGLE:
					togglePlay();
					break;
				case ACTION_STOP:
					stop(intent);
					break;
				case ACTION_NEXT:
					next();
					break;
				case ACTION_PREVIOUS:
					previous();
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return START_STICKY;
	}

	/**
	 * Advances playPos, wrapping after the count: with a count of 7, position 6 becomes 7 and
	 * position 7 becomes 0, so positions run from 0 to the count inclusive. The buffering
	 * indicator is raised before the new source loads.
	 */
	private void next(){
		setBuffer(true);
		if(Constant.playPos < Integer.parseInt(App.getSuraCount(Constant.suraPos))){
			Constant.playPos++;
		}else{
			Constant.playPos = 0;
		}
		startNewSong();
	}

	private void previous(){
		setBuffer(true);
		if(Constant.playPos > 0){
			Constant.playPos--;
		}else{
			// Going back from 0 wraps to the last position, the count, as next() counts up to it.
			Constant.playPos = Integer.parseInt(App.getSuraCount(Constant.suraPos));
		}
		startNewSong();
	}

	/**
	 * The stopped event is posted before the player is released, and the static player is nulled
	 * so getIsPlaying reports false afterwards. unregisterReceiver throws for a receiver that is
	 * already unregistered; the inner catch absorbs that so the service still stops.
	 */
	private void stop(Intent intent){
		try {
			Constant.isPlayed = false;
			exoPlayer.setPlayWhenReady(false);
			GlobalBus.getBus().postSticky(new MessageEvent(true, "stopped", Constant.suraPos, Constant.playPos));
			exoPlayer.stop();
			exoPlayer.release();
			if (mMediaSession != null) mMediaSession.release();
			exoPlayer = null;
			try {
				unregisterReceiver(onCallIncome);
				unregisterReceiver(onHeadPhoneDetect);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stopService(intent);
			// Passing true also removes the notification.
			stopForeground(true);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Flips playWhenReady and reports the new value both as a play-icon event and on the
	 * notification button.
	 */
	private void togglePlay(){
		exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
		changePlayPause(exoPlayer.getPlayWhenReady());
		updateNotiPlay(exoPlayer.getPlayWhenReady());
	}

	/**
	 * On API 26 and above, index 1 holds the play/pause action that createNoti adds after
	 * Previous, so it is removed and reinserted there with the other icon. The media style is
	 * rebuilt around a fresh session so the compact view still shows actions 0 to 2. Any
	 * exception, for example when no notification exists yet, is caught and the update skipped.
	 */
	private void updateNotiPlay(boolean isplaying){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification.mActions.remove(1);

				Intent toggleIntent = new Intent(this, PlayerService.class);
				toggleIntent.setAction(ACTION_TOGGLE);
				PendingIntent playPauseIntent = PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), PendingIntent.FLAG_IMMUTABLE);

				if (mMediaSession != null) mMediaSession.release(); // one session at a time
				mMediaSession = new MediaSessionCompat(getApplicationContext(), getString(R.string.app_name));
				mMediaSession.setMediaButtonReceiver(mediaButtonIntent);
				mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, prefManager.getQoriName(PlayerService.this))
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "...")
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "QS. " + App.getSuraName(Constant.suraPos))
						.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,-1).build()
				);
				notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
						.setMediaSession(mMediaSession.getSessionToken())
						.setShowActionsInCompactView(0,1,2)
				);


				if(isplaying) {
					notification.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_pause, "Pause", playPauseIntent));
				}else{
					notification.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_play, "Play", playPauseIntent));
				}
			}else{
				if(isplaying) {
					notificationLayoutExpanded.setImageViewResource(R.id.play_pause_button, R.drawable.ic_pause);
				}else{
					notificationLayoutExpanded.setImageViewResource(R.id.play_pause_button, R.drawable.ic_play);
				}
			}
			manager.notify(NOTIFICATION_ID, notification.build());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void changePlayPause(boolean isplaying){
		try {
			GlobalBus.getBus().postSticky(new MessageEvent(isplaying, "playicon", Constant.suraPos, Constant.playPos));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void startNewSong() {
		isNewSong = true;
		setBuffer(true);
		try {
			LocalAudioManager audioManager = new LocalAudioManager(PlayerService.this);
			String strDir = audioManager.getPathAudio();
			// The pattern uses only its first argument: suraPos 7 gives 007.mp3. The name is
			// appended directly to the audio directory path, so that path needs a trailing
			// separator.
			String fileName = String.format(Locale.US, "%03d.mp3", Constant.suraPos, Constant.playPos);
			String audioUri = String.format("%s%s", strDir, fileName);

			// DefaultDataSourceFactory hands http(s) URIs to the HTTP factory and reads file and
			// content URIs locally, so the path may be either.
			DataSource.Factory dataSourceFactory =
					new DefaultDataSourceFactory(
							getApplicationContext(),
							new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(getApplicationContext(), "onlinemp3")));
			ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(audioUri)));
			// isNewSong is true here, so this stopped event carries true; onPlayerStateChanged
			// clears the flag once the new source is ready and playing.
			GlobalBus.getBus().postSticky(new MessageEvent(isNewSong, "stopped", Constant.suraPos, Constant.playPos));
			exoPlayer.setMediaSource(mediaSource);
			exoPlayer.prepare();

			exoPlayer.setPlayWhenReady(true);
			// The notification is built and the service moved to the foreground here, before the
			// source is ready.
			createNoti();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts a buffer on/off event; called with true before every track change and driven by the
	 * BUFFERING and READY states.
	 */
	private void setBuffer(boolean isOn){
		GlobalBus.getBus().postSticky(new MessageEvent(isOn, "buffer", Constant.suraPos, Constant.playPos));
	}

	/**
	 * All PendingIntents use request code 0 but differ by action, so each stays a separate
	 * PendingIntent. FLAG_UPDATE_CURRENT refreshes one that already exists, while the stop intent
	 * is cancelled and recreated on each build.
	 */
	private void createNoti() {
		notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.notification_layout);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.putExtra("isnoti", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent previousIntent = new Intent(this, PlayerService.class);
		previousIntent.setAction(ACTION_PREVIOUS);
		PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent toggleIntent = new Intent(this, PlayerService.class);
		toggleIntent.setAction(ACTION_TOGGLE);
		PendingIntent playPauseIntent = PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent nextIntent = new Intent(this, PlayerService.class);
		nextIntent.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent stopIntent = new Intent(this, PlayerService.class);
		stopIntent.setAction(ACTION_STOP);
		PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_quran))
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setTicker(getString(R.string.app_name))
				.setContentIntent(pendingIntent)
				.setChannelId(CHANNEL_ID)
				.setOnlyAlertOnce(true);
		// A channel must exist before notifying on API 26 and above; creating it again with the
		// same ID on later calls is harmless.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

			NotificationChannel serviceChannel = new NotificationChannel(
					CHANNEL_ID,
					getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW
			);
			manager.createNotificationChannel(serviceChannel);

			if (mMediaSession != null) mMediaSession.release(); // one session at a time
			mMediaSession = new MediaSessionCompat(getApplicationContext(), getString(R.string.app_name));
			mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
					.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, prefManager.getQoriName(PlayerService.this))
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "...")
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "QS. " + App.getSuraName(Constant.suraPos))
					.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,-1).build()
			);

			// The order fixes the indices: 0 Previous, 1 Pause, 2 Next, 3 Close. The compact view
			// shows the first three, and updateNotiPlay relies on index 1 being the play button.
			notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
					.setMediaSession(mMediaSession.getSessionToken())
					.setShowCancelButton(true)
					.setShowActionsInCompactView(0,1,2))
					.addAction(new NotificationCompat.Action(R.drawable.ic_previous, "Previous", prevPendingIntent))
					.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "Pause", playPauseIntent))
					.addAction(new NotificationCompat.Action(R.drawable.ic_next, "Next", nextPendingIntent))
					.addAction(new NotificationCompat.Action(R.drawable.ic_stop, "Close", stopPendingIntent));
			// The title joins the sura name and position, e.g. "QS. <name> : 3" for playPos 3.
			notification.setContentTitle( "QS. " + App.getSuraName(Constant.suraPos) + " : " + Constant.playPos);
			notification.setContentText(prefManager.getQoriName(PlayerService.this));
		}else{
			// Below API 26 the custom layout's buttons carry the same PendingIntents, and the
			// button starts on the pause icon because playback was just requested.
			notificationLayoutExpanded.setOnClickPendingIntent(R.id.play_pause_button, playPauseIntent);
			notificationLayoutExpanded.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
			notificationLayoutExpanded.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent);
			notificationLayoutExpanded.setOnClickPendingIntent(R.id.close_button, stopPendingIntent);
			notificationLayoutExpanded.setImageViewResource(R.id.play_pause_button, R.drawable.ic_pause);
			notificationLayoutExpanded.setTextViewText(R.id.song_name,
					"QS. " + App.getSuraName(Constant.suraPos) + " : " + Constant.playPos);
			notificationLayoutExpanded.setTextViewText(R.id.artist_name, prefManager.getQoriName(PlayerService.this));
			notification.setCustomContentView(notificationLayoutExpanded)
					.setCustomBigContentView(notificationLayoutExpanded);
		}
		// updateNotiImage posts through the manager, then startForeground promotes the service
		// with the same ID.
		updateNotiImage();
		startForeground(NOTIFICATION_ID, notification.build());
	}

	/**
	 * Decodes the large icon on every call; below API 26 the image goes into the custom layout
	 * instead.
	 */
	private void updateNotiImage(){
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_quran);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			notification.setLargeIcon(icon);
		}else{
			notificationLayoutExpanded.setImageViewResource(R.id.imageView_noti, R.drawable.ic_bg_quran);
		}
		manager.notify(NOTIFICATION_ID, notification.build());
	}

	/**
	 * Used when a new position becomes ready and a notification already exists. It rewrites title
	 * and artist, then posts once through updateNotiImage and again through updateNotiPlay.
	 */
	private void updateNoti() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			notification.setContentTitle( "QS. " + App.getSuraName(Constant.suraPos) + " : " + Constant.playPos);
			notification.setContentText(prefManager.getQoriName(PlayerService.this));
		}else{
			notificationLayoutExpanded.setTextViewText(R.id.song_name,
					"QS. " + App.getSuraName(Constant.suraPos) + " : " + Constant.playPos);
			notificationLayoutExpanded.setTextViewText(R.id.artist_name, prefManager.getQoriName(PlayerService.this));
		}
		updateNotiImage();
		updateNotiPlay(exoPlayer.getPlayWhenReady());
	}

	@Override
	public void onDestroy() {
		try {
			// The wake lock is released before the player calls, so it is freed even if those
			// calls throw into the catch.
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			exoPlayer.stop();
			exoPlayer.release();

			try {
				unregisterReceiver(onCallIncome);
				unregisterReceiver(onHeadPhoneDetect);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}

	/**
	 * Set by startNewSong and cleared on the first READY state with play requested. The full
	 * notification refresh therefore runs once per track, and later READY states only swap the
	 * play button.
	 */
	private Boolean isNewSong = false;
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// When a track ends, the service is torn down if playPos equals the count; otherwise
		// next() loads the following position. With a count of 7, ending at 7 stops, and ending at
		// 5 plays 6.
		if(playbackState == Player.STATE_ENDED){
			if(Constant.playPos == Integer.parseInt(App.getSuraCount(Constant.suraPos))){
				try {
					Constant.isPlayed = false;
					exoPlayer.setPlayWhenReady(false);
					GlobalBus.getBus().postSticky(new MessageEvent(true, "stopped", Constant.suraPos, Constant.playPos));
					exoPlayer.stop();
					exoPlayer.release();
					exoPlayer = null;
					try {
						unregisterReceiver(onCallIncome);
						unregisterReceiver(onHeadPhoneDetect);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(PlayerService.this, PlayerService.class);
					intent.setAction(ACTION_STOP);
					stopService(intent);
					stopForeground(true);
				}catch (Exception e){
					e.printStackTrace();
				}
			}else {
				next();
			}
		}
		else if( playbackState == Player.STATE_BUFFERING){
			setBuffer(true);
		}else if(playbackState == Player.STATE_READY){
			setBuffer(false);
		}

		if(playbackState == Player.STATE_READY && playWhenReady){
			if(isNewSong){
				isNewSong = false;
				Constant.isPlayed = true;
				setBuffer(false);
				// The bare suraPos is posted on GlobalBus once per new track.
				GlobalBus.getBus().postSticky(Constant.suraPos);
				if(notification == null){
					createNoti();
				}else{
					updateNoti();
				}
			}else{
				updateNotiPlay(exoPlayer.getPlayWhenReady());
			}
		}

		if (playWhenReady) {
			// Keep the CPU awake while playing.
			if (!mWakeLock.isHeld()) {
				// The 60-second timeout frees the lock if no further callback comes. A later
				// callback with play requested reacquires it only after the lock has lapsed or
				// been released.
				mWakeLock.acquire(60000L);
			}
		} else {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

	}

	@Override
	public void onPlayerError(PlaybackException error) {
		Player.Listener.super.onPlayerError(error);
		exoPlayer.setPlayWhenReady(false);
		setBuffer(false);
		changePlayPause(false);
	}

	public void onSeekProcessed() {

	}

	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

	}

	/**
	 * Pauses on ringing or off-hook, does not resume on idle, and posts no play-icon event itself.
	 * A missing state extra or a null player throws into the catch.
	 */
	BroadcastReceiver onCallIncome = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			try {
				if (exoPlayer.getPlayWhenReady()) {
					if (intentState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ||
							intentState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						exoPlayer.setPlayWhenReady(false);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Audio becoming noisy, e.g. headphones unplugged, goes through togglePlay only while playing.
	 * It therefore always pauses and also updates the play icon and the notification.
	 */
	BroadcastReceiver onHeadPhoneDetect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (exoPlayer.getPlayWhenReady()) {
					togglePlay();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
}
