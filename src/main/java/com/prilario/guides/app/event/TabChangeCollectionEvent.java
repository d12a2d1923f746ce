/*
 * Carries the Collection for a tab change with an empty message. The field is package-private, so
 * code in this package can read it directly.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.Collection;

public class TabChangeCollectionEvent extends BaseEvent {
    Collection collection;
    public TabChangeCollectionEvent(Collection collection) {
        super("");
        this.collection = collection;
    }

    public Collection getCollection() {
        return collection;
    }
}
