/*
 * Stores string data as files under a cache root, each entry addressed by a subdirectory plus a
 * key that getKey derives from a plain name or a URL. put writes an entry and then records its
 * version through ServiceUtil. getFile and getList treat an entry as usable only when it is recent
 * enough and ServiceUtil reports the same version; otherwise they delete it. get builds on getFile
 * and also discards content shorter than a minimum length. The root is a mutable field, so
 * setCachePath redirects every later read, write and clear.
 */
package eye.transfer;

import eye.EyeConstants;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiskCacheService extends EyeService {

	public static DiskCacheService get() {
		return ServiceEnv.get().requireService(DiskCacheService.class);
	}

	/**
	 * The default root ends with a slash, so cachePath + dir names a subdirectory directly;
	 * methods that add another slash still land under the same root.
	 */
	private String cachePath = EyeConstants.getEqDir() + "/cache/";

	
	public void clear() {
		File dir = new File(cachePath);
		if (dir.isDirectory())
			FileUtil.clear(dir);
		
	}

	public void clearPath(String path) {
		File dir = new File(cachePath+ path);
		if (dir.isDirectory())
			FileUtil.clear(dir);
		
	}
	
	/**
	 * Lists the directory through getList, which first deletes files at an outdated version, then
	 * deletes every file whose name before its first dot equals prefix.
	 */
	public void clearPrefix(String name, String prefix) {
		for (File f : getList(name)) {
			String base = f.getName();
			// A file name with no dot is compared whole; otherwise only the part before the
			// first dot is compared, so "a.b.txt" matches prefix "a".
			int dot = base.indexOf(".");
			if (dot >= 0)
				base = base.substring(0, dot);
			if (base.equals(prefix)) 
				tryDelete(f);
		}
	}

	/**
	 * The name is converted with getKey first, so callers pass the same name they gave put; each
	 * extension is tried as key.ext, and UserException is thrown only when none of them existed.
	 */
	public void delete(String dir, String name, String ... extensions) {
		boolean found=false;
		name =  getKey(name);
		for (String ext : extensions) {
			File f = new File(cachePath + dir + "/" + name + "." + ext);
			if (f.exists()) {
				found = true;
				tryDelete(f);			
			}
		}
		if (! found)
			throw new UserException(name + " did not exist", false);
	}
	public String get(String dir, String name, Date earliest) {
		return get(dir, name,earliest, 2);
	}
	
	/**
	 * Returns null when getFile finds no usable entry, when the content is shorter than minLength
	 * (the file is then deleted), or on any Throwable, which is logged; with the default minLength
	 * of 2, a one-character file counts as empty.
	 */
	public String get(String dir, String name, Date earliest, int minLength) {
		try {

			File f = getFile(dir, name, earliest);
			if (f == null)
				return null;
			// see if we have something useful
			watch.mark();
			String fromCache = FileUtil.load(f);
			watch.report("loaded raw data");
			
			boolean good = fromCache.length() >= minLength;
			if (! good) {
				config(name + " was not valid because it was empty");
				

			}
			if (! good) {
				tryDelete(f);
				return null;
			}
			return fromCache;
		} catch (Throwable t) {
			Log.severe("While loading " + dir + " with " + name, t);
			return null;
		}

	}

	public String getCachePath() {
		return cachePath;
	}

	public File getDir(String string) {
		return new File(cachePath + "/" + string);
	}

	public File getFile(String dir, String name) {
		return getFile(dir, name, null);

	}

	/**
	 * An existing file is returned only if it is not older than earliest (when given) and
	 * ServiceUtil reports its key at the current version; a file failing either check is deleted
	 * and null is returned.
	 */
	public File getFile(String dir, String name, Date earliest) {
		try {
			watch.reset();
			String key = getKey(name);
			File f = new File(cachePath + "/" + dir + "/" + key);
			
			if (f.exists()) {

				// see if we have something useful
				boolean good = true;
				

				// Example: earliest at 10:00 and the file last modified at 09:00 gives
				// earliest.getTime() > lastModified, so the file is discarded.
				if (earliest != null &&
						earliest.getTime() > f.lastModified()) {
					good = false;
					config("deleting " + name
							+ " as it is too old to use");
				} else if (!ServiceUtil.isSameVersion(this, key)) {
					good = false;
					config("deleting " + key + " because of a new version.");
				}
				if (good) {
					fine ("Found " + name + " in " + dir);
					return f;
				} else if (! good) {
					tryDelete(f);
				}
			} else {
				config("Could not find " + f.getCanonicalPath());
			}
		} catch (Throwable t) {
			Log.severe("While loading " + dir + " with " + name, t);
			return null;
		}
		return null;

	}

	/**
	 * Uses DateUtil.getYesterday() as the cutoff, so entries last modified before it are deleted
	 * rather than returned.
	 */
	public File getFileToday(String dir, String name) {
		return getFile(dir, name, DateUtil.getYesterday());
	}

	public String getKey(String file) {
		String key;
		if (! file.contains("http")) {
			key = FileUtil.sanitizeFilename(file);
		} else {
			String base = file.replaceAll("http[s]?://", "");
			if (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			// A URL with no slash after the host is keyed by its sanitized host alone.
			int firstSlash = base.indexOf("/");
			if (firstSlash < 0) {
				key = FileUtil.sanitizeFilename(base);
			} else {
				String host = FileUtil.sanitizeFilename(base.substring(0, firstSlash));
				String file2 = FileUtil.sanitizeFilename(base.substring(firstSlash + 1));
				key = host + "/" + file2;
			}
		}
		return key;
	}
	/**
	 * On the first file that fails the version or date check, the method deletes it and restarts
	 * the whole scan recursively; it returns only after a pass in which every listed file passed.
	 */
	public List<File> getList(String dir, Date yesterday,
			String... suffixes) {
		String base = cachePath + dir;
		List<File> ret = new ArrayList<File>();
		for (File f : FileUtil.getFiles(base, suffixes)) {
			boolean ok =ServiceUtil.isSameVersion(this, getKey(f.getName())) &&
					(yesterday == null || f.lastModified() >= yesterday
							.getTime());
			if (ok)
				ret.add(f);
			else {
				Log.info("Deleting list item " + f + " because it is out of date");
			
					f.delete();
				return getList(dir, yesterday, suffixes);
			}
		}
		return ret;
	}

	public List<File> getList(String name, String... suffix) {
		return getList(name, null, suffix);
	}

	public List<File> getListToday(String name, String... suffix) {
		return getList(name, DateUtil.getYesterday(), suffix);
	}

	/**
	 * Returns the paths of the subdirectories of the given directory, relative to it; when
	 * FileUtil.getDirs gives null, the result is an empty list.
	 */
	public List<String> getPaths(String string) {
		Path path = Paths.get(cachePath + "/" + string);
		List<String> ret = new ArrayList<String>();
		File[] dirs = FileUtil.getDirs(path.toString());
		
		if (dirs == null) return ret;
		for (File dir : dirs) {
			ret.add(path.relativize(dir.toPath()).toString());
		}
		return ret;
	}

	@Override
	public void init() {

	}

	@Override
	public boolean isCritical() {
		return false;
	}

	public File put(String dir, String name, String data) {
		
		String file = getKey(name);
		String path = cachePath + dir;
		FileUtil.ensureDir(path);
		path += "/" + file;
		// written to a file of its own and moved into place once whole: a write cut short (its task
		// cancelled) left a truncated entry that later reads took for the day's data
		File f = FileUtil.ensureFile(path);
		try {
			File part = File.createTempFile(f.getName(), ".part", f.getParentFile());
			FileUtil.save(part, data);
			Files.move(part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
		
		// The version is recorded only after the move, so getFile and getList accept the new entry
		// as current.
		ServiceUtil.updateVersion(this, file);
		
		return f;

	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	/**
	 * File.delete signals most failures by returning false, and that result is not checked; only
	 * thrown errors reach the log.
	 */
	public void tryDelete(File f) {
		try {
			f.delete();
		} catch (Throwable t) {
			Log.severe("Could not delete" + f, t);
		}

	}

	/**
	 * Marks each file under dir (the cache root when dir is null) as current by its key, so the
	 * version checks in getFile and getList stop deleting those files; the first Throwable is
	 * logged and ends the loop.
	 */
	public void updateAllDataToCurrentVersion(File dir) {
		ready();
		if (dir == null) {
			dir = new File(cachePath);
		}
		try {
			for (File f : FileUtil.getAllFiles(dir)) {
				ServiceUtil.updateVersion(this, getKey(f.getName()));
			}		
		} catch (Throwable t) {
			Log.severe(t);
		}
	
	}

}
