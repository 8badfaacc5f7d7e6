/*
 * Abstract contract for a collector: bind it to a task, list the type names it handles, then
 * collect or restore.
 */
package pro.sytelor.andromeda.collector;

import pro.sytelor.andromeda.Task;

public abstract class Collector {

	public abstract Collector bind(Task task);

	public abstract String[] getTypes();

	public abstract Task restore() throws Task.TaskException;

	public abstract Task collect() throws Task.TaskException;

}
