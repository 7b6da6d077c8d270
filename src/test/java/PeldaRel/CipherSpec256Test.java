/*
 * Checks that CipherSpec256 returns data unchanged through its encryptor and decryptor, that it
 * makes 32-byte keys and 16-byte IVs, and that it refuses keys of 10 and 33 bytes. roundTrip also
 * asserts that the ciphertext differs from the plaintext and fills whole 16-byte blocks.
 */
package PeldaRel;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class CipherSpec256Test {
    private static byte[] roundTrip(CipherSpec256 spec, byte[] plain) throws CryptoException {
        byte[] cipher = spec.createEncryptor(spec.key, spec.iv).transform(plain);
        // Only the first plain.length bytes are compared, because the ciphertext can be longer
        // than the input.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(cipher, plain.length)));
        assertEquals(0, cipher.length % 16);
        return spec.createDecryptor(spec.key, spec.iv).transform(cipher);
    }

    @Test
    public void messagesComeBackUnchanged() throws Exception {
        CipherSpec256 spec = new CipherSpec256();
        spec.initKey();
        spec.initIv();
        // Exactly 32 bytes, two whole blocks, while the second message is 25 bytes and has to be
        // padded out to a multiple of 16.
        byte[] blocks = "0123456789abcdef0123456789ABCDEF".getBytes(StandardCharsets.UTF_8);
        byte[] odd = "not a multiple of sixteen".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(blocks, roundTrip(spec, blocks));
        assertArrayEquals(odd, roundTrip(spec, odd));
    }

    @Test
    public void initMakesRandomKeysAndIvsOfTheirSizes() throws Exception {
        CipherSpec256 spec = new CipherSpec256();
        spec.initKey();
        byte[] first = spec.key;
        spec.initKey();
        spec.initIv();
        assertEquals(32, first.length);
        assertEquals(32, spec.key.length);
        // Two calls to initKey give different keys, so the key is freshly random each time and not
        // fixed.
        assertFalse(Arrays.equals(first, spec.key));
        assertEquals(16, spec.iv.length);
    }

    @Test
    public void wrongKeysAreRefused() throws Exception {
        CipherSpec256 spec = new CipherSpec256();
        assertThrows(CryptoException.class, () -> spec.setKey(new byte[10]));
        assertThrows(CryptoException.class, () -> spec.setKey(new byte[33]));
        spec.initKey();
        spec.initIv();
        byte[] plain = "secret message".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = spec.createEncryptor(spec.key, spec.iv).transform(plain);
        byte[] otherKey = RandomBytes.generate(32);
        // Either outcome passes: a wrong key must not give back the plaintext, and if it throws
        // instead, CryptoException is accepted.
        try {
            assertFalse(Arrays.equals(plain, spec.createDecryptor(otherKey, spec.iv).transform(cipher)));
        } catch (CryptoException expected) {
            // a wrong key mostly shows as bad padding
        }
    }
}
