/*
 * Frames, sends and receives packets for a serial barcode decoder over an IDevice's input and
 * output streams. start() opens the streams and launches a receive thread and a timeout watcher,
 * and it must run before any send. A send builds the packet, writes a wake-up byte and then the
 * packet, and blocks in CommandResponse until the receive thread posts a reply or the watcher
 * posts TIMEOUT; timeouts, bad checksums, wrong sources and NAKs lead to retries. The receive
 * thread slices complete packets by their length byte, hands replies to the waiting sender and
 * events to the listener, and joins decode packets into a string in the current charset for
 * onDecodeEvent.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.motorola.MotorolaCommand;
import com.ellevio.lib.dev.barcode.motorola.MotorolaMsgSrc;
import com.ellevio.lib.dev.barcode.motorola.MotorolaReasonCode;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBarcodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIEventType;
import com.ellevio.lib.dev.event.ScanSSIEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Every public send and post method is synchronized on this instance, so only one command waits
 * for a reply at a time, and that lock stays held for the whole wait.
 */
public class ProtocolMotorola {

	private static final String TAG = "ProtocolSSI";
	private static final boolean DEBUG = true;
	private static final int SE955_CONTINUE_INTERMEDIATE = 2;
	private static final int SE955_RETRANSMIT_SUBSEQUENT = 1;
	/**
	 * The 0x08 literal that the send overloads use as their default status equals this value.
	 */
	private static final int SE955_CHANGE_PERMANENT = 0x08;
	/**
	 * Length, opcode, source and status bytes; the packet's length byte counts these plus the
	 * data, but not the checksum.
	 */
	private static final int SE955_HEADER_LENGTH = 4;
	private static final int SE955_CHECKSUM_LENGTH = 2;
	private static final boolean SEND_WAKEUP = true;
	
	private static final int DEFAULT_TIMEOUT = 3000;	
	private static final byte[] BNR ="BNR".getBytes();

	private ScanSSIEventListener mListener;
	private DataRecvThread mRecvThread;
	private Watcher mWatcher;
	private CommandResponse mCommandResponse;
	private InputStream mReader;
	private OutputStream mWriter;
	
	/**
	 * Set by setDecoding and cleared when decode data arrives.
	 */
	private boolean decoding = false;
	/**
	 * The charset used to turn decoded barcode bytes into a String; it starts as the platform
	 * default.
	 */
	private String CharSetName;
	
	private IDevice mDevice;

	public ProtocolMotorola(IDevice device, ScanSSIEventListener listener) {

		mListener = listener;
		mRecvThread = null;
		mWatcher = null;
		mCommandResponse = null;
		mDevice = device;
		mReader = null;
		mWriter = null;
		decoding = false;
		CharSetName = Charset.defaultCharset().name();
	}
	/**
	 * The streams and helper objects are created here, and postPacket dereferences mRecvThread and
	 * mCommandResponse, so calling a send before start() throws.
	 */
	public void start() {
		
		ATLog.i(TAG, "INFO. Start SSI Protocol");
		
		synchronized (this) {
			decoding = false;
		}
		
		mReader = mDevice.getInputStream();
		mWriter = mDevice.getOutputStream();
		mCommandResponse = new CommandResponse();
		mWatcher = new Watcher();
		mWatcher.start();
		mRecvThread = new DataRecvThread();
		mRecvThread.start();
	}
	/**
	 * Interrupts the watcher, then closes both streams and joins the receive thread.
	 */
	public void stop() {
		
		ATLog.i(TAG, "INFO. Stop SSI Protocol");
		
		if (mWatcher != null) {
			mWatcher.cancel();
			mWatcher = null;
		}

		if (mRecvThread != null) {
			mRecvThread.cancel();
			mRecvThread = null;
		}
	}

	public boolean getIsDecodeing() {
		synchronized(this) {
			return decoding;
		}
	}

	public void setDecoding(boolean enable) {
		synchronized(this) {
			decoding = enable;
		}
	}
	
	public String getCharSetName() {
		synchronized(this) {
			return CharSetName;
		}
	}

	/**
	 * On an unsupported name it returns false and keeps the current charset.
	 */
	public boolean setCharSetName(String name) {

		if(!Charset.isSupported(name)) {
			ATLog.e(TAG, "setCharSetName(%s) - Failed to not supported", name);
			return false;
		}
		CharSetName = name;
		return true;
	}

