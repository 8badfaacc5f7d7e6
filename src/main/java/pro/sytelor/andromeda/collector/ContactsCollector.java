/*
 * Exports device data for the task's current type as a JSON file in the data directory, reading
 * rows through the content resolver. A permission check gates the query, CursorJson turns each
 * cursor into JSON, and FileUtils writes it out.
 */
package pro.sytelor.andromeda.collector;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.andromeda.CursorJson;
import pro.sytelor.andromeda.Task;
import pro.sytelor.util.FileUtils;

public class ContactsCollector extends Task {

	/**
	 * Filled only by the private binding constructor, so an instance made with the public
	 * constructor has no URIs and its collect writes nothing.
	 */
	private Map<String, Uri> uris = new HashMap<String, Uri>();

	public ContactsCollector() {
		super();
	}

	private ContactsCollector(Task old) {
		super(old);
		uris.put("contacts", ContactsContract.Contacts.CONTENT_URI);
	}

	/**
	 * A null projection, selection and sort order request every column of every row.
	 */
	private Cursor queryUri(Uri uri) {
		return resolver.query(uri, null, null, null, null);
	}

	@Override
	public Collector bind(Task task) {
		return new ContactsCollector(task);
	}

	@Override
	public String[] getTypes() {
		return new String[] { "contacts", "sms", "calls" };
	}

	@Override
	public Task collect() throws TaskException {
		// Permission needed to read each data type
		Map<String, String> groups = new HashMap<String, String>();
		groups.put("sms", "android.permission.READ_SMS");
		groups.put("contacts", "android.permission.READ_CONTACTS");
		groups.put("calls", "android.permission.READ_CALL_LOG");

		// Continues when the type's permission is not reported missing, or when the type has no
		// permission entry.
		if (!utils.isMissing(groups.get(type)) || groups.get(type) == null) {
			// Only "contacts" has a URI entry, so "sms" and "calls" produce no file even though
			// getTypes lists them.
			if (uris.get(type) != null) {
				Cursor cursor = queryUri(uris.get(type));

				if (cursor != null) {
					try {
						JSONArray json;
						// For contacts the file holds a two-element array: the contact rows first,
						// then the phone number rows from a second query.
						if (type.equals("contacts")) {
							json = new JSONArray();

							json.put(CursorJson.toJson(cursor));

							Cursor contacts = queryUri(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
							json.put(CursorJson.toJson(contacts));
							contacts.close();
						} else {
							json = CursorJson.toJson(cursor);
						}

						// The file name follows the type, so contacts goes to contacts.json.
						File data = new File(this.dataDir, type + ".json");

						FileUtils.writeJson(json, data);
						cleaner.delete(data);

					} catch (JSONException | IOException e) {
						throw new TaskException(e);
					}
					cursor.close();
				}
			}
		}
		return this;

	}

	@Override
	public Task restore() {
		Map<String, String> groups = new HashMap<String, String>();
		groups.put("contacts", "android.permission.WRITE_CONTACTS");
		groups.put("calls", "android.permission.WRITE_CALL_LOG");
		return this;
	}
}
