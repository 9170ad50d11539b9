/*
 * Room DAO for the image table, with the same shape as the other DAOs.
 */
package tv.rentera.local.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import tv.rentera.local.db.entities.Image;

@Dao
public interface ImageDao {

    @Insert
    Single<Long> insert(Image image);

    /**
     * When no row has the name, the Single fails with EmptyResultSetException instead of emitting
     * null.
     */
    @Query("SELECT * FROM image WHERE name = :key")
    Single<Image> getImage(String key);

    @Delete
    Single<Integer> delete(Image image);

    @Update
    Single<Integer> update(Image image);

    @Query("DELETE FROM image")
    void deleteAllImages();
}
