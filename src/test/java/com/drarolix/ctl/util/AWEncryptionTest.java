/*
 * Checks AWEncryption against OpenSSL's salted format. Data written by the openssl command must
 * decrypt, and encrypt's output must start with the Salted__ header and round-trip. A wrong key or
 * a damaged header must give null.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AWEncryptionTest
{
   private static final byte[] KEY = "secret".getBytes();

   @Test
   public void readsWhatOpensslWrites() throws Exception
   {
      // printf 'Word Search' | openssl enc -aes-256-cbc -md md5 -k secret
      byte[] data = getClass().getResourceAsStream("/openssl-aes256.bin").readAllBytes();
      assertEquals("Word Search", new String(AWEncryption.decrypt(data, KEY)));
   }

   @Test
   public void roundTripsInTheSaltedFormat()
   {
      byte[] encrypted = AWEncryption.encrypt("a saved game".getBytes(), KEY);
      assertArrayEquals("Salted__".getBytes(), Arrays.copyOf(encrypted, 8));
      // 32 bytes = 8 for Salted__ + 8 of salt + one 16-byte AES block, which holds the 12 bytes of
      // text plus padding.
      assertEquals(32, encrypted.length);
      assertEquals("a saved game", new String(AWEncryption.decrypt(encrypted, KEY)));
   }

   @Test
   public void wrongKeyOrNoSaltGivesNull()
   {
      byte[] encrypted = AWEncryption.encrypt("a saved game".getBytes(), KEY);
      // With another key, decrypt is expected to give null rather than throw.
      assertNull(AWEncryption.decrypt(encrypted, "other".getBytes()));
      byte[] unsalted = encrypted.clone();
      // Changing the first byte breaks the Salted__ header, so decrypt is expected to give null.
      unsalted[0] = 'X';
      assertNull(AWEncryption.decrypt(unsalted, KEY));
   }
}
