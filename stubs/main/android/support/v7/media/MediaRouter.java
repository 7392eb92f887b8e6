// Stand-in for mediarouter-v7's MediaRouter (not served): one route, the stand-in cast device of
// com.google.android.gms.cast.CastDevice, selected and unselected by the stand-in cast button.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
    private static MediaRouter instance;
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final RouteInfo castRoute = new RouteInfo(CastMediaControlIntent.categoryForCast(""), CastDevice.DEVICE.toBundle());
    private RouteInfo selected;

    /**
     * The context is ignored in this stub, which serves only its one fixed cast route instead of
     * routes found by the library's providers.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * The flags are ignored in this stub, while the library uses them, such as
     * CALLBACK_FLAG_REQUEST_DISCOVERY to ask for route discovery.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Selects the cast route for the callbacks whose selector it matches, or unselects it when selected. */
    public void toggleRoute(MediaRouteSelector selector) {
        if (selected != null) {
            selected = null;
            for (Map.Entry<Callback, MediaRouteSelector> e : new LinkedHashMap<>(callbacks).entrySet()) {
                e.getKey().onRouteUnselected(this, castRoute);
            }
        } else if (selector.matches(castRoute)) {
            selected = castRoute;
            for (Map.Entry<Callback, MediaRouteSelector> e : new LinkedHashMap<>(callbacks).entrySet()) {
                if (e.getValue().matches(castRoute)) {
                    e.getKey().onRouteSelected(this, castRoute);
                }
            }
        }
    }

    public static final class RouteInfo {
        final String category;
        private final Bundle extras;

        RouteInfo(String category, Bundle extras) {
            this.category = category;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
