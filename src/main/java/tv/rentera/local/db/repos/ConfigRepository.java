/*
 * Repository for Config rows, built on the ConfigDao that AppDatabase.getInstance supplies when
 * the repository is constructed. Insert, lookup by key, delete and update pass straight to the DAO
 * and return its RxJava Single unchanged, so callers subscribe to get the row id, the row or the
 * affected count. Clearing the table works differently: it runs on an AsyncTask and returns
 * nothing.
 */
package tv.rentera.local.db.repos;

import android.app.Application;
import android.os.AsyncTask;

import io.reactivex.Single;

import tv.rentera.local.db.AppDatabase;
import tv.rentera.local.db.daos.ConfigDao;
import tv.rentera.local.db.entities.Config;

public class ConfigRepository {

    private ConfigDao configDao;
    private Application application;

    public ConfigRepository(Application application) {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        configDao = appDatabase.configDao();
    }

    public Single<Long> insert(Config config){
        return configDao.insert(config);
    }

    public Single<Config> getConfig(String key){
        return configDao.getConfig(key);
    }

    public Single<Integer> delete(Config config){
        return configDao.delete(config);
    }

    public Single<Integer> update(Config config){
        return configDao.update(config);
    }

    /**
     * Fire-and-forget: the caller gets no signal when the rows are gone and sees no error if the
     * delete fails.
     */
    public void deleteAllConfigs(){
        new DeleteAllConfigAsyncTask(configDao).execute();
    }


    /**
     * Static, so the task holds no reference to the repository and keeps only the DAO it needs.
     */
    private static class DeleteAllConfigAsyncTask extends AsyncTask<Config, Void, Void> {
        private ConfigDao configDao;

        public DeleteAllConfigAsyncTask(ConfigDao configDao){
            this.configDao = configDao;
        }

        @Override
        protected Void doInBackground(Config... configs) {
            configDao.deleteAllConfigs();
            return null;
        }
    }
}
