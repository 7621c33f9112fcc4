package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransKeyDialogTest {

    @Test
    public void hexTurnsIntoBytesOfEitherSign() {
        TransKeyDialog dialog = new TransKeyDialog(Robolectric.setupActivity(Activity.class));
        assertArrayEquals(new byte[] {0x00, (byte) 0xff, 0x7f, (byte) 0x80, 0x1a}, dialog.toByteArray("00FF7f801A"));
    }
}
