package com.brimelio.cuaderno.util;

import android.util.SparseArray;
import android.view.View;

public final class ViewCache {

    // Child views found by id are cached in a SparseArray stored as the parent's tag.
    public static View findCachedView(final View parent, final int id) {
        // The parent's tag must be unset or already hold this SparseArray; any other tag object
        // fails this cast.
        @SuppressWarnings("unchecked")
        SparseArray<View> cache = (SparseArray<View>) parent.getTag();
        if (cache == null) {
            cache = new SparseArray<View>();
            parent.setTag(cache);
        }
        View cachedView = cache.get(id);
        // An id that is not found caches null, so it is searched again on the next call.
        if (cachedView == null) {
            cachedView = parent.findViewById(id);
            cache.put(id, cachedView);
        }
        return cachedView;
    }

}
