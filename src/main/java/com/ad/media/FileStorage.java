/*
 * Implements Storage with plain files in one fixed subdirectory of the app's private files
 * directory. Data writes go through writeWithMarker, which writes the file and then an empty name
 * plus "_SUCCESS" file. fileExists requires both files, so readers treat an unmarked file as
 * absent, and readBytes deletes it. Config, user settings and metadata each live in one file that
 * is replaced on save. Ad responses are stored one per key as "<key>.response.json". Media files
 * are streamed in through openOutputStream and marked complete separately.
 */
package com.ad.media;

import android.content.Context;
import android.util.Log;

import com.ads.playback.ErrorCode;
import com.ads.playback.PartialFile;
import com.ads.playback.SlotConfig;
import com.ad.media.playback.config.CacheConfig;
import com.ad.media.playback.error.ParseException;
import com.ads.media.playback.markup.AdMarkup;
import com.ads.media.playback.markup.MetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;

class FileStorage implements Storage {
    private static final String TAG = "com.a.a.y";
    private final Context context;
    private final DataSource responseParser;

    /**
     * When the version file is missing, unmarked or holds a different trimmed value, every file
     * except the user config and its marker is deleted and the current version is written with its
     * marker. A single failed delete stops with STORAGE_ERROR and leaves the version file
     * unwritten, so the wipe is tried again next time.
     */
    @Override
    public final TaskResult checkSdkVersion() {
        Result<byte[]> readBytes = readBytes("sdk.version");
        if (readBytes.isSuccess) {
            if (new String(readBytes.value).trim().equals("20190516")) {
                return TaskResult.success();
            }
        }
        for (File file : cacheDirectory().listFiles()) {
            if (!file.getName().equals("user_config.txt")) {
                if (!file.getName().equals("user_config.txt_SUCCESS")) {
                    if (!file.delete()) {
                        return TaskResult.failure(ErrorCode.STORAGE_ERROR);
                    }
                }
            }
        }
        return writeWithMarker("20190516".getBytes(), "sdk.version");
    }

    /**
     * readFile reports a media file as complete only when this marker exists, so it belongs after
     * all bytes have gone through openOutputStream.
     */
    @Override
    public final TaskResult writeSuccessMarker(PartialFile partialFile) {
        String fileName = partialFile.getFileName();
        TaskResult writeFile = writeFile(new byte[0], fileName + "_SUCCESS");
        if (writeFile.isSuccess) {
            return TaskResult.success();
        }
        return writeFile;
    }

    /**
     * A missing file or missing marker yields success with an empty string, not an error, and only
     * a failed read of a marked file reports STORAGE_ERROR. getUserConfig and getMutableMetaData
     * follow the same pattern.
     */
    @Override
    public final Result<String> getMediaConfig() {
        if (!fileExists("media_config.json")) {
            return Result.success("");
        }
        Result<byte[]> readBytes = readBytes("media_config.json");
        if (!readBytes.isSuccess) {
            return Result.error(readBytes.errorType);
        }
        return Result.success(new String(readBytes.value));
    }

    @Override
    public final Result<String> getUserConfig() {
        if (!fileExists("user_config.txt")) {
            return Result.success("");
        }
        Result<byte[]> readBytes = readBytes("user_config.txt");
        if (!readBytes.isSuccess) {
            return Result.error(readBytes.errorType);
        }
        return Result.success(new String(readBytes.value));
    }

    @Override
    public final Result<String> getMutableMetaData() {
        if (!fileExists("ad_mutable_meta_data.csv")) {
            return Result.success("");
        }
        Result<byte[]> readBytes = readBytes("ad_mutable_meta_data.csv");
        if (!readBytes.isSuccess) {
            return Result.error(readBytes.errorType);
        }
        return Result.success(new String(readBytes.value));
    }

