/*
 * Encodes and decodes a BER SEQUENCE (tag 48, 0x30) built from a header, a body and a footer, in
 * that fixed order for both directions.
 */
package PeldaRel;

class CompositeEncoder extends Asn1Sequence {
    HeaderCodec headerEncoder = new HeaderCodec();
    BodyCodec bodyEncoder = new BodyCodec();
    FooterCodec footerEncoder = new FooterCodec();

    public CompositeEncoder() {
        this.tag = 48;
    }

    @Override
    public void encode(BerBuffer bb) throws BerException {
        // The three parts go into a separate buffer so they can be wrapped under the tag before
        // being appended to bb.
        BerBuffer temp = new BerBuffer();
        this.headerEncoder.encode(temp);
        this.bodyEncoder.encode(temp);
        this.footerEncoder.encode(temp);
        temp.wrap(this.tag);
        bb.append(temp.getBytes(), temp.getOffset(), temp.getLength(), temp.getFlags());
    }

    @Override
    public void decode(BerBuffer bb) throws BerException {
        BerBuffer ber = bb.enterConstructed();
        this.readHeader(ber);
        this.headerEncoder.decode(ber);
        this.bodyEncoder.decode(ber);
        this.footerEncoder.decode(ber);
        ber.exitConstructed();
    }
}
