/*
 * Packs files and folder trees into a zip archive and extracts an archive into a directory,
 * reporting progress through an optional listener. Both directions share the isCanceled flag, and
 * zipping also shares the count and size fields; reset clears all three at the start of each run.
 * cancel may be called during a run to stop it at the next buffer or item. Zipping walks folders
 * recursively and builds each entry name from the folder names above it.
 */
package com.fenverix.android.woodfilemanager.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Ziper {

	/**
	 * Size of the read buffer shared by every file in one zip run.
	 */
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Items finished and bytes copied so far in the current zip run; reset sets both to zero.
	 */
	private int count;
	private long size;

	private boolean isCanceled;

	interface OnProgressListener {
		void onProgress(int count, long size);
	}

	public Ziper() {
		reset();
	}

	public final void cancel() {
		isCanceled = true;
	}

	public final boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * zip files to zipFileName
	 */
	public final void zip(ArrayList<File> list, String zipFileName,
			OnProgressListener listener) throws IOException {
		File[] files = list.toArray(new File[0]);
		zip(files, zipFileName, listener);
	}

	/**
	 * zip files to zipFileName
	 */
	public final void zip(File[] files, String zipFileName,
			OnProgressListener listener) throws IOException {
		// Clears the counters and any earlier cancel so a reused instance starts fresh.
		reset();
		ZipOutputStream zipOutStream = new ZipOutputStream(
				new FileOutputStream(zipFileName));
		String path = "";
		byte[] buf = new byte[BUFFER_SIZE];
		try {
			zip(files, zipOutStream, path, buf, listener);
		} finally {
			// Runs even after a cancel or failure, so a partial archive is still closed.
			zipOutStream.close();
		}
	}

	/**
	 * unzip zipFile to dirPath; a read or write that fails ends it with the IOException.
	 */
	public final void unzip(ZipFile zipFile, String dirPath,
			OnProgressListener listener) throws IOException {
		reset();
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		FileOutputStream outPutStream = null;
		InputStream stream = null;
		// These locals, not the fields that reset clears, are what the listener receives during
		// extraction.
		int count = 0;
		long size = 0;
		StringBuilder sb = new StringBuilder();
		while (zipEntries.hasMoreElements()) {
			try {
				if (isCanceled) {
					break;
				}
				ZipEntry entry = zipEntries.nextElement();
				stream = zipFile.getInputStream(entry);
				sb.setLength(0);
				String entryFilePath = sb.append(dirPath).append(File.separator)
						.append(entry.getName()).toString();
				File entryFile = new File(entryFilePath);
				// Skips entries whose name resolves outside dirPath, such as "../x".
				if (!isInside(new File(dirPath + File.separator), entryFile)) {
					stream.close();
					continue;
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				File entryDir = entryFile.getParentFile();
				entryDir.mkdirs();
				entryFile.createNewFile();
				outPutStream = new FileOutputStream(entryFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = stream.read(buf)) != -1) {
					size += len;
					if (isCanceled) {
						// Cancelling mid-file returns at once and leaves that file partly written;
						// the finally block still closes both streams.
						return;
					}
					if (listener != null) {
						listener.onProgress(count, size);
					}
					outPutStream.write(buf, 0, len);
				}
				count++;
				if (listener != null) {
					listener.onProgress(count, size);
				}
			} finally {
				FileUtils.closeQuietly(stream);
				try {
					if (outPutStream != null)
						outPutStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Recursive worker where path is the entry-name prefix: with "/" as File.separator, folder
	 * docs gives path "docs/", so its file a.txt becomes entry "docs/a.txt".
	 */
	private final void zip(File[] files, ZipOutputStream zipOutStream,
			String path, byte[] buf, OnProgressListener listener)
			throws IOException {
		// an unreadable folder lists as null and adds no entries
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (isCanceled) {
				break;
			}
			if (f.isDirectory()) {
				zip(f.listFiles(),
						zipOutStream,
						new StringBuilder(path).append(f.getName())
								.append(File.separator).toString(), buf,
						listener);
			} else if (f.isFile()) {
				FileInputStream in = new FileInputStream(f);
				try {
					ZipEntry entry = new ZipEntry(new StringBuilder(path)
							.append(f.getName()).toString());
					zipOutStream.putNextEntry(entry);
					for (int len = in.read(buf); len != -1; len = in.read(buf)) {
						if (isCanceled) {
							return;
						}
						size += len;
						if (listener != null) {
							listener.onProgress(count, size);
						}
						zipOutStream.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
			}
			// Also counts a folder, once after its contents, and any path that is neither a file
			// nor a folder.
			count++;
			if (listener != null) {
				listener.onProgress(count, size);
			}
		}
	}

	/**
	 * Canonical paths resolve "." and ".." segments and links. The separator is appended before
	 * the prefix test: with base /a/b, the path /a/bc/x starts with "/a/b" but not with "/a/b/".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}

	private final void reset() {
		count = 0;
		size = 0;
		isCanceled = false;
	}

}
