package PeldaRel;

/**
 * A part of CompositeEncoder: its octets under context tag [0]; BodyCodec and FooterCodec differ
 * only by tag.
 */
class HeaderCodec extends Asn1Value {
    public HeaderCodec() {
        this(0x80);
    }

    protected HeaderCodec(int tag) {
        this.tag = tag;
        this.data = new byte[0];
    }

    @Override
    public void writeTo(Asn1Writer writer) {
        writer.writeBytes(this.data, this.tag);
    }
}
