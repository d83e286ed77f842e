package org.alfresco.consulting.examples;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.alfresco.consulting.nio.IVEncryptingByteChannel;

/**
 * Encrypts the file named first into the file named second with a fresh AES-128 key, and prints
 * the key in hex and both counts. The output decrypts with that key and an all-zero IV to 16 zero
 * bytes followed by the file.
 */
public class EncryptExample
{
	public static void main(String[] args) throws Exception
	{
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey key = generator.generateKey();

		IVEncryptingByteChannel out = new IVEncryptingByteChannel(FileChannel.open(Paths.get(args[1]),
			StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE), key);
		try (FileChannel in = FileChannel.open(Paths.get(args[0])))
		{
			ByteBuffer buffer = ByteBuffer.allocate(8192);
			while (in.read(buffer) >= 0)
			{
				buffer.flip();
				out.write(buffer);
				buffer.clear();
			}
		}
		out.close();

		StringBuilder hex = new StringBuilder();
		for (byte b : key.getEncoded())
		{
			hex.append(String.format("%02x", b));
		}
		System.out.println("key: " + hex);
		System.out.println("plaintext bytes taken: " + out.getDecryptedBytesRead());
		System.out.println("ciphertext bytes written: " + out.getEncryptedBytesWritten());
	}
}
