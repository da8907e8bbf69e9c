/*
 * Stand-in for the phone's JSR-211 (Content Handler API) ContentHandlerException. The registry
 * stand-in serves every application, so nothing raises it here.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
}
