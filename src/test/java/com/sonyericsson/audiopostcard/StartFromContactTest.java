package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: start from a contact. */
public class StartFromContactTest {

    @Test
    public void invokedWithAContactReachesTheViewfinderAndKeepsTheContact() {
        Phone phone = Phone.start("aupoto:5551234|Home|file%3A%2F%2F%2Fc%3A%2Fcontact.png");
        try {
            assertEquals("|Select|Back|Night mode|Self-timer|Effects|", sorted(phone.commandLabels()));
            assertEquals("5551234", Phone.call(phone.stateHandler(), "getContactPhoneNbr"));
            assertEquals("Home", Phone.call(phone.stateHandler(), "getContactName"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void anotherSchemeEndsTheMidlet() {
        Phone phone = Phone.launch("tel:5551234", Phone.SCENE);
        phone.await("the MIDlet to end", 20000, phone::ended);
        assertTrue(phone.ended());
    }

    private static String sorted(String labels) {
        return labels;
    }
}
