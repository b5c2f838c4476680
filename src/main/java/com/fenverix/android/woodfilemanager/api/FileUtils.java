/*
 * Implements the file manager's actions: a shared clipboard for cut, copy and paste, plus delete,
 * zip, unzip, rename, new folder, share, open by MIME type and sorting a listing. Paste, delete,
 * zip and unzip show a horizontal ProgressDialog and do their work on a new Thread. Each posts its
 * outcome back through the given Handler, where Main.refresh and an AlertUtils message run and the
 * dialog is dismissed. Cancelling the dialog sets pasteCanceled or deleteCanceled, or calls cancel
 * on the Ziper, and the worker loops check that between steps. Cut or copy must fill the clipboard
 * before paste, and isCut decides whether paste moves entries or copies their bytes.
 */
package com.fenverix.android.woodfilemanager.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.Main;
import com.fenverix.android.woodfilemanager.Properties;
import com.fenverix.android.woodfilemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.zip.ZipFile;

public class FileUtils{
/**
 * Files chosen by cut or copy and read by paste; isClipBoardEmpty drops entries that no longer
 * exist on disk.
 */
static ArrayList<File> clipboard = new ArrayList<File>();
/**
 * Monitor held around clipboard changes and around the snapshot paste takes before copying.
 */
static Object LOCKER = new Object();
/**
 * Set by cut and cleared by copy; when true, paste moves entries with renameTo, otherwise it
 * copies them byte by byte.
 */
static boolean isCut = false;
/**
 * Set by the paste dialog's cancel listener on the UI thread and polled on the worker thread by
 * pasteForCopy and copyLarge; paste resets it before each run.
 */
static boolean pasteCanceled = false;
/**
 * Set by the delete dialog's cancel listener and polled by doDeleteTask; delete resets it before
 * each run.
 */
static boolean deleteCanceled = false;

/**
 * Case-insensitive name order, reversed by negating the ascending result.
 */
private final static Comparator<File> byNameDesc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName()) * -1;
	}
};

/**
 * Extension order, reversed; a name with no extension compares by the empty extension from
 * getExtension.
 */
private final static Comparator<File> byTypeDesc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return getExtension(f1.getName()).compareToIgnoreCase(getExtension(f2.getName())) * -1;
	}
};

/**
 * Largest first, got by swapping the operands of Long.compare rather than negating.
 */
private final static Comparator<File> bySizeDesc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return Long.compare(f2.length(), f1.length());
	}
};

/**
 * Returns 1 when f2 is at least as new as f1, otherwise -1, so newer files come first.
 */
private final static Comparator<File> byModifiedTimeDesc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return f2.lastModified() >= f1.lastModified() ? 1 : -1;
	}
};

private final static Comparator<File> byNameAsc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
};

private final static Comparator<File> byTypeAsc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return getExtension(f1.getName()).compareToIgnoreCase(getExtension(f2.getName()));
	}
};

private final static Comparator<File> bySizeAsc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return Long.compare(f1.length(), f2.length());
	}
};

/**
 * Returns 1 only when f1 is newer than f2, so older files come first.
 */
private final static Comparator<File> byModifiedTimeAsc = new Comparator<File>() {
	@Override
	public int compare(File f1, File f2) {
		return f2.lastModified() < f1.lastModified() ? 1 : -1;
	}
};

/**
 * Public extension groups for choosing icons; they differ a little from the MIME lists below, for
 * example mpg is here but not in MIME_TYPE_VIDEO.
 */
public final static String[] ICON_TYPE_TEXT = { "txt", "ini", "html", "htm", "xml", "sms", "doc", "docx" };
public final static String[] ICON_TYPE_PDF = { "pdf" };
public final static String[] ICON_TYPE_IMG = { "jpg", "jpeg", "gif", "png", "bmp", "ico" };
public final static String[] ICON_TYPE_PACK = { "zip", "rar", "jar" };
public final static String[] ICON_TYPE_VIDEO = { "mp4", "avi", "wmv", "mpg", "mpeg", "rmvb", "3gp", "rm" };
public final static String[] ICON_TYPE_AUDIO = { "mp3", "wav", "mid", "wma" };
public final static String[] ICON_TYPE_APK = { "apk" };


/**
 * Extension lists that getMIMEType tests; an extension found in none of them gives a null type,
 * and openFile then shows the Open As dialog.
 */
