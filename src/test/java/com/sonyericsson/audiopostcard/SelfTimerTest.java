package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: the self-timer counts down about ten seconds; the select key cancels it. */
public class SelfTimerTest {

    @Test
    public void theCountdownTakesThePictureAndTheSelectKeyCancelsIt() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.await("the commands", 10000, () -> phone.commandLabels().contains("Self-timer"));
            phone.command("Self-timer");
            phone.await("the timer list", 10000, () -> phone.state() == 8 && phone.current() != null
                && "Self-timer".equals(phone.current().getTitle()));
            phone.key(Phone.DOWN);
            phone.key(Phone.SELECT);
            phone.await("the viewfinder", 10000, () -> phone.state() == 1 && phone.commandLabels().contains("Self-timer"));

            phone.command("Select");
            phone.await("the countdown", 10000, () -> !phone.commandLabels().contains("Select"));
            Phone.sleep(2000);
            phone.key(Phone.SELECT);
            phone.await("the cancelled countdown", 10000, () -> phone.commandLabels().contains("Self-timer"));
            assertEquals(1, phone.state());
            assertEquals(0, phone.file("c:/pictures").list().length);

            long start = System.currentTimeMillis();
            phone.takePicture();
            long took = System.currentTimeMillis() - start;
            assertTrue("took " + took + " ms", took >= 9500 && took < 30000);
            assertTrue(phone.file("c:/pictures/Postcard001.jpeg").exists());
        } finally {
            phone.close();
        }
    }
}
