// Stand-in for Google Play services' Cast API (it needs the Play services app and a cast device):
// drives the stand-in CastDevice of this machine; results come on the main looper.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";
    public static final Api<CastOptions> API = new Api<>();
    public static final CastApi CastApi = new CastApi();

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }

    public static final class CastOptions {
        private final CastDevice device;

        private CastOptions(CastDevice device) {
            this.device = device;
        }

        public CastDevice getDevice() {
            return device;
        }

        /**
         * The listener is dropped in this stub, so onApplicationDisconnected is never called,
         * unlike the library, which reports receiver disconnects to it.
         */
        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device);
        }

        public static final class Builder {
            private final CastDevice device;

            private Builder(CastDevice device) {
                this.device = device;
            }

            public CastOptions build() {
                return new CastOptions(device);
            }
        }
    }

    public static final class CastApi {
        private static CastDevice device(GoogleApiClient client) {
            return client.getCastOptions().getDevice();
        }

        /**
         * relaunchIfRunning is ignored and the result always reports status 0 and a fresh launch,
         * while the library can fail or join an app already running.
         */
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                final String applicationId, boolean relaunchIfRunning) {
            final String sessionId = device(client).launch(applicationId);
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                public Status getStatus() {
                    return new Status(0);
                }

                public ApplicationMetadata getApplicationMetadata() {
                    return new ApplicationMetadata("Phone eye receiver " + applicationId);
                }

                public String getApplicationStatus() {
                    return "Ready";
                }

                public String getSessionId() {
                    return sessionId;
                }

                public boolean getWasLaunched() {
                    return true;
                }
            });
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            device(client).endSession();
            return new PendingResult<Status>(new Status(0));
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            device(client).openChannel(namespace, callbacks);
        }

        /**
         * The namespace is ignored in this stub: the device's one channel closes whatever
         * namespace is given.
         */
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            device(client).closeChannel();
        }

        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            return new PendingResult<Status>(new Status(device(client).receive(namespace, message) ? 0 : 2001));
        }
    }
}
