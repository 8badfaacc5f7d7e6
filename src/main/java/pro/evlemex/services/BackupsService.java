/*
 * Runs the listed backups in the background whenever the service gets a start command and the
 * BACKUPS feature is on. `onStartCommand` sets the shared `core` field and then starts
 * `BackupTask`, whose `runBackup` reads the JSON backup file from storage. It runs one reused
 * `Task` per key, all with the same encryption key and archive value. Entries whose task produced
 * no message are recorded through `addBackup` and, unless `keepLocal` is set, uploaded and deleted
 * locally. The updated JSON is written both to an export file and back to storage. Every error or
 * warning goes into one list, which is shown on the main thread once the task ends.
 */
package pro.evlemex.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.sytelor.androdesign.Paths;
import pro.sytelor.andromeda.Crypto;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.andromeda.Task;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.util.transfer.TransferException;
import pro.evlemex.core.AppRepository;
import pro.evlemex.core.AppSections;

/**
 * Runs the backups listed in the backup file in the background when the backups feature is enabled.
 */
public class BackupsService extends Service
{
  /**
   * Assigned anew on every start command, before the task starts; the inner task reads it from its
   * background thread.
   */
  AppRepository core;

  @Override
  public IBinder onBind (Intent intent)
  {
    IntentExtras.showToast(getApplicationContext (), "BackupsService not implemented yet");
    // Returning null means clients cannot bind, so the service only works through start commands.
    return null;
  }

  @Override
  public void onCreate ()
  {
    if (ErrorMessages.debug)
      IntentExtras.showToast(getApplicationContext (), "BackupsService is running");
  }

  @Override
  public void onDestroy ()
  {
    if (ErrorMessages.debug)
      IntentExtras.showToast(getApplicationContext (), "BackupsService is stopped");
  }

  @Override
  public int onStartCommand (Intent intent, int flags, int startId)
  {
    core = new AppRepository (getApplicationContext ());

    // When the feature is off, no task runs and the service only returns the default start mode.
    if (core.features.get (AppSections.Section.BACKUPS))
    {
      if (ErrorMessages.debug)
        IntentExtras.showToast(getApplicationContext (), "BackupsService is working");

      // The empty String[] is passed as the varargs array itself, so `doInBackground` receives a
      // String[] and its cast succeeds; `runBackup` never reads the arguments.
      new BackupTask ().execute (new String[0]);
    }

    return super.onStartCommand (intent, flags, startId);
  }

  class BackupTask extends AsyncTask
  {
    /**
     * Returns every message gathered during the run; the list is empty when the backup file is
     * missing or nothing failed.
     */
    public List<String> runBackup (String... args)
    {
      final List<String> results = new ArrayList<> ();

      try
      {
        LoginManager storage = core.getStorage();
        JSONObject backupData;

        // A missing backup file ends the run at once, with no message and without writing
        // anything.
        if (storage.exists(Paths.backupDir + "/" + Paths.backupFile))
        {
          backupData = new JSONObject (storage.readString(Paths.backupDir + "/" + Paths.backupFile));
        }
        else
          return results;

        // `names()` gives null for an empty object, which is why the loop below is guarded.
        JSONArray availableData = backupData.names ();
        String encryptionKey = core.designHelper.getPassword();
        // Element 0 of this array, read as a long, goes into the backup name of every entry, so
        // all entries in one run share it.
        JSONArray archiveData = core.designHelper.getBackupInfo("");
        // One task serves all entries: its name, arguments and listener are replaced on each pass,
        // and `finish` is called once after the loop.
        Task task = core.createTask(encryptionKey);

        if (availableData != null)
        {
          // Per-entry failures are caught inside the loop, so one bad entry does not stop the
          // others.
          for (int i = 0; i < NumberUtils.length (availableData); i++)
            try
            {
              String taskName = availableData.getString (i);

              task.setName (taskName);
              task.setArgs (core.designHelper.buildPath (
                      core.designHelper.getBackupName(taskName, String.valueOf (archiveData.getLong (0)))));
              // Warnings land in the same list as errors, so a warning also keeps the entry from
              // being stored.
              task.setListener (new Task.Listener ()
              {
                @Override
                public void onStart () { }

                @Override
                public void onFile (String fileName, int fileIndex) { }

                @Override
                public void onProgress (String fileName, long fileLength, long fileRemaining) { }

                @Override
                public void onError (String errorMessage)
                {
                  results.add (errorMessage);
                }

                @Override
                public void onWarning (String errorMessage)
                {
                  results.add (errorMessage);
                }
              });
              // Counting before and after `execute` isolates this entry's messages: for example, 2
              // before and 3 after means this entry failed and is not stored.
              int failures = NumberUtils.size (results);
              task.execute ();

              // an entry is stored when its own task collected no error or warning
              if (NumberUtils.size (results) == failures)
                try
                {
                  // `addBackup` returns the updated JSON, which replaces `backupData`, so later
                  // entries and the final writes see each stored entry.
                  backupData = core.designHelper.addBackup(task, taskName, backupData, archiveData, storage, false);

                  // The upload happens before the local output is deleted, so a failed upload
                  // leaves the file in place and adds a message instead.
                  if (!core.designHelper.keepLocal)
                  {
                    storage.writeFile (new java.io.File (task.getOutputPath ()),
                        core.designHelper.getBackupName(taskName, String.valueOf (archiveData.getLong (0))));
                    FileUtils.delete(task.getOutputPath ());
                  }
                } catch (IOException | JSONException | StorageException e)
                {
                  results.add (ErrorMessages.format(getApplicationContext (), e));
                }
            } catch (JSONException | Task.TaskException e)
            {
              results.add (ErrorMessages.format(getApplicationContext (), e));
            }

          // The same JSON goes to the export file first and then to storage; a failure in either
          // lands in the outer catch.
          FileUtils.writeText (backupData.toString (), core.designHelper.exportBackup ());
          storage.writeValue (backupData, Paths.backupDir + "/" + Paths.backupFile);
          task.finish ();
        }
      } catch (JSONException | StorageException | IOException | Crypto.DecryptException | TransferException | Task.TaskException | OutOfMemoryWrapper e)
      {
        // Any failure outside the per-entry handling ends the whole run, and later entries are not
        // processed.
        results.add (ErrorMessages.format(getApplicationContext (), e));
      }

      return results;
    }

    protected void showResults (List<String> errorList)
    {
      if (NumberUtils.size (errorList) > 0)
        IntentExtras.showMessages (getApplicationContext (), errorList);
    }

    @Override
    public Object doInBackground (Object[] params)
    {
      return runBackup ((String[]) params);
    }

    @Override
    protected void onPostExecute (Object result)
    {
      // Runs on the main thread with the list returned by `runBackup`.
      showResults ((List<String>) result);
    }
  }
}
