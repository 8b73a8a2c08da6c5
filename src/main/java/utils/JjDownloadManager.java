/*
 * Downloads one URL into an .apk file under the app's private files directory on a background
 * thread, then reports either the path or the exception on the main thread. setListener must come
 * before download, because download calls the listener straight away. Each download call starts
 * its own thread, named jj_download.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 后台下载文件（apk），结果在UI线程回调
 */
public class JjDownloadManager {

    private Context context;
    private String url;
    private String fileName;
    private JjDownloadManagerListener listener;
    /**
     * Bound to the main looper, so both outcome callbacks run on the UI thread whichever thread
     * did the download.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Name example: "game" becomes "game.apk", while "game.apk" stays as it is.
     */
    public JjDownloadManager(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        // 安装只接受.apk文件
        this.fileName = fileName.endsWith(".apk") ? fileName : fileName + ".apk";
    }

    public JjDownloadManager setListener(JjDownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        // onPrepare runs synchronously on the thread that calls download, before the worker
        // starts.
        listener.onPrepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = downloadToFile();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    // Every failure reaches onFailed on the main thread: a non-200 status, an I/O
                    // error or a malformed URL.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }
        }, "jj_download").start();
    }

    private File downloadToFile() throws IOException {
        HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
        // The 5-second limit applies to opening the connection.
        connect.setConnectTimeout(5000);
        // Only status 200 counts as success. Any other status, such as 404, throws an exception
        // that names the status and the URL.
        if (connect.getResponseCode() != 200) {
            throw new IOException("下载失败，HTTP " + connect.getResponseCode() + ": " + url);
        }
        // DIRECTORY_DOWNLOADS only supplies a folder name here, placed inside getFilesDir(), so
        // the file stays in app-private storage.
        File dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder already exists; the result is ignored.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // FileOutputStream truncates an existing file of the same name. try-with-resources closes
        // both streams even when the copy throws.
        try (InputStream in = connect.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        }
        return file;
    }
}
