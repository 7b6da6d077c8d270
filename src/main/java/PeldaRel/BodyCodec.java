package PeldaRel;

/**
 * The body part of CompositeEncoder, under context tag [1].
 */
class BodyCodec extends HeaderCodec {
    public BodyCodec() {
        super(0x81);
    }
}
