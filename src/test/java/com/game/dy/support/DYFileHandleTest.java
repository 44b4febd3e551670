/*
 * Checks DYFileHandle's static asset helpers against the test assets: listing names and paths,
 * telling files from folders, reading sizes and bytes, and the app's storage and APK paths. Every
 * test relies on the activity built in launch, because the DYFileHandle calls take no context and
 * run only after that setup.
 */
package com.game.dy.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.guess.GuessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Assets under src/test/assets: data/level1.txt ("level one\n") and data/sub/readme.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class DYFileHandleTest {

	private Activity activity;

	@Before
	public void launch() {
		// setup() runs the activity through its start-up callbacks, and the path checks compare
		// against this same activity's own values.
		activity = Robolectric.buildActivity(GuessActivity.class).setup().get();
	}

	@Test
	public void listsFilesAndFoldersWithTheirPaths() {
		// Robolectric lists the files of subfolders too, so files are listed in a folder without any.
		assertArrayEquals(new String[] { "readme.txt" }, DYFileHandle.fetchFiles("data/sub"));
		// The path variants prefix each name with the queried folder and a slash, so "readme.txt"
		// found in "data/sub" comes back as "data/sub/readme.txt".
		assertArrayEquals(new String[] { "data/sub/readme.txt" }, DYFileHandle.fetchFilesPath("data/sub"));
		assertArrayEquals(new String[] { "sub" }, DYFileHandle.fetchFolders("data"));
		assertArrayEquals(new String[] { "data/sub" }, DYFileHandle.fetchFoldersPath("data"));
	}

	@Test
	public void tellsFilesFromFolders() {
		assertTrue(DYFileHandle.isFile("data/level1.txt"));
		assertFalse(DYFileHandle.isFolder("data/level1.txt"));
		assertTrue(DYFileHandle.isFolder("data/sub"));
		assertFalse(DYFileHandle.isFile("data/sub"));
		assertFalse(DYFileHandle.isFile("data/missing.txt"));
		assertFalse(DYFileHandle.isFolder("data/missing"));
	}

	@Test
	public void sizesAndBytes() {
		// "level one" is nine bytes and the newline makes ten; a folder reports a size of 0 rather
		// than failing.
		assertEquals(10, DYFileHandle.getFileSize("data/level1.txt"));
		assertEquals(0, DYFileHandle.getFileSize("data/sub"));
		assertEquals("level one\n", new String(DYFileHandle.readFileData("data/level1.txt", 4096)));
		// The second argument caps the bytes read: a cap of 5 gives the first five bytes, "level",
		// while a cap above the size gives the whole file.
		assertEquals("level", new String(DYFileHandle.readFileData("data/level1.txt", 5)));
		// A missing asset gives null instead of an exception or an empty array.
		assertNull(DYFileHandle.readFileData("data/missing.txt", 10));
	}

	@Test
	public void storeAndApkPaths() {
		assertEquals(activity.getFilesDir().getAbsolutePath(), DYFileHandle.getStoreAbsolutePath());
		assertEquals(activity.getApplicationInfo().sourceDir, DYFileHandle.getAPKAbsolutePath());
	}
}
