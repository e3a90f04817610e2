package renvitor;

import android.os.AsyncTask;

/**
 * Runs an HttpFetcher's GET off the main thread and hands the body, or the error, to its callback.
 */
class FetchTask extends AsyncTask<Void, Void, String> {
    private final HttpFetcher fetcher;
    private String error;

    FetchTask(HttpFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return HttpFetcher.fetch(HttpFetcher.getUrl(fetcher));
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ConfigCallback callback = HttpFetcher.getCallback(fetcher);
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onConfig(result);
        } else {
            callback.onError(error);
        }
    }
}
