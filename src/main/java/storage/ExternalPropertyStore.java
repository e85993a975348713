package storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps string key/value pairs in a properties file at sample_storage/<package name>/<filename> on
 * external storage.
 */
public class ExternalPropertyStore {

	private Properties properties;
	private File propertiesFile;
	private boolean available;

	public ExternalPropertyStore(String filename, Context context) {
		// Mount state is checked only here. When unmounted, or when the existing file can't be
		// read, reads return null and writes are dropped, so the file is never overwritten with
		// only part of its keys.
		available = isExternalStorageMounted();
		if (available) {
			
			String packageName = context.getPackageName();
			properties = new Properties();
			File propertiesDir = new File(Environment.getExternalStorageDirectory(), "sample_storage");
			File fileDir = new File(propertiesDir, packageName);
			if (propertiesDir.exists()) {
				// A plain file sitting at the directory's path is deleted so the directory can be
				// created.
				if (propertiesDir.isFile()) {
					propertiesDir.delete();
					propertiesDir.mkdir();
				}
			} else {
				propertiesDir.mkdir();
			}
			if (fileDir.exists()) {
				if (fileDir.isFile()) {
					fileDir.delete();
					fileDir.mkdir();
				}
			} else {
				fileDir.mkdir();
			}
			
			propertiesFile = new File(fileDir, filename);
			
			InputStream in = null;
			try {
				// A missing file leaves the properties empty.
				if (propertiesFile.exists()) {
					in = new BufferedInputStream(new FileInputStream(propertiesFile));
					properties.load(in);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				available = false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}  else {
			Log.v("error------->", "SDcard isn't exist");
		}
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public String getProperty(String key) {
		if (available) {
			return properties.getProperty(key);
		} else {
			Log.v("readValue------>", "error");
		}
		return null;
	}

	public void writeProperty(String key, String value) {
		if (available) {
			OutputStream out = null;
			try {
				// store rewrites every key, not just this one, into a temporary file that then
				// replaces the old one, so a failed write leaves the old file whole.
				File tempFile = new File(propertiesFile.getPath() + ".tmp");
				out = new FileOutputStream(tempFile);
				properties.setProperty(key, value);
				properties.store(out, "Update '" + key + "' value");
				out.close();
				tempFile.renameTo(propertiesFile);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.v("writeProperties------>", "error");
		}
	}

}
