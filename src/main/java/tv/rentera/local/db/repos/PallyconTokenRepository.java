/*
 * Repository for PallyconToken rows, built on the PallyconTokenDao from AppDatabase.getInstance
 * when the repository is constructed. Insert, lookup by key, delete and update go straight to the
 * DAO and return its RxJava Single unchanged; callers must subscribe to get the new row id, the
 * stored row or the number of rows affected. Clearing the table is the one call that runs on an
 * AsyncTask and returns nothing.
 */
package tv.rentera.local.db.repos;

import android.app.Application;
import android.os.AsyncTask;

import io.reactivex.Single;

import tv.rentera.local.db.AppDatabase;
import tv.rentera.local.db.daos.PallyconTokenDao;
import tv.rentera.local.db.entities.PallyconToken;

public class PallyconTokenRepository {

    private PallyconTokenDao pallyconTokenDao;
    private Application application;

    public PallyconTokenRepository(Application application) {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        pallyconTokenDao = appDatabase.pallyconTokenDao();
    }

    public Single<Long> insert(PallyconToken pallyconToken){
        return pallyconTokenDao.insert(pallyconToken);
    }

    public Single<PallyconToken> getPallyconToken(String key){
        return pallyconTokenDao.getPallyconToken(key);
    }

    public Single<Integer> delete(PallyconToken pallyconToken){
        return pallyconTokenDao.delete(pallyconToken);
    }

    public Single<Integer> update(PallyconToken pallyconToken){
        return pallyconTokenDao.update(pallyconToken);
    }

    /**
     * Returns before the delete runs, and no completion or error reaches the caller, so an
     * immediate insert or read may race with it.
     */
    public void deleteAllPallyconTokens(){
        new DeleteAllPallyconTokenAsyncTask(pallyconTokenDao).execute();
    }


    /**
     * Static nested task, so it holds only the DAO and no reference to the enclosing repository.
     */
    private static class DeleteAllPallyconTokenAsyncTask extends AsyncTask<PallyconToken, Void, Void> {
        private PallyconTokenDao pallyconTokenDao;

        public DeleteAllPallyconTokenAsyncTask(PallyconTokenDao pallyconTokenDao){
            this.pallyconTokenDao = pallyconTokenDao;
        }

        @Override
        protected Void doInBackground(PallyconToken... pallyconTokens) {
            pallyconTokenDao.deleteAllPallyconTokens();
            return null;
        }
    }
}
