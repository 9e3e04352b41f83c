/*
 * Callback contract for a download: final result, byte and speed progress, and a cancellation
 * poll.
 */
package app.offline;

public interface ProgressListener<T> {
  void onResult(T result);

  void onProgress(long downloadedBytes, long contentLengthBytes, long downloadSpeed);

  boolean isCancelled();
}
