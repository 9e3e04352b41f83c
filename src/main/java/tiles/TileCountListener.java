package tiles;

/** Follows TileCounter.calculate(); isCancelled() stops it. */
public interface TileCountListener {
    void onStart();

    void onProgress(int count);

    void onFinish();

    boolean isCancelled();
}
