/*
 * For every camera row in the database, lists the files in the app folder named after its camera
 * id, newest first, and skips the files the app itself keeps there. The list is rebuilt on each
 * resume, so files recorded in the meantime show up when the screen returns.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The recordings that live video's record button left in each saved camera's folder, newest first.
 */
public class LocalPlayBack extends Activity {
	public static MySQLiteOpenHelper PdbHelper = null;
	/** Files of the camera's folder that the app itself writes, not recordings. */
	static final String[] APP_FILES = { "camIcon.png", "pic.rgb565" };
	/** The camera table's field types, in the order of MCamView.camEntryFieldsInDB. */
	static final String[][] camListTypes = { { "text PRIMARY KEY", "text", "text", "integer default 0",
			"integer default 1", "integer default 0", "text", "text", "text", "integer", "integer", "integer",
			"integer default 0" } };
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the database at version 3 with camList laid out by camEntryFieldsInDB and
		// camListTypes; MySQLiteOpenHelper creates the table if it is missing.
		PdbHelper = new MySQLiteOpenHelper(this, MCamView.DATABASE_FILE_NAME, null, 3, new String[] { "camList" },
				new String[][] { MCamView.camEntryFieldsInDB }, camListTypes);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		LocalSearch.showList(this, adapter, R.string.no_recordings);
	}

	@Override
	public void onBackPressed() {
		// Release the parent activity's resources, as the Information tab does
		((MCamView) getParent()).FreeResource();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps lines from earlier resumes from piling up.
		adapter.clear();
		Cursor c = PdbHelper.select("camList", new String[] { "f_camId", "f_camName" }, null, null, null, null, null);
		while (c.moveToNext()) {
			File[] files = getFileStreamPath(c.getString(0)).listFiles();
			// listFiles gives null when a camera has no folder, so such cameras add no lines.
			if (files == null)
				continue;
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					// Comparing b before a sorts by modification time, newest first.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : files)
				if (!Arrays.asList(APP_FILES).contains(f.getName()))
					adapter.add(c.getString(1) + " : " + f.getName());
		}
		c.close();
	}
}
