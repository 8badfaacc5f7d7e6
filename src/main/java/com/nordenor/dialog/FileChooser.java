/*
 * Lets the user browse storage from rootPath and pick or create files and folders through nested
 * AlertDialogs, reporting to whichever listener is set. show() starts a FolderLoadTask that lists
 * currentFile off the UI thread and then builds the list dialog. Tapping a folder or ".." moves
 * currentFile and starts another load, while a chosen file or a confirmed name starts a
 * FileOperationTask that downloads, writes or makes a folder. currentFile is the cursor all these
 * paths read and move. Setters only store fields, which the tasks read when they run.
 */
package com.nordenor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nordenor.dialog.Resources.Ids;
import com.nordenor.dialog.Resources.Layouts;
import com.nordenor.dialog.Resources.Strings;

import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.storage.LoginManager;
import pro.sytelor.storage.StorageException;
import pro.sytelor.storage.StorageItem;
import pro.sytelor.storage.sftp.FolderStorage;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.NumberUtils;

public class FileChooser {
	/**
	 * Cursor for the folder being listed or the file being written; null makes the next load start
	 * again at rootPath.
	 */
	private StorageItem currentFile;
	private FileItem currentFolder;
	private LoginManager storage;
	private Activity activity;
	private PathListener fileListener;
	private SelectionCallback callback;
	private DialogSelectListener dialogListener;
	private DirectoryListener directoryListener;
	/**
	 * Stays 0 until the user moves to another folder or creates one; after that, titles show
	 * currentFile instead of titleRes.
	 */
	private int navigated = 0;
	private SelectionMode selectionMode = SelectionMode.ALL;
	/**
	 * Read only when storage or currentFile is null, so it decides where the first load starts and
	 * where loading restarts after a file is written.
	 */
	private String rootPath = "/";
	private int titleRes = 0;
	private int itemLayout = -1;
	private int themeResId = -1;
	/**
	 * Passed to listeners with the selected file. A file tap replaces it with
	 * PathListener.resolveName, and it is written as the file's content when neither url nor
	 * filters is set.
	 */
	private String defaultName = "";
	private String url;
	private List<String> filters = new ArrayList<>();
	private String[] extensions = new String[0];
	private String[] excludedExtensions = new String[0];
	private String presetName = "";
	
	public FileChooser(Activity activity) {
		this.activity = activity;
        // itemLayout is still -1 here, so every new chooser starts with Resources.Layouts.item
        // until setItemLayout replaces it.
        if(itemLayout == -1)itemLayout = Resources.Layouts.item;
	}
	
	/**
	 * themeResId stays -1 unless setThemeResId is called; the list, name and overwrite dialogs are
	 * all built here.
	 */
	private Builder newDialogBuilder(Activity activity) {
		return new Builder(activity, themeResId);
	}
	
	public enum SelectionMode {FILES, FOLDERS, ALL}
	
    public interface SelectionCallback {
		public abstract void onError(Exception e);
		public abstract void onSelected(StorageItem file);
		public abstract void onSelectedWithName(StorageItem item, String defaultName);
		
		public abstract void onSelectedWithDialog(StorageItem currentFile, DialogInterface dialog);
	}
	
	public interface PathListener {
		public abstract void onError(Exception e);
		public abstract void onSelected(StorageItem file, String defaultName);
		
		public abstract void onDirectoryCreated(StorageItem folder);
		public abstract void onDirectoryChanged(StorageItem folder);
		
		public abstract String resolveName(StorageItem file);
	}
	
	public interface DirectoryListener {
		public abstract void onError(Exception e);
		public abstract void onSelected(StorageItem file);
		
		public abstract void onDirectoryCreated(StorageItem folder);
		public abstract void onDirectoryChanged(StorageItem folder);
	}
	
	public interface DialogSelectListener {
		public abstract void onError(Exception e);
		public abstract void onSelected(StorageItem file, DialogInterface dialog);
	}
	
