/*
 * Room DAO for the subscription_config table, matching the other DAOs: lookups by name, Singles
 * for single-row work, and a synchronous bulk delete.
 */
package tv.rentera.local.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import tv.rentera.local.db.entities.SubscriptionConfig;

@Dao
public interface SubscriptionConfigDao {

    @Insert
    Single<Long> insert(SubscriptionConfig subscriptionConfig);

    @Query("SELECT * FROM subscription_config WHERE name = :key")
    Single<SubscriptionConfig> getSubscriptionConfig(String key);

    /**
     * Delete and update emit how many rows matched the entity's primary key; 0 means nothing
     * changed.
     */
    @Delete
    Single<Integer> delete(SubscriptionConfig subscriptionConfig);

    @Update
    Single<Integer> update(SubscriptionConfig subscriptionConfig);

    @Query("DELETE FROM subscription_config")
    void deleteAllSubscriptionConfigs();
}
