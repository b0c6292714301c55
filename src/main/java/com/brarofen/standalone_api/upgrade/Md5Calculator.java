/*
 * Computes a file's MD5 as lowercase hex on an AsyncTask background thread and passes the result
 * to a callback on the main thread. compute starts the task and returns it, so the caller can keep
 * or cancel it. Any read or digest error produces an empty string instead of a hash, which matches
 * no real checksum.
 */
package com.brarofen.standalone_api.upgrade;

import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Calculator {
    public interface Md5Callback {
        void onResult(String hex);
    }

    private final class Md5Task extends AsyncTask<String, Void, String> {
        private final Md5Callback callback;

        Md5Task(Md5Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            String hex = "";
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                input = new FileInputStream(params[0]);
                byte[] bytes = new byte[4096];
                int len;
                // Reads in 4096-byte chunks until read returns -1 at end of file, feeding each
                // chunk to the digest.
                while ((len = input.read(bytes)) > 0) {
                    digest.update(bytes, 0, len);
                }

                hex = toHex(digest.digest());
            } catch (Exception ignored) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            return hex;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // AsyncTask runs onPostExecute on the main thread, so the callback runs there too.
            this.callback.onResult(s);
        }
    }


    // Helper method to compute hex string from byte array.
    private static String toHex(byte[] bytes) {
        // A 16-byte MD5 needs 32 hex characters.
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            // Each byte becomes two characters, high nibble first; for example, 0xA3 becomes "a3".
            // The & 0xf masks off the sign bits that >> copies in from a negative byte.
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    public AsyncTask<?, ?, ?> compute(String filePath, Md5Callback callback) {
        Md5Task md5Task = new Md5Task(callback);
        // An AsyncTask runs only once, so each compute creates a new task; AsyncTask requires
        // execute to be called on the main thread.
        md5Task.execute(filePath);
        return md5Task;
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

}
