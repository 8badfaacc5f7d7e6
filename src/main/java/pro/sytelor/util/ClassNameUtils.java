/*
 * Returns the runtime class's simple name for any non-null object.
 */
package pro.sytelor.util;

public class ClassNameUtils {
	public static String simpleNameOf(Object o) {
		return o.getClass().getSimpleName();
	}
}
