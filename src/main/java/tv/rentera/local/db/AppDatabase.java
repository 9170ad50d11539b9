/*
 * Holds the Room database for five tables, one per entity, and hands out a DAO for each.
 * getInstance keeps one instance per process, built from the first Application passed in.
 */
package tv.rentera.local.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import tv.rentera.local.db.daos.ConfigDao;
import tv.rentera.local.db.daos.EpgDao;
import tv.rentera.local.db.daos.ImageDao;
import tv.rentera.local.db.daos.PallyconTokenDao;
import tv.rentera.local.db.daos.SubscriptionConfigDao;
import tv.rentera.local.db.entities.Config;
import tv.rentera.local.db.entities.Epg;
import tv.rentera.local.db.entities.Image;
import tv.rentera.local.db.entities.PallyconToken;
import tv.rentera.local.db.entities.SubscriptionConfig;

/**
 * The app's one Room database, shared by all repositories.
 */
@Database(entities = {Config.class, Epg.class, Image.class, PallyconToken.class, SubscriptionConfig.class},
    version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Set once, under the class lock in getInstance, and never reset.
    private static AppDatabase instance;

    public abstract ConfigDao configDao();

    public abstract EpgDao epgDao();

    public abstract ImageDao imageDao();

    public abstract PallyconTokenDao pallyconTokenDao();

    public abstract SubscriptionConfigDao subscriptionConfigDao();

    public static synchronized AppDatabase getInstance(Application application) {
        if (instance == null) {
            // No migration is registered, so Room cannot open an existing file whose stored
            // version differs from version 1 unless one is added here.
            instance = Room.databaseBuilder(application, AppDatabase.class, "app_database").build();
        }
        return instance;
    }
}
