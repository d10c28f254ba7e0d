/*
 * Keeps each payload as one file in an ea_cache_android folder under the given data directory,
 * named by an endpoint prefix, a dash and a random UUID. store writes a new file, getAll reads
 * every file back and recovers its endpoint from the name prefix, and delete removes the file
 * named by the payload's handle. Each file operation holds the FileLock for that filename, a write
 * lock for store and delete and a read lock for reading. Exceptions are logged, not thrown, so
 * callers see a failure only as a missing file or a smaller set.
 */
package com.pelvotix.services.erroranalytics.datastore;

import android.util.Log;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class FilePayloadStorage implements IPayloadStorage {
    private static final String DATA_PATH = "ea_cache_android";
    private File cacheDir;

    public FilePayloadStorage(String dataDir) {
        try {
            cacheDir = new File(dataDir, DATA_PATH);
        } catch (Exception e) {
            Tools.logException(e, "constructor/1");
        }
    }

    @Override
    public void delete(StoredPayload payload) {
        // Determine pathname/filename:
        String filename = (String) payload.getHandle();
        try {
            File f = new File(cacheDir, filename);
            // On a lock timeout the file stays, so a later getAll returns it again and it is sent
            // again.
            if (!FileLock.acquireWriteLock(filename)) {
                Log.e("SDK-EA-Android", "Unable to acquire write lock for deleting: " + filename);
                return;
            }

            try {
                if (!f.delete()) {
                    Log.e("SDK-EA-Android", "Unable to delete file: " + f);
                }
            } finally {
                // Released in finally so a failed delete never leaves the write lock held.
                FileLock.unlockWriteLock(filename);
            }
        } catch (Exception e) {
            Tools.logException(e, "delete/1");
        }
    }

    @Override
    public Set<StoredPayload> getAll() {
        Set<StoredPayload> payloads = new HashSet<>();

        try {
            // listFiles returns null when the folder does not exist yet, such as before the first
            // store, and the result is then an empty set.
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        final String filename = file.getName();
                        if (FileLock.acquireReadLock(filename)) {
                            try {
                                // Read under the read lock, so a file that store is writing under
                                // the write lock for the same name is not read half-written.
                                String content = readFile(file);

                                Endpoint endpoint = endpointForFilename(filename);
                                // Files without a known prefix are skipped but stay on disk.
                                if (endpoint != null)
                                    payloads.add(new StoredPayload(content, endpoint, filename));
                            } finally {
                                FileLock.unlockReadLock(file.getName());
                            }
                        } else {
                            Log.e("SDK-EA-Android", "Unable to acquire read lock for reading: " + filename);
                        }
                    } catch (IOException readException) {
                        Tools.logException(readException, "getAll/1");
                        // An unreadable file is deleted so later calls do not keep failing on it;
                        // this runs after the finally block has released the read lock.
                        if (!file.delete()) {
                            Log.w("SDK-EA-Android", "Unable to delete file after exception: " + file);
                        }
                    } catch (Exception e) {
                        Tools.logException(e, "getAll/2");
                    }
                }
            }
        } catch (Exception e) {
            Tools.logException(e, "getAll/3");
        }

        return payloads;
    }

    private String readFile(File file) throws IOException {
        Scanner scanner = new Scanner(file);
        try {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token. On an empty file, next throws NoSuchElementException, which getAll
            // logs without deleting the file.
            return scanner.useDelimiter("\\A").next();
        } finally {
            scanner.close();
        }
    }

    private Endpoint endpointForFilename(String filename) {
        Endpoint endpoint = null;
        // Only the text before the first dash is checked, so the UUID's own dashes do not matter:
        // a name such as start-abc maps to Start.
        String[] parts = filename.split("-");
        if (parts.length != 0) {
            String prefix = parts[0];
            if (prefix.equals("error"))
                endpoint = Endpoint.Error;
            else if (prefix.equals("start"))
                endpoint = Endpoint.Start;
            else {
                Log.e("SDK-EA-Android", "Strange filename: " + filename);
            }
        }

        return endpoint;
    }

    private String prefixForEndpoint(Endpoint endpoint) {
        String prefix;
        // store calls this outside its try block, so the NullPointerException from a null endpoint
        // reaches store's caller.
        switch (endpoint) {
            case Start:
                prefix = "start";
                break;
            case Error:
                prefix = "error";
                break;
            default:
                Log.e("SDK-EA-Android", "Unknown endpoint: " + endpoint.toString());
                return null;
        }
        return prefix;
    }

    @Override
    public void store(String content, Endpoint endpoint) {
        String prefix = prefixForEndpoint(endpoint);
        if (prefix == null)
            return;

        // A random UUID gives each payload its own file, so stores do not overwrite each other and
        // the lock for the new name is normally free.
        String filename = prefix + "-" + UUID.randomUUID().toString();
        File file = null;
        try {
            file = new File(cacheDir, filename);

            if (!FileLock.acquireWriteLock(filename)) {
                Log.e("SDK-EA-Android", "Unable to acquire write lock for storing: " + filename);
                return;
            }

            try {
                // Ensure path exists:
                if (!file.getParentFile().exists()) {
                    // Creates the cache folder on first use; a failure is only logged, and
                    // creating or writing the file below then throws IOException.
                    if (!file.getParentFile().mkdirs()) {
                        Log.w("SDK-EA-Android", "Can't create dirs for: " + file);
                    }
                }
                // False only means the file already exists; FileWriter below truncates and writes
                // it anyway.
                if (!file.createNewFile()) {
                    Log.w("SDK-EA-Android", "Unable to create new file: " + file);
                }

                if (!file.setWritable(true)) {
                    Log.w("SDK-EA-Android", "Unable to set writable on file: " + file);
                }

                // Closed in finally so the file handle is released even when write throws.
                FileWriter writer = new FileWriter(file);
                try {
                    writer.write(content);
                } finally {
                    writer.close();
                }
            } finally {
                // Released before the catch blocks run, so the cleanup delete below happens
                // without the lock.
                FileLock.unlockWriteLock(filename);
            }
        } catch (IOException writeException) {
            Tools.logException(writeException, "store/1");
            try {
                // Removes a partly written file after an IOException, so getAll does not return
                // partial content.
                if (!file.delete()) {
                    Log.w("SDK-EA-Android", "Unable to delete file after exception: " + file);
                }
            } catch (Exception e) {
                Tools.logException(e, "store/2");
            }
        } catch (Exception e) {
            Tools.logException(e, "store/3");
        }
    }
}
