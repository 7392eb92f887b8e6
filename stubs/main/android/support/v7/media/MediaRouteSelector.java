// Stand-in for mediarouter-v7's MediaRouteSelector (not served): the control categories a route must support.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> categories;

    private MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    /** True when the route supports one of this selector's categories. */
    boolean matches(MediaRouter.RouteInfo route) {
        for (String category : categories) {
            if (category.startsWith(route.category)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(categories);
        }
    }
}
