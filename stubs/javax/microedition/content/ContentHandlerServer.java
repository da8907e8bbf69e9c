/*
 * Stand-in for the phone's JSR-211 (Content Handler API) ContentHandlerServer: the side of a
 * content handler that receives the requests of invoking applications. Registry.getServer gives
 * the implementation.
 */
package javax.microedition.content;

public interface ContentHandlerServer {

    /**
     * Hands over the pending request.
     *
     * @param wait the stand-in never blocks, whatever this says
     * @return the pending request, or null when none is pending
     */
    Invocation getRequest(boolean wait);

    /**
     * Finishes a request with a status, such as Invocation.OK, recorded on the invocation.
     *
     * @return false: the application need not exit
     */
    boolean finish(Invocation invocation, int status);

    /**
     * Sets the listener told of pending requests; null removes it.
     */
    void setListener(RequestListener listener);
}
