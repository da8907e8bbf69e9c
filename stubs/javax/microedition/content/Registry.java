/*
 * Stand-in for the phone's JSR-211 (Content Handler API) Registry, and for the contacts
 * application that invokes this MIDlet.
 *
 * The invoking side is the system property "invocation.url": a request is pending while it holds
 * a URL not yet handed over. The server polls the property, so setting it anew while the MIDlet
 * runs is a second invocation: the listener is told, as on the phone. The same URL set again is
 * not seen as new.
 */
package javax.microedition.content;

import java.util.Timer;
import java.util.TimerTask;

public class Registry {

    private static final String URL_PROPERTY = "invocation.url";

    /** How often the server looks at the property, in ms. */
    private static final long POLL_PERIOD = 200;

    /** The server last given out; one MIDlet runs at a time. */
    private static Server server;

    /**
     * Gives the server of the content handler implemented by the class. Each call starts a fresh
     * server (the MIDlet asks once per start), so nothing has been handed over yet.
     *
     * @param classname the content handler's class name; any class is served here
     */
    public static synchronized ContentHandlerServer getServer(String classname)
            throws ContentHandlerException {
        if (server != null) {
            server.stop();
        }
        server = new Server();
        return server;
    }

    private static final class Server implements ContentHandlerServer {

        private final Timer poller = new Timer("invocation poller", true);
        private RequestListener listener;
        /** The URL the listener was last told about. */
        private String told;
        /** The URL last handed over by getRequest. */
        private String handedOver;

        Server() {
            poller.schedule(new TimerTask() {
                public void run() {
                    tellListener(false);
                }
            }, POLL_PERIOD, POLL_PERIOD);
        }

        void stop() {
            poller.cancel();
        }

        /** @return the URL of the pending request, or null */
        private String pendingUrl() {
            String url = System.getProperty(URL_PROPERTY);
            if (url == null || url.equals(handedOver)) {
                return null;
            }
            return url;
        }

        public synchronized Invocation getRequest(boolean wait) {
            String url = pendingUrl();
            if (url == null) {
                return null;
            }
            handedOver = url;
            return new Invocation(url);
        }

        public boolean finish(Invocation invocation, int status) {
            invocation.status = status;
            return false;
        }

        public void setListener(RequestListener listener) {
            synchronized (this) {
                this.listener = listener;
            }
            tellListener(true);
        }

        /**
         * Tells the listener when a request is pending: always, or only when it was not told
         * about this URL yet. It is called outside the lock, as it calls back into the server.
         */
        private void tellListener(boolean always) {
            RequestListener toTell = null;
            synchronized (this) {
                String url = pendingUrl();
                if (listener != null && url != null && (always || !url.equals(told))) {
                    told = url;
                    toTell = listener;
                }
            }
            if (toTell != null) {
                toTell.invocationRequestNotify(this);
            }
        }
    }
}
