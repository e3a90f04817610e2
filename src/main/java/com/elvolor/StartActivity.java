/*
 * Downloads a theme zip into external storage, unpacks it and then opens StarApp. onCreate skips
 * all work when the zip file already exists. Otherwise DownloadPackageSong fetches the zip behind
 * a horizontal progress dialog, and its onPostExecute starts unZipFile on success. unZipFile
 * extracts the entries into a hidden folder and then launches StarApp. A failure at either stage
 * deletes the zip, shows a toast and finishes the activity. The two progress dialogs are activity
 * fields; each task creates its dialog in onPreExecute and dismisses it in onPostExecute.
 */
package com.elvolor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.main.video.activity.StarApp;
import com.videoshow.editor.videoslide.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartActivity extends Activity {
    /**
     * url is built from this value when the activity is constructed, so a later change only
     * affects activities created afterwards.
     */
    public static String host = "https://data.theme-store.example";
    String url = host + "/zip/theme_new.zip";
    ProgressDialog progressDownload;
    ProgressDialog progressUnzip;

    /**
     * Accepts null and swallows close failures, so finally blocks can call it on streams that were
     * never opened or were already closed.
     */
    private void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_bar_title_item);

        String zipLocation = Environment.getExternalStorageDirectory().getPath()
                + "/.1Videoshow.zip";
        String unZipLocation = Environment.getExternalStorageDirectory().getPath() + "/.1vv/";

        File f = new File(zipLocation);
        // An existing zip counts as done: the activity only toasts and finishes, without
        // extracting or opening StarApp.
        if (f.exists()) {
            Toast.makeText(getApplicationContext(), "file downloaded!!", Toast.LENGTH_LONG).show();
            finish();
        } else {
                // url goes both to the constructor and to execute; doInBackground reads the
                // execute argument from params[0], not mUrl.
                new DownloadPackageSong(StartActivity.this, url, zipLocation, unZipLocation)
                        .execute(url);

        }
    }

    /**
     * Downloads the zip on a background thread. It returns null on success and a non-null marker
     * on any failure, which onPostExecute uses to choose cleanup or extraction.
     */
    class DownloadPackageSong extends AsyncTask<String, String, String> {
        private Context mContext;
        String mUrl;
        String zipLocation;
        String unZipLocation;

        public DownloadPackageSong(Context context, String url, String zipPath,
                String unzipPath) {
            mContext = context;
            mUrl = url;
            zipLocation = zipPath;
            unZipLocation = unzipPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDownload = new ProgressDialog(mContext);
            progressDownload.setTitle("Downloading resource");
            progressDownload.setMessage("please wait.. it take some minute!");
            progressDownload.setIndeterminate(false);
            progressDownload.setMax(100);
            progressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDownload.setCancelable(false);
            progressDownload.show();
        }

        @Override
        protected String doInBackground(String... params) {
            URLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream());

                // A file left by an earlier attempt is removed before writing starts.
                File file = new File(zipLocation);
                if (file.exists()) {
                    file.delete();
                }
                output = new FileOutputStream(zipLocation);

                byte data[] = new byte[1024];
                long total = 0;

                int bytesRead;
                while ((bytesRead = input.read(data)) != -1) {
                    total += bytesRead;
                    // The percent is computed in long arithmetic, so total * 100 does not overflow
                    // an int. For example, 512000 of 1024000 bytes gives 50. Each read of up to 1
                    // KB publishes one update.
                    this.publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    Log.d("DOWNLOADINGGGGGGGGGGGGG", "" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, bytesRead);
                }

                // The streams are closed here on success and again in finally, which closeQuietly
                // tolerates.
                output.flush();
                output.close();
                input.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a bad URL or an I/O error, returns this marker instead of
                // null.
                return "error";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                // Only HTTP connections are disconnected; other connection types are only closed
                // through their streams.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Values arrive as decimal strings from publishProgress and are parsed back to ints
            // for the dialog.
            progressDownload.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            progressDownload.dismiss();
            // Deleting the partial zip keeps the existence check in onCreate from treating it as
            // downloaded on the next launch.
            if (error != null) {
                new File(zipLocation).delete();
                Toast.makeText(getApplicationContext(), "download failed", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Extraction starts only after a successful download, from the UI thread.
            new unZipFile(mContext, zipLocation, unZipLocation).execute();
            Log.d("Downloadingggggg", "conplete");
        }
    }

    /**
     * Extracts the downloaded zip into location behind its own progress dialog. It returns null on
     * success and a marker string on failure.
     */
    class unZipFile extends AsyncTask<Void, String, String> {
        String zipFile;
        String location;
        String namedb;
        int goi;
        String pathDb;
        Context mContext;

        public unZipFile(Context context, String filezip, String location) {
            this.zipFile = filezip;
            this.location = location;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressUnzip = new ProgressDialog(mContext);
            progressUnzip.setTitle("Extracting.....");
            progressUnzip.setMessage("please wait...");
            progressUnzip.setIndeterminate(false);
            progressUnzip.setMax(100);
            progressUnzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressUnzip.setCancelable(false);
            progressUnzip.show();
            Log.d("UnZipgggggg", "start");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // numberfile grows by 3 for each file entry, so the bar moves 3 points per file
                // and passes its maximum of 100 at the 34th file, whatever the real number of
                // entries.
                float numberfile = 0;

                File f = new File(location);
                // The target folder is created first, since its canonical path is the base for the
                // containment check below.
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
                        new FileInputStream(zipFile)));

                try {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        // location ends with a slash, so an entry named a/b.png maps directly to
                        // the file a/b.png under it.
                        String path = location + ze.getName();

                        // skip entries that would end up outside the target folder
                        if (!new File(path).getCanonicalPath()
                                .startsWith(f.getCanonicalPath() + File.separator)) {
                            // Appending the separator also rejects siblings that share the prefix,
                            // such as .1vvx next to .1vv, as well as an entry naming the target
                            // folder itself.
                            continue;
                        }

                        if (ze.isDirectory()) {
                            File unzipFile = new File(path);
                            // delete succeeds only on a file or an empty folder. A folder that
                            // already has content stays, and the mkdirs below is then skipped.
                            if (unzipFile.exists()) {
                                unzipFile.delete();
                            }

                            if (!unzipFile.isDirectory()) {
                                unzipFile.mkdirs();
                            }

                        } else {
                            // Parents are created here because a file entry may come before its
                            // directory entry, or without one.
                            new File(path).getParentFile().mkdirs();
                            // false truncates any existing file at this path rather than appending
                            // to it.
                            FileOutputStream fout = new FileOutputStream(path, false);
                            numberfile += 3;
                            try {
                                this.publishProgress("" + (int) (numberfile));
                                byte[] buffer = new byte[8192];
                                int len;
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive.
                                while ((len = zin.read(buffer)) != -1) {
                                    fout.write(buffer, 0, len);
                                }
                                zin.closeEntry();

                            } finally {
                                // The output is closed even when copying throws; the error then
                                // reaches the outer catch and becomes the failure marker.
                                fout.close();
                            }
                        }

                    }
                } finally {
                    zin.close();
                }
            } catch (Exception e) {
                // extraction errors are reported to onPostExecute
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressUnzip.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            Log.d("UnZipgggggg", "Complete");
            progressUnzip.dismiss();
            // The zip is deleted so the next launch downloads it again; files already extracted
            // stay in place.
            if (error != null) {
                new File(zipFile).delete();
                Toast.makeText(getApplicationContext(), "extraction failed", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // On success StarApp is started, and this activity is not finished here.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), StarApp.class);
            startActivity(intent);
        }
    }
}
