/*
 * Resolves per-app working directories on internal or external storage and hands out cached
 * subdirectories of them, creating each on request. init must run first, since it fixes the roots
 * of three of these strategies; the public getDir serves subdirectories from the external package
 * one, whose root is the public directory named after the package.
 */
package cm.android.atcraft.workdir;

import android.annotation.TargetApi;
import android.content.Context;

import cm.android.util.StorageUtil;
import cm.java.logging.LogFactory;
import cm.java.logging.Logger;
import cm.java.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class WorkDir {
	private static final ExternalWorkDir externalWorkDir = new ExternalWorkDir();
	private static final FilesWorkDir filesWorkDir = new FilesWorkDir();
	private static final ExternalPackageDir externalPackageDir = new ExternalPackageDir();
	private static final PackageDir packageDir = new PackageDir();
	private static final Logger logger = LogFactory.getLogger("WorkDir");

	private static class PackageDir extends BaseWorkDir {
		@Override
		@TargetApi(8)
		protected File resolveDir(Context ctx, File out) {
			File dir = new File(out, ctx.getPackageName());
			// If the package-named folder under out neither exists nor can be made, falls back to
			// a sibling with a -2 suffix; that fallback is returned even when it also fails, after
			// logging.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				logger.error("file = " + dir.getAbsolutePath());
				dir = ensureDir(out, ctx.getPackageName() + "-2");
			}
			return dir;
		}

		private File ensureDir(File parent, String dirname) {
			File dir = new File(parent, dirname);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				logger.error("file = " + dir.getAbsolutePath());
			}
			return dir;
		}
	}

	private static class ExternalPackageDir extends BaseWorkDir {
		@Override
		@TargetApi(8)
		protected File resolveDir(Context ctx, File out) {
			return StorageUtil.getPublicDirectory(ctx.getPackageName());
		}
	}

	private static class FilesWorkDir extends BaseWorkDir {
		@Override
		protected File resolveDir(Context ctx, File out) {
			return new File(ctx.getFilesDir(), "workpath");
		}
	}

	private static class ExternalWorkDir extends BaseWorkDir {
		@Override
		protected File resolveDir(Context ctx, File out) {
			final File dir = StorageUtil.getAppFilesDir(ctx, "workpath");
			if (!StorageUtil.isMounted()) {
				logger.error("PrivateExternalWorkDir:isExternalStorageWritable = false");
			}
			return dir;
		}
	}

	private static abstract class BaseWorkDir {
		/**
		 * Caches resolved subdirectory Files by name; entries are never evicted.
		 */
		private final Map<String, File> cache = new HashMap<String, File>();
		protected File workDir = null;

		protected void setDir(Context ctx, File out) {
			workDir = resolveDir(ctx, out);
			logger.info("workDir = " + workDir.getAbsolutePath());
		}

		protected abstract File resolveDir(Context ctx, File dir);

		public File getDir(String subdir) {
			File dir = cache.get(subdir);
			if (null == dir) {
				dir = resolveSubDir(subdir);
				cache.put(subdir, dir);
			}
			// ensureDirectory is applied on every call, not only when the File is first built and
			// cached.
			FileUtil.ensureDirectory(dir);
			return dir;
		}

		private File resolveSubDir(String subdir) {
			// If setDir never ran, the root falls back to the public directory named workpath;
			// once set here it stays for all later calls.
			if (workDir == null) {
				workDir = StorageUtil.getPublicDirectory("workpath");
			}
			return new File(workDir, subdir);
		}
	}

	public static void init(Context ctx) {
		externalWorkDir.setDir(ctx, null);
		filesWorkDir.setDir(ctx, null);
		externalPackageDir.setDir(ctx, null);
	}

	public static File getDir(String dir) {
		return externalPackageDir.getDir(dir);
	}
}
