package ru.solvanor.beeline_wallet.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadUtil {

    /**
     * Writes the body to a fixed file name in the public Downloads folder, overwriting any earlier
     * copy. Errors during the copy are not thrown; the result is true only when the copy completes,
     * and only a failure while closing is thrown.
     */
    public boolean saveFileToDisc(ResponseBody body) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File outFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "covid certification.pdf");

            // Copies the body through a fixed-size buffer until read returns -1, writing only the
            // bytes actually read each time.
            byte[] fileReader = new byte[4069];
            body.contentLength();
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(outFile);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (Exception ignore) {

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return false;
    }
}
