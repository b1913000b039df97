/*
 * Keeps a process-wide list of update entries, each tying an asset context to a controller, and
 * looks them up by plugin id. update() validates its arguments, cancels and drops any entry with
 * the same plugin id, then registers a fresh one, so repeated calls for one plugin replace an
 * entry rather than add another. Lookups return the first match's controller or local asset
 * version, and cancelUpdate() asks every registered controller to cancel.
 */
package io.anyline.products;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import io.anyline.trainer.AssetContext;
import io.anyline.trainer.AssetController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AnylineUpdater {

    /**
     * Static registry shared by every caller, one entry per plugin id at most as long as update()
     * is the only writer. The methods below that read or change it hold the class lock, so a
     * lookup and the following change, and each loop over it, run as one step.
     */
    private static final List<UpdateEntry> updates = Collections.synchronizedList(new ArrayList<UpdateEntry>());

    private static boolean matchesContext(AssetContext assetContext, UpdateEntry entry) {
        // Objects.equals lets two null plugin ids count as a match.
        return Objects.equals(entry.getAssetContext().getPluginId(), assetContext.getPluginId());
    }

    private static boolean matchesContextNullSafe(AssetContext assetContext, UpdateEntry entry) {
        AssetContext entryContext = entry != null ? entry.getAssetContext() : null;
        return Objects.equals(entryContext.getPluginId(), assetContext.getPluginId());
    }

    public static synchronized void cancelUpdate() {
        // Each controller only schedules its cancel on the worker pool, so this returns before any
        // download stops, and the entries stay registered.
        for (UpdateEntry update : updates) {
            update.getController().cancelUpdate();
        }

    }

    public static synchronized AssetController getControllerForPluginId(final String pluginId) {
        // pluginId must be non-null, since hasPluginId calls equals on it; null is returned when
        // no entry matches.
        Optional<UpdateEntry> entry = Iterables.tryFind(updates, input -> hasPluginId(pluginId, input));
        return entry.isPresent() ? entry.get().getController() : null;
    }

    public static synchronized String getLocalAssetVersion(AssetContext assetContext) {
        Optional<UpdateEntry> entry = Iterables.tryFind(updates, candidate -> matchesContext(assetContext, candidate));
        // Null when no entry matches, and also when the matched controller has no asset service
        // yet.
        return entry != null && entry.isPresent() ? entry.get().getController().getAssetVersion() : null;
    }

    public static synchronized void update(Context context, AssetContext assetContext, IAnylineUpdateDelegate delegate) {
        if (assetContext == null) {
            throw new IllegalArgumentException("AssetContext is null");
        } else if (delegate == null) {
            throw new IllegalArgumentException("Update Delegate is null");
        } else {
            // The old controller is asked to cancel before its entry is removed; the cancel runs
            // later on the worker pool, so it may still be finishing after the new entry is added.
            Optional<UpdateEntry> entry = Iterables.tryFind(updates, input -> matchesContextNullSafe(assetContext, input));
            if (entry != null && entry.isPresent()) {
                entry.get().getController().cancelUpdate();
                updates.remove(entry.get());
            }

            // context must be non-null; only its application context is handed to the new entry.
            updates.add(new UpdateEntry(context.getApplicationContext(), assetContext, delegate));
        }
    }

    private static boolean hasPluginId(String pluginId, UpdateEntry entry) {
        AssetContext context = entry.getAssetContext();
        // instanceof is false for null, so an entry without an asset context never matches.
        if (context instanceof AssetContext) {
            return pluginId.equals(context.getPluginId());
        } else {
            return false;
        }
    }
}
