package http.auth;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * DigestStream
 *
 * An OutputStream that feeds every written byte into a MessageDigest.
 * The digest is computed when the stream is closed and can then be read
 * with {@link #getDigest}.
 */
class DigestStream extends OutputStream
{
    private final MessageDigest messageDigest;
    private byte digest[]; // set when the stream is closed
    private boolean closed;
    
    /**
     * Constructs a digest stream with a given message digest.
     */
    DigestStream(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
        // Reset so that bytes fed to this digest before the stream was built do not count toward
        // the result.
        this.messageDigest.reset();
    }
    
    @Override
    public void close() throws IOException {
    	// A second close is a no-op. digest() also resets the MessageDigest, so running it again
    	// would overwrite the result with the hash of empty input.
    	if (closed) {
    		return;
        }
	    closed = true;
        this.digest = this.messageDigest.digest();
	    
	    super.close();
    }
	
    /**
     * Null until close() has run.
     */
    public byte[] getDigest() {
        return this.digest;
    }
    
    @Override
    public void write(int b) throws IOException {
        if (closed) {
        	throw new IOException("Stream has been already closed");
        }
        this.messageDigest.update((byte) b);
    }
    
    @Override
    public void write(byte[] buff, int off, int len) throws IOException
    {
        if (closed) {
        	throw new IOException("Stream has been already closed");
        }
        this.messageDigest.update(buff, off, len);
    }
}
