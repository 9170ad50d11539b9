/*
 * Repository for SubscriptionConfig rows, built on the SubscriptionConfigDao that
 * AppDatabase.getInstance supplies at construction. Insert, lookup by key, delete and update
 * forward to the DAO and return its RxJava Single unchanged, so callers subscribe to get the row
 * id, the row or the affected count. Clearing the table is different: it runs on an AsyncTask and
 * returns nothing.
 */
package tv.rentera.local.db.repos;

import android.app.Application;
import android.os.AsyncTask;

import io.reactivex.Single;

import tv.rentera.local.db.AppDatabase;
import tv.rentera.local.db.daos.SubscriptionConfigDao;
import tv.rentera.local.db.entities.SubscriptionConfig;

public class SubscriptionConfigRepository {

    private SubscriptionConfigDao subscriptionConfigDao;
    private Application application;

    public SubscriptionConfigRepository(Application application) {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        subscriptionConfigDao = appDatabase.subscriptionConfigDao();
    }

    public Single<Long> insert(SubscriptionConfig subscriptionConfig){
        return subscriptionConfigDao.insert(subscriptionConfig);
    }

    /**
     * Named getConfig here but backed by the DAO's getSubscriptionConfig; the key is the entity's
     * name column.
     */
    public Single<SubscriptionConfig> getConfig(String key){
        return subscriptionConfigDao.getSubscriptionConfig(key);
    }

    public Single<Integer> delete(SubscriptionConfig subscriptionConfig){
        return subscriptionConfigDao.delete(subscriptionConfig);
    }

    public Single<Integer> update(SubscriptionConfig subscriptionConfig){
        return subscriptionConfigDao.update(subscriptionConfig);
    }

    /**
     * Returns at once; the caller gets no completion or error signal, so a read made right after
     * may still see old rows.
     */
    public void deleteAllSubscriptionConfigs(){
        new SubscriptionConfigRepository.DeleteAllSubscriptionConfigAsyncTask(subscriptionConfigDao).execute();
    }


    /**
     * Static, so the task holds only the DAO and not the repository.
     */
    private static class DeleteAllSubscriptionConfigAsyncTask extends AsyncTask<SubscriptionConfig, Void, Void> {
        private SubscriptionConfigDao subscriptionConfigDao;

        public DeleteAllSubscriptionConfigAsyncTask(SubscriptionConfigDao subscriptionConfigDao){
            this.subscriptionConfigDao = subscriptionConfigDao;
        }

        @Override
        protected Void doInBackground(SubscriptionConfig... subscriptionConfigs) {
            subscriptionConfigDao.deleteAllSubscriptionConfigs();
            return null;
        }
    }
}
