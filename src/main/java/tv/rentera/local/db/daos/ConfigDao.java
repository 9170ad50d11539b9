/*
 * Room DAO for the config table: rows are looked up by name, insert, update and delete report
 * their outcome through RxJava Singles, and the bulk delete runs synchronously.
 */
package tv.rentera.local.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import tv.rentera.local.db.entities.Config;

@Dao
public interface ConfigDao {

    @Insert
    Single<Long> insert(Config config);

    @Query("SELECT * FROM config WHERE name = :key")
    Single<Config> getConfig(String key);

    @Delete
    Single<Integer> delete(Config config);

    @Update
    Single<Integer> update(Config config);

    @Query("DELETE FROM config")
    void deleteAllConfigs();
}