	public FileChooser setTitleRes(int titleRes) {
		this.titleRes = titleRes;
		return this;
	}
	
	/**
	 * Also forces SelectionMode.FILES, so if both are used, whichever of this and setSelectionMode
	 * runs last sets the mode.
	 */
	public FileChooser setFileListener(PathListener callback) {
		this.fileListener = callback;
		setSelectionMode(SelectionMode.FILES);
		return this;
	}
	
	public FileChooser setCallback(SelectionCallback callback) {
		this.callback = callback;
		return this;
	}
	
	public FileChooser setDirectoryListener(DirectoryListener listener) {
		this.directoryListener = listener;
		return this;
	}
	
	/**
	 * Like setFileListener, this switches the mode to FILES; with only a dialog listener set, the
	 * list dialog gets no buttons.
	 */
	public FileChooser setDialogListener(DialogSelectListener listener) {
		this.dialogListener = listener;
		setSelectionMode(SelectionMode.FILES);
		return this;
	}
	
	public FileChooser setSelectionMode(SelectionMode mode){
		this.selectionMode = mode;
		return this;
	}
	
	/**
	 * Null or empty paths are ignored, keeping "/" or the last valid path.
	 */
	public FileChooser setRootPath(String path) {
		if(path == null || path.equals(""))return this;
		this.rootPath = path;
		return this;
	}
	
	public FileChooser setFilters(List<String> filters) {
		this.filters = filters;
		return this;
	}
	
	public FileChooser setExtensions(String... extensions) {
		this.extensions = extensions;
		return this;
	}
	
	/**
	 * Returns at once. The list appears after the background load finishes, and load errors go to
	 * notifyError instead of being thrown here.
	 */
	public void show() throws StorageException {
		new FolderLoadTask().execute();
	}
	
	/**
	 * "file" writes or downloads into currentFile and always yields 0. Any other type asks
	 * storage.makeFolders for a code, which "folder" reads as 0 failed, 1 created, 2 exists. Dialogs
	 * passed to execute are the ones closed on success, first and second only.
	 */
	private class FileOperationTask extends android.os.AsyncTask<AlertDialog, Integer, Integer> {
		private List<Exception> errors = new ArrayList<>();
		private ProgressDialog progressDialog;
		private String type;
		private AlertDialog[] dialogs;
		
		public FileOperationTask(String type) {
			this.type = type;
		}
		
		/**
		 * Runs on the background thread. Exceptions are stored rather than thrown, so a failed
		 * write still returns 0 and onOperationFinished checks errors before the result.
		 */
		public Integer performOperation(AlertDialog... dialogs) {
			this.dialogs = dialogs;
			try{
				// The file branch tries a url download first, then filters as content, then
				// defaultName as content.
				if(type.equals("file")) {
					if(url != null) {
						storage.downloadFrom(new URL(url), currentFile.getPath());
					}
					else if(NumberUtils.size(filters) > 0)storage.writeValue(filters, currentFile.getPath());
					else storage.writeValue(defaultName, currentFile.getPath());
				}
				else return storage.makeFolders(currentFile.getPath());
			}catch(StorageException | IOException e) {
                errors.add(e);
			}
			return 0;
		}
		
