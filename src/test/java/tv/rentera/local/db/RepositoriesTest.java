/*
 * Runs the same store, read, update and delete sequence against each of the five repositories on
 * the app's Room database. Table adapts each repository's differently named methods to one shape,
 * and check drives that shape; run subscribes off the main thread and blocks for the result. The
 * bulk delete returns nothing, so check waits for it by queuing a task behind it.
 */
package tv.rentera.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.AsyncTask;

import androidx.room.EmptyResultSetException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.rentera.local.db.entities.Config;
import tv.rentera.local.db.entities.Epg;
import tv.rentera.local.db.entities.Image;
import tv.rentera.local.db.entities.PallyconToken;
import tv.rentera.local.db.entities.SubscriptionConfig;
import tv.rentera.local.db.repos.ConfigRepository;
import tv.rentera.local.db.repos.EpgRepository;
import tv.rentera.local.db.repos.ImageRepository;
import tv.rentera.local.db.repos.PallyconTokenRepository;
import tv.rentera.local.db.repos.SubscriptionConfigRepository;

/** Every repository on the app's one Room database. */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

  /** One table's rows, as its repository handles them. */
  interface Table<T> {
    /**
     * Builds an unsaved row with the given name and value; nothing touches the database until
     * insert.
     */
    T row(String name, String value);
    String value(T row);
    Single<Long> insert(T row);
    Single<T> get(String key);
    Single<Integer> update(T row);
    Single<Integer> delete(T row);
    void deleteAll();
  }

  @Test
  public void eachRepositoryStoresReadsUpdatesAndDeletes() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // All five repositories are built from the test's Application and so reach the same database.
    ConfigRepository config = new ConfigRepository(app);
    EpgRepository epg = new EpgRepository(app);
    ImageRepository image = new ImageRepository(app);
    PallyconTokenRepository token = new PallyconTokenRepository(app);
    SubscriptionConfigRepository subscription = new SubscriptionConfigRepository(app);

    check(new Table<Config>() {
      public Config row(String n, String v) { Config r = new Config(); r.name = n; r.value = v; return r; }
      public String value(Config r) { return r.value; }
      public Single<Long> insert(Config r) { return config.insert(r); }
      public Single<Config> get(String k) { return config.getConfig(k); }
      public Single<Integer> update(Config r) { return config.update(r); }
      public Single<Integer> delete(Config r) { return config.delete(r); }
      public void deleteAll() { config.deleteAllConfigs(); }
    });
    check(new Table<Epg>() {
      public Epg row(String n, String v) { Epg r = new Epg(); r.name = n; r.value = v; return r; }
      public String value(Epg r) { return r.value; }
      public Single<Long> insert(Epg r) { return epg.insert(r); }
      public Single<Epg> get(String k) { return epg.getEpg(k); }
      public Single<Integer> update(Epg r) { return epg.update(r); }
      public Single<Integer> delete(Epg r) { return epg.delete(r); }
      public void deleteAll() { epg.deleteAllEpgs(); }
    });
    check(new Table<Image>() {
      public Image row(String n, String v) { Image r = new Image(); r.name = n; r.value = v; return r; }
      public String value(Image r) { return r.value; }
      public Single<Long> insert(Image r) { return image.insert(r); }
      public Single<Image> get(String k) { return image.getImage(k); }
      public Single<Integer> update(Image r) { return image.update(r); }
      public Single<Integer> delete(Image r) { return image.delete(r); }
      public void deleteAll() { image.deleteAllImages(); }
    });
    check(new Table<PallyconToken>() {
      public PallyconToken row(String n, String v) { PallyconToken r = new PallyconToken(); r.name = n; r.value = v; return r; }
      public String value(PallyconToken r) { return r.value; }
      public Single<Long> insert(PallyconToken r) { return token.insert(r); }
      public Single<PallyconToken> get(String k) { return token.getPallyconToken(k); }
      public Single<Integer> update(PallyconToken r) { return token.update(r); }
      public Single<Integer> delete(PallyconToken r) { return token.delete(r); }
      public void deleteAll() { token.deleteAllPallyconTokens(); }
    });
    check(new Table<SubscriptionConfig>() {
      public SubscriptionConfig row(String n, String v) { SubscriptionConfig r = new SubscriptionConfig(); r.name = n; r.value = v; return r; }
      public String value(SubscriptionConfig r) { return r.value; }
      public Single<Long> insert(SubscriptionConfig r) { return subscription.insert(r); }
      // This repository names its lookup getConfig, unlike its DAO's getSubscriptionConfig.
      public Single<SubscriptionConfig> get(String k) { return subscription.getConfig(k); }
      public Single<Integer> update(SubscriptionConfig r) { return subscription.update(r); }
      public Single<Integer> delete(SubscriptionConfig r) { return subscription.delete(r); }
      public void deleteAll() { subscription.deleteAllSubscriptionConfigs(); }
    });
  }

  private static <T> void check(Table<T> table) throws Exception {
    T a = table.row("a", "1");
    T b = table.row("b", "2");
    // Insert emits the new rowid, so the values 1 and 2 hold only while the table starts empty in
    // this test.
    assertEquals(Long.valueOf(1), run(table.insert(a)));
    assertEquals(Long.valueOf(2), run(table.insert(b)));
    assertEquals("1", table.value(run(table.get("a"))));
    assertEquals("2", table.value(run(table.get("b"))));

    // A fresh object with name "a" updates the stored row, so the match does not need the object
    // that was inserted; exactly one row changes.
    assertEquals(Integer.valueOf(1), run(table.update(table.row("a", "3"))));
    assertEquals("3", table.value(run(table.get("a"))));
    assertEquals(Integer.valueOf(1), run(table.delete(b)));
    // Once a row is gone, the lookup's Single fails with EmptyResultSetException instead of
    // emitting null.
    assertThrows(EmptyResultSetException.class, () -> run(table.get("b")));

    table.deleteAll();
    // The bulk delete runs on AsyncTask's serial executor: a task queued after it runs once it is done.
    FutureTask<Void> after = new FutureTask<>(() -> null);
    // get() blocks until the no-op task has run, which on a serial executor is after the delete
    // queued before it.
    AsyncTask.SERIAL_EXECUTOR.execute(after);
    after.get();
    // Row "a", which survived the single delete above, must now be gone too.
    assertThrows(EmptyResultSetException.class, () -> run(table.get("a")));
  }

  /** Room refuses queries on the main thread. */
  private static <T> T run(Single<T> single) {
    // blockingGet waits on the test thread and rethrows the Single's error, which is how
    // assertThrows sees EmptyResultSetException.
    return single.subscribeOn(Schedulers.io()).blockingGet();
  }
}