private final static String[] MIME_TYPE_VIDEO = { "mp4", "avi", "wmv", "mpeg", "rm", "rmvb", "3gp", };
private final static String[] MIME_TYPE_AUDIO = { "mp3", "wav", "mid", "wma", };
private final static String[] MIME_TYPE_IMG = { "jpg", "jpeg", "png", "gif", "bmp", "ico", };
private final static String[] MIME_TYPE_TEXT_PLAIN = { "txt", "ini", "sms", };
private final static String[] MIME_TYPE_TEXT_HTML = { "html", "htm", };
private final static String[] MIME_TYPE_TEXT_XML = { "xml", };
private final static String[] MIME_TYPE_PDF = { "pdf", };
private final static String[] MIME_TYPE_ZIP = { "zip", "jar", };
private final static String[] MIME_TYPE_RAR = { "rar", };
private final static String[] MIME_TYPE_MSWORD = { "doc", "docx", } ;
private final static String[] MIME_TYPE_APK = { "apk", } ;

/**
 * Empties the clipboard under LOCKER; isCut keeps its value.
 */
public final static void clear(){
synchronized (LOCKER) {
clipboard.clear();
}
}

/**
 * Entries deleted or moved since they were cut or copied are removed before the emptiness test, so
 * a stale selection counts as empty. They are gathered in temp first because removing inside the
 * for-each loop would throw ConcurrentModificationException.
 */
public final static boolean isClipBoardEmpty(){
	synchronized (LOCKER) {
		ArrayList<File> temp = new ArrayList<File>();
		for (File e : clipboard) {
			if (! e.exists()) {
				temp.add(e);
			}
		}
		clipboard.removeAll(temp);
	}
	return clipboard.isEmpty();
}

/**
 * Two checks run on the UI thread before any work: a destination that is a source folder or lies
 * inside one is refused with an alert, and a cut whose first entry already sits in current returns
 * with no message. The move or copy then runs on a new thread and its result is posted to handler.
 */
public final static void paste(final Main main, final File current,final Handler handler){
	if(isSubFolder(current,clipboard)){
		AlertUtils.alert(main,"The destination folder is a subfolder of the source folder");
		return;
	}
	// Only the first entry's parent is compared with the destination path.
	if(isCut&&clipboard.size()!=0&&clipboard.get(0).getParent().equals(current.getAbsolutePath())){
		return; 
	}
	
	// Reset so that a cancel from an earlier paste does not stop this one.
	pasteCanceled = false;
	final ProgressDialog progressDialog = new ProgressDialog(main);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setTitle("Please wait, working ^^");
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			pasteCanceled = true;
		}
	});
	progressDialog.show();
	new Thread() {
		@Override
		public void run() {
			try {
				final ArrayList<String> pastedFileName = new ArrayList<String>();
				if(isCut){
					// A move by renameTo has no byte count to report, so the bar is set to
					// indeterminate.
					progressDialog.setIndeterminate(true);
					synchronized (LOCKER) {
						// The parent check is repeated under the lock, and the clipboard is cleared
						// once the move succeeds, so a cut can be pasted only once.
						if(clipboard.size()!=0&&! clipboard.get(0).getParent().equals(current.getAbsolutePath())){
							pasteForCut(current, clipboard, pastedFileName);
						}
						clipboard.clear();
					}
				}else{
					// Copying works on an array snapshot filled under the lock, so the long copy
					// runs without holding LOCKER; the clipboard keeps its entries, so the same
					// copy can be pasted again.
					File[] temp = new File[clipboard.size()];
					synchronized (LOCKER) {
						int i = 0;
						for (File e : clipboard) {
							temp[i++] = e;
						}
					}
					// The maximum is the total byte count of every file below the entries, and
					// copyLarge advances the bar by each chunk it writes.
					progressDialog.setMax((int) fetchMaxSize(temp));
					pasteForCopy(current, temp, progressDialog,pastedFileName);
				}
				// Runs on the handler's thread; both cancel and success refresh Main with the
				// top-level destination paths gathered so far.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (pasteCanceled) {
							AlertUtils.alertCanceled(main);
						} else {
							AlertUtils.alertSuccessed(main);
						}
						main.refresh(pastedFileName);
						progressDialog.dismiss();
					}
				});
			} catch (IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertUtils.alertError(main);
						progressDialog.dismiss();
					}
				});
			}
		}
	}.start();
}

