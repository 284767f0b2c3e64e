/*
 * Keeps the app's state on the device: a private shared-preferences file for settings, and files
 * in the app's private files directory that hold Java-serialized objects for the user data, each
 * puzzle in play and each puzzle definition. Every stored object goes through load and save, which
 * choose the file by name, so any type kept here must be Serializable and keep a serialized form
 * that older files can still be read into.
 */
package com.caltavex.android.apps.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.model.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Storage on the device: settings in the shared preferences, user data and puzzles as serialized
 * files.
 */
public class HDDClient {
	private static final String PREFERENCES = "caltavexpreferences";
	private static final String USERDATA = "userdata";

	private final Context context;

	public HDDClient(Context context) {
		this.context = context;
	}

	public SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getPreferencesEditor() {
		return getSharedPreferences().edit();
	}

	public boolean hasUserData() {
		// Only checks that the file exists; a file that can't be read still counts as user data.
		return file(USERDATA).exists();
	}

	/**
	 * The user data the app has loaded, else the saved user data, else new user data; so a change
	 * saved through this client doesn't go past the app's own copy.
	 */
	public UserData loadUserData() {
		if (App.getUserData() != null)
			return App.getUserData();
		// load gives null both for a missing file and for one that can't be read, so a first start
		// and a broken file both begin with new, empty user data.
		UserData userData = (UserData) load(USERDATA);
		return userData != null ? userData : new UserData();
	}

	public void saveUserData(UserData userData) {
		save(USERDATA, userData);
	}

	/** A saved puzzle in play, or null. */
	public Puzzle loadPuzzle(int puzzleId) {
		// Puzzles in play and puzzle definitions use different prefixes, so puzzle 7 is kept in
		// "puzzle_7" and its definition in "puzzlexml_7".
		return (Puzzle) load("puzzle_" + puzzleId);
	}

	public void savePuzzle(Puzzle puzzle) {
		save("puzzle_" + puzzle.getId(), puzzle);
	}

	/** The definition of a puzzle the device holds, or null. */
	public String loadPuzzleXml(int puzzleId) {
		return (String) load("puzzlexml_" + puzzleId);
	}

	public void savePuzzleXml(int puzzleId, String xml) {
		save("puzzlexml_" + puzzleId, xml);
	}

	private File file(String name) {
		return new File(context.getFilesDir(), name);
	}

	/**
	 * Any failure while opening or reading gives null, the same result as a missing file; the
	 * finally block closes the stream whether or not reading succeeds.
	 */
	private Object load(String name) {
		File file = file(name);
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces the whole file; unlike load, a failure is not hidden but thrown as an
	 * IllegalStateException that names the file.
	 */
	private void save(String name, Serializable object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not save " + name, e);
		}
	}
}
