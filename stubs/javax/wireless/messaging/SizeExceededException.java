/*
 * Stand-in for the phone's WMA 2.0 (JSR-205) SizeExceededException: a message or part would be
 * larger than allowed.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {

    public SizeExceededException(String reason) {
        super(reason);
    }
}
