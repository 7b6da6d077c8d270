/*
 * Decrypts with AES through CipherTransform; the constructor only fixes the decrypt direction.
 */
package PeldaRel;

import javax.crypto.Cipher;

public class CipherDecryptor extends CipherTransform
{
	public CipherDecryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		super(Cipher.DECRYPT_MODE, key, iv, mode, padding);
	}
}
