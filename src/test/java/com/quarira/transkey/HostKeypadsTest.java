package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostKeypadsTest {

    private static final byte[] BYTES = {0x00, (byte) 0xff, 0x7f, (byte) 0x80, 0x1a};

    @Test
    public void dialogTurnsHexIntoBytesOfEitherSign() {
        TransKeyDialog dialog = new TransKeyDialog(Robolectric.setupActivity(Activity.class));
        assertArrayEquals(BYTES, dialog.toByteArray("00FF7f801A"));
    }

    @Test
    public void inlineKeypadTurnsHexIntoBytesOfEitherSign() {
        TransKeyWebCtrl inline = new TransKeyWebCtrl(Robolectric.setupActivity(Activity.class));
        assertArrayEquals(BYTES, inline.toByteArray("00FF7f801A"));
    }

    @Test
    public void inlineKeypadCancelledBeforeItIsShownDoesNothing() {
        new TransKeyWebCtrl(Robolectric.setupActivity(Activity.class)).cancel();
    }
}
