/*
 * Stand-in for the phone's WMA 2.0 (JSR-205) Message: what a MessageConnection sends. The
 * program only builds multipart messages, so the members live in MultipartMessage.
 */
package javax.wireless.messaging;

public interface Message {
}
