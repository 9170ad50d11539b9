/*
 * Room DAO for the epg table, looked up by name; single-row reads and writes come back as Singles,
 * and deleteAllEpgs empties the table on the calling thread.
 */
package tv.rentera.local.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import tv.rentera.local.db.entities.Epg;

@Dao
public interface EpgDao {

    @Insert
    Single<Long> insert(Epg epg);

    @Query("SELECT * FROM epg WHERE name = :key")
    Single<Epg> getEpg(String key);

    @Delete
    Single<Integer> delete(Epg epg);

    @Update
    Single<Integer> update(Epg epg);

    @Query("DELETE FROM epg")
    void deleteAllEpgs();
}
