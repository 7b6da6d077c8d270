/*
 * Sets up a cipher spec with a 256-bit key and a 128-bit block and IV, and creates encryptor and
 * decryptor transforms that use the mode and padding values set here. initKey and initIv fill the
 * key and IV with random bytes: 256/8 gives 32 key bytes and 128/8 gives 16 IV bytes.
 */
package PeldaRel;

public class CipherSpec256 extends CipherSpec
{

	public CipherSpec256()
	{
		keySizes = new KeySize[]{new KeySize(128, 256, 8)};
		blockSizes = new KeySize[]{new KeySize(128, 128, 0)};
		blockSize = 128;
		ivSize = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new CipherEncryptor(key, iv, mode, padding);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new CipherDecryptor(key, iv, mode, padding);
	}

	@Override
	public void initKey() throws CryptoException
	{
		this.setKey(RandomBytes.generate(keySize/8));

	}

	@Override
	public void initIv() throws CryptoException
	{
		setIv(RandomBytes.generate(ivSize/8));
	}

	@Override
	public void setKey(byte[] key) throws CryptoException
	{
		super.setKey(key);
	}

}
