/*
 * Runs a provider's HTTP request on an AsyncTask worker thread, keeping any exception in a field,
 * then reports to the callback on the main thread.
 */
package app.task;

import android.os.AsyncTask;

import app.async.JobProvider;
import app.async.ResultCallback;
import app.async.TaskRunner;
import app.net.HttpRequest;

public class ResponseParser extends AsyncTask<Void,Void,String> implements TaskRunner {
    public ResultCallback callback;
    public JobProvider job;
    public Exception error;


    @Override
    public void run(JobProvider job, ResultCallback callback) {
        this.job=job;
        this.callback=callback;
        // AsyncTask executes once per instance, so reuse needs a new parser.
        execute();
    }

    @Override
    public String doInBackground(Void... voids) {
        HttpRequest request=job.getJob();
        try {
            return request.execute();
        } catch (Exception e) {
            error=e;
            return null;
        }
    }

    @Override
    public void onPostExecute(String s) {
        // Null routes to onError, even with no stored exception.
        if (s==null){
            callback.onError(error);
        } else {
            callback.onSuccess(s);
        }
    }

}
