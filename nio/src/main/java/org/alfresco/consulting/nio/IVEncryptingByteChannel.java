/*
 * Wraps an EncryptingByteChannel so that the stream it writes starts with that channel's
 * initialization vector, sent once before the first caller data. Closing, flushing, the open check
 * and both byte counters pass straight through to the wrapped channel.
 */
package org.alfresco.consulting.nio;

import java.io.Flushable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

public class IVEncryptingByteChannel implements WritableByteChannel, Flushable 
{
	private final EncryptingByteChannel ebchannel;
	/**
	 * Set on the first write so the vector prefix is sent only once for the life of this channel.
	 */
	private boolean wroteIV = false;
	
	public IVEncryptingByteChannel(final WritableByteChannel wbchannel, final Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		ebchannel = new EncryptingByteChannel(wbchannel, key);
	}

	/**
	 * Same as the two-argument form, but the given provider is handed on to the wrapped channel.
	 */
	public IVEncryptingByteChannel(final WritableByteChannel wbchannel, final Key key, final Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		ebchannel = new EncryptingByteChannel(wbchannel, key, provider);
	}

	public void close() throws IOException
	{
		ebchannel.close();
	}

	public boolean isOpen()
	{
		return ebchannel.isOpen();
	}

	public void flush() throws IOException
	{
		ebchannel.flush();
	}

	public int write(final ByteBuffer src) throws IOException
	{
		int bytes = 0;
		
		// The first write prefixes the stream with the initialization vector
		if(!wroteIV)
		{
			// The vector goes through the same wrapped channel as the data that follows it.
			final ByteBuffer iv = ByteBuffer.wrap(ebchannel.getInitializationVector());
			bytes += ebchannel.write(iv);
			wroteIV = true;
		}
		bytes += ebchannel.write(src); 
		// On the first call the sum includes the vector's bytes, so it can exceed what src held.
		return bytes;
	}
	
	public long getDecryptedBytesRead()
	{
		return ebchannel.getDecryptedBytesRead();
	}

	public long getEncryptedBytesWritten()
	{
		return ebchannel.getEncryptedBytesWritten();
	}
}
