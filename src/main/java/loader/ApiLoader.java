package loader;

import android.content.Context;
import android.content.IntentFilter;

import androidx.loader.content.Loader;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;

import logging.Logger2;

/**
 * Runs an OAX request, passes its raw result T through transform and keeps the resulting V until
 * reset. If filters are given, matching broadcasts mark the content as changed.
 */
public abstract class ApiLoader<T, V> extends Loader<V> implements ResultListener<T> {

    public final OAX oax;
    public final IntentFilter[] filters;

    public ContentChangeReceiver receiver;
    public V result;

    public ApiLoader(Context context) {
        this(context, null);
    }

    public ApiLoader(Context context, IntentFilter[] filters) {
        super(context);

        // The application context keeps the OAX instance from being tied to the caller's context.
        this.oax = new OAX(context.getApplicationContext());
        this.filters = filters;
    }

    /**
     * Verarbeitungsschritt für das Ergebnis bis ein gültiges Datenobjekt erzeugt wird
     */
    public abstract V transform(T result);

    /**
     * Startet den Ladevorgang; das Ergebnis geht an den übergebenen Listener
     */
    public abstract void execute(ResultListener<T> resultListener);

    public OAX getOax() {
        return oax;
    }

    @Override
    public void deliverResult(V data) {
        Logger2.log("Loader#" + getId(), "deliverResult()");
        if (isReset()) {
            Logger2.log("Loader#" + getId(), "isReset() -> return");
            // The Loader has been reset; ignore the result.
            // This can happen when the Loader is reset while an asynchronous query
            // is working in the background.
            return;
        }

        // Cached even while stopped, so the next onStartLoading can hand it out again without a
        // new request.
        result = data;

        if (isStarted()) {
            Logger2.log("Loader#" + getId(), "isStarted() -> super.deliverResult");
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(data);
        }
    }

    @Override
    public void onForceLoad() {
        Logger2.log("Loader#" + getId(), "onForceLoad");
        super.onForceLoad();


        // start request and deliver in Callback interface method onResult
        execute(this);
    }

    @Override
    public void onReset() {
        Logger2.log("Loader#" + getId(), "onReset");
        super.onReset();

        // A result that still arrives after reset is dropped by the isReset check in
        // deliverResult.
        oax.cancel();
        result = null;
        // The Loader is being reset, so we should stop monitoring for changes.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onStartLoading() {
        Logger2.log("Loader#" + getId(), "onStartLoading");
        super.onStartLoading();

        // The Observer should be registered as soon as the loader is in a
        // started state, so that we can monitor when the data changes which
        // might cause the Loader to want to deliver new results.
        if (receiver == null && filters != null && filters.length > 0) {
            // One receiver is registered for all filters. The null check prevents registering
            // twice on repeated starts, and onReset unregisters it.
            receiver = new ContentChangeReceiver(this);
            for (IntentFilter filter : filters) {
                getContext().registerReceiver(receiver, filter);
            }
        }

        if (result == null) {
            // If the data's not cached, let the Loader trigger an asynchronous
            // load.
            Logger2.log("Loader#" + getId(), "no cached result -> forceLoad");
            forceLoad();
        } else if (takeContentChanged()) {
            // If the Loader was ever stopped after any deliverResult, and the
            // underlying data changed, a forceLoad() is eager for new data.
            Logger2.log("Loader#" + getId(), "takeContentChanged -> forceLoad");
            forceLoad();
        } else {
            // The Loader doesn't need to do a potentially expensive load, but
            // returns existing data synchronously.
            Logger2.log("Loader#" + getId(), "cached result -> super.deliverResult");
            super.deliverResult(result);
        }
    }

    @Override
    public void onStopLoading() {
        Logger2.log("Loader#" + getId(), "onStopLoading");
        super.onStopLoading();

        // Note that we leave the observer as is. Loaders in a stopped state
        // should still monitor the data source for changes so that the Loader
        // will know to force a new load if it is ever started again.
    }

    /**
     * If transform returns null, result stays null and the next onStartLoading starts another
     * load.
     */
    @Override
    public void onResult(T data) {
        // notify loader and clients
        deliverResult(transform(data));
    }
}