    /**
     * Each file ending in "response.json" is parsed. One that cannot be read, including one
     * lacking its marker, or that fails to parse is deleted with its marker and skipped. One bad
     * response never fails the load, and the result is always success, possibly with an empty
     * list.
     */
    @Override
    public final Result<SlotConfig> loadResponses() {
        SlotConfig slotConfig = new SlotConfig();
        slotConfig.mediaItems = new ArrayList();
        for (File file : cacheDirectory().listFiles()) {
            String name = file.getName();
            if (name.endsWith("response.json")) {
                Result<byte[]> readBytes = readBytes(name);
                if (!readBytes.isSuccess) {
                    deleteFileAndMarker(name);
                } else {
                    try {
                        slotConfig.mediaItems.add(this.responseParser.getRequest(new String(readBytes.value)));
                    } catch (JSONException | ParseException e) {
                        Log.getStackTraceString(e);
                        deleteFileAndMarker(name);
                    }
                }
            }
        }
        return Result.success(slotConfig);
    }

    // A file only counts as complete once its "_SUCCESS" marker has been written after it.
    private TaskResult writeWithMarker(byte[] data, String name) {
        // On either failure both files are removed, so a partly written data file or an old marker
        // cannot later pass fileExists.
        TaskResult writeFile = writeFile(data, name);
        if (!writeFile.isSuccess) {
            deleteFileAndMarker(name);
            return writeFile;
        }
        writeFile = writeFile(new byte[0], name + "_SUCCESS");
        if (!writeFile.isSuccess) {
            deleteFileAndMarker(name);
            return writeFile;
        }
        return TaskResult.success();
    }

    FileStorage(Context context, DataSource dataSource) {
        this.context = context;
        this.responseParser = dataSource;
    }

