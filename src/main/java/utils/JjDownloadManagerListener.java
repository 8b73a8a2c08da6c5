/*
 * Receives the stages of a JjDownloadManager download: onSuccess gets the absolute path of the
 * saved file, and onFailed gets the exception that stopped it.
 */
package utils;

/**
 * 下载回调，均在UI线程执行
 */
public interface JjDownloadManagerListener {
    void onPrepare();

    void onSuccess(String path);

    void onFailed(Throwable error);
}
