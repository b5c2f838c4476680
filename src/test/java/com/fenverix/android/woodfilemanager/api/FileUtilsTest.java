/*
 * Checks FileUtils' sort orders on four small entries in a fresh temporary folder, and its
 * extension rule on fixed names. Each file gets a set size and modification time so one array can
 * be sorted by every order in turn.
 */
package com.fenverix.android.woodfilemanager.api;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the listing rests on: sort orders and extensions.
 */
public class FileUtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File file(String name, int size, long time) throws IOException {
		File f = temp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		// The time is set after the stream is closed so the write cannot move it.
		f.setLastModified(time);
		return f;
	}

	private static List<String> sorted(File[] files, int by, boolean isAsc) {
		FileUtils.sort(files, by, isAsc);
		List<String> ret = new ArrayList<String>();
		for (File f : files) {
			ret.add(f.getName());
		}
		return ret;
	}

	@Test
	public void sortPutsFoldersFirstButFilesFirstForTypeDescending() throws IOException {
		File[] files = { file("b.txt", 1, 3000000), temp.newFolder("d"), file("a.doc", 3, 1000000),
				file("C.pdf", 2, 2000000) };
		// Name order ignores case, since C.pdf follows b.txt, and the folder stays first in both
		// directions.
		assertEquals(Arrays.asList("d", "a.doc", "b.txt", "C.pdf"), sorted(files, 1, true));
		assertEquals(Arrays.asList("d", "C.pdf", "b.txt", "a.doc"), sorted(files, 1, false));
		assertEquals(Arrays.asList("d", "a.doc", "C.pdf", "b.txt"), sorted(files, 2, true));
		// Of the eight calls only this one puts the folder last.
		assertEquals(Arrays.asList("b.txt", "C.pdf", "a.doc", "d"), sorted(files, 2, false));
		// Sizes and times rise in opposite orders here (a.doc is 3 bytes and oldest, b.txt 1 byte
		// and newest), so orders 3 and 4 give mirrored lists.
		assertEquals(Arrays.asList("d", "a.doc", "C.pdf", "b.txt"), sorted(files, 3, true));
		assertEquals(Arrays.asList("d", "b.txt", "C.pdf", "a.doc"), sorted(files, 3, false));
		assertEquals(Arrays.asList("d", "b.txt", "C.pdf", "a.doc"), sorted(files, 4, true));
		assertEquals(Arrays.asList("d", "a.doc", "C.pdf", "b.txt"), sorted(files, 4, false));
	}

	@Test
	public void extensionIsTheTextAfterTheLastDot() {
		assertEquals("gz", FileUtils.getExtension("a.tar.gz"));
		assertEquals("", FileUtils.getExtension("notes"));
		assertEquals("", FileUtils.getExtension("a."));
		// A null name gives an empty extension rather than an error.
		assertEquals("", FileUtils.getExtension(null));
	}
}