	/**
	 * Called from the receive thread; it blocks on this instance's lock while a sender holds it.
	 */
	private boolean cmdAck() {
		
		try {
			postPacket(MotorolaCommand.ACK);
			return true;
		}
		catch(IOException e) {
			ATLog.e(TAG, "ERROR. Failed to send ACK", e);
			return false;
		}
	}

	private boolean cmdNak(MotorolaReasonCode reasonCode) {
		
		try {
			postPacket(MotorolaCommand.NAK, new byte [] { reasonCode.getReasonCode() });
			return true;
		}
		catch(IOException e) {
			ATLog.e(TAG, e, "ERROR. cmdNak(%s) - Failed to send NAK", reasonCode.toString());
			return false;
		}
	}
	
	/**
	 * Each overload fills in status 0x08, no data or no output buffer, and delegates.
	 */
	public synchronized boolean sendPacket(MotorolaCommand cmd, ByteArrayOutputStream outputData) {
		
		return sendPacket(cmd, 0x08, null, outputData);
	}

	public synchronized boolean sendPacket(MotorolaCommand cmd, int status, ByteArrayOutputStream outputData) {
		
		return sendPacket(cmd, status, null, outputData);
	}

	public synchronized boolean sendPacket(MotorolaCommand cmd) {
		
		return sendPacket(cmd, 0x08, null);
	}

	public synchronized boolean sendPacket(MotorolaCommand cmd, int status) {
		
		return sendPacket(cmd, status, null);
	}
	
	public synchronized boolean sendPacket(MotorolaCommand cmd, byte [] data) {
		
		return sendPacket(cmd, 0x08, data, null);
	}

	public synchronized boolean sendPacket(MotorolaCommand cmd, byte [] data, ByteArrayOutputStream outputData) {
		
		return sendPacket(cmd, 0x08, data, outputData);
	}

	/**
	 * Writes a single zero byte, then waits 35 ms before the packet itself follows.
	 */
	private synchronized void sendWakeUp() {
		
		byte [] wakeup = new byte[1];
			
		if (!write(wakeup)) {
			ATLog.e(TAG, "ERROR. WakeUp failed!");
		}
		SysUtil.sleep(35);
	}

