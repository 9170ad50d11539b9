/*
 * Provides the "ExoPlayer" React Native view, a PlayerView without on-screen controls backed by
 * one SimpleExoPlayer at a time. createViewInstance must run first, since it sets the view, user
 * agent, data source factory and track selector that the player builders read. The "drmoptions"
 * prop stores a stream URL, resize mode and buffer durations and builds a streaming player from
 * them. The "options" prop builds a looping player on the bundled intro.mp4 asset, and both props
 * release the previous player first. Playback states and errors leave as "video-player" local
 * broadcasts with an integer "state" extra, and a matching source error rebuilds the streaming
 * player from the stored fields.
 */
package tv.rentera.local;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONObject;

public class VideoPlayerComponent extends
  SimpleViewManager<PlayerView>
  implements LifecycleEventListener {
  /**
   * These hold the last values read by setDrmOptions, and the error listener reuses them to
   * rebuild the stream. The buffer durations, in milliseconds, keep these defaults until the prop
   * supplies others.
   */
  String url = "";
  String cid = "";
  String userId = "";
  String resizeMode = "";
  int minBufferMs = 5000;
  int maxBufferMs = 10000;
  int bufferForPlaybackMs = 800;
  int bufferForPlaybackAfterRebufferMs = 1750;
  
  ReactApplicationContext mCallerContext;
  public static final String REACT_CLASS = "ExoPlayer";

  /**
   * Only one view and one player are tracked, so a second view instance overwrites playerView, and
   * later player builds attach to that view.
   */
  private PlayerView playerView;
  private String userAgent;
  private DataSource.Factory mediaDataSourceFactory;
  private SimpleExoPlayer player;
  private DefaultTrackSelector trackSelector;
  private MediaSource mediaSource;

  /**
   * Shared by all instances, and used as the transfer listener only by
   * buildDataSourceFactory(true).
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
  
  public VideoPlayerComponent(ReactApplicationContext reactContext){
    mCallerContext = reactContext;
    // Registers for host lifecycle callbacks so that pausing or destroying the host releases the
    // player.
    mCallerContext.addLifecycleEventListener(this);
  }

  /**
   * True when the source error, or anything in its cause chain, is a BehindLiveWindowException or
   * an HTTP data source failure other than an error response from the server, which a rebuild
   * would only get again. Non-source errors always give false. Every error passed in is logged.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    Log.e("ExoPlayer Exception", e.toString());
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
        return false;
    }
    Throwable cause = e.getSourceException();
    // Walks the cause chain to its end, so a matching exception wrapped at any depth still counts.
    while (cause != null) {
        if (cause instanceof BehindLiveWindowException || (cause instanceof HttpDataSource.HttpDataSourceException
            && !(cause instanceof HttpDataSource.InvalidResponseCodeException))) {
            return true;
        }
        cause = cause.getCause();
    }
    return false;
  }

  @Override
  protected PlayerView createViewInstance(ThemedReactContext reactContext){
    System.out.println("CREATING A NEW INSTANCE");
    // Replaces the calling thread's StrictMode policy with one that permits network access on that
    // thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
    StrictMode.setThreadPolicy(policy);
    playerView = new PlayerView(mCallerContext);
    playerView.requestFocus();
    playerView.setShutterBackgroundColor(Color.TRANSPARENT);
    // The last frame stays on screen while the player is released and rebuilt.
    playerView.setKeepContentOnPlayerReset(true);
    playerView.setUseController(false);
    // userAgent must be set before the factory is built, because buildHttpDataSourceFactory reads
    // it at that point.
    userAgent = Util.getUserAgent(mCallerContext, "RenteRaExoPlayer");
    mediaDataSourceFactory = buildDataSourceFactory(false);
    trackSelector = new DefaultTrackSelector();
    return playerView;
  }

  @Override
  public void onDropViewInstance(PlayerView view) {
    releasePlayer();
  }

  @ReactProp(name = "drmoptions")
  public void setDrmOptions(PlayerView view, ReadableMap drmProps) {
    try{
      // Parses the map's string form as JSON and reads the object under "NativeMap". A missing or
      // mistyped key throws and is caught below. Fields assigned before that key keep their new
      // values, but the player is left unchanged.
      JSONObject config = new JSONObject(drmProps.toString()).getJSONObject("NativeMap");
      url = config.getString("url");
      cid = config.getString("cid");
      userId = config.getString("userId");
      resizeMode = config.getString("resizeMode");
      minBufferMs = config.getInt("minBufferMs");
      maxBufferMs = config.getInt("maxBufferMs");
      bufferForPlaybackMs = config.getInt("bufferForPlaybackMs");
      bufferForPlaybackAfterRebufferMs = config.getInt("bufferForPlaybackAfterRebufferMs");
      // The old player is released before the new one is built, so two instances never play at
      // once from this path.
      releasePlayer();
      initializePlayer(url, cid, userId, resizeMode, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  @ReactProp(name = "options")
  public void setOptions(PlayerView view, ReadableMap options) {
    try{
      // The prop's values are not read; every set of this prop swaps in the intro player.
      releasePlayer();
      initializePlayer();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  private void initializePlayer(String url, String cid, String userId, String resizeMode, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    // Only "contain" fits the video inside the view; any other value, including the empty default,
    // fills it.
    if(resizeMode.equals("contain")){
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }else{
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }
    DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
    // The arguments are, in order: the minimum and maximum buffer, the buffer needed to start
    // playback, and the buffer needed to resume after a rebuffer, all in milliseconds.
    loadControlBuilder.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
    DefaultLoadControl loadControl = loadControlBuilder.build();
    Uri uri = Uri.parse(url);

    DefaultRenderersFactory renderersFactory =
      new DefaultRenderersFactory(mCallerContext);
      
    // Reuses the track selector made in createViewInstance, and the listener forwards states and
    // errors as broadcasts.
    player = new SimpleExoPlayer.Builder(mCallerContext, renderersFactory).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
    player.addListener(playerEventListener);
    playerView.setPlayer(player);
    // Playback starts by itself once enough is buffered, without a separate play call.
    player.setPlayWhenReady(true);
    mediaSource = buildMediaSource(uri, null);
    player.prepare(mediaSource);
  }

  private void initializePlayer() {
    // Opening the asset source resolves the bundled intro.mp4. Its URI is read below before close,
    // and an open failure is only logged.
    DataSpec dataSpec = new DataSpec(Uri.parse("asset:///intro.mp4"));
    AssetDataSource assetDataSource = new AssetDataSource(mCallerContext);
    try {
      assetDataSource.open(dataSpec);
    } catch (AssetDataSource.AssetDataSourceException e) {
        e.printStackTrace();
    }

    // Built with the default load control and track selector, unlike the streaming player. No
    // state listener is added, so the intro never sends "video-player" broadcasts.
    player = new SimpleExoPlayer.Builder(mCallerContext).build();
    playerView.setShutterBackgroundColor(Color.BLACK);
    playerView.setBackgroundColor(Color.BLACK);
    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    playerView.setUseArtwork(true);
    playerView.setPlayer(player);
    // Loops the single intro item indefinitely.
    player.setRepeatMode(Player.REPEAT_MODE_ONE);
    player.setPlayWhenReady(true);
    mediaSource = buildMediaSource(assetDataSource.getUri(), null);
    try {
      assetDataSource.close();
    } catch (AssetDataSource.AssetDataSourceException e) {
        e.printStackTrace();
    }
    player.setMediaSource(mediaSource);
    player.prepare();
  }

  @ReactMethod
  private void releasePlayer() {
    // Nulls the field so that repeated calls, from the prop setters, view drop and host callbacks,
    // do nothing.
    if (player != null) {
      player.release();
      player = null;
    }
  }

  Player.EventListener playerEventListener = new Player.EventListener() {
    @Override
    public void onPlayerError(ExoPlaybackException e) {
      LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mCallerContext.getApplicationContext());
      Intent in = new Intent("video-player");
      // Maps the error type to a state code: renderer 11, source 10, unexpected 12. Other types
      // send no broadcast.
      if (e.type == ExoPlaybackException.TYPE_RENDERER) {
          System.out.println("RENDERER ERROR: ");
          in.putExtra("state", 11);
          lbm.sendBroadcast(in);
      } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
          in.putExtra("state", 10);
          System.out.println("SOURCE ERROR: ");
          lbm.sendBroadcast(in);
      } else if(e.type == ExoPlaybackException.TYPE_UNEXPECTED) {
          System.out.println("UNEXPECTED: ");
          in.putExtra("state", 12);
          lbm.sendBroadcast(in);
      }
      // Only a matching source error triggers a rebuild, and it always builds the streaming player
      // from the fields last stored by setDrmOptions.
      if (isBehindLiveWindow(e)) {
        releasePlayer();
        initializePlayer(url, cid, userId, resizeMode, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
      }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {     
      LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mCallerContext.getApplicationContext());
      Intent in = new Intent("video-player");
      // READY sends 3 and IDLE sends 1. STATE_ENDED is not handled, so the end of a non-looping
      // stream sends nothing.
      switch (playbackState) {
          case Player.STATE_READY:
            System.out.println("READY: " + playWhenReady);
            in.putExtra("state", 3);
            lbm.sendBroadcast(in);
            break;
          case Player.STATE_BUFFERING:
            System.out.println("BUFFERING: " + player.isPlaying());
            // 22 while rebuffering during playback, 21 for initial buffering
            in.putExtra("state", player.isPlaying() ? 22 : 21);
            lbm.sendBroadcast(in);
            break;
          case Player.STATE_IDLE:
            System.out.println("IDLE: " + playWhenReady );
            in.putExtra("state", 1);
            lbm.sendBroadcast(in);
            break;
      }
    }
  };

  private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
    // Inferred from the URI path. For example, .mpd gives DASH, .m3u8 gives HLS and .ism gives
    // SmoothStreaming, while .mp4 falls to the progressive source.
    @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
    MediaItem item = new MediaItem.Builder().setUri(uri).build();
    switch (type) {
      // For DASH and SmoothStreaming, segments load through mediaDataSourceFactory and the
      // manifest through a fresh factory. Every type gets a load error policy with a minimum of 3
      // retries.
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
          buildDataSourceFactory(false))
          .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
          .createMediaSource(item);
      case C.TYPE_SS:
          return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
            buildDataSourceFactory(false))
            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
            .createMediaSource(item);
      case C.TYPE_HLS:
          return new HlsMediaSource.Factory(mediaDataSourceFactory)
            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
            .createMediaSource(item);
      case C.TYPE_OTHER:
        return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
          .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
          .createMediaSource(item);
      // Any other inferred type throws. When reached from setDrmOptions it is caught and logged;
      // from the error listener it is not caught here.
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    // true attaches the shared BANDWIDTH_METER as the transfer listener; false builds the factory
    // with none.
    return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
    // DefaultDataSourceFactory serves local and asset URIs itself and hands http and https
    // requests to the HTTP factory.
    return new DefaultDataSourceFactory(
      mCallerContext, listener, buildHttpDataSourceFactory(listener));
  }

  public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener) {
    // Sets a connect timeout of 10000 ms and a read timeout of 8000 ms, and allows no redirects
    // between http and https.
    return new DefaultHttpDataSourceFactory(userAgent, listener, 10000, 8000, false);
  }

  @Override
  public void onHostPause() {
    // Pausing the host drops the player. onHostResume builds nothing, so playback returns only
    // when a prop setter runs again.
    releasePlayer();
  }

  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostDestroy() {
    releasePlayer();
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
