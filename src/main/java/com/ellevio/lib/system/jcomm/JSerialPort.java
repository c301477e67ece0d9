/*
 * Wraps a native serial-port library, which is loaded when the class is initialised. A port is
 * named by a device path and a baud rate. connect() makes sure the device node is readable and
 * writable, using an su chmod when needed, then opens it natively and stores the descriptor that
 * read, write, flush, sendBreak and disconnect use. That descriptor is null before connect() and
 * after disconnect(). isAvailable() repeats the permission step, then opens and closes a temporary
 * descriptor, leaving the stored state unchanged. Reads and writes pass direct buffers to the
 * native code as they are, and pass heap buffers through their backing array.
 */
package com.ellevio.lib.system.jcomm;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.SysUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class JSerialPort {

	private static final String TAG =
			JSerialPort.class.getSimpleName();
	
	private static final String VERSION = "1.16.2016092200";
	
	static {
		try {
			System.loadLibrary("jserialport");
		} catch( UnsatisfiedLinkError ule ) {
			ATLog.e( TAG, "ERROR. Could not load library : %s", ule.getMessage() );
		}
	}
	
	private final String mPortName;
	private final int mBaudrate;
	private boolean mIsConnected;
	
	private FileDescriptor mFileDescriptor;
	
	@SuppressWarnings("unused")
	private int mNativeContext;

	public JSerialPort( String portName, int baudrate ) {
		mPortName   = portName;
		mBaudrate   = baudrate;
		mIsConnected =false;
		ATLog.i( TAG, "INFO. Port - %s , Baudrate - %d ", mPortName, mBaudrate );
	}
	
	public boolean connect() {
		File device =
				new File( mPortName );
		
		ATLog.i(TAG, "INFO. connect - [[%s], %d]", mPortName, mBaudrate );
		
		// If either permission is missing, this starts an su shell, writes chmod 666 and exit to
		// its input, and waits for it to end. The step fails unless the exit code is 0 and the
		// node is now both readable and writable.
		if( !device.canRead() || !device.canWrite() ) {
            try {
                Process su = Runtime.getRuntime().exec( "su" );
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
                su.getOutputStream().write( cmd.getBytes() );
				su.getOutputStream().flush();
                if( ( su.waitFor() != 0 ) 	|| !device.canRead() || !device.canWrite() ) {
                	ATLog.e( TAG, "ERROR. connect() - Failed to obtain permission for serial port [[%s], %d]", mPortName, mBaudrate );
    				return false;
                }
            }
            catch ( Exception e ) {
            	ATLog.e( TAG, e, "ERROR. connect() - Failed to obtain permission for serial port [[%s], %d]", mPortName, mBaudrate );
				return false;
            }
        }

		try {
        	// Any exception from the native open is caught, and connect() returns false with
        	// mIsConnected left false.
        	mFileDescriptor = nativeOpen( device.getAbsolutePath(), mBaudrate );
        	ATLog.i(TAG, "INFO. connect()");
		} catch (Exception e) {
			ATLog.e( TAG, e, "ERROR. connect() - Failed to open serial port [[%s], %d]", mPortName, mBaudrate );
			return false;
		}
        	
        mIsConnected = true;
        return true;
	}
	
	public void flush() {
		ATLog.i( TAG, "INFO. flush() ");
		if( mFileDescriptor != null ) {
			nativeFlush( mFileDescriptor );
		}
	}

	public void disconnect() {
		ATLog.i( TAG, "INFO. disconnect()" );
		// Acts only while a descriptor is held, so calling it again after a disconnect does
		// nothing. Pending data is flushed before the close.
		if( mFileDescriptor != null ) {
			nativeFlush( mFileDescriptor );
			nativeClose( mFileDescriptor );
			mFileDescriptor = null;
			mIsConnected = false;
		}
	}
	
	public boolean isConnected() {
		ATLog.i( TAG, "INFO. isConnected()" );
		return mIsConnected;
	}
	
	public boolean isAvailable() {
		// A null path or a baud rate of 0 is rejected before any file or native access.
		if( mPortName == null || mBaudrate == 0 ) {
			ATLog.e(TAG, "ERROR. isAvailable() - Failed to invalid arguments [[%s], %d]", mPortName == null ? "null" : mPortName, mBaudrate );
			return false;
		}
		
		File device =
				new File( mPortName );
		ATLog.i(TAG, "INFO. isAvailable() - check SerialPort [[%s], %d]", mPortName, mBaudrate);
		
		if( !device.canRead() || !device.canWrite() ) {
            try {
                Process su = Runtime.getRuntime().exec( "su" );
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
                su.getOutputStream().write( cmd.getBytes() );
				su.getOutputStream().flush();
                if( ( su.waitFor() != 0 ) 	|| !device.canRead() || !device.canWrite() ) {
                	ATLog.e( TAG, "ERROR. isAvailable() - Failed to obtain permission for serial port [[%s], %d]", mPortName, mBaudrate );
    				return false;
                }
            }
            catch ( Exception e ) {
            	ATLog.e( TAG, e, "ERROR. isAvailable() - Failed to obtain permission for serial port [[%s], %d]", mPortName, mBaudrate );
				return false;
            }
        }

        FileDescriptor fd;
        try {
        	// This descriptor is local, so the probe does not change mFileDescriptor or
        	// mIsConnected.
        	fd = nativeOpen( device.getAbsolutePath(), mBaudrate );
        	ATLog.i( TAG, "INFO. connect()" );
		} catch (Exception e) {
			ATLog.e( TAG, e, "ERROR. connect() - Failed to open for serial port [[%s], %d]", device.getAbsolutePath(), mBaudrate );
			return false;
		}
        
        // The probe keeps the port open for 50 ms and then closes it. A null descriptor without an
        // exception still counts as available.
        if (fd != null) {
        	ATLog.d( TAG, "DEBUG. Wait for 50ms" );
        	SysUtil.sleep( 50L );            	
            nativeClose( fd );
        }
				
		return true;
	}
	
	public String getName() {
		return mPortName;
	}

	public int read( ByteBuffer buf ) throws IOException {
		// Reads up to the bytes still free in the buffer, from its position to its limit.
		return read( buf, buf.remaining() );
	}

	public int read( ByteBuffer buf, int length ) throws IOException {
		if( buf.isDirect() ) {
			// The direct path does not advance the buffer position here.
			return nativeReadDirect( mFileDescriptor, buf, length );
		} else if( buf.hasArray() ) {
			// The array is passed at buf.arrayOffset() plus position, and position advances by
			// the count read.
			int n = nativeReadArrayOffset( mFileDescriptor, buf.array(), buf.arrayOffset() + buf.position(), length );
			// A count of 0 or less leaves the position as it was. For example, with position 4 and
			// n = 3, the bytes land at array index arrayOffset+4 to arrayOffset+6 and the position
			// becomes 7.
			if( n > 0 ) {
				buf.position( buf.position() + n );
			}
			return n;
		} else {
			throw new IllegalArgumentException("buffer is not direct and has no array");
		}
	}
	
	/**
	 * Here offset is used as given: as an index into the backing array for heap buffers, without
	 * adding arrayOffset or position. The position is not advanced in either branch.
	 */
	public int read( ByteBuffer buf, int offset, int length ) throws IOException {
		if( buf.isDirect() ) {
			return nativeReadDirectOffset( mFileDescriptor, buf, offset, length );
		} else if( buf.hasArray() ) {
			return nativeReadArrayOffset( mFileDescriptor, buf.array(), offset, length );
		} else {
			throw new IllegalArgumentException("buffer is not direct and has no array");
		}
	}
	
	/**
	 * As with the three-argument read, offset indexes the backing array directly, and this method
	 * leaves the buffer position unchanged.
	 */
	public void write( ByteBuffer buf, int offset, int length ) throws IOException {
		if( buf.isDirect() ) {
			nativeWriteDirect( mFileDescriptor, buf, offset, length );
		} else if( buf.hasArray() ) {
			nativeWriteArray( mFileDescriptor, buf.array(), offset, length );
		} else {
			throw new IllegalArgumentException( "buffer is not direct and has no array" );
		}
	}

	public void sendBreak() {
		// Uses the descriptor stored by connect().
		nativeSendBreak( mFileDescriptor );
	}

	public int available() {
		// Takes no descriptor; the count comes entirely from the native side.
		return nativeAvailableData();
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	// JNI functions
	
	private static native FileDescriptor nativeOpen( String path, int baudrate );

	private static native void nativeClose( FileDescriptor fd );
	
	private static native void nativeFlush( FileDescriptor fd );

	private static native int nativeReadDirect( FileDescriptor fd, ByteBuffer buf, int length ) throws IOException;

	private static native int nativeReadArray( FileDescriptor fd, byte[] buf, int length ) throws IOException;

	private static native int nativeReadDirectOffset( FileDescriptor fd, ByteBuffer buf, int offset, int length ) throws IOException;

	private static native int nativeReadArrayOffset( FileDescriptor fd, byte[] buf, int offset, int length ) throws IOException;
	
	private static native void nativeWriteDirect( FileDescriptor fd, ByteBuffer buf, int offset, int length ) throws IOException;
	
	private static native void nativeWriteArray( FileDescriptor fd, byte[] buf, int offset, int length ) throws IOException;

	private static native void nativeSendBreak( FileDescriptor fd );
	
	private static native int nativeAvailableData();
}