	/**
	 * Makes up to four attempts, since ii runs from 0 through TRY_COUNT; an IOException ends the
	 * retries at once with false.
	 */
	private synchronized boolean tryToResendPacket(MotorolaCommand cmd, int status, byte [] data) {
		
		boolean result = false;
		final int TRY_COUNT = 3;
		
		for(int ii = 0; ii <= TRY_COUNT; ii++) {
			
			try {

				ATLog.d(TAG, String.format("Try to retransmit... : %d/%d", ii + 1, TRY_COUNT));
				// The response slot must be armed before the packet goes out, or a fast reply
				// would be ignored by setResponse.
				mCommandResponse.setReqCommand(cmd);
				postPacket(cmd, status, data);
				watchStart();
			}
			catch(IOException e) {
				ATLog.e(TAG, e, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to send packet", cmd.toString(), status, HexDump.dump(data));
				return false;
			}
			mCommandResponse.waitResponse();
			// Any reply other than these four failure codes, including ACK, data replies or
			// UNKNOWN after a cancel, counts as success.
			if ((mCommandResponse.getResCommand() != MotorolaCommand.TIMEOUT) && (mCommandResponse.getResCommand() != MotorolaCommand.INVALID_CHECKSUM) && 
				(mCommandResponse.getResCommand() != MotorolaCommand.INVALID_SOURCE_MESSAGE) && (mCommandResponse.getResCommand() != MotorolaCommand.NAK)) {
				result = true;
				ATLog.d(TAG, "INFO. Retransmit success");
				break;
			}
			ATLog.e(TAG, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to response", cmd.toString(), status, HexDump.dump(data));
		}
		return result;
	}
	
	/**
	 * Returns true once some attempt gets an acceptable reply; outputData, when given, gets the
	 * reply's data.
	 */
	public synchronized boolean sendPacket(MotorolaCommand cmd, int status, byte [] data, ByteArrayOutputStream outputData) {

		// Restoring the decoder's defaults also puts the decode charset back to the platform
		// default.
		if(cmd == MotorolaCommand.PARAM_DEFAULTS){
			CharSetName = Charset.defaultCharset().name();
		}
		mCommandResponse.setReqCommand(cmd);
		
		try {			
			postPacket(cmd, status, data);			
			watchStart();
		}
		catch(IOException e) {			
			ATLog.e(TAG, e, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to send packet", cmd.toString(), status, HexDump.dump(data));
			return false;
		}
		// Blocks until the receive thread, the watcher or a cancel clears the wait flag, and keeps
		// this instance locked meanwhile.
		mCommandResponse.waitResponse();
		
		switch(mCommandResponse.getResCommand()) {
		case TIMEOUT:
			ATLog.e(TAG, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to timeout", cmd.toString(), status, HexDump.dump(data));
			
			if (!tryToResendPacket(cmd, 0x08, data)) {
				return false;
			}
			
			break;
		case INVALID_CHECKSUM:
			ATLog.e(TAG, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to response invalid checksum", cmd.toString(), status, HexDump.dump(data));
			
			if (!tryToResendPacket(cmd, 0x08, data)) {
				return false;
			}

			break;
		case INVALID_SOURCE_MESSAGE:
			ATLog.e(TAG, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to response invalid source message", cmd.toString(), status, HexDump.dump(data));
			
			if (!tryToResendPacket(cmd, 0x08, data)) {
				return false;
			}

			break;
		case NAK:
			ATLog.e(TAG, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to response NAK", cmd.toString(), status, HexDump.dump(data));
			
			// After a NAK the retry status is 0x09, which is SE955_CHANGE_PERMANENT combined with
			// SE955_RETRANSMIT_SUBSEQUENT; the other failures retry with 0x08.
			if (!tryToResendPacket(cmd, 0x09, data)) {
				return false;
			}
			break;
		}
		
		// When decode data cancelled the wait, the result is UNKNOWN with no data, so the method
		// returns true and leaves outputData untouched.
		if(outputData != null && mCommandResponse.isResData()) {
			
			outputData.reset();
			
			try {
				outputData.write(mCommandResponse.getResData());
				outputData.flush();
			}
			catch(IOException e) {
				ATLog.e(TAG, e, "ERROR. sendPacket(%s, 0x%02X, [%s]) - Failed to invalid response data", cmd.toString(), status, HexDump.dump(data));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * These wrappers only fill in defaults and rethrow the IOException unchanged.
	 */
	public synchronized void postPacket(MotorolaCommand cmd) throws IOException {
		
		try {
			postPacket(cmd, 0x08, null);
		}
		catch(IOException e) {
			throw e;
		}
	}

	public synchronized void postPacket(MotorolaCommand cmd, int status) throws IOException {
		
		try {
			postPacket(cmd, status, null);
		}
		catch(IOException e) {
			throw e;
		}
	}
	
	public synchronized void postPacket(MotorolaCommand cmd, byte [] data) throws IOException {
		
		try {
			postPacket(cmd, 0x08, data);
		}
		catch(IOException e) {
			throw e;
		}
	}
	
	/**
	 * The length byte is cast, so header plus data must fit in 255; with 2 data bytes the length
	 * is 6 and the buffer holds 8 bytes.
	 */
	public synchronized void postPacket(MotorolaCommand cmd, int status, byte [] data) throws IOException {
		
		// Packet: length, opcode, source, status, [data], 2-byte checksum
		int packetLength = SE955_HEADER_LENGTH;
		if(data != null)
			packetLength += data.length;

		ByteBuffer bb = ByteBuffer.allocate(packetLength + SE955_CHECKSUM_LENGTH);
		bb.put((byte) packetLength);
		bb.put(cmd.getCode());
		bb.put(MotorolaMsgSrc.Host.getCode());
		bb.put((byte) status);
		
		if(data != null) 
			bb.put(data);

		// The checksum goes into the last two bytes, which are still zero while the sum is taken.
		mRecvThread.addPacketChecksum(bb);
		
		byte [] buffer = bb.array();

		// A wake-up byte goes before every packet, ACK and NAK included.
		sendWakeUp();

		if(DEBUG) ATLog.d(TAG, "@@@@ DEBUG. SEND. %s [%d]", cmd.toString(), packetLength);

		try {
			mRecvThread.write(buffer);
		}
		catch (IOException e) {
			ATLog.e(TAG, e, "ERROR. postPacket(%s, 0x%02X, %d) - Failed to post packet", cmd.toString(), status, data == null ? 0 : data.length);
			throw e;
		}
	}

	public synchronized boolean write(byte [] outputData) {
		
		try {
			mRecvThread.write(outputData);
			return true;
		}
		catch(IOException e) {
			ATLog.e(TAG, "ERROR. Failed to write data", e);
			return false;
		}
	}
	

	/**
	 * Owns the incoming byte buffer and the state that joins multi-part decode data; write is
	 * synchronized on this thread object.
	 */
	private class DataRecvThread extends Thread {
		
		private static final int MAX_BUFFER_SIZE = 4096;
		private static final int STATUS_OK = 0;
		
		/**
		 * Collects the data of intermediate decode packets until the final packet arrives; its
		 * capacity is MAX_BUFFER_SIZE.
		 */
		private byte [] mBackupDataByte = new byte[MAX_BUFFER_SIZE];
		private int mBackupDataLength = 0;
		/**
		 * The status of the previous decode packet; it decides how many prefix bytes a 2D or
		 * postal packet carries.
		 */
		private byte   mLastStatus = 0;
		private boolean isAliveThread;
		
		public DataRecvThread() {
			isAliveThread = false;
		}
		
		/**
		 * If no writer is open, the bytes are dropped without an error.
		 */
		public synchronized void write(byte [] sendData) throws IOException {
			
			try {
				
				if (mWriter != null) {
					ATLog.d(TAG, "SEND. [%s]", HexDump.dump(sendData));
					mWriter.write(sendData);
				}

			}
			catch(IOException e) {
				ATLog.e(TAG, e, "ERROR. Failed to write send data");
				throw e;
			}
		}
		
		/**
		 * Closing the streams ends the run loop; join then waits for run to return.
		 */
		public synchronized void cancel() {
			
			stopThread();
			
			if(isAlive() && (mReader != null || mWriter != null)) {
				try {
					join();
				}
				catch(Exception e) {
					ATLog.e(TAG, "ERROR. Failed to join data receive thread.", e);
				}
			}
			
			ATLog.i(TAG, "INFO. Cancel data receive thread");
		}
		
		/**
		 * Clearing the flag stops the loop after the current pass; closing the reader unblocks any
		 * read in progress.
		 */
		private void stopThread() {
			isAliveThread = false;
			
			try {
				if(mReader != null)	mReader.close();
			}
			catch(Exception e) {
				ATLog.e(TAG, "ERROR. Failed to close input stream.", e);
			}

			try {
				if(mWriter != null)	mWriter.close();
			}
			catch(Exception e) {
				ATLog.e(TAG, "ERROR. Failed to close output stream.", e);
			}
		}
		
		@Override
		public void run() {
			ATLog.i(TAG, "INFO. Start data receive thread");
			
			byte [] buffer;
			int totalReceiveBytes;
			int receiveBytes;
			boolean doSkipUnknownByte = true;
			
			buffer = new byte [MAX_BUFFER_SIZE];
			totalReceiveBytes = 0;
			isAliveThread = true;

			while(isAliveThread) {
				
				try {
						// Polls every 10 ms instead of blocking in read.
						if(mReader.available() == 0)  {
							
							SysUtil.sleep(10);
							continue;
						}

						// New bytes land after any leftover partial packet, so a packet split
						// across reads is put back together.
						receiveBytes = mReader.read(buffer, totalReceiveBytes, MAX_BUFFER_SIZE - totalReceiveBytes);
						ATLog.d(TAG, "RECV. [%s] - [%d, %d]", HexDump.dump(buffer, totalReceiveBytes, receiveBytes), receiveBytes, totalReceiveBytes);
						ATLog.d(TAG, "receiveBytes : %d, totalReceiveBytes : %d", receiveBytes, totalReceiveBytes);
					// Until the first read that brings more than one byte, a lone byte read into
					// an empty buffer is thrown away.
					if(totalReceiveBytes == 0 && receiveBytes == 1 && doSkipUnknownByte){
						SysUtil.sleep(10);
						totalReceiveBytes = 0;
						ATLog.e(TAG,String.format("ERROR. unknown byte. recvBuffer[0]: 0x%02X", buffer[0]));
						continue;
					}else if(receiveBytes > 0 && doSkipUnknownByte){
						doSkipUnknownByte = false;
						ATLog.e(TAG,String.format("set to false doSkip"));
					}	
					
					totalReceiveBytes += receiveBytes;
					if(receiveBytes > 0) {
						// Several packets may arrive in one read; each pass consumes one and
						// shifts the rest down.
						while (isAnalyzable(buffer, totalReceiveBytes)) {
							ATLog.d(TAG, "+ Analyze");
							totalReceiveBytes = Analyze(buffer, totalReceiveBytes);
							ATLog.d(TAG, "- Analyze, totalReceiveBytes :" + totalReceiveBytes);
						}
					}
				}
				catch (Exception e) {

					ATLog.e(TAG, "ERROR. Failed to receive data...", e);
					// Any read or parse error closes the streams and ends the loop.
					stopThread();
				}
			}
			ATLog.i(TAG, "INFO. Stop data receive thread");
		}
		
		/**
		 * Complete when the buffer holds the length byte's value plus two checksum bytes; with
		 * buffer[0] = 0x05 it needs 7 bytes.
		 */
		private boolean isAnalyzable(byte [] buffer, int size) {
			int recvLen = 0;

			if(size <= 0) {
				return false;
			}
			
			recvLen = (buffer[0] & 0xFF) + SE955_CHECKSUM_LENGTH;
			
			ATLog.d(TAG, "@@@@ DEBUG. isAnalyzable() - [%d, %d] - [0x%02X]", recvLen, size, buffer[0]);
			
			ATLog.d(TAG,"buf[0]:%02X, recvLen:%d,  size:%d", buffer[0], recvLen, size);

			return (recvLen <= size);
		}
		
		/**
		 * Parses the packet at buffer[0], dispatches it, then moves the remaining bytes to the
		 * front and returns their count.
		 */
		private int Analyze(byte [] buffer, int size) {
				
			int packetLength;
			MotorolaCommand resCommand;
			MotorolaMsgSrc msgSource;
			byte status;
			byte resData[];

			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, size);
			
			packetLength = (int)(byteBuffer.get() & 0xFF);

			// A zero length byte is dropped alone, and parsing restarts from the next byte.
			if(packetLength <= 0) {				
				if ((size - 1) > 0 ) {
					System.arraycopy(buffer, 1, buffer, 0, (size - 1));
				}
				
				return size - 1;
			}
			else {
				resCommand = MotorolaCommand.valueOf(byteBuffer.get());
				msgSource = MotorolaMsgSrc.valueOf(byteBuffer.get());
				status = byteBuffer.get();

				if(packetLength - SE955_HEADER_LENGTH > 0) {
					resData = new byte [packetLength - SE955_HEADER_LENGTH];
					byteBuffer.get(resData);
				}
				else {
					resData = null;
				}

				// getShort moves the position past the checksum, and validatePacketChecksum relies
				// on that position.
				if(!validatePacketChecksum(byteBuffer, byteBuffer.getShort())) {
					
					ATLog.e(TAG, "ERROR. Failed to invalidate checksum");
					resData = null;
					resCommand = MotorolaCommand.INVALID_CHECKSUM;
				}

				// A source other than the decoder overrides even a checksum error.
				if(msgSource != MotorolaMsgSrc.Decoder) {

					ATLog.e(TAG, "ERROR. Failed to invalidate messagge source");
					resData = null;
					resCommand = MotorolaCommand.INVALID_SOURCE_MESSAGE;
				}
				
			}

			// Any received packet stops the timeout watch, decode data and events included.
			watchReset();
			
			switch(resCommand) {
			
			case ACK:
			case NAK:
			case PARAM_SEND:
			case REPLY_REVISION:
				
				if(mCommandResponse.isWait()) {
					try {Thread.sleep(20);} catch (InterruptedException e) {}
				}
				
				// Wakes the blocked sender; with no sender waiting the reply is only logged.
				mCommandResponse.setResponse(resCommand, resData);

				ATLog.d(TAG, "@@@@ DEBUG. RECV. %s [%d] - [%d]", resCommand.toString(), packetLength, (resData == null) ? 0 : resData.length);
				
				break;
			case EVENT:
				if (resData != null && resData.length > 0) {
					SSIEventType eventType = SSIEventType.valueOf(resData[0]);
					
					ATLog.d(TAG, "@@@@ DEBUG. RECV. %s [%d] {%s}", resCommand.toString(), packetLength, eventType.toString());
					
					// Events with no data bytes are not passed on.
					mListener.onScannerEvent(eventType);
				}
				break;
			case DECODE_DATA:
				
				// The waiting sender is released first: the ACK needs the lock that it holds.
				mCommandResponse.cancel();
				cmdAck();

				synchronized(this) {
					decoding = false;
				}

				// The ACK is sent even when the data is too short to hold a barcode.
				if(resData == null || resData.length <= 1)
					break;
				
				byte [] barcodeData;
				SSIBarcodeType barcodeType = SSIBarcodeType.valueOf(resData[0]);
				char codeID = 'P';
				
				ATLog.d(TAG,"BarcodeType: 0x%02X", resData[0]);
				if(barcodeType == null) barcodeType = SSIBarcodeType.Unknown;

				// For these types no code ID byte is read, so codeID stays 'P'.
				if(barcodeType == SSIBarcodeType.QRCode
						|| barcodeType == SSIBarcodeType.MicroQR 
						|| barcodeType == SSIBarcodeType.Maxicode 
						|| barcodeType == SSIBarcodeType.Postnet 
						|| barcodeType == SSIBarcodeType.Planet 
						|| barcodeType == SSIBarcodeType.PostalJapan 
						|| barcodeType == SSIBarcodeType.PostalUK 
						|| barcodeType == SSIBarcodeType.PostalDutch 
						|| barcodeType == SSIBarcodeType.PostalAustralia
						|| barcodeType == SSIBarcodeType.USPS4CBOneCodeInteligentMail
						|| barcodeType == SSIBarcodeType.UPUFICSPostal 
						|| barcodeType == SSIBarcodeType.DataMatrix 
						|| barcodeType == SSIBarcodeType.HanXin
						) {
					// A packet that follows an intermediate one skips 1 prefix byte; otherwise 4
					// are skipped.
					if(mLastStatus == SE955_CONTINUE_INTERMEDIATE) {

						barcodeData = new byte[resData.length - 1];
						System.arraycopy(resData, 1, barcodeData, 0, resData.length - 1);
					}
					else {
						barcodeData = new byte[resData.length - 4];
						System.arraycopy(resData, 4, barcodeData, 0, resData.length - 4);
					}
				}
				else if(barcodeType == SSIBarcodeType.MultipacketFormat) {
					// nTempResData drops the outer type byte; its byte 0 is the inner type and
					// byte 1 the part count.
					int nBarcodes;
					int nLength = 1, nCopyPos;

					barcodeData = new byte[resData.length];

					byte [] nTempResData = new byte[resData.length - 1];
					System.arraycopy(resData, 1, nTempResData, 0, resData.length - 1);
					
					barcodeType = SSIBarcodeType.valueOf(nTempResData[0]);
					codeID = 'P';
					// The count is a signed byte, so a value above 127 is negative and no part is
					// copied.
					nBarcodes = (nTempResData.length > 1) ? (int)nTempResData[1] : 0;
					nCopyPos = 2;
					
					// Concatenate the data parts of all sub-packets
					for(int i = 0; i < nBarcodes; i++) {
						// Each part: two skipped bytes, a length byte L, one more skipped byte,
						// then L-1 data bytes; with L = 4 at index 4 it copies indices 6 to 8 to
						// offset 0, nLength becomes 5 and nCopyPos 9.
						nCopyPos ++;
						nCopyPos ++;
						if(nCopyPos >= nTempResData.length) {
							ATLog.e(TAG, "ERROR. Multipacket sub-packet header out of range");
							break;
						}
						int nPacketDataLength = (int)nTempResData[nCopyPos];
						nCopyPos ++;
						// Stops at a length below 1, or one that would read past the input or
						// write past barcodeData.
						if(nPacketDataLength < 1
								|| nCopyPos + nPacketDataLength > nTempResData.length
								|| nLength - 1 + nPacketDataLength >= barcodeData.length) {
							ATLog.e(TAG, "ERROR. Multipacket sub-packet length out of range [%d]", nPacketDataLength);
							break;
						}
						System.arraycopy(nTempResData, nCopyPos + 1, barcodeData, nLength - 1, nPacketDataLength -1);
						nLength += nPacketDataLength;
						nCopyPos += nPacketDataLength;
					}
					
					// barcodeData stays resData.length long, so zero bytes after the parts are
					// part of the decoded string.
					barcodeData[nLength - 1] = 0;
				}
				else {
					// Byte 1 is the code ID; for [type, 'A', 0x31, 0x32] codeID is 'A' and the
					// data is 0x31 0x32.
					barcodeData = new byte[resData.length - 2];
					codeID = (char) resData[1];
					System.arraycopy(resData, 2, barcodeData, 0, resData.length - 2);
				}

				String value = "";
				ATLog.e(TAG, "DATA %s", HexDump.dump(barcodeData));
				
				// Only logs; the handling below depends on status alone.
				switch(status) {
				case SE955_RETRANSMIT_SUBSEQUENT:
					ATLog.i(TAG, "INFO. DECODE_DATA, Subsequent transmission. Skip it.");
					break;
				case SE955_CONTINUE_INTERMEDIATE:
					ATLog.i(TAG, "INFO. DECODE_DATA, Intermediate packet.");
					break;
				case STATUS_OK:
					ATLog.i(TAG, "INFO. DECODE_DATA, OK.");
					break;
				}
				
				
				// On a final packet the accumulated parts plus this one are decoded together, or
				// this packet alone when no intermediate came before it.
				if(status == STATUS_OK) {

					if(mLastStatus == SE955_CONTINUE_INTERMEDIATE) {
						appendBackupData(barcodeData);
						try{
							value = new String(mBackupDataByte, 0, mBackupDataLength, CharSetName);
						}
						catch(UnsupportedEncodingException e){
							e.printStackTrace();
							value = "";
						}
						mListener.onDecodeEvent(barcodeType, codeID, value);
					} else {
						try{
							value = new String(barcodeData, 0, barcodeData.length, CharSetName);
						}
						catch(UnsupportedEncodingException e){
							e.printStackTrace();
							value = "";
						}
						mListener.onDecodeEvent(barcodeType, codeID, value);
					}
					
					// A new buffer is allocated after each final packet so the next barcode starts
					// empty.
					mBackupDataLength = 0;
					mBackupDataByte = null;
					mBackupDataByte = new byte[MAX_BUFFER_SIZE];
					mLastStatus = STATUS_OK;
					
				} else if (status == SE955_CONTINUE_INTERMEDIATE) {

					// Intermediate data is held back until a final packet arrives; a
					// subsequent-transmission packet is neither kept nor reported.
					appendBackupData(barcodeData);
				}

				// Records the status of every decode packet, including the final one.
				mLastStatus = status;
				break;
			}
			
			// Drops the packet and its checksum; with size 10 and length 5, offset is 7 and 3
			// bytes move to the front.
			int offset = packetLength + SE955_CHECKSUM_LENGTH;
			int length = size - offset;
			if(length > 0) {
				System.arraycopy(buffer, offset, buffer, 0, length);
			}
			
			return length;
		}
		
		/**
		 * Data past MAX_BUFFER_SIZE is logged and cut off.
		 */
		private void appendBackupData(byte [] data) {
			int length = Math.min(data.length, mBackupDataByte.length - mBackupDataLength);
			if(length < data.length) {
				ATLog.e(TAG, "ERROR. Decode data exceeds %d bytes", MAX_BUFFER_SIZE);
			}
			System.arraycopy(data, 0, mBackupDataByte, mBackupDataLength, length);
			mBackupDataLength += length;
		}
		
		/**
		 * Sums unsigned bytes and negates in two's complement, written big-endian; bytes 0x04 0x10
		 * 0x04 0x08 sum to 0x20, giving 0xFFE0.
		 */
		private void addPacketChecksum(ByteBuffer bb) {
			byte[] data = bb.array();
			short chksum = 0;
			
			for(int ii = 0; ii < data.length; ++ii) {
				chksum += (short) data[ii] & 0xFF;
			}
			chksum = (short) (~chksum + 1);
			bb.putShort(chksum);
		}
		
		/**
		 * Recomputes the same sum over every byte before the checksum and compares.
		 */
		private boolean validatePacketChecksum(ByteBuffer bb, short chksum) {
			byte [] data = bb.array();
			int count = bb.position() - SE955_CHECKSUM_LENGTH;
			short chksumTemp = 0;
			
			for(int ii = 0; ii < count; ++ii) {
				chksumTemp += (short) data[ii] & 0xFF;
			}
			chksumTemp = (short) (~chksumTemp + 1);
			
			return (chksumTemp == chksum);
		}
		
	}
	
	/**
	 * Hands one reply from the receive or watcher thread to the single blocked sender.
	 */
	private class CommandResponse {
		
		private MotorolaCommand reqCmd = MotorolaCommand.UNKNOWN;
		private MotorolaCommand resCmd = MotorolaCommand.UNKNOWN;
		private byte [] resData = null;
		private boolean isWaitResponse = false;
		
		public CommandResponse() {
			
		}
		
		/**
		 * Clears the previous result and arms the wait; it must be called before the packet is
		 * posted.
		 */
		public void setReqCommand(MotorolaCommand reqCommand) {
			reqCmd = reqCommand;
			
			resCmd = MotorolaCommand.UNKNOWN;
			resData = null;
			isWaitResponse = true;
		}

		public MotorolaCommand getReqCommand() {
			return reqCmd;
		}
		
		/**
		 * An interrupt ends the wait early and leaves the result as it is.
		 */
		public void waitResponse() {
			try {
				
				ATLog.i(TAG, "INFO. waitResponse()");
				
				synchronized(this) {
					while(isWaitResponse) {
						wait();
					}
				}
			}
			catch(InterruptedException e) {
				ATLog.e(TAG, "ERROR. Fialed to wait " +  reqCmd + " command response", e);
			}
		}

		public void setResponse(MotorolaCommand cmd) {
			
			setResponse(cmd, null);
		}
		
		/**
		 * A reply that comes after the wait was cleared, such as one that follows a TIMEOUT, is
		 * dropped.
		 */
		public void setResponse(MotorolaCommand cmd, byte [] data) {

			if(isWaitResponse) {
				resCmd = cmd;
				if(data != null) {
					resData = data;
				}
				else {
					resData = null;
				}
				isWaitResponse = false;
				synchronized(this) {
					notifyAll();
				}
			}
			else {
				ATLog.e(TAG, "ERROR. Failed to setResponse(" + cmd + ")");
			}
		}
		
		/**
		 * Releases a waiting sender with resCmd still UNKNOWN and no data.
		 */
		public void cancel() {
			
			if(isWaitResponse) {
				isWaitResponse = false;
				synchronized(this) {
					notifyAll();
				}
			}
		}
		
		public synchronized boolean isWait() {
			return isWaitResponse;
		}
		
		public synchronized MotorolaCommand getResCommand() {
			return resCmd;
		}
		
		public synchronized byte [] getResData() {
			return resData;
		}
		
		public synchronized boolean isResData() {
			return resData != null;
		}
	}
	
	/**
	 * Checks the watch every 500 ms, so with a 3000 ms timeout TIMEOUT arrives between 3000 and
	 * about 3500 ms after watchStart.
	 */
	private class Watcher extends Thread {
		
		private static final long WATCHER_SLEEP_TIME = 500; 
		
		@Override
		public void run() {
			
			long elapsed = 0;
			
			ATLog.d(TAG, "DEBUG. Start Watching Thread");

			while(true) {
				
				try {
					Thread.sleep(WATCHER_SLEEP_TIME);
				}
				catch(InterruptedException e) {
					break;
				}

				if(isWatching()) {
					elapsed = watchElapsed();
					
					ATLog.d(TAG, "DEBUG. Watching [" + elapsed + ", " + timeout + "]");
					
					// With a timeout of zero or less, the watch is only cleared and no TIMEOUT is
					// posted, so the sender waits for an actual reply.
					if(elapsed > timeout) {
						if(timeout > 0)
							mCommandResponse.setResponse(MotorolaCommand.TIMEOUT);
						watchReset();
					}
				}
			}
		}
		
		public void cancel() {
			
			interrupt();
			ATLog.d(TAG, "DEBUG. Stop Watching Thread");
		}
	}

	
	public synchronized int getTimeout() {
		return timeout;
	}
	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * In milliseconds, compared against SystemClock.elapsedRealtime differences.
	 */
	private int timeout = DEFAULT_TIMEOUT;
	/**
	 * Zero means no command is being watched; otherwise the elapsedRealtime value at the time the
	 * packet was posted.
	 */
	private long watchingTime = 0;	
	
	private void watchStart() {
		ATLog.d(TAG, "DEBUG. Watching Start!!!");
		watchingTime = SystemClock.elapsedRealtime();
	}

	private void watchReset() {
		ATLog.d(TAG, "DEBUG. Watching Reset!!!");
		watchingTime = 0;
	}

	private boolean isWatching() {		
		return (watchingTime > 0);
	}
	
	private long watchElapsed() {		
		return SystemClock.elapsedRealtime() - watchingTime;
	}
	
}
