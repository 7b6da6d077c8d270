/*
 * Builds and reads BER octets with definite lengths. Writing appends elements through writeBytes
 * or writeOid, then wrap puts a tag and length around all that is held. Reading moves a position
 * through the live slice, which is bytes from offset for length octets. That array is shared with
 * inner buffers from enterConstructed, and the caller must end each with exitConstructed so the
 * outer position skips the element.
 */
package PeldaRel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * BER octets with definite lengths: written by appending and wrapping, read from a position.
 */
class BerBuffer implements Asn1Writer {
    private byte[] bytes = new byte[0];
    /**
     * Start of the live slice in bytes; it is nonzero only in a buffer that shares an outer array.
     */
    private int offset = 0;
    private int length = 0;
    private int flags = 0;
    private int position = 0;
    private BerBuffer outer;

    public byte[] getBytes() {
        return this.bytes;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLength() {
        return this.length;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Copies the live slice into a new array with room for the extra octets, so a shared outer
     * array is not written; position is rebased by the old offset to stay on the same octet.
     */
    public void append(byte[] data, int offset, int length, int flags) {
        byte[] joined = Arrays.copyOfRange(this.bytes, this.offset, this.offset + this.length + length);
        System.arraycopy(data, offset, joined, this.length, length);
        this.position -= this.offset;
        this.bytes = joined;
        this.offset = 0;
        this.length = joined.length;
        this.flags = flags;
    }

    /**
     * Puts the tag and the definite length of the content before it: short form below 128,
     * else 0x80 with the count of the length octets that follow.
     */
    public void wrap(int tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (this.length < 128) {
            out.write(this.length);
        } else {
            // Octets needed for the length: 300 needs 9 bits, so count is 2 and the header is 0x82
            // 0x01 0x2C.
            int count = (32 - Integer.numberOfLeadingZeros(this.length) + 7) / 8;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) out.write(this.length >>> (8 * i));
        }
        out.write(this.bytes, this.offset, this.length);
        this.bytes = out.toByteArray();
        this.offset = 0;
        this.position = 0;
        this.length = this.bytes.length;
    }

    public void writeBytes(byte[] data, int tag) {
        BerBuffer element = new BerBuffer();
        element.append(data, 0, data.length, 0);
        element.wrap(tag);
        this.append(element.bytes, element.offset, element.length, this.flags);
    }

    public void writeOid(String oid, int tag) {
        String[] arcs = StringUtil.split(oid, '.');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            long subid = Long.parseLong(arcs[i]) + (i == 1 ? 40L * Long.parseLong(arcs[0]) : 0L);
            // Emits the high 7-bit groups with the continuation bit, from the highest multiple of
            // 7 below the top set bit; for 1.2.840 the first subidentifier is 42 (0x2A) and 840
            // gives 0x86 0x48.
            for (int shift = (63 - Long.numberOfLeadingZeros(subid | 1)) / 7 * 7; shift > 0; shift -= 7) {
                out.write((int)(0x80 | (subid >>> shift) & 0x7F));
            }
            out.write((int)(subid & 0x7F));
        }
        this.writeBytes(out.toByteArray(), tag);
    }

    public int readByte() throws BerException {
        if (this.position >= this.offset + this.length) {
            throw new BerException("Unexpected end of data.");
        }
        return this.bytes[this.position++] & 0xFF;
    }

    public int readLength() throws BerException {
        int first = this.readByte();
        if (first < 128) {
            return first;
        }
        int value = 0;
        // Long form: the low 7 bits of the first octet count the big-endian length octets that
        // follow, so 0x82 0x01 0x2C reads as 300.
        for (int i = 0; i < (first & 0x7F); i++) value = (value << 8) | this.readByte();
        return value;
    }

    public byte[] read(int count) throws BerException {
        if (count < 0 || this.position + count > this.offset + this.length) {
            throw new BerException("Unexpected end of data.");
        }
        this.position += count;
        return Arrays.copyOfRange(this.bytes, this.position - count, this.position);
    }

    /**
     * A buffer over the whole element at the read position; exitConstructed moves this buffer
     * past it.
     */
    public BerBuffer enterConstructed() throws BerException {
        int start = this.position;
        // Reads the header only to find the element's end, then rewinds, so the inner buffer
        // starts at the tag and its readHeader can check it.
        this.readByte();
        int end = this.readLength() + this.position;
        this.position = start;
        if (end > this.offset + this.length) {
            throw new BerException("Unexpected end of data.");
        }
        BerBuffer inner = new BerBuffer();
        inner.bytes = this.bytes;
        inner.offset = start;
        inner.length = end - start;
        inner.position = start;
        inner.outer = this;
        return inner;
    }

    /**
     * Only a buffer from enterConstructed has outer set; the outer position moves past this
     * element whatever was read inside it.
     */
    public void exitConstructed() {
        this.outer.position = this.offset + this.length;
    }
}
