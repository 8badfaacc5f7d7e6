/*
 * Refreshes every configured repository in the background on each start command, but only when the
 * BACKUPS section is enabled and `designHelper.getPath()` is true. For each repository entry,
 * `updateRepos` decodes an optional catalog and shows a progress notification. For app
 * repositories it runs an `UpdateChecker`, uploads the cached files to storage opened with that
 * entry's key, and saves the parsed URL map. When updates were found, it rebuilds the database
 * rows through `RepoSync` from each URL listed in the entry. Errors are collected per repository
 * without stopping the loop, and the notification and `dbHelper` are closed after every
 * repository.
 */
package pro.evlemex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.StringUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.evlemex.R;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.AppSections;
import pro.evlemex.task.RepoSync;
import pro.evlemex.task.UpdateChecker;

public class RepoAppsUpdateService extends Service
{
  /**
   * Set in `onStartCommand` before the task starts and read by the task on its background thread.
   */
  AppRepository core;

  @Override
  public IBinder onBind (Intent intent)
  {
    IntentExtras.showToast(getApplicationContext (), "Not yet implemented");
    // Null means binding is refused; the service is only used through start commands.
    return null;
  }

  @Override
  public void onCreate ()
  {
    if (ErrorMessages.debug)
      IntentExtras.showToast(getApplicationContext (), "RepoAppsUpdateService is running");
  }

  @Override
  public void onDestroy ()
  {
    if (ErrorMessages.debug)
      IntentExtras.showToast(getApplicationContext (), "RepoAppsUpdateService is stopped");
  }

  @Override
  public int onStartCommand (Intent intent, int flags, int startId)
  {
    core = new AppRepository (getApplicationContext ());

    if (core.features.get (AppSections.Section.BACKUPS) && core.designHelper.getPath ())
    {
      if (ErrorMessages.debug)
        IntentExtras.showToast(getApplicationContext (), "RepoAppsUpdateService is working");

      // The String[] becomes the varargs array itself, so the cast in `doInBackground` holds; the
      // arguments are never read.
      new RepoUpdateTask ().execute (new String[0]);
    }

    return super.onStartCommand (intent, flags, startId);
  }

