/*
 * Repository for Epg rows, built on the EpgDao from AppDatabase.getInstance at construction.
 * Insert, lookup by key, delete and update forward to the DAO and return its RxJava Single as is,
 * carrying the row id, the row or the affected count. Clearing the table runs on an AsyncTask and
 * returns nothing.
 */
package tv.rentera.local.db.repos;

import android.app.Application;
import android.os.AsyncTask;

import io.reactivex.Single;

import tv.rentera.local.db.AppDatabase;
import tv.rentera.local.db.daos.EpgDao;
import tv.rentera.local.db.entities.Epg;

public class EpgRepository {

    private EpgDao epgDao;
    private Application application;

    public EpgRepository(Application application) {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        epgDao = appDatabase.epgDao();
    }

    public Single<Long> insert(Epg epg){
        return epgDao.insert(epg);
    }

    public Single<Epg> getEpg(String key){
        return epgDao.getEpg(key);
    }

    public Single<Integer> delete(Epg epg){
        return epgDao.delete(epg);
    }

    public Single<Integer> update(Epg epg){
        return epgDao.update(epg);
    }

    /**
     * Returns at once, and nothing reports when the clear finishes or whether it failed.
     */
    public void deleteAllEpgs(){
        new EpgRepository.DeleteAllEpgAsyncTask(epgDao).execute();
    }


    /**
     * Static nested class, so the running task holds only the DAO and not the repository.
     */
    private static class DeleteAllEpgAsyncTask extends AsyncTask<Epg, Void, Void> {
        private EpgDao epgDao;

        public DeleteAllEpgAsyncTask(EpgDao epgDao){
            this.epgDao = epgDao;
        }

        @Override
        protected Void doInBackground(Epg... epgs) {
            epgDao.deleteAllEpgs();
            return null;
        }
    }
}
