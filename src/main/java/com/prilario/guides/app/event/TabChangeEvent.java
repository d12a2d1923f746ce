/*
 * Carries the CategoryInfo for a tab change with an empty message. The field is package-private,
 * so code in this package can read it directly.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.CategoryInfo;

public class TabChangeEvent extends BaseEvent {
    CategoryInfo categoryInfo;

    public TabChangeEvent(CategoryInfo categoryInfo) {
        super("");
        this.categoryInfo = categoryInfo;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }
}
