/*
 * Room DAO for the pallycon_token table; lookups go by name, and every call but the bulk delete
 * returns a Single that runs when subscribed.
 */
package tv.rentera.local.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import tv.rentera.local.db.entities.PallyconToken;

@Dao
public interface PallyconTokenDao {

    @Insert
    Single<Long> insert(PallyconToken pallyconToken);

    @Query("SELECT * FROM pallycon_token WHERE name = :key")
    Single<PallyconToken> getPallyconToken(String key);

    @Delete
    Single<Integer> delete(PallyconToken pallyconToken);

    @Update
    Single<Integer> update(PallyconToken pallyconToken);

    /**
     * Blocks the caller, and Room refuses it on the main thread.
     */
    @Query("DELETE FROM pallycon_token")
    void deleteAllPallyconTokens();
}
