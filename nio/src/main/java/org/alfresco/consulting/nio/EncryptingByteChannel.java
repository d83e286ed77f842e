/*
 * Turns plaintext writes into CBC ciphertext on a wrapped channel. write passes each buffer
 * through cipher.update and writeFully; close passes doFinal's padded last block the same way and
 * then closes the wrapped channel. Only ciphertext reaches the channel: the random IV stays in
 * this object, so a reader has to get it from getInitializationVector.
 */
package org.alfresco.consulting.nio;

import java.io.Flushable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts what is written to it with the key's algorithm in CBC mode with PKCS5 padding and a
 * random initialization vector, and writes the ciphertext to the wrapped channel. Closing writes
 * the final block.
 */
public class EncryptingByteChannel implements WritableByteChannel, Flushable
{
	private final WritableByteChannel wbchannel;
	private final Cipher cipher;
	private final byte[] iv;
	/**
	 * decryptedBytesRead counts plaintext taken by write; encryptedBytesWritten counts bytes the
	 * wrapped channel reports written, padding included.
	 */
	private long decryptedBytesRead = 0;
	private long encryptedBytesWritten = 0;
	
	public EncryptingByteChannel(final WritableByteChannel wbchannel, final Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		this(wbchannel, Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS5Padding"), key);
	}

	public EncryptingByteChannel(final WritableByteChannel wbchannel, final Key key, final Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		this(wbchannel, Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS5Padding", provider), key);
	}

	private EncryptingByteChannel(final WritableByteChannel wbchannel, final Cipher cipher, final Key key) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		this.wbchannel = wbchannel;
		this.cipher = cipher;
		// The IV is one cipher block long, 16 bytes for AES, and is drawn fresh for each channel.
		this.iv = new byte[cipher.getBlockSize()];
		new SecureRandom().nextBytes(iv);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
	}

	public byte[] getInitializationVector()
	{
		// Returns a copy, so callers cannot change the IV this channel encrypts with.
		return iv.clone();
	}

	/**
	 * Takes all the remaining bytes of src and returns their count; the cipher may hold back a
	 * partial block until the next write or close.
	 */
	public int write(final ByteBuffer src) throws IOException
	{
		final int bytes = src.remaining();
		final byte[] plaintext = new byte[bytes];
		src.get(plaintext);
		// With AES, a 20-byte write gives 16 bytes of ciphertext here and holds back 4 for the
		// next write or for close.
		writeFully(cipher.update(plaintext));
		decryptedBytesRead += bytes;
		return bytes;
	}

	public void close() throws IOException
	{
		try
		{
			// Pads what is held back to a full block: 20 bytes written in all end as 32 bytes of
			// ciphertext, and 0 bytes end as 16.
			writeFully(cipher.doFinal());
		}
		catch (final GeneralSecurityException e)
		{
			throw new IOException("The final block could not be encrypted", e);
		}
		finally
		{
			// Runs even when doFinal fails, so the wrapped channel is closed either way.
			wbchannel.close();
		}
	}

	public boolean isOpen()
	{
		return wbchannel.isOpen();
	}

	public void flush() throws IOException
	{
		// Forwards only to the wrapped channel; bytes the cipher still holds are sent only by
		// close.
		if (wbchannel instanceof Flushable)
		{
			((Flushable) wbchannel).flush();
		}
	}

	public long getDecryptedBytesRead()
	{
		return decryptedBytesRead;
	}

	public long getEncryptedBytesWritten()
	{
		return encryptedBytesWritten;
	}

	private void writeFully(final byte[] ciphertext) throws IOException
	{
		// update returns null when its input completes no new block; in that case nothing is sent.
		if (ciphertext != null)
		{
			final ByteBuffer buffer = ByteBuffer.wrap(ciphertext);
			// A channel write may take only part of the buffer, so this loops until every
			// ciphertext byte is out.
			while (buffer.hasRemaining())
			{
				encryptedBytesWritten += wbchannel.write(buffer);
			}
		}
	}
}
