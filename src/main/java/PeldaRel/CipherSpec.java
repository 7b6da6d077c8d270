package PeldaRel;

/**
 * Describes a block cipher: its allowed key and block sizes, mode and padding, and the key and
 * IV it holds.
 */
public abstract class CipherSpec
{
	protected KeySize[] keySizes;
	protected KeySize[] blockSizes;
	protected int blockSize;
	protected int ivSize;
	protected int keySize;
	protected int mode;
	protected int padding;
	public byte[] key;
	public byte[] iv;

	/**
	 * A key whose bit length no KeySize allows throws.
	 */
	public void setKey(byte[] key) throws CryptoException
	{
		int bits = key.length * 8;
		for (KeySize size : keySizes)
		{
			if (bits >= size.min && bits <= size.max && (size.skip == 0 ? bits == size.min : (bits - size.min) % size.skip == 0))
			{
				this.key = key;
				return;
			}
		}
		throw new CryptoException("A key of " + bits + " bits is not allowed.");
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
	}

	public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract void initKey() throws CryptoException;

	public abstract void initIv() throws CryptoException;
}
