/*
 * A started service that unpacks downloaded volume archives one at a time on a background thread.
 * onStartCommand resolves the password and appends an UnpackTask to the queue under LOCK. It then
 * marks the volume as downloading and starts a worker thread if none is running. run drains the
 * queue and calls unzipWithPassword for each task, which reads each file entry into memory,
 * AES-encrypts it with a device-derived key and stores it through PageRecord.saveData. Each stored
 * page is recorded as a PageInfo row. Progress and state are broadcast as UNZIP_STATE intents
 * limited to this package. After each task the archive is deleted, and once the queue is empty the
 * service stops itself with the most recent start id.
 */
package jp.co.welbeno.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.welbeno.R;
import jp.co.welbeno.model.PageRecord;
import jp.co.welbeno.model.dto.PageInfo;
import jp.co.raltato.comic.util.CryptoUtil;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.Preferences;
import jp.evlaDex.Api.JsonUtil.ComicInfo;
import jp.evlaDex.Api.JsonUtil.VolumeInfo;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class UnpackService extends Service implements Runnable {
    /**
     * Guards the queue append, workerThread and lastStartId, so a task added while a worker is
     * finishing is either seen by that worker or hands off to a new one.
     */
    public static final Object LOCK = new Object();

    private static final String fileSeparator = System.getProperty("file.separator");
    private final LinkedBlockingDeque<UnpackTask> taskQueue = new LinkedBlockingDeque<>();
    private Thread workerThread;
    /**
     * Holds the task currently being unpacked, set by the worker thread. unzipWithPassword reads
     * this field rather than taking the id as an argument.
     */
    private long volumeId;
    private String localPath;
    /**
     * Used only as scratch space while resolving the password; the worker uses the copy stored in
     * each task.
     */
    private String password;
    /**
     * stopSelf(lastStartId) stops the service only if no start request newer than this id has
     * arrived.
     */
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("+ onStartCommand(Intent, int, int)");
        if (intent == null) {
            // A restart with a null intent carries no task, so nothing is queued.
            return super.onStartCommand(null, flags, startId);
        }

        long volumeId = intent.getLongExtra("volume_id", -1);
        Logger.logDebug("  volumeId:" + volumeId);
        String localPath = intent.getStringExtra("file_path");
        Logger.logDebug("  localPath:" + localPath);
        // Without both extras no task is queued and no worker is started.
        if(volumeId == -1 || localPath == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        VolumeInfo volumeInfo = VolumeInfo.repository.findByComicId(volumeId);
        // Looks up the comic that the volume belongs to through its mComicInfoId.
        ComicInfo comicInfo = ComicInfo.companion.findByMasterId(volumeInfo.mComicInfoId);
        // The comic's own password takes precedence, and the preference value is used only when it
        // is null or empty. The value is queued with this task and read by the worker.
        password = comicInfo.mPassword;
        if(password == null || password.length() == 0) {
            password = Preferences.getInstance().getString(R.string.volume_password, "");
        }

        synchronized (LOCK) {
            taskQueue.addLast(new UnpackTask(volumeId, localPath, password));
        }

        VolumeInfo.repository.setComicState(volumeId, VolumeInfo.getStateDownloading());

        synchronized (LOCK) {
            lastStartId = startId;
            // Only one worker runs at a time; while it runs, new tasks are picked up by its loop.
            if (workerThread == null) {
                Logger.logDebug("  worker thread started.");
                workerThread = new Thread(this);
                workerThread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        Logger.logInfo("+ UnpackService#run()");

        // キューが空になる（pollFirst が null を返す）まで処理を続ける
        Iterator<UnpackTask> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            try {
                Logger.logDebug("  next task");
                UnpackTask nextTask = taskQueue.pollFirst();
                if (nextTask == null) {
                    break;
                }

                volumeId = nextTask.volumeId;
                localPath = nextTask.path;

                Logger.logDebug("  volume : " + volumeId + ", " + localPath + " start unpacking.");

                // State 2 is broadcast before the check. A volume whose state is already none is
                // skipped, but the finally block still deletes its archive and resets it.
                sendUnzipState(volumeId, 2);
                if (VolumeInfo.repository.isStateNone(volumeId)) {
                    continue;
                }

                VolumeInfo.repository.setComicState(volumeId, 2);

                try {
                    // Only directory entries are created under the cache dir; file entries go
                    // through PageRecord.saveData.
                    String destPath = getCacheDir().getPath();
                    // Clears old pages first so that a repeated unpack numbers pages from 1
                    // without leaving duplicates.
                    VolumeInfo.repository.deletePages(getApplicationContext(), volumeId);

                    unzipWithPassword(localPath, destPath, nextTask.password);

                    Logger.logDebug("  insert count : 0");
                    // If the volume's state became none during the unzip, no success state is set
                    // or broadcast.
                    if (!VolumeInfo.repository.isStateNone(volumeId)) {
                        VolumeInfo.repository.setComicState(volumeId, 4);
                        sendUnzipState(volumeId, 4);
                    }
                } catch (Exception e) {
                    // On failure, state 8 is broadcast and the partial pages and the download are
                    // reset, so the volume can be downloaded again.
                    Logger.printException(e);
                    sendUnzipState(volumeId, 8);
                    VolumeInfo.repository.deletePages(getApplicationContext(), volumeId);
                    VolumeInfo.repository.resetDownload(volumeId);
                }
            } finally {
                // Runs on success, failure and skip alike. It uses the path field set for the
                // current task, so every processed archive is removed.
                if (localPath != null) {
                    File localFile = new File(localPath);
                    if (localFile.exists()) {
                        deleteRecursively(localFile);
                    }
                }
                if (VolumeInfo.repository.isStateNone(volumeId)) {
                    VolumeInfo.repository.deletePages(getApplicationContext(), volumeId);
                    VolumeInfo.repository.resetDownload(volumeId);
                }
            }
        }
        // If a task was queued after the loop ended but while workerThread was still set,
        // onStartCommand did not start a thread. The else branch starts one here so that task is
        // still processed.
        synchronized (LOCK) {
            workerThread = null;
            if (taskQueue.isEmpty()) {
                stopSelf(lastStartId);
            } else {
                workerThread = new Thread(this);
                workerThread.start();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Orders entries by their file name, which is used as the entry name below, so page numbers follow
     * that order. Null entries compare equal.
     */
    private final Comparator<FileHeader> entryComparator = new Comparator<FileHeader>() {
        @Override
        public int compare(FileHeader e1, FileHeader e2) {
            if (e1 != null && e2 != null) {
                return e1.getFileName().compareTo(e2.getFileName());
            } else {
                return 0;
            }
        }
    };

    /**
     * Returns 0 on every normal path; failures are signalled only by exceptions, which run turns
     * into state 8.
     */
    private int unzipWithPassword(String fileName, String location, String password) throws
            IOException, net.lingala.zip4j.exception.ZipException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        Logger.logInfo("+ unzipWithPassword(String, String, String)");
        // Returns 0 without touching the filesystem when either argument is null.
        if (fileName == null || location == null) {
            return 0;
        }

        Logger.logDebug("  location : " + location);

        ZipInputStream inputStream = null;

        try {
            File destDirectory = new File(location);
            if (!destDirectory.isDirectory()) {
                destDirectory.mkdirs();
            }

            ZipFile zipFile = new ZipFile(fileName);
            // A missing or broken archive (a failed download) takes the failure path.
            if (!zipFile.isValidZipFile()) {
                throw new net.lingala.zip4j.exception.ZipException("not a zip file: " + fileName);
            }
            // An encrypted archive with an empty or null password throws, which run handles as a
            // failure.
            if (zipFile.isEncrypted()) {
                Logger.logDebug("  with password");
                if(!net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty(password)) {
                    throw new NullPointerException();
                }
                zipFile.setPassword(password.toCharArray());
            } else {
                Logger.logDebug("  raw zip file");
            }

            List fileHeaders = zipFile.getFileHeaders();
            // String order is lexical, so 10.jpg sorts before 2.jpg and gets the lower page
            // number.
            Collections.sort(fileHeaders, entryComparator);
            int total = fileHeaders.size();
            // index is the next page number. It advances only when a file is stored, so
            // directories and skipped entries use no page numbers.
            int index = 1;

            Iterator it = fileHeaders.iterator();
            while (it.hasNext()) {
                FileHeader fileHeader = (FileHeader) it.next();
                String entryName = fileHeader.getFileName();

                Logger.logDebug("  file : " + entryName + ", volume : " + volumeId);

                String outputFileName = location + fileSeparator + entryName;
                if (fileHeader.isDirectory()) {
                    File entryDirectory = new File(outputFileName);
                    // Directory entries that would resolve outside the destination are skipped and
                    // not created.
                    if (!isInsideDirectory(destDirectory, entryDirectory)) {
                        Logger.logWarning("  skip entry outside destination : " + entryName);
                        continue;
                    }
                    if (!entryDirectory.isDirectory()) {
                        entryDirectory.mkdirs();
                    }
                } else {
                    // Entries whose names start with __MACOS are skipped and get no page number.
                    if (entryName.startsWith("__MACOS")) {
                        Logger.logWarning("  skip hidden file : " + entryName);
                        continue;
                    }

                    if (fileHeader == null) {
                        throw new net.lingala.zip4j.exception.ZipException("FileHeader is null, cannot get InputStream");
                    }

                    inputStream = zipFile.getInputStream(fileHeader);

                    PageRecord pageRecord = new PageRecord();

                    PageInfo pageInfo = new PageInfo();
                    pageInfo.mComicId = volumeId;
                    pageInfo.mPageNumber = index;
                    pageInfo.mAlreadyRead = false;

                    pageRecord.volumeId = volumeId;
                    pageRecord.pageNumber = index;
                    pageRecord.alreadyRead = false;
                    // The whole entry is read into memory, encrypted with the key from
                    // getAndroidId16 and saved under the volume id and page number. Running out of
                    // memory here is turned into an IOException below.
                    pageRecord.path = PageRecord.saveData(
                            UnpackService.this,
                            CryptoUtil.encryptAes(
                                    CryptoUtil.readStreamBytes(inputStream),
                                    CryptoUtil.getAndroidId16(UnpackService.this)),
                            pageRecord.volumeId,
                            pageRecord.pageNumber);

                    inputStream.close();
                    // Set to null so the finally block does not close the same stream a second
                    // time.
                    inputStream = null;

                    pageInfo.mPath = pageRecord.path;
                    pageInfo.save();
                    ++index;
                }

                // A cancellation, seen as state none, is checked after each entry and ends the
                // loop early.
                if (VolumeInfo.repository.isStateNone(volumeId)) {
                    break;
                }

                long currentId = volumeId;
                // The progress value is index, which is already the next page number, for example
                // 2 after the first page. Broadcasts are skipped whenever index is a multiple of
                // 4, for example after the third page is stored.
                if ((index % 4) != 0) {
                    Intent intent = new Intent("ess.comic.comicviewer.action.UNZIP_STATE");
                    intent.putExtra("volume_id", currentId);
                    intent.putExtra("state", 2);
                    intent.putExtra("max_progress", total);
                    intent.putExtra("progress", index);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
        } catch (OutOfMemoryError oome) {
            Logger.logErrorMessage(" Out Of Memory Error at page0");
            Logger.printException(oome);
            throw new IOException(" Out Of Memory Error at page0");
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return 0;
    }

    /**
     * Canonical paths resolve "..", so with a base of /c an entry a/../../x resolves to /x and is
     * rejected. Adding the separator stops /c2 from matching the base /c.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private void sendUnzipState(long volumeId, int state) {
        Intent intent = new Intent("ess.comic.comicviewer.action.UNZIP_STATE");
        intent.putExtra("volume_id", volumeId);
        // page_count is always 0 in state broadcasts; progress counts travel only in the
        // broadcasts sent from unzipWithPassword.
        intent.putExtra("page_count", 0);
        intent.putExtra("state", state);
        // Delivered only inside this app, to the not-exported receivers of the download screens.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Deletes depth-first, removing children before their directory, because a non-empty directory
     * cannot be deleted. A directory whose listing returns null is left in place.
     */
    private void deleteRecursively(File file) {
        if (!file.exists()) {
            Logger.logError("  file not found : " + file.getPath());
            return;
        }

        if (file.isFile()) {
            Logger.logDebug("  delete file : " + file.getPath());
            file.delete();
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }

            for (File child : children) {
                deleteRecursively(child);
            }

            file.delete();

            Logger.logDebug("  delete dir : " + file.getPath());
        }
    }

    /**
     * Immutable volume id, archive path and password for one queued unpack.
     */
    final class UnpackTask {
        final long volumeId;
        final String path;
        final String password;

        UnpackTask(long volumeId, String path) {
            // Creates a task with a null password.
            this(volumeId, path, null);
        }

        UnpackTask(long volumeId, String path, String password) {
            this.volumeId = volumeId;
            this.path = path;
            this.password = password;
        }
    }
}
