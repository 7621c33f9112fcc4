package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.quarira.transkey.encrypt.TransKeyEncrypt;

import org.junit.Test;

public class TransKeyCipherTest {

    @Test
    public void keyWordScramblingRoundTripsEveryWord() {
        for (int word = 0; word <= 0xffff; word++)
            assertEquals(word, TransKeyCipher.DEC_WORD(TransKeyCipher.ENC_WORD(word)));
        assertNotEquals('a', TransKeyCipher.ENC_WORD('a'));
    }

    @Test
    public void secureDataShorterThanItsKeyHeaderComesBackEmpty() {
        assertEquals("", TransKeyCipher.decryptSecureData("0123456789abcdef0123456789abcdef012"));
        assertEquals("", TransKeyCipher.decryptSecureData("0123456789abcdef"));
    }

    @Test
    public void keyWrapWithAMalformedPublicKeyFailsWithNoPacket() {
        byte[] key = new byte[16];
        assertNull(TransKeyEncrypt.encryptSecureKeyByRSA("not a key", "00", key));
        assertNull(TransKeyEncrypt.encryptSecureKeyByRSA("not a key", "00", key, key));
    }
}