    /**
     * Overwrites the file, makes it readable by all users, then flushes and syncs to the device
     * before reporting success. A close failure in finally replaces the result with STORAGE_ERROR.
     */
    private TaskResult writeFile(byte[] data, String name) {
        FileOutputStream stream = null;
        try {
            File resolveFile = resolveFile(name);
            stream = new FileOutputStream(resolveFile);
            stream.write(data);
            if (!resolveFile.setReadable(true, false)) {
                return TaskResult.failure(ErrorCode.STORAGE_ERROR);
            }
            stream.flush();
            stream.getFD().sync();
            return TaskResult.success();
        } catch (IOException e) {
            Log.getStackTraceString(e);
            return TaskResult.failure(ErrorCode.STORAGE_ERROR);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    return TaskResult.failure(ErrorCode.STORAGE_ERROR);
                }
            }
        }
    }

    /**
     * For example, key "abc" gives "abc.response.json". loadResponses finds that name by its
     * suffix, and listFileNames filters it out.
     */
    private static String responseFileName(String key) {
        return key + ".response.json";
    }

    /**
     * Reads the whole file into one array sized from the channel length. A file whose marker is
     * missing is deleted along with any marker and reported as STORAGE_ERROR.
     */
    private Result<byte[]> readBytes(String name) {
        FileInputStream stream = null;
        try {
            if (!fileExists(name)) {
                deleteFileAndMarker(name);
                return Result.error(ErrorCode.STORAGE_ERROR);
            }
            stream = new FileInputStream(resolveFile(name));
            byte[] data = new byte[(int) stream.getChannel().size()];
            stream.read(data);
            return Result.success(data);
        } catch (IOException e) {
            Log.getStackTraceString(e);
            return Result.error(ErrorCode.STORAGE_ERROR);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    return Result.error(ErrorCode.STORAGE_ERROR);
                }
            }
        }
    }

    private void deleteFileAndMarker(String name) {
        resolveFile(name + "_SUCCESS").delete();
        resolveFile(name).delete();
    }

    private boolean fileExists(String name) {
        // The marker is checked first, so an unmarked data file reports false even though it
        // exists.
        if (!resolveFile(name + "_SUCCESS").exists()) {
            return false;
        }
        return resolveFile(name).exists();
    }

    private File resolveFile(String name) {
        return new File(cacheDirectory(), name);
    }

    private File cacheDirectory() {
        return new File(this.context.getFilesDir(), "com.example_vendor.ad");
    }

    @Override
    public final TaskResult prepareDirectory() {
        File directory = cacheDirectory();
        if (!directory.exists() && (!directory.mkdirs() || !directory.setReadable(true, false)
                || !directory.setWritable(true, false) || !directory.setExecutable(true, false))) {
            return TaskResult.failure(ErrorCode.STORAGE_ERROR);
        }
        return TaskResult.success();
    }

    @Override
    public final TaskResult saveResponse(AdMarkup adRequest) {
        // The file is keyed by the markup's clickUrl, and deleteResponse derives the same name to
        // remove it.
        return writeWithMarker(adRequest.json.getBytes(), responseFileName(adRequest.clickUrl));
    }

    @Override
    public final TaskResult saveMetaData(MetaData metaData) {
        // The old file and marker are removed first, so a failed write leaves nothing rather than
        // the previous contents. saveMediaConfig and saveUserConfig do the same.
        deleteFileAndMarker("ad_mutable_meta_data.csv");
        return writeWithMarker(metaData.toString().getBytes(), "ad_mutable_meta_data.csv");
    }

    @Override
    public final TaskResult readFile(PartialFile partialFile) {
        File file = resolveFile(partialFile.getFileName());
        FileInputStream stream = null;
        TaskResult result;
        int size = 0;
        boolean read = false;
        try {
            stream = new FileInputStream(file);
            size = (int) stream.getChannel().size();
            stream.read(new byte[size]);
            read = true;
            result = TaskResult.success();
        } catch (FileNotFoundException e) {
            // Nothing stored yet for this file.
            partialFile.reset(null, false, 0);
            result = TaskResult.success();
        } catch (IOException e) {
            Log.getStackTraceString(e);
            partialFile.failListeners(ErrorCode.STORAGE_ERROR);
            result = TaskResult.failure(ErrorCode.STORAGE_ERROR);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    return TaskResult.failure(ErrorCode.STORAGE_ERROR);
                }
            }
        }
        if (read) {
            // For name "x", this checks "<dir>/x_SUCCESS", the same file writeSuccessMarker
            // creates.
            boolean exists = new File(file.getAbsoluteFile() + "_SUCCESS").exists();
            partialFile.reset(file.getAbsolutePath(), exists, size);
        }
        return result;
    }

    @Override
    public final TaskResult saveMediaConfig(CacheConfig cacheConfig) {
        deleteFileAndMarker("media_config.json");
        return writeWithMarker(cacheConfig.json.getBytes(), "media_config.json");
    }

    @Override
    public final TaskResult saveUserConfig(SoundSettings soundSettings) {
        deleteFileAndMarker("user_config.txt");
        return writeWithMarker(soundSettings.toString().getBytes(), "user_config.txt");
    }

    @Override
    public final void deleteEntry(String name) {
        resolveFile(name + "_SUCCESS").delete();
        resolveFile(name).delete();
    }

    @Override
    public final Result<FileOutputStream> openOutputStream(PartialFile partialFile) {
        File resolveFile = resolveFile(partialFile.getFileName());
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(resolveFile, true);
            partialFile.setSourceUrl(resolveFile.getAbsolutePath());
            return Result.success(fileOutputStream);
        } catch (FileNotFoundException unused) {
            return Result.error(ErrorCode.STORAGE_FILE_NOT_FOUND_ERROR);
        }
    }

    @Override
    public final void deleteResponse(AdMarkup adRequest) {
        deleteFileAndMarker(responseFileName(adRequest.clickUrl));
    }

    @Override
    public final Result<FileInputStream> openInputStream(PartialFile partialFile) {
        File resolveFile = resolveFile(partialFile.getFileName());
        try {
            return Result.success(new FileInputStream(resolveFile));
        } catch (FileNotFoundException unused) {
            return Result.error(ErrorCode.STORAGE_FILE_NOT_FOUND_ERROR);
        }
    }

    @Override
    public final Collection<String> listFileNames() {
        return Arrays.asList(cacheDirectory().list(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String name) {
                return !(name.equals("sdk.version") || name.endsWith("response.json") || name.equals("media_config.json") || name.equals("user_config.txt") || name.equals("media_user_attribute.txt") || name.equals("ad_mutable_meta_data.csv") || name.endsWith("_SUCCESS") || name.startsWith("pres."));
            }
        }));
    }
}
