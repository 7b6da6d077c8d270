package PeldaRel;

/**
 * A constructed ASN.1 value made of other values.
 */
abstract class Asn1Sequence {
    int tag;

    public abstract void encode(BerBuffer bb) throws BerException;

    public abstract void decode(BerBuffer bb) throws BerException;

    /**
     * Reads the tag, which must be this one, and returns the length.
     */
    protected int readHeader(BerBuffer bb) throws BerException {
        int read = bb.readByte();
        if (read != this.tag) {
            throw new BerException("Expected tag " + this.tag + " but found " + read + ".");
        }
        return bb.readLength();
    }
}
