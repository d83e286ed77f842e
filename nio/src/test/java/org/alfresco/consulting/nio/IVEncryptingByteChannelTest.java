/*
 * Encrypts into a byte array through IVEncryptingByteChannel with a fresh AES-128 key. It then
 * decrypts the whole output in one piece to check what the channel wrote and what it counted.
 */
package org.alfresco.consulting.nio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

public class IVEncryptingByteChannelTest
{
	private final SecretKey key;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final IVEncryptingByteChannel channel;

	public IVEncryptingByteChannelTest() throws Exception
	{
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		key = generator.generateKey();
		channel = new IVEncryptingByteChannel(Channels.newChannel(out), key);
	}

	/** With an all-zero IV, the IV block decrypts to zeros and the rest to the plaintext. */
	private byte[] decrypt() throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		return cipher.doFinal(out.toByteArray());
	}

	@Test
	public void encryptsTheIVOnceThenEveryWrite() throws Exception
	{
		byte[] first = "first write, longer than a block;".getBytes(StandardCharsets.UTF_8);
		byte[] second = "second".getBytes(StandardCharsets.UTF_8);
		// The first write returns 16 + 33 = 49: the 16-byte IV block the channel puts before the
		// first data is counted in that write.
		assertEquals(16 + first.length, channel.write(ByteBuffer.wrap(first)));
		// Later writes return only their own length.
		assertEquals(second.length, channel.write(ByteBuffer.wrap(second)));
		channel.close();
		assertFalse(channel.isOpen());

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[16]);
		expected.write(first);
		expected.write(second);
		assertArrayEquals(expected.toByteArray(), decrypt());
		assertEquals(16 + first.length + second.length, channel.getDecryptedBytesRead());
		assertEquals(out.size(), channel.getEncryptedBytesWritten());
		// 16 + 33 + 6 = 55 plaintext bytes, padded under PKCS5 to the next multiple of 16, give 64
		// bytes of ciphertext.
		assertEquals(64, out.size());
	}

	@Test
	public void closedWithoutAWriteGivesOnlyTheFinalBlock() throws Exception
	{
		channel.close();
		assertEquals(0, channel.getDecryptedBytesRead());
		// Empty input pads to one full 16-byte block. With 0 bytes counted, no IV block was added,
		// so the IV block comes only with the first write.
		assertEquals(16, out.size());
		assertEquals(16, channel.getEncryptedBytesWritten());
	}
}