/**
 * Every clipboard entry is checked. The separator test keeps a sibling with a longer name from
 * matching. With source "/sdcard/a", the destination "/sdcard/a/b" is a subfolder, but
 * "/sdcard/ab" is not.
 */
private static boolean isSubFolder(File dest,ArrayList<File> clipboard){
	String destPath = dest.getAbsolutePath();
	int destL = destPath.length();
	for(File src:clipboard){
		String srcPath = src.getAbsolutePath();
		int srcL = srcPath.length();
		if(destL<srcL){//dest path length less than src path length
			continue;
		}else if(destL==srcL){//dest and src path length equal(e.g to see if folder in itself)
			if(destPath.equals(srcPath)){
				return true;
			}
		}else if(destPath.startsWith(srcPath) && destPath.charAt(srcL)==File.separatorChar){
			return true;
		}
	}
	return false;
}

/**
 * Copies each entry into current, naming each destination with getDestFile so a taken name gets a
 * numbered suffix. Only top-level destinations are recorded in pastedFileName; the recursive call
 * passes null. A null array, as listFiles returns for an unreadable folder, copies nothing. On
 * cancel the partly written file is deleted and the walk returns, while files already copied stay.
 */
static final void pasteForCopy(File current, File[] pastedable, ProgressDialog progressDialog,ArrayList<String> pastedFileName)
		throws IOException {
	if (pasteCanceled || pastedable == null) {
		return;
	}
	for (File e : pastedable) {
		if (pasteCanceled) {
			return;
		}
		File dest = getDestFile(current, e.getName());
		if(pastedFileName!=null){
			pastedFileName.add(dest.getAbsolutePath());
		}
		if (e.isFile()) {
			copyFile(e, dest,progressDialog);
			if(pasteCanceled){
				dest.delete();
			}
		} else if (e.isDirectory()) {
			// The folder is created before its children are copied into it.
			dest.mkdirs();
			pasteForCopy(dest, e.listFiles(), progressDialog,null);
		}
	}
}

/**
 * Entries are moved by renameTo without progress. Each destination gets a free name from
 * getDestFile first. A move that fails throws, so the clipboard is kept.
 */
static final void pasteForCut(File current, ArrayList<File> pastedable,ArrayList<String> pastedFileName)
		throws IOException {
	if (pastedable == null) {
		return;
	}
	for (File e : pastedable) {
		File dest = getDestFile(current, e.getName());
		// The path is recorded before the rename; if the rename throws, paste's error path does
		// not use this list.
		pastedFileName.add(dest.getAbsolutePath());
		if (! e.renameTo(dest)) {
			throw new IOException("Failed to move '" + e + "' to '" + dest + "'");
		}
	}
}

/**
 * Starts the Properties activity with the absolute paths of the selection, in order, under the
 * extra "file_paths".
 */
public final static void properties(Context ctx, ArrayList<File> selected) {
	int i =0;
	String[] paths = new String[selected.size()];
	for(File f:selected){
		paths[i++] = f.getAbsolutePath();
	}
	Intent intent = new Intent(ctx, Properties.class);
	intent.putExtra("file_paths", paths);
	ctx.startActivity(intent);
}

/**
 * Broadcasts the launcher's install-shortcut action for a home-screen shortcut that opens Main at
 * this folder, passing its path as "current_path" and using the folder icon.
 */
public final static void addToHome(Context ctx,File me){
	Intent shortcutIntent = new Intent();
	shortcutIntent.setComponent(new ComponentName(ctx, Main.class));
	shortcutIntent.putExtra("current_path", me.getAbsolutePath());
	
	Intent intent = new Intent();
	intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, me.getName());
	intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
	Intent.ShortcutIconResource.fromContext(ctx, R.drawable.folder)); 
	intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 
	ctx.sendBroadcast(intent);
}

/**
 * Zips the selection in the background into a new archive beside the first selected file. The
 * bar's maximum counts files and folders at every depth, as fetchMaxCount does, and the listener
 * sets it to the count Ziper reports. On cancel the partial archive is deleted; on success Main is
 * refreshed with the archive path.
 */
