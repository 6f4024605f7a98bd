/*
 * Extracts a course archive into a destination folder, optionally decrypting it first and then
 * copying scormAPI.js into place. decryptandunzip decrypts _zipFile into a temporary file inside
 * _location, runs the same entry loop as unzip over it, and deletes the temporary file on success
 * or failure; unzip reads _zipFile directly. Both check every entry with _resolveEntry, create
 * folders with _dirChecker, and finish with moveJavascript when asked. Failures are logged and
 * reported as false rather than thrown.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A class to unzip files, including decryption.
 *
 * The unzip method assumes destination exists
 * The decryptandunzip method decrypts into a temporary file in the destination and also deletes
 * the decrypted file at the end of the operation
 */

public class Decompress {
    /**
     * Both paths are fixed at construction, and every output path is built as _location + "/" +
     * name.
     */
    private String _zipFile;
    private String _location;

    public static final int BUFFER_SIZE = 1024;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }

    /**
     * Decrypts the downloaded course file and unzips the decrypted content.
     *
     * @param decryptJavascript if set to true, copies lms/android/scormAPI.js to lms/scormAPI.js
     * @return true if it is able to decrypt, unzip and copy js successfully
     */
    public boolean decryptandunzip(boolean decryptJavascript, String password) {
        FileInputStream in = null;
        FileOutputStream out = null;
        ZipInputStream zin = null;
        Random rand = new Random();
        // Only gives the temporary file a varying name, such as decrypt_-1734; the number may be
        // negative.
        int randomint = rand.nextInt();
        try {

            //decrypt file
            in = new FileInputStream(_zipFile);
            out = new FileOutputStream(_location + "/" + "decrypt_" + randomint);
            EncryptionUtils.decrypt(password, in, out);
            // The encrypted input is closed here and in is reused for the decrypted file, while
            // out stays open until the finally block.
            in.close();

            //unzip file
            in = new FileInputStream(_location + "/" + "decrypt_" + randomint);
            zin = new ZipInputStream(in);
            ZipEntry ze = null;

            // Entries are written in archive order. A file entry needs its parent folder to exist
            // already, in the destination or from an earlier directory entry; otherwise
            // FileOutputStream throws and the whole call returns false.
            while ((ze = zin.getNextEntry()) != null) {
                // Resolved before the directory check, so directory entries that point outside
                // _location are rejected too.
                File entryFile = _resolveEntry(_location + "/" + ze.getName());
                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read = 0;
                        while ((read = zin.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }


                        zin.closeEntry();
                    } finally {
                        bufout.close();

                        fout.close();
                    }
                }

            }

            // On success the streams are closed here and again by _close in finally; closing an
            // already closed file stream has no effect.
            zin.close();
            in.close();
            //Deletes the decrypted file
            new FileManager().deleteFile(_location + "/" + "decrypt_" + randomint);
            Log.d("LMSAPP", "Unzipping complete. path :  " + _location);
        } catch (Exception e) {
            Log.d("LMSAPP", "Unzipping failed: " + e);
            e.printStackTrace();
            //Deletes the decrypted file, also when it could not be unzipped
            new FileManager().deleteFile(_location + "/" + "decrypt_" + randomint);
            return false;
        } finally {
            _close(out);
            _close(zin);
            _close(in);
        }

        // If the copy fails, this returns false even though extraction succeeded.
        if (decryptJavascript) {
            return moveJavascript();
        }

        return true;
    }

    public boolean unzip(boolean moveJavascript) {
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            in = new FileInputStream(_zipFile);
            zin = new ZipInputStream(in);
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                File entryFile = _resolveEntry(_location + "/" + ze.getName());
                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read = 0;
                        while ((read = zin.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }


                        zin.closeEntry();
                    } finally {
                        bufout.close();

                        fout.close();
                    }
                }

            }

            zin.close();
            Log.d("LMSAPP", "Unzipping complete. path :  " + _location);
        } catch (Exception e) {
            Log.d("LMSAPP", "Unzipping failed: " + e);
            e.printStackTrace();
            return false;
        } finally {
            _close(zin);
            _close(in);
        }

        if (moveJavascript) {
            return moveJavascript();
        }

        return true;
    }

    /**
     * Returns the File only when its canonical path, with .. segments and links resolved, lies
     * inside the destination. With _location /data/c, entry a/b.txt gives /data/c/a/b.txt/, which
     * starts with /data/c/; ../x.txt gives /data/x.txt/ and throws.
     */
    private File _resolveEntry(String path) throws IOException {
        String base = new File(_location + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        File f = new File(path);
        // The appended separator lets the destination folder itself pass, and keeps a sibling such
        // as /data/c2 from matching the prefix /data/c/.
        if (!(f.getCanonicalPath() + File.separator).startsWith(base)) {
            throw new IOException("Zip entry outside destination: " + path);
        }
        return f;
    }

    /**
     * Creates missing parents as well. A failure is only logged, so the next file written into
     * that folder is what fails.
     */
    private void _dirChecker(String dir) {
        Log.d("Unzip", _location + "/" + dir);
        File f = new File(_location + "/" + dir);

        if (!f.isDirectory()) {
            boolean success = f.mkdirs();
            if (!success) {
                Log.d("LMSAPP", "could not create unzipping directory");
            }
        }
    }

    /**
     * Null is ignored and an IOException is printed, not thrown, so use in finally blocks cannot
     * replace the method's own result.
     */
    private static void _close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing source gives false. An existing destination is left unchanged and still counts as
     * success.
     */
    private boolean moveJavascript() {
        //copy /lms/android/scormAPI.js to /lms/scormAPI.js
        File src = new File(_location + "/lms/android/scormAPI.js");

        if (!src.exists()) {
            Log.d("LMSAPP", "javascript does not exist at " + _location + "/lms/android/scormAPI.js");
            return false;
        }

        File dest = new File(_location + "/lms/scormAPI.js");

        if (!dest.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                // Transfer bytes from in to out
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                _close(in);
                _close(out);
            }
            Log.d("LMSAPP", "javascript copied");
        } else {
            Log.d("LMSAPP", "javascript already present");
        }

        return true;
    }

}
