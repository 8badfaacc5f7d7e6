/*
 * Receives completion, status, failure and read-progress notices from storage work.
 */
package pro.sytelor.storage;

public interface StorageCallback {
    void onDone();
    void onStatus(int code);
    void onFailure(int code, String msg);
    void onProgress(long read, long count);
}