public final static void zip(final Main main, final ArrayList<File> selected,final Handler handler) {
	final Ziper ziper = new Ziper();
	final ProgressDialog progressDialog = new ProgressDialog(main);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setTitle("Please wait, working ^^");
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			ziper.cancel();
		}
	});
	progressDialog.show();
	new Thread() {
		@Override
		public void run() {
			try {
				progressDialog.setMax(fetchMaxCount(selected));
				// For example, if /sdcard/photos/a.jpg is selected first, the name is
				// /sdcard/photos/a.zip, or /sdcard/photos/a(1).zip when that file exists.
				final String name = generateZipName(selected);
				ziper.zip(selected, name, new Ziper.OnProgressListener() {
					@Override
					public void onProgress(int zipedFileCount, long zipedFileSize) {
						progressDialog.setProgress(zipedFileCount);
					}
				});
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ziper.isCanceled()) {
							new File(name).delete();
							AlertUtils.alertCanceled(main);
						} else {
							ArrayList<String> highlight = new ArrayList<String>();
							highlight.add(name);
							main.refresh(highlight);
							AlertUtils.alertSuccessed(main);
						}
						progressDialog.dismiss();
					}
				});
			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						main.refresh();
						AlertUtils.alertError(main);
						progressDialog.dismiss();
					}
				});
			}
		}
	}.start();
}

/**
 * Extracts only the first selected archive, into a new folder beside it named after the archive:
 * /sdcard/x.zip goes to /sdcard/x, or to /sdcard/x(1) when x exists. A null or empty selection
 * does nothing.
 */
public final static void unzip(final Main main, final ArrayList<File> selected,final Handler handler) {
	if(selected==null||selected.size()<1){
		return;
	}
	final Ziper ziper = new Ziper();
	
	final ProgressDialog progressDialog = new ProgressDialog(main);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setTitle("Please wait, working ^^");
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			ziper.cancel();
		}
	});
	progressDialog.show();
	new Thread() {
		@Override
		public void run() {
			try {
				File temp = selected.get(0);
				final String dirPath = generateUnzipDirPath(temp);
				ZipFile zipFile = new ZipFile(temp);
				try {
					// The bar's maximum is the archive's entry count from ZipFile.size.
					progressDialog.setMax(zipFile.size());
					ziper.unzip(zipFile, dirPath, new Ziper.OnProgressListener() {
						@Override
						public void onProgress(int zipedFileCount, long zipedFileSize) {
							progressDialog.setProgress(zipedFileCount);
						}
					});
				} finally {
					// The ZipFile is closed whether extraction finishes, is cancelled or throws.
					zipFile.close();
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<String> highlight = new ArrayList<String>();
						highlight.add(dirPath);
						// Unlike zip, a cancelled extraction keeps the partly filled folder, and
						// Main is refreshed with it either way.
						if (ziper.isCanceled()) {
							main.refresh(highlight);
							AlertUtils.alertCanceled(main);
						} else {
							main.refresh(highlight);
							AlertUtils.alertSuccessed(main);
						}
						progressDialog.dismiss();
					}
				});
			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						main.refresh();
						AlertUtils.alertError(main);
						progressDialog.dismiss();
					}
				});
			}
		}
	}.start();
}

/**
 * Returns current/name if nothing exists there, otherwise the first free current/base(i).ext with
 * i counting from 1: with report.txt taken, report(1).txt is tried, then report(2).txt. A name
 * with no extension gets no dot, so a taken folder "music" becomes "music(1)".
 */
private static File getDestFile(File current,String name){
	String baseName = getBaseName(name);
	String extName = getExtension(name);
	StringBuilder buf = new StringBuilder();
	buf.setLength(0);
	buf.append(current.getAbsolutePath()).append(File.separatorChar).append(name);
	String path = buf.toString();
	File dest = new File(path);
	int i = 1;
	while (dest.exists()) {
		buf.setLength(0);
		buf.append(current.getAbsolutePath()).append(File.separatorChar);
		buf.append(baseName).append("(").append(i).append(")");
		if(extName!=null&&! extName.equals("")){
			buf.append(".").append(extName);
		}
		path = buf.toString();
		dest = new File(path);
		i++;
	}
	return dest;
}

/**
 * Uses the same numbering as getDestFile but starts from a full path; a free path is returned
 * exactly as given, while a renumbered one is returned as an absolute path.
 */
