/*
 * Backs up one app's package file into the backup directory and restores it from there. It uses
 * fields that come from Task and are not declared here.
 */
package pro.sytelor.andromeda.collector;

import java.io.File;
import java.util.ArrayList;

import pro.sytelor.andromeda.AppsService;
import pro.sytelor.andromeda.Task;
import pro.sytelor.util.archive.ArchiveException;

public class AppsCollector extends Task {

	public AppsCollector() {
		super();
	}

	private AppsCollector(Task old) {
		super(old);
	}

	/**
	 * Builds a new collector from the given task through the superclass constructor and leaves
	 * this instance unchanged.
	 */
	@Override
	public Collector bind(Task task) {
		return new AppsCollector(task);
	}

	@Override
	public String[] getTypes() {
		return new String[] { "apps" };
	}

	@Override
	public Task collect() throws TaskException {

		try {
			// The archive is named after the package, for example com.example.app.apk, and is
			// passed to cleaner after it is stored.
			File apk = new File(backupDir, pkg.packageName + ".apk");
			storage.store(utils.archive(pkg.applicationInfo.sourceDir, apk, new ArrayList<>()));
			cleaner.delete(apk);
		} catch (ArchiveException ex) {
			throw new TaskException(ex);
		}
		return this;
	}

	@Override
	public Task restore() throws TaskException {
		try {
			// Reads back the same package-named file that collect writes.
			storage.store(AppsService.load(new File(backupDir, pkg.packageName + ".apk"), new ArrayList<>()));
		} catch (ArchiveException ex) {
			throw new TaskException(ex);
		}
		return this;
	}

}
