/*
 * Invokes the running MIDlet again with a second contact: after a picture, the invocation.url
 * property is replaced, and the test waits for the viewfinder with that contact before taking and
 * sending a new picture, which must be addressed to the new number.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Job 12: invoked again while running. */
public class InvokedAgainTest {

    @Test
    public void aSecondInvocationBringsTheViewfinderBackAndTheNextSendGoesToTheNewContact() throws Exception {
        Phone phone = Phone.start(SendTest.HOME);
        phone.takePicture();
        System.setProperty("invocation.url", "aupoto:5559876|Work|file%3A%2F%2F%2Fc%3A%2Fwork.png");
        // All three conditions are needed, because the viewfinder alone could still belong to the
        // old contact.
        phone.await("the viewfinder", 20000, () -> phone.state() == 1 && phone.commandLabels().contains("Select")
            && "5559876".equals(Phone.call(phone.stateHandler(), "getContactPhoneNbr")));
        assertEquals("Work", Phone.call(phone.stateHandler(), "getContactName"));
        phone.takePicture();
        File message = SendTest.send(phone, "Send");
        // The first line of message.txt names the recipient; send also closes the phone, so no
        // finally is needed here.
        assertEquals("recipient: 5559876", SendTest.read(message, "message.txt").split("\n")[0]);
    }
}
