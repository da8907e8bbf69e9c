/*
 * Checks how the MIDlet takes its start request. An aupoto: URL leads to the viewfinder, and its
 * number, name and icon are stored in the state handler. Another scheme, or a request with no URL,
 * ends the MIDlet, and the capture settings keep their formats when the device properties are
 * absent. The request without a URL comes from a ContentHandlerServer placed in the MIDlet's
 * contentHandler field before invocationRequestNotify is called. The last test registers further
 * URLs by setting the invocation field and calling registerContactInfo directly.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.RequestListener;

import org.junit.Test;

/** Job 1: start from a contact. */
public class StartFromContactTest {

    @Test
    public void invokedWithAContactReachesTheViewfinderAndKeepsTheContact() {
        Phone phone = Phone.start("aupoto:5551234|Home|file%3A%2F%2F%2Fc%3A%2Fcontact.png");
        try {
            // start has already waited for the viewfinder, so the commands are read at once, in
            // the order the screen lists them.
            assertEquals("|Select|Back|Night mode|Self-timer|Effects|", phone.commandLabels());
            // The contact is awaited rather than read at once.
            phone.await("the contact", 20000, () -> "5551234".equals(Phone.call(phone.stateHandler(), "getContactPhoneNbr")));
            assertEquals("Home", Phone.call(phone.stateHandler(), "getContactName"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void anotherSchemeEndsTheMidlet() {
        // launch rather than start, since the viewfinder never comes; only the end is awaited.
        Phone phone = Phone.launch("tel:5551234", Phone.SCENE);
        phone.await("the MIDlet to end", 20000, phone::ended);
        assertTrue(phone.ended());
    }

    /** The request thread fails on an invocation without a URL: the MIDlet ends. */
    @Test
    public void anInvocationWithoutUrlEndsTheMidlet() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        ContentHandlerServer server = new ContentHandlerServer() {
            public Invocation getRequest(boolean wait) {
                // Every request gives an Invocation with a null URL; finish and setListener do
                // nothing.
                return new Invocation(null);
            }

            public boolean finish(Invocation invocation, int status) {
                return false;
            }

            public void setListener(RequestListener listener) {
            }
        };
        try {
            // The server replaces the MIDlet's handler first, so the notification reads its
            // request from it.
            Phone.set(phone.midlet, "contentHandler", server);
            ((RequestListener) phone.midlet).invocationRequestNotify(server);
            phone.await("the MIDlet to end", 20000, phone::ended);
        } finally {
            phone.close();
        }
    }

    /** A device that does not define the capture properties keeps the formats it has. */
    @Test
    public void settingsWithoutCapturePropertiesKeepTheFormats() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // Clearing the capture properties after start and then calling initialize again makes
            // the settings read a device without them.
            System.clearProperty("supports.audio.capture");
            System.clearProperty("supports.video.capture");
            phone.method("util.SettingsManager", "initialize").invoke(null);
            assertEquals("amr", phone.method("util.SettingsManager", "getAudioType").invoke(null));
            // amr and encoding=jpeg are the same values the properties gave at start.
            assertEquals("encoding=jpeg", phone.method("util.SettingsManager", "getImageFormat").invoke(null));
        } finally {
            phone.close();
        }
    }

    /** The URL's fields: an empty one between two bars counts; a trailing bar or fewer than three leave the contact. */
    @Test
    public void splitsTheInvocationUrlIntoNumberNameAndIcon() {
        // The empty name between two bars counts as a field, so the contact is 111, an empty name
        // and icon.
        Phone phone = Phone.start("aupoto:111||icon");
        try {
            // The contact is registered just after the viewfinder is set up.
            phone.await("the contact", 20000, () -> "111".equals(Phone.call(phone.stateHandler(), "getContactPhoneNbr")));
            // A URL ending in a bar, and one with a single field; neither may replace the contact.
            String[] urls = {"aupoto:222|Two|", "aupoto:333"};
            // Loops one past the array, so the contact is checked before the first URL and after
            // each one.
            for (int i = 0; i <= urls.length; i++) {
                assertEquals("111", Phone.call(phone.stateHandler(), "getContactPhoneNbr"));
                assertEquals("", Phone.call(phone.stateHandler(), "getContactName"));
                assertEquals("icon", Phone.call(phone.stateHandler(), "getContactImageUrl"));
                if (i < urls.length) {
                    // Sets the invocation field and calls registerContactInfo directly, as a new
                    // request would, without going through the emulator.
                    Phone.set(phone.midlet, "invocation", new Invocation(urls[i]));
                    Phone.call(phone.midlet, "registerContactInfo");
                }
            }
            // Neither URL ends the MIDlet.
            assertTrue(!phone.ended());
        } finally {
            phone.close();
        }
    }
}
