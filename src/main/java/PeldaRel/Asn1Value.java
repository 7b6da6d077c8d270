package PeldaRel;

/**
 * A primitive ASN.1 value: its tag, and the length and octets of its content.
 */
abstract class Asn1Value {
    int tag;
    int length;
    byte[] data;

    public abstract void writeTo(Asn1Writer writer);

    /**
     * Turns the octets just read into the value; raw octets need nothing more.
     */
    protected void decodeValue() {
    }

    public void encode(BerBuffer bb) throws BerException {
        this.writeTo(bb);
    }

    public void decode(BerBuffer bb) throws BerException {
        int read = bb.readByte();
        if (read != this.tag) {
            throw new BerException("Expected tag " + this.tag + " but found " + read + ".");
        }
        this.length = bb.readLength();
        this.data = bb.read(this.length);
        this.decodeValue();
    }
}
