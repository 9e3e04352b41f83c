/*
 * Turns broadcasts that match the loader's filters into content changes on its owning ApiLoader,
 * which reloads now if started or on its next start otherwise. Broadcasts with no action are
 * ignored.
 */
package loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import logging.Logger2;

public class ContentChangeReceiver extends BroadcastReceiver {

    public final ApiLoader<?, ?> loader;

    public final Set<String> ignoredActions;

    public ContentChangeReceiver(ApiLoader<?, ?> loader) {

        this.loader = loader;

        ignoredActions = new HashSet<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            Logger2.log(ContentChangeReceiver.class.getName(), "Received contentChange action: " + intent.getAction() + ", data: " + intent.getDataString());

            // remove returns true only when the action was in the set, so each entry suppresses
            // exactly one matching broadcast and is then gone.
            if (ignoredActions.remove(intent.getAction())) {
                // Don't report it to the loader
            } else {
                loader.onContentChanged();
            }
        }
    }
}