  private class RepoUpdateTask extends AsyncTask
  {
    /**
     * Returns the messages from all repositories, in loop order.
     */
    public List<String> updateRepos (String... args)
    {
      List<String> results = new ArrayList<> ();

      // The repository count is read again on every pass, and each failure is caught inside the
      // pass, so later repositories still run.
      for (int i = 0; i < NumberUtils.length (core.getRepos ()); i++)
        try
        {
          JSONArray repoEntry = core.getRepo (i);
          // Fields of `repoInfo` used below: 1 is the notification text, 3 the base URL, 4 the
          // source kind and 5 the list of result URLs.
          JSONArray repoInfo = repoEntry.getJSONArray (0);

          // The second element is replaced in place with its decoded form, so the later
          // `getJSONArray(1)` reads the decoded key entry.
          if (NumberUtils.length (repoEntry) > 1)
            repoEntry.put (1, core.decodeCatalog(repoEntry.getJSONArray (1)));

          Notification.Builder builder = core.buildNotification (R.string.notification_title_repos_update, repoInfo.getString (1), true);
          NotificationManager manager = IntentExtras.showNotification (getApplicationContext (), builder);

          if (core.isAppsRepo (repoEntry))
          {
            UpdateChecker updateChecker = new UpdateChecker (core);
            updateChecker.checkForUpdates (repoEntry);

            // Checker errors are reported, but processing of this repository goes on.
            results.addAll (updateChecker.errors);

            // A trailing slash is added before parsing; the map's "domain" value names the local
            // folder whose files are uploaded.
            Map<String, String> cachingMap = HttpConnector.parseUrl (repoInfo.getString (3) + "/");
            String temporaryPath = core.designHelper.buildPath (cachingMap.get ("domain"));

            if (NumberUtils.length (repoEntry) > 1)
            {
              JSONArray keyEntry = repoEntry.getJSONArray (1);
              LoginManager storage = core.openStorage(keyEntry);
              List<File> fileList = FileUtils.listFiles (temporaryPath, true);

              if (NumberUtils.size (fileList) > 0)
                for (File nextFile : fileList)
                  storage.writeFile (nextFile, StringUtils.relativePath (temporaryPath, nextFile));

              // disconnect runs even when the folder held no files.
              storage.disconnect();
              // The URL map is saved only after the upload and disconnect have completed without
              // an exception.
              core.designHelper.saveMap (cachingMap);

              // The database is only touched when the checker found at least one update.
              if (NumberUtils.size (updateChecker.updates) > 0)
              {
                SQLiteDatabase database = core.dbHelper.getWritableDatabase ();
                JSONArray appList;

                RepoSync repoSynchronizer = new RepoSync (core, database);
                repoSynchronizer.repoInfo = repoInfo;
                // The loop index serves as the repository id, so ids follow the order of
                // `getRepos()`.
                repoSynchronizer.repoId = i;

                String[] resultUrlList = core.designHelper.splitComponents(repoInfo.getString (5));

                // Synchronisation needs a valid repository, a non-empty base URL and at least one
                // result URL; otherwise the database is opened and closed with no changes.
                if (core.hasValidRepo (repoInfo) && !HttpConnector.isEmptyUrl(repoInfo.getString (3)) && NumberUtils.length (resultUrlList) > 0)
                {
                  // State is loaded before any insert, and stale apps are removed only after every
                  // URL has been read.
                  repoSynchronizer.loadState ();

                  // Any other kind inserts nothing, but `removeStaleApps` still runs afterwards.
                  switch (repoInfo.getString (4))
                  {
                    case "apps":
                      for (String resultUrl_i : resultUrlList)
                        try
                        {
                          appList = core.readApps(repoInfo, resultUrl_i);

                          for (int j = 0; j < NumberUtils.length (appList); j++)
                            repoSynchronizer.insertAppDetails (appList.getJSONObject (j), j, resultUrl_i);
                        } catch (OutOfMemoryWrapper e)
                        {
                          // A failure on one URL is recorded and the loop moves on to the next
                          // URL.
                          results.add (ErrorMessages.format(getApplicationContext (), e));
                        } catch (WrappedException e)
                        {
                          // skipped without reporting
                        }
                      break;

                    case "data":
                      for (String resultUrl_i : resultUrlList)
                        try
                        {
                          JSONObject appVersionMap = core.readData(repoInfo, resultUrl_i);
                          JSONArray appVersionKeys = appVersionMap.names ();

                          // A JSON object with no keys yields null names, so that URL is skipped.
                          if (appVersionKeys == null)
                            continue;

                          for (int j = 0; j < NumberUtils.length (appVersionKeys); j++)
                            repoSynchronizer.insertAppVersions (appVersionMap.getJSONArray (appVersionKeys.getString (j)), appVersionKeys.getString (j), resultUrl_i);
                        } catch (OutOfMemoryWrapper e)
                        {
                          results.add (ErrorMessages.format(getApplicationContext (), e));
                        } catch (WrappedException e)
                        {
                          // skipped without reporting
                        }
                      break;
                  }

                  repoSynchronizer.removeStaleApps ();
                }
                database.close ();
              }
            }
          }
          // Clears the notification on the normal path; the finally block clears it again in every
          // case.
          manager.cancel (1);
        } catch (JSONException | IOException | StorageException | ArchiveSource.ArchiveReadException | Crypto.DecryptException e)
        {
          // These failures end only the current repository; the loop continues with the next one.
          results.add (ErrorMessages.format(getApplicationContext (), e));
        } finally
        {
          // The notification and the database end with each repository, whatever happened.
          ((NotificationManager) getSystemService (NOTIFICATION_SERVICE)).cancel (1);
          core.dbHelper.close ();
        }

      return results;
    }

    protected void showResults (List<String> errorList)
    {
      // Nothing is shown when every repository finished without messages.
      if (NumberUtils.size (errorList) > 0)
        IntentExtras.showMessages (getApplicationContext (), errorList);
    }

    @Override
    public Object doInBackground (Object[] params)
    {
      return updateRepos ((String[]) params);
    }

    @Override
    protected void onPostExecute (Object result)
    {
      // Runs on the main thread with the list returned by `updateRepos`.
      showResults ((List<String>) result);
    }
  }
}