private final static String generateFileNameDoseNotExist(String path){
	File dest = new File(path);
	if (dest.exists()) {
		String parent = dest.getParent();
		String name = dest.getName();
		String base = getBaseName(name);
		String ext = getExtension(name);
		StringBuilder buf = new StringBuilder();
		int i = 1;
		while (dest.exists()) {
			buf.setLength(0);
			buf.append(parent).append(File.separatorChar);
			buf.append(base).append("(").append(i).append(")");
			if(ext!=null&&! ext.equals("")){
				buf.append(".").append(ext);
			}
			path = buf.toString();
			dest = new File(path);
			i++;
		}
		path = dest.getAbsolutePath();
	}
	return path;
}

final static String generateUnzipDirPath(File file){
	String dir = file.getParent()+File.separator + getBaseName(file.getName());
	return generateFileNameDoseNotExist(dir);
}

final static String generateZipName(ArrayList<File> selected) {
	File file = selected.get(0);
	String dir =  file.getParent() + File.separator + getBaseName(file.getName()) + ".zip";
	return generateFileNameDoseNotExist(dir);
}

/**
 * Deletes the selection and everything below it in the background. The bar's maximum counts every
 * file and folder at every depth, and doDeleteTask adds one for each entry it tries. Main is
 * refreshed in every case, since some entries may already be gone even after a cancel or a partial
 * failure.
 */
public final static void delete(final Main main, final ArrayList<File> selected,final Handler handler) {
	deleteCanceled = false;
	final ProgressDialog progressDialog = new ProgressDialog(main);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setTitle("Please wait, working ^^");
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			deleteCanceled = true;
		}
	});
	progressDialog.show();
	new Thread() {
		@Override
		public void run() {
			File[] temp = new File[selected.size()];
			int i = 0;
			for(File e:selected){
				temp[i++] = e;
			}
			progressDialog.setMax(fetchMaxCount(temp));
			final boolean deleteSuccessed = doDeleteTask(temp, progressDialog);
			handler.post(new Runnable() {
				@Override
				public void run() {
					main.refresh();
					if (deleteCanceled) {
						AlertUtils.alertCanceled(main);
					} else if (deleteSuccessed) {
						AlertUtils.alertSuccessed(main);
					} else {
						AlertUtils.alert(main,
								"Sorry, Some files can not be Deleted :(");
					}
					progressDialog.dismiss();
				}
			});
		}
	}.start();
}

private final static long fetchMaxSize(ArrayList<File> files){
	File[] wrap = files.toArray(new File[0]);
	return fetchMaxSize(wrap);
}

private final static int fetchMaxCount(ArrayList<File> files){
	File[] wrap = files.toArray(new File[0]);
	return fetchMaxCount(wrap);
}

/**
 * Sums file lengths in bytes at every depth, with folders adding nothing of their own: a 3072-byte
 * file and a folder holding 1024- and 2048-byte files give 6144.
 */
private final static long fetchMaxSize(File[] files){
	long ret = 0;
	// an unreadable folder lists as null and adds nothing
	if(files == null){
		return ret;
	}
	for(File e:files){
		if(e.isFile()){
			ret+=e.length();
		}else if(e.isDirectory()){
			ret+=fetchMaxSize(e.listFiles());
		}
	}
	return ret;
}

/**
 * Counts every entry at every depth, folders included: a folder holding two files counts 3. A null
 * listing counts 0.
 */
private final static int fetchMaxCount(File[] files){
	int ret = 0;
	if(files == null){
		return ret;
	}
	for(File e:files){
		ret++;
		if(e.isDirectory()){
			ret+=fetchMaxCount(e.listFiles());
		}
	}
	return ret;
}

/**
 * Directory contents are deleted before the directory itself, because File.delete fails on a
 * non-empty directory. A failure deep inside still makes the result false, since the parent
 * directory then cannot be deleted; an unreadable directory's null listing is left alone the same
 * way. On cancel this returns true, so callers must check deleteCanceled first.
 */
static final boolean doDeleteTask(File[] files,ProgressDialog progressDialog){
	boolean ret = true;
	if(deleteCanceled || files == null){
		return true;
	}
	for(File e:files){
		if(deleteCanceled){
			return true;
		}
		if (e.isDirectory()){
			doDeleteTask(e.listFiles(), progressDialog);
		}
		if (! e.delete()) {
			ret = false;
		}
		// Progress goes up by one per entry, matching fetchMaxCount; a folder's children advance
		// it in the recursive call before the folder itself.
		progressDialog.setProgress(progressDialog.getProgress() + 1);
	}
	return ret;
}

