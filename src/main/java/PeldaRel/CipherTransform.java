/*
 * Runs AES in CBC mode with PKCS padding over a whole message. Subclasses choose encryption or
 * decryption, and any other mode or padding number is refused before a cipher is made.
 */
package PeldaRel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over a whole message through javax.crypto. Mode 1 is CBC and padding 1 is PKCS#7.
 */
public abstract class CipherTransform
{
	private Cipher cipher;

	protected CipherTransform(int opmode, byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		if (mode != 1 || padding != 1)
		{
			throw new CryptoException("Only mode 1 (CBC) with padding 1 (PKCS#7) is supported.");
		}
		try
		{
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		}
		catch (Exception e)
		{
			throw new CryptoException(e.getMessage());
		}
	}

	public byte[] transform(byte[] data) throws CryptoException
	{
		try
		{
			// doFinal handles the whole message and resets the cipher, so transform can be called
			// again with the same key and IV.
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			throw new CryptoException(e.getMessage());
		}
	}
}
