package unnamed;

import android.content.Context;
import android.os.Environment;

import com.quaveza.voicechanger.recorder.VoiceChangerApplication;

import java.io.File;
import java.util.Locale;

/**
 * Where recordings, effect output and saved files live. Saved effects go to a folder on external
 * storage; the engine's temporary output sits on that same storage so it can be renamed into place.
 */
public final class FileUtils {

	private static final String SAVE_FOLDER = "VoiceChanger";

	public static String getRecordFilePath(Context context) {
		return new File(context.getFilesDir(), "record.mp3").getPath();
	}

	public static String getSaveDirectory(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/" + SAVE_FOLDER + "/";
	}

	public static void prepareSaveDirectory() {
		new File(getSaveDirectory(VoiceChangerApplication.getInstance())).mkdirs();
	}

	public static String getTempEffectPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/." + SAVE_FOLDER + "_effect.mp3";
	}

	/**
	 * The decoded wave that belongs to a path: in the cache folder, named after the whole path, so
	 * it is never the file itself.
	 */
	public static String getWavePath(String path) {
		File cache = VoiceChangerApplication.getInstance().getCacheDir();
		return new File(cache, new File(path).getName() + "_" + Integer.toHexString(path.hashCode()) + ".wav").getPath();
	}

	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}

	/** 512 gives "512 B", 1536 "1.5 KB", 1572864 "1.5 MB". */
	public static String formatFileSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		int unit = 0;
		double value = size;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
