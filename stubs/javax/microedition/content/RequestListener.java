/*
 * Stand-in for the phone's JSR-211 (Content Handler API) RequestListener: the content handler
 * server tells it when a request is pending.
 */
package javax.microedition.content;

public interface RequestListener {

    /**
     * Called when a request is pending for the content handler.
     *
     * @param handler the server that holds the request
     */
    void invocationRequestNotify(ContentHandlerServer handler);
}