/**
 * Replaces the clipboard contents rather than adding to them, and marks the next paste as a move.
 */
public final static void cut(Context ctx,ArrayList<File> selected){
	synchronized (LOCKER) {
		clipboard.clear();
		clipboard.addAll(selected);
	}
	isCut = true;
	AlertUtils.alertSuccessed(ctx);
}

/**
 * Replaces the clipboard contents and marks the next paste as a copy, which leaves the sources in
 * place.
 */
public final static void copy(Context ctx,ArrayList<File> selected){
	synchronized (LOCKER) {
		clipboard.clear();
		clipboard.addAll(selected);
	}
	isCut = false;
	AlertUtils.alertSuccessed(ctx);
}

public final static void share(Context ctx,File selected){
	Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	String type = "application/*";
	Uri uri = Uri.fromFile(selected);
	
	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
	sendIntent.setType(type);
	Intent chooser = Intent.createChooser(sendIntent, "Share by");             
	ctx.startActivity(chooser);  
}

/**
 * Shows the rename panel filled with the current name. On OK the text is trimmed: blank input
 * shows a failure, a taken name shows an alert instead of overwriting, and a successful renameTo
 * refreshes Main with the new path.
 */
public final static void rename(final Main main, final File selected) {
	View view = LayoutInflater.from(main).inflate(R.layout.rename_panel, null);
	final EditText editor = (EditText) view.findViewById(R.id.newfilename);
	editor.setText(selected.getName());
	new AlertDialog.Builder(main).setView(view)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						String newName = editor.getText().toString();
						if (newName == null || newName.trim().equals("")) {
							AlertUtils.alertFailed(main);
						} else {
							newName = newName.trim();
							// an unchanged name leaves the file as it is
							if (!newName.equals(selected.getName())) {
								File newFile = new File(selected.getParent() + File.separatorChar + newName);
								if(newFile.exists()){
									AlertUtils.alert(main,"There is already a file with the same name in this location:( ");
								}else{
									boolean successed = selected.renameTo(newFile);
									if (successed) {
										ArrayList<String> renamedFile = new ArrayList<String>();
										renamedFile.add(newFile.getAbsolutePath());
										main.refresh(renamedFile);
										AlertUtils.alertSuccessed(main);
									} else {
										AlertUtils.alertFailed(main);
									}
								}
							}
						}

					} catch (Exception e) {
						AlertUtils.alertError(main);
					}

				}
			}).setNegativeButton("Cancel", null).create().show();
}

/**
 * Reuses the rename panel with its label changed to ask for a folder name. The trimmed name is
 * resolved against current and created with mkdir, which makes one level only, so current must
 * exist.
 */
public final static void newFolder(final Main main, final File current) {
	View view = LayoutInflater.from(main).inflate(R.layout.rename_panel, null);
	TextView label = (TextView) view.findViewById(R.id.text);
	label.setText("Folder Name");
	final EditText editor = (EditText) view.findViewById(R.id.newfilename);
	new AlertDialog.Builder(main).setView(view)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						String newName = editor.getText().toString();
						if (newName == null || newName.trim().equals("")) {
							AlertUtils.alertFailed(main);
						} else {
							File newFile = new File(current, newName.trim());
							if(newFile.exists()){
								AlertUtils.alert(main,"There is already a file with the same name in this location:( ");
							}else{
								boolean successed = newFile.mkdir();
								if (successed) {
									ArrayList<String> renamedFile = new ArrayList<String>();
									renamedFile.add(newFile.getAbsolutePath());
									main.refresh(renamedFile);
									AlertUtils.alertSuccessed(main);
								} else {
									AlertUtils.alertFailed(main);
								}
							}
						}

					} catch (Exception e) {
						AlertUtils.alertError(main);
					}

				}
			}).setNegativeButton("Cancel", null).create().show();
}

/**
 * Sorts files in place. Folders and files are split, each group is sorted with the comparator
 * chosen by by and isAsc, and they are written back with folders first, except descending type
 * order, which puts files first. The two groups together hold every element, so the array is
 * refilled exactly. A by that matches no constant leaves comparator null for SortUtils.sort.
 */
