package fm.player.bitmaputils;

import fm.player.ui.asynctask.UpdateSeriesOnUIAsyncTask;

/**
 * The task that loads the images of an episode's show notes, on the app's own AsyncTask
 * (UpdateSeriesOnUIAsyncTask) and its pool.
 */
public abstract class AsyncTaskShowNotesImages<Params, Progress, Result> extends UpdateSeriesOnUIAsyncTask<Params, Progress, Result> {
}