		/**
		 * Runs on the UI thread after performOperation. Any stored error wins over the result, so
		 * no dialog is dismissed and no success listener runs.
		 */
		public void onOperationFinished(Integer result) {
            progressDialog.dismiss();
			if(NumberUtils.size(errors) > 0) {
				for(Exception error : errors)notifyError(error);
			}
			else if(type.equals("folder"))switch (result) {
				case 0: notifyError(new IOException("Can't create dir " + currentFile));break;
				case 1:
					if(NumberUtils.length(dialogs) > 0) dialogs[0].dismiss();
					if(NumberUtils.length(dialogs) > 1) dialogs[1].dismiss();
					// Code 1 sets navigated so the new listing is titled with the created folder's
					// path; currentFile was built checked, so the reload lists its contents.
					navigated = 1;
					new FolderLoadTask().execute();
					// The task above is asynchronous, so this listener runs before the new
					// folder's list is shown.
					if(directoryListener != null)directoryListener.onDirectoryCreated(currentFile);
					else if(fileListener != null)fileListener.onDirectoryCreated(currentFile);
					else if(callback != null)callback.onSelected(currentFile);
					break;
				case 2: notifyError(new IOException(activity.getString(Strings.message_dir_exists)));break;
			}
			else {
                // On file success the same dialogs are dismissed and a listener is notified; then
                // currentFile is cleared so the next load begins at rootPath again.
                if(NumberUtils.length(dialogs) > 0) dialogs[0].dismiss();
                if(NumberUtils.length(dialogs) > 1) dialogs[1].dismiss();
				if(fileListener != null)fileListener.onSelected(currentFile, defaultName);
				else if(callback != null)callback.onSelectedWithName(currentFile, defaultName);
				currentFile = null;
			}
		}

		@Override
		protected Integer doInBackground(AlertDialog... dialogs) {
			return performOperation(dialogs);
		}

		@Override
		protected void onPostExecute(Integer aVoid) {
			onOperationFinished(aVoid);
		}

		@Override
		protected void onPreExecute() {
			// Modal and not cancelable, so the user can't act until onOperationFinished dismisses
			// it.
			progressDialog = ProgressDialog.show(activity, null, activity.getString(Strings.loading));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}
	}
	
	private class FolderLoadTask extends android.os.AsyncTask<Void, Void, List<FileItem>> {
		private ProgressDialog progressDialog;
		private List<Exception> errors = new ArrayList<>();
		
		/**
		 * On the first call, creates the LoginManager with local folder account data shaped as
		 * {accountType: {"folder": rootPath}}. Errors are collected and the items gathered so far
		 * are returned.
		 */
		public List<FileItem> loadItems(Void... params) {
            List<FileItem> items = new ArrayList<>();
            try {
                // Built once per chooser and reused by every later load and file operation.
                if(storage == null) {
                    storage = new LoginManager(activity);
                    FolderStorage folderStorage = new FolderStorage();
                    JSONObject root = new JSONObject();
                    root.put("folder", rootPath);
                    JSONObject data = new JSONObject();
                    data.put(folderStorage.getName(), root);
                    storage.setData(folderStorage.getName(), data);
                }
                // rootPath is created if missing; setChecked(true) is what makes StorageFileItem
                // treat it as a folder.
                if(currentFile == null){
                    if(rootPath != null)storage.makeFolders(rootPath);
                    currentFile = storage.buildPath(rootPath).setChecked(true);
                }
                // The item built from currentFile makes a second one through createItem;
                // listChildren then wraps and sorts the folder's children.
                currentFolder = new StorageFileItem(currentFile);
                currentFolder = currentFolder.createItem(currentFile);
                List<FileItem> children = currentFolder.listChildren();
                // No ".." row at "/" itself. The ".." item is marked as a folder and is resolved to
                // currentFile.getParent() on click.
                if(!currentFile.getPath().equals("/")) {
                    items.add(currentFolder.createItem(storage.buildPath("..").setChecked(true)));
                }
                if(NumberUtils.size(children) > 0) {
                    for(FileItem item : children) {
                        // files are hidden in folder mode and when they don't match a non-empty extension list
                        if(!item.isFolder() && (selectionMode == SelectionMode.FOLDERS
                                || (NumberUtils.length(extensions) <= 0 || !ListUtils.contains(FileUtils.getExtension(item.toString()), extensions)) && NumberUtils.length(extensions) > 0
                                || (NumberUtils.length(excludedExtensions) <= 0 || !ListUtils.contains(FileUtils.getType(item.toString()), excludedExtensions)) && NumberUtils.length(excludedExtensions) > 0))
                            continue;
                        items.add(item);
                    }
                }
            }catch(StorageException | JSONException | OutOfMemoryWrapper e) {
                errors.add(e);
            }
			// On error the partial list is returned, but showItems shows no dialog for it.
			return items;
		}
		