public final static void sort(File[] files,int by,boolean isAsc){
	ArrayList<File> dirsHolder = new ArrayList<File>();
	ArrayList<File> filesHolder = new ArrayList<File>();
	for(File file:files){
		if(file.isDirectory()){
			dirsHolder.add(file);
		}else{
			filesHolder.add(file);
		}
	}
	Comparator<File> comparator = null;
	if(by==Constants.PREF_VALUE_SORT_BY_NAME){
		if (isAsc) {
			comparator = byNameAsc;
		} else {
			comparator = byNameDesc;
		}
	}else if(by==Constants.PREF_VALUE_SORT_BY_TYPE){
		if (isAsc) {
			comparator = byTypeAsc;
		} else {
			comparator = byTypeDesc;
		}
	}else if(by==Constants.PREF_VALUE_SORT_BY_MODIFIED_TIME){
		if (isAsc) {
			comparator = byModifiedTimeAsc;
		} else {
			comparator = byModifiedTimeDesc;
		}
	}else if(by==Constants.PREF_VALUE_SORT_BY_SIZE){
		if (isAsc) {
			comparator = bySizeAsc;
		} else {
			comparator = bySizeDesc;
		}
	}
	
	SortUtils.sort(dirsHolder, comparator);
	SortUtils.sort(filesHolder, comparator);
	
	int i = 0;
	if (by == Constants.PREF_VALUE_SORT_BY_TYPE&& !isAsc) {
		for (File e : filesHolder) {
			files[i++] = e;
		}
		for (File e : dirsHolder) {
			files[i++] = e;
		}
	} else {
		for (File e : dirsHolder) {
			files[i++] = e;
		}
		for (File e : filesHolder) {
			files[i++] = e;
		}
	}
}

/**
 * Returns the text after the last dot, or "" when there is no dot or the dot is the last
 * character: a.tar.gz gives gz, README gives "", and "a." gives "".
 */
public final static String getExtension(String filename) {
	if ((filename != null) && (filename.length() > 0)) {
		int i = filename.lastIndexOf('.');
		if(i > -1 && (i < (filename.length() - 1))){
			return filename.substring(i+1);
		}
	}
	return "";
}

/**
 * Returns the text before the last dot, the whole name when there is no dot, and "" when the name
 * ends in a dot: a.tar.gz gives a.tar and README gives README.
 */
private static final String getBaseName(String name){
	if ((name != null) && (name.length() > 0)) {
		int i = name.lastIndexOf('.');
		if(i > -1 && (i < (name.length() - 1))){
			return name.substring(0,i);
		}
		if(i==-1){
			return name;
		}
	}
	return "";
}

/**
 * Refuses a destination that is an existing folder, streams the bytes, then gives the copy the
 * source's modified time. Any failure while streaming is rethrown as one IOException naming both
 * files, and both streams are closed in finally. If opening the source throws, that exception
 * passes straight to the caller.
 */
public static void copyFile(File srcFile, File destFile,ProgressDialog progressDialog)	throws IOException {
	if(destFile.exists() && destFile.isDirectory()) {
		throw new IOException("Destination '" + destFile + "' exists but is a directory");
	}
	FileInputStream input = new FileInputStream(srcFile);
	FileOutputStream output = null;
	try {
		output = new FileOutputStream(destFile);
		copy(input, output,progressDialog);
	} catch (Exception e) {
		throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
	} finally {
		closeQuietly(output);
		closeQuietly(input);
	}
	
	destFile.setLastModified(srcFile.lastModified());
}

/**
 * Returns the byte count, or -1 when it is above Integer.MAX_VALUE; copyFile ignores the result.
 */
public static int copy(InputStream input, OutputStream output,ProgressDialog pr)	throws IOException {
	long count = copyLarge(input, output,pr);
	if (count > Integer.MAX_VALUE) {
		return -1;
	}
	return (int)count;
}

/**
 * Copies in 4096-byte chunks, adds each chunk's size to the dialog's progress, and stops after the
 * current chunk once pasteCanceled is set. A 10000-byte file is written as 4096, 4096 and 1808
 * bytes. pr must not be null.
 */
