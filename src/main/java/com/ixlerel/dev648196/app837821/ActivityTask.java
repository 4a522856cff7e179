package com.ixlerel.dev648196.app837821;

import android.os.AsyncTask;

/**
 * A background task that a screen keeps and cancels with cancel(true). Subclasses hand their
 * result to a callback in onPostExecute, which AsyncTask skips for a cancelled task, so a cancelled
 * task calls back nothing.
 */
public abstract class ActivityTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
