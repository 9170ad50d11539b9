/*
 * Repository for Image rows, built on the ImageDao from AppDatabase.getInstance at construction.
 * Insert, lookup by key, delete and update forward to the DAO and hand back its RxJava Single,
 * carrying the new row id, the row or the affected count. Clearing all rows runs on an AsyncTask
 * instead and returns nothing.
 */
package tv.rentera.local.db.repos;

import android.app.Application;
import android.os.AsyncTask;

import io.reactivex.Single;

import tv.rentera.local.db.AppDatabase;
import tv.rentera.local.db.daos.ImageDao;
import tv.rentera.local.db.entities.Image;

public class ImageRepository {

    private ImageDao imageDao;
    private Application application;

    public ImageRepository(Application application) {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        imageDao = appDatabase.imageDao();
    }

    public Single<Long> insert(Image image){
        return imageDao.insert(image);
    }

    public Single<Image> getImage(String key){
        return imageDao.getImage(key);
    }

    public Single<Integer> delete(Image image){
        return imageDao.delete(image);
    }

    public Single<Integer> update(Image image){
        return imageDao.update(image);
    }

    /**
     * Asynchronous and fire-and-forget, so a read issued right after may still see old rows.
     */
    public void deleteAllImages(){
        new DeleteAllImageAsyncTask(imageDao).execute();
    }


    /**
     * Static, so the task keeps no reference to the repository, only to the DAO.
     */
    private static class DeleteAllImageAsyncTask extends AsyncTask<Image, Void, Void> {
        private ImageDao imageDao;

        public DeleteAllImageAsyncTask(ImageDao imageDao){
            this.imageDao = imageDao;
        }

        @Override
        protected Void doInBackground(Image... images) {
            imageDao.deleteAllImages();
            return null;
        }
    }
}
