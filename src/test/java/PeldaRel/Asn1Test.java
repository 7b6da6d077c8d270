/*
 * Checks the BER encoding of CompositeEncoder and ObjectIdentifierValue by comparing its bytes
 * with literal octets and decoding them back. buffer turns int octets into a BerBuffer, and
 * bytesOf copies getLength bytes starting at getOffset, so each comparison covers only the written
 * span.
 */
package PeldaRel;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class Asn1Test {
    private static BerBuffer buffer(int... octets) {
        byte[] bytes = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) bytes[i] = (byte)octets[i];
        BerBuffer bb = new BerBuffer();
        bb.append(bytes, 0, bytes.length, 0);
        return bb;
    }

    private static byte[] bytesOf(BerBuffer bb) {
        return Arrays.copyOfRange(bb.getBytes(), bb.getOffset(), bb.getOffset() + bb.getLength());
    }

    @Test
    public void compositeEncoderWritesAndReadsItsSequence() throws Exception {
        CompositeEncoder encoder = new CompositeEncoder();
        encoder.headerEncoder.data = new byte[] {1, 2};
        encoder.bodyEncoder.data = new byte[] {3};
        encoder.footerEncoder.data = new byte[0];
        BerBuffer bb = new BerBuffer();
        encoder.encode(bb);
        // 0x30 is the sequence tag and 9 its length: 0x80 with 2 and two bytes makes 4, 0x81 with
        // 1 and one byte makes 3, and the empty 0x82 field makes 2, which gives 9.
        assertArrayEquals(bytesOf(buffer(0x30, 9, 0x80, 2, 1, 2, 0x81, 1, 3, 0x82, 0)), bytesOf(bb));

        CompositeEncoder decoded = new CompositeEncoder();
        decoded.decode(bb);
        assertArrayEquals(new byte[] {1, 2}, decoded.headerEncoder.data);
        assertArrayEquals(new byte[] {3}, decoded.bodyEncoder.data);
        assertEquals(0, decoded.footerEncoder.data.length);

        CompositeEncoder large = new CompositeEncoder();
        large.bodyEncoder.data = new byte[200];
        BerBuffer longForm = new BerBuffer();
        large.encode(longForm);
        byte[] encoded = bytesOf(longForm);
        // A length over 127 takes the long form, 0x81 followed by one length octet. 207 is 2 for
        // the empty header, 3 plus 200 for the body and 2 for the empty footer.
        assertArrayEquals(new byte[] {0x30, (byte)0x81, (byte)207, (byte)0x80, 0, (byte)0x81, (byte)0x81, (byte)200}, Arrays.copyOf(encoded, 8));
        CompositeEncoder back = new CompositeEncoder();
        back.decode(longForm);
        assertEquals(200, back.bodyEncoder.data.length);
    }

    @Test
    public void oidsDecodeToDottedTextAndWriteBack() throws Exception {
        // 0x2B is 40 times 1 plus 3. In the second encoding, 0x86 0x48 is 6 times 128 plus 72,
        // giving 840, and 0x86 0xF7 0x0D is 6 times 16384 plus 119 times 128 plus 13, giving
        // 113549.
        int[][] encodings = {{6, 3, 0x2B, 6, 1}, {6, 6, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D}};
        String[] oids = {"1.3.6.1", "1.2.840.113549"};
        for (int i = 0; i < oids.length; i++) {
            ObjectIdentifierValue value = new ObjectIdentifierValue();
            value.decode(buffer(encodings[i]));
            assertEquals(oids[i], value.oid);
            BerBuffer written = new BerBuffer();
            value.writeTo(written);
            assertArrayEquals(bytesOf(buffer(encodings[i])), bytesOf(written));
        }
    }

    @Test
    public void badEncodingsAreRefused() {
        // An empty content and a single subidentifier spread over six octets both fail with the
        // same code.
        OidDecodeException empty = assertThrows(OidDecodeException.class, () -> new ObjectIdentifierValue().decode(buffer(6, 0)));
        assertEquals(446, empty.code);
        OidDecodeException tooLong = assertThrows(OidDecodeException.class,
                () -> new ObjectIdentifierValue().decode(buffer(6, 6, 0x8F, 0xFF, 0xFF, 0xFF, 0xFF, 0x7F)));
        assertEquals(446, tooLong.code);
        // 0x31 in place of the 0x30 sequence tag is refused before any field is read.
        assertThrows(BerException.class, () -> new CompositeEncoder().decode(buffer(0x31, 0)));
    }
}
