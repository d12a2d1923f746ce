/*
 * Carries the clicked Collection with an empty message. The field is package-private, so code in
 * this package can also read it directly.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.Collection;

public class ClickCollectionEvent extends BaseEvent {
    Collection collection;
    public ClickCollectionEvent(Collection collection) {
        super("");
        this.collection = collection;
    }

    public Collection getCollection() {
        return collection;
    }
}
