/*
 * Stand-in for the phone's JSR-211 (Content Handler API) Invocation: one request of an invoking
 * application (here the contacts application) with its URL.
 */
package javax.microedition.content;

public final class Invocation {

    /** Status of a request finished successfully. */
    public static final int OK = 5;

    private final String url;

    /** The status the handler finished the request with (HOST.md: finish records it). */
    int status;

    public Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