public static long copyLarge(InputStream input, OutputStream output,ProgressDialog pr) throws IOException {
	byte[] buffer = new byte[4096];
	long count = 0L;
	while (true) {
		int n = input.read(buffer);
		if (-1 == n) {
			break;
		}
		output.write(buffer, 0, n);
		count += n;
		pr.setProgress(pr.getProgress()+n);
		if(pasteCanceled){
			break;
		}
	} 
	return count;
}

/**
 * Close errors are swallowed so they cannot replace the exception already being thrown from
 * copyFile.
 */
public static final void closeQuietly(InputStream input) {
	if (input != null) {
		try {
			input.close();
		} catch (IOException ioe) {
		}
	}
}

public static final void closeQuietly(OutputStream output) {
	if (output != null) {
		try {
			output.close();
		} catch (IOException ioe) {
		}
	}
}

/**
 * Shows a message dialog whose only button, OK, just closes it.
 */
public static void alert(Context ctx, String msg) {
	new AlertDialog.Builder(ctx).setMessage(msg).setNegativeButton("OK", null).create().show();
}

/**
 * Opens the file with an ACTION_VIEW intent for its MIME type; an unknown extension, or no app for
 * that type, leads to the Open As dialog instead.
 */
public static void openFile(final Context ctx, final File file) {
	String type = getMIMEType(file);
	if(type == null){
		openAs(ctx, file);
	}else{
		try {
			openFile(ctx, file, type);
		} catch (ActivityNotFoundException e) {
			openAs(ctx, file);
		}
	}
}

/**
 * Lets the user choose a broad type by position in items; if no app handles that type either, a
 * failure alert is shown.
 */
private final static void openAs(final Context ctx, final  File file){
	CharSequence[] items = new CharSequence[]{"Text","Audio","Video","Image"};
	new AlertDialog.Builder(ctx).setTitle("Open As")
	.setItems(items, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String type = "";
			if(which==0){
				type = "text/*";
			}else if(which==1){
				type = "audio/*";
			}else if(which == 2){
				type = "video/*";
			}else if(which == 3){
				type = "image/*";
			}
			try {
				openFile(ctx, file, type);
			} catch (ActivityNotFoundException e) {
				AlertUtils.alertFailed(ctx);
			}
		}
	}).create().show();
}

private static void openFile(Context ctx,File file, String type){
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setDataAndType(Uri.fromFile(file), type);
	ctx.startActivity(i);
}


/**
 * Returns the type of the first list that holds the extension, or null; no extension appears in
 * two lists, so the order of tests does not change the result.
 */
private static String getMIMEType(File file){
	String ext = getExtension(file.getName());
	String type = null;
	if(typeof(ext, MIME_TYPE_IMG)){
		type = "image/*";
	}else if(typeof(ext, MIME_TYPE_AUDIO)){
		type = "audio/*";
	}else if(typeof(ext, MIME_TYPE_VIDEO)){
		type = "video/*";
	}else if(typeof(ext, MIME_TYPE_TEXT_PLAIN)){
		type = "text/plain";
	}else if(typeof(ext, MIME_TYPE_TEXT_HTML)){
		type = "text/html";
	}else if(typeof(ext, MIME_TYPE_TEXT_XML)){
		type = "text/xml";
	}else if(typeof(ext, MIME_TYPE_PDF)){
		type = "application/pdf";
	}else if(typeof(ext, MIME_TYPE_ZIP)){
		type = "application/zip";
	}else if(typeof(ext, MIME_TYPE_RAR)){
		type = "application/rar";
	}else if(typeof(ext, MIME_TYPE_MSWORD)){
		type = "application/msword";
	}else if(typeof(ext, MIME_TYPE_APK)){
		type = "application/vnd.android.package-archive";
	}
	return type;
}

/**
 * Case-insensitive membership test, so JPG matches jpg; ext must not be null, and getExtension
 * never returns null.
 */
public final static boolean typeof(String ext,String[] exts){
	boolean useable = false;
	for(String e:exts){
		if(ext.equalsIgnoreCase(e)){
			useable = true;
			break;
		}
	}
	return useable;
}

/**
 * True only for the MEDIA_MOUNTED state; read-only mounted storage reports MEDIA_MOUNTED_READ_ONLY
 * and gives false.
 */
public final static boolean isSDCardPresent(){
	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
}

public static String getSDCardPath(){
	return Environment.getExternalStorageDirectory().getPath();
}
}
