/*
 * Stand-in for the phone's JSR-211 (Content Handler API) Invocation: one request of an invoking
 * application (here the contacts application) with its URL and status.
 */
package javax.microedition.content;

public final class Invocation {

    /** Status of a request handed over to the content handler. */
    public static final int ACTIVE = 2;

    /** Status of a request finished successfully. */
    public static final int OK = 5;

    private final String url;

    /** Set on hand-over and by ContentHandlerServer.finish. */
    int status;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
