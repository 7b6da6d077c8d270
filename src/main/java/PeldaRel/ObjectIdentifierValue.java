/*
 * Holds an ASN.1 object identifier as dotted text and writes it with universal tag 6. Decoding
 * reads base-128 subidentifiers from the content bytes, then splits the first one into two arcs.
 */
package PeldaRel;

class ObjectIdentifierValue
extends Asn1Value {
    String oid;

    public ObjectIdentifierValue() {
        this.tag = 6;
    }

    @Override
    public void writeTo(Asn1Writer writer) throws OidDecodeException {
        writer.writeOid(this.oid, this.tag);
    }

    @Override
    protected void decodeValue() {
        this.oid = formatOid(this.parseSubIds());
    }

    private int[] parseSubIds() throws OidDecodeException {
        if (this.length == 0) {
            throw new OidDecodeException(446, "Error decoding.");
        }
        int MaxObjID = 255;
        // Slot 0 is left free for the split first arc, so at most 254 encoded subidentifiers fit
        // before the limit check throws.
        int[] tmpbuf = new int[MaxObjID];
        int n_subid = 1;
        int ptr = 0;
        int n = this.length;
        while (n > 0) {
            int subid = 0;
            int digit;
            // base-128 digits; the high bit marks that more digits follow
            do {
                digit = this.data[ptr++] & 0xFF;
                // If any of the top seven bits are set, the next 7-bit shift would overflow 32
                // bits.
                if ((subid & 0xFE000000) != 0) {
                    throw new OidDecodeException(446, "Error decoding: subidentifier too loong.");
                }
                subid = (subid << 7) + (digit & 0x7F);
                --n;
            } while ((digit & 0x80) != 0);
            if (n_subid == MaxObjID) {
                throw new OidDecodeException(446, "Error decoding: MaxObjID value (" + MaxObjID + ") has been reached.");
            }
            tmpbuf[n_subid++] = subid;
        }
        int[] result = new int[n_subid];
        System.arraycopy(tmpbuf, 0, result, 0, n_subid);
        // the first encoded subidentifier holds the first two arcs
        int msubid = result[1];
        result[0] = msubid / 40;
        result[1] = msubid % 40;
        return result;
    }

    private static String formatOid(int[] subIdents) {
        StringBuffer oid = new StringBuffer();
        int len = subIdents.length;
        for (int i = 0; i < len; ++i) {
            // The mask prints each arc as an unsigned 32-bit value.
            oid.append(0xFFFFFFFFL & subIdents[i]);
            if (i >= len - 1) continue;
            oid.append('.');
        }
        return oid.toString();
    }
}
