/*
 * Encrypts with AES through CipherTransform; the constructor only fixes the encrypt direction.
 */
package PeldaRel;

import javax.crypto.Cipher;

public class CipherEncryptor extends CipherTransform
{
	public CipherEncryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		super(Cipher.ENCRYPT_MODE, key, iv, mode, padding);
	}
}
