/*
 * Drives the ExoPlayer view through the props that JS sets and follows the state events it sends
 * back, in one long scenario. A local clip with DRM options plays, options without cid are
 * ignored, an HTTP 404 keeps the player, an unreachable host replaces it, plain options start a
 * looping intro, and pausing the activity stops it. Player work runs on other threads, so waits go
 * through await instead of a single looper idle.
 */
package tv.rentera.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import reactnative.JsBridge;

/** The "ExoPlayer" view as JS uses it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

  @Test
  public void drmOptionsPlayAndErrorsRebuildTheIntroLoopsAndPauseReleases() throws Exception {
    ActivityController<?> activity = MainActivityTest.launch();
    JsBridge js = JsBridge.current();
    PlayerView view = (PlayerView) js.createView("ExoPlayer");
    List<Object> states = js.events("state");

    js.setProps(view, Map.of("drmoptions", drmOptions("file://" + wav().getPath(), "contain")));
    await(() -> js.events("state").contains(3));
    states = js.events("state");
    // State event 21 must come before the first 3; the list's own text serves as the failure
    // message.
    assertTrue(states.toString(), states.indexOf(21) >= 0 && states.indexOf(21) < states.indexOf(3));
    // resizeMode "contain" shows up as RESIZE_MODE_FIT.
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
    Player playing = view.getPlayer();

    Map<String, Object> incomplete = drmOptions("file:///missing.wav", "cover");
    incomplete.remove("cid");
    js.setProps(view, Map.of("drmoptions", incomplete));
    // Options without cid leave the current player in place and still ready.
    assertSame(playing, view.getPlayer());
    assertEquals(Player.STATE_READY, playing.getPlaybackState());

    // Port 0 lets the system pick a free port; every request gets a 404 with no body.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    server.start();
    js.setProps(view, Map.of("drmoptions", drmOptions("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.mp4", "cover")));
    Player answered = view.getPlayer();
    await(() -> js.events("state").contains(10));
    server.stop(0);
    // A 404 reaches JS as state 10 but keeps the same player.
    assertSame(answered, view.getPlayer());

    int closedPort;
    // Opening and then closing a socket yields a port that nothing listens on, so the connection
    // is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    js.setProps(view, Map.of("drmoptions", drmOptions("http://127.0.0.1:" + closedPort + "/live.mp4", "cover")));
    Player failing = view.getPlayer();
    await(() -> js.events("state").contains(10));
    // A refused connection also sends 10, and this time the player is rebuilt; after "cover" the
    // view reports RESIZE_MODE_FILL.
    await(() -> view.getPlayer() != failing);
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());

    js.setProps(view, Map.of("options", new HashMap<String, Object>()));
    Player intro = view.getPlayer();
    await(() -> intro.getPlaybackState() == Player.STATE_READY);
    assertEquals(Player.REPEAT_MODE_ONE, intro.getRepeatMode());

    activity.pause();
    // Pausing the activity leaves the intro player idle.
    assertEquals(Player.STATE_IDLE, intro.getPlaybackState());
  }

  private static Map<String, Object> drmOptions(String url, String resizeMode) {
    // A mutable copy, because a caller removes cid from the result.
    Map<String, Object> options = new HashMap<>(Map.of("url", url, "cid", "content", "userId", "user",
        "resizeMode", resizeMode, "minBufferMs", 2000, "maxBufferMs", 4000));
    options.put("bufferForPlaybackMs", 500);
    options.put("bufferForPlaybackAfterRebufferMs", 1000);
    return options;
  }

  /** One second of 8 kHz 16-bit mono silence. */
  private static File wav() throws Exception {
    int samples = 8000;
    // 44 header bytes plus 2 per sample gives 44 + 16000 = 16044 bytes; allocate zero-fills the
    // buffer, so the samples are silence.
    ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
    // The RIFF size is the file length minus 8 (36 + 16000); the fmt chunk gives PCM, one channel,
    // 8000 Hz, 16000 bytes per second, 2-byte frames and 16 bits.
    b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
        .put("data".getBytes()).putInt(2 * samples);
    File file = File.createTempFile("clip", ".wav");
    file.deleteOnExit();
    Files.write(file.toPath(), b.array());
    return file;
  }

  /** Runs the main looper, and with its clock the player's threads, until the condition holds. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Runs at most 400 rounds of 50 ms of looper time, 20 s in all, with a short real sleep so the
    // player's own threads can move; the assert below fails if the condition never holds.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(5);
    }
    assertTrue(condition.getAsBoolean());
  }
}