		public void showItems(final List<FileItem> items) {
			if(NumberUtils.size(errors) == 0) {
				Builder builder = newDialogBuilder(activity);
				// Example: with titleRes set and nothing tapped yet, the title is titleRes; after
				// entering a folder, it is currentFile.toString().
				if(titleRes > 0 && navigated == 0)builder.setTitle(titleRes);
				else builder.setTitle(currentFile.toString());
				// Buttons appear unless only a dialog listener is set; the neutral new-folder
				// button also needs dialogListener to be null.
				if(dialogListener == null || directoryListener != null) {
					// Empty listeners only create the buttons. The real handlers are attached
					// after show(), which keeps AlertDialog from closing itself on a button press.
					builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					if(dialogListener == null)builder.setNeutralButton(Strings.button_new_dir, new OnClickListener() {
						public void onClick(DialogInterface di, int w) {}
					});
					builder.setNegativeButton(Strings.button_close, new OnClickListener() {
						public void onClick(DialogInterface di, int w) {}
					});
				}
				builder.setAdapter(new FileAdapter(activity, Layouts.dialog, itemLayout, items), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StorageItem item = items.get(which).file;
							// ".." is recognised by its file name alone and resolves to the parent
							// of the folder being shown, not to the item's own path.
							if(FileUtils.getFileName(item.getPath(), true).equals("..")) {
								currentFile = currentFile.getParent();
							}else{
								currentFile = item;
							}
							// Checked items are folders: the dialog closes, one listener is told
							// of the move, and a fresh load opens the new folder.
							if(currentFile.isChecked()) {
								dialog.dismiss();
								if(directoryListener != null)directoryListener.onDirectoryChanged(currentFile);
								else if(fileListener != null)fileListener.onDirectoryChanged(currentFile);
								else if(callback != null)callback.onSelectedWithDialog(currentFile, dialog);
								navigated = 1;
								new FolderLoadTask().execute();
							}
							else {
								// For an unchecked item, a PathListener names the file and writes
								// it at once with no dialogs to close. A SelectionCallback gets
								// the overwrite prompt, and a DirectoryListener only hears
								// onDirectoryChanged.
								if(fileListener != null) {
                                    defaultName = fileListener.resolveName(currentFile);
                                    new FileOperationTask("file").execute();
                                    dialog.dismiss();
                                }
								else if(callback != null) showOverwriteDialog(currentFile, dialog);
								else if(directoryListener != null)directoryListener.onDirectoryChanged(currentFile);
								// This runs after the branch above, so a SelectionCallback sees
								// both the overwrite prompt and onSelectedWithDialog for the same
								// tap.
								if(callback != null)callback.onSelectedWithDialog(currentFile, dialog);
								else if(dialogListener != null)dialogListener.onSelected(currentFile, dialog);
							}
						}
					});
				final AlertDialog dialog = builder.create();
				dialog.show();
				if(dialogListener == null || directoryListener != null) {
					dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Inside this block dialogListener is null or directoryListener is
							// set, so this test holds exactly when directoryListener is set.
							if(directoryListener != null || dialogListener != null) {
								dialog.dismiss();
								if(directoryListener != null)directoryListener.onSelected(currentFile);
							}
							else {
								// With a url, the target is a file in the current folder named
								// from the first piece of url split at "?", and the list dialog
								// closes once the download succeeds. Without a url, the user is
								// asked for a name.
								if(url != null) {
									List<String> params = ListUtils.split("?", url);
									currentFile = storage.buildPath(currentFile.getPath(), FileUtils.getFileName(params.get(0), true));
									new FileOperationTask("file").execute(dialog);
								}else showNameDialog(Strings.title_save, Strings.file_hint, currentFile, false, dialog);
							}
						}
					});
					if(dialogListener == null)dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showNameDialog(Strings.button_new_dir, Strings.dir_hint, currentFile, true, dialog);
						}
					});
					dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
			else for(Exception e : errors)notifyError(e);
			// Dismissed last, after the list dialog is shown or every error is reported.
			progressDialog.dismiss();
		}

		@Override
		protected List<FileItem> doInBackground(Void... voids) {
			return loadItems(voids);
		}

		@Override
		protected void onPostExecute(List<FileItem> fileItems) {
			showItems(fileItems);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, null, activity.getString(Strings.loading));
			progressDialog.setCancelable(false);
		}
	}
	
	public FileChooser setItemLayout(int layout) {
		this.itemLayout = layout;
		return this;
	}
	
	/**
	 * Asks for a name unless presetName is set; in that case presetName is used directly as a file
	 * in parent.
	 */
	private void showNameDialog(int titleRes, int messageRes, final StorageItem parent, final boolean folder, final AlertDialog dialog) {
		if(presetName.equals("")){
			Builder builder = newDialogBuilder(activity);
			builder.setTitle(titleRes);
			final View dialogView = LayoutInflater.from(activity).inflate(Layouts.dialog_input, null);
			builder.setView(dialogView);
			((EditText) dialogView.findViewById(Ids.text1)).setHint(messageRes);
			builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			final AlertDialog alert = builder.create();
			alert.show();
			// The handler runs without closing the prompt, so an empty name reports an error and
			// leaves the prompt open.
			alert.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String fileName = ((EditText) dialogView.findViewById(Ids.text1)).getText().toString();
						if(folder) {
							if(!fileName.equals("")) {
								currentFile = storage.buildPath(parent.getPath(), fileName).setChecked(true);
								// Both the prompt and the list dialog go to the task, which closes
								// them only on result 1.
								new FileOperationTask("folder").execute(alert, dialog);
							}else notifyError(new IOException(activity.getString(Strings.message_dir_empty)));
						}
						else {
							if(!fileName.equals("")) {
								// Only the first extension is added. For example, "report" with
								// extensions {"txt", "csv"} becomes "report.txt", and a typed
								// "report.txt" becomes "report.txt.txt".
								if(NumberUtils.length(extensions) > 0)fileName += "." + extensions[0];
								currentFile = storage.buildPath(parent.getPath(), fileName);
								new FileOperationTask("file").execute(alert, dialog);
							}else notifyError(new IOException(activity.getString(Strings.message_filename_empty)));
						}
					}
				});
			alert.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
		}else{
			currentFile = storage.buildPath(parent.getPath(), presetName);
			new FileOperationTask("file").execute(dialog);
		}
	}
	
	/**
	 * Only the first listener set, in the order directory, path, callback, dialog, gets the error;
	 * with none set, the error goes nowhere.
	 */
	private void notifyError(Exception e) {
		if(directoryListener != null)directoryListener.onError(e);
		else if(fileListener != null)fileListener.onError(e);
		else if(callback != null)callback.onError(e);
		else if(dialogListener != null)dialogListener.onError(e);
	}
	
	public FileChooser setDefaultName(String name) {
		this.defaultName = name;
		return this;
	}
	
	public FileChooser setThemeResId(int id) {
		this.themeResId = id;
		return this;
	}
	
	/**
	 * Yes writes to currentFile, which the caller has just set to this file. It closes the list
	 * dialog and the prompt straight away rather than waiting for the task's result.
	 */
	private void showOverwriteDialog(final StorageItem file, final DialogInterface d) {
		final AlertDialog a = newDialogBuilder(activity)
		.setTitle(Strings.title_alert)
		.setMessage(Strings.message_file_exists)
		.setPositiveButton(Strings.yes, new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int which) {}
						   })
		.setNegativeButton(Strings.no, new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int which) {}
						   }).create();
		a.show();
		a.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FileOperationTask("file").execute();
				if(d != null)d.dismiss();
				a.dismiss();
			}
		});
		a.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				a.dismiss();
			}
		});
	}

}
