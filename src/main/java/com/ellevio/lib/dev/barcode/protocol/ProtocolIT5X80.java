package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.honeywell.HoneywellCommand;
import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;
import com.ellevio.lib.dev.event.Scan2dEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * IT5X80 2D 바코드 스캐너의 Command에 대한 프로토콜을 정의한다.
 */
public class ProtocolIT5X80 
{	
	private static final String TAG = ProtocolIT5X80.class.getSimpleName();
	private static final boolean DEBUG = true;

	// 기본 타임아웃 시간
	private static final int DEFAULT_TIMEOUT = 3000;
	
	/** COMMAND ECHO 상태를 관리하는 클래스 */
	private class CommandResponse {
		/** 보낸 명령 */
		private String send = "";
		/** 응답온 데이터 */
		private String recv = "";
		/** 응답 대기 여부 */
		private boolean isWaitResponse = false;
		/** Timeout 여부 확인 */
		private boolean isTimeout = false;

		public CommandResponse() {
		}

		/** 요청 명령을 설정 한다 */
		public void setReqCommand(String data) { 
			send = data; 
			recv = "";

			isWaitResponse = true;
			isTimeout = false;
		}

		/** 명령에 대한 응답을 기다린다 */
		public void waitResponse() {
			try {
				ATLog.i(TAG, "INFO. waitResponse()");

				// The wait has no time limit; only setResponse, setTimetout or an interrupt wakes
				// it, and an interrupt leaves isWaitResponse true.
				synchronized (this) {
					while (isWaitResponse) {
						wait();
					}
				}
			}
			catch (InterruptedException ex) {
				ATLog.e(TAG, "ERROR. Fialed to wait " + send + " command response", ex);
			}
		}

		/** 승인(OK)한 응답에 대한 응답 */
		public void setResponse(String data) {
			ATLog.i(TAG, "INFO. setResponse()");
			
			if (isWaitResponse) {
				recv = data;
				isTimeout = false;
				isWaitResponse = false;
				
				synchronized (this) {
					notifyAll();
				}
			}
			else {
				ATLog.e(TAG, "ERROR. Failed to setResponse(" + send + ")");
			}
		}


		/** 응답 대기에 타임아웃에 대한 응답 */
		public void setTimetout() {
			if (isWaitResponse) {
				recv = "";
				isTimeout = true;
				isWaitResponse = false;

				synchronized (this) {
					notifyAll();
				}
			}
			else {
				ATLog.e(TAG, "ERROR. Failed to setTimeout(" + send + ")");
			}
		}

		/** 대기중인 상태를 종료한다. */
		public void cancel() {
			if (isWaitResponse) {
				isWaitResponse = false;
				// notifyAll is called here without holding this object's monitor, so it throws
				// IllegalMonitorStateException.
				notifyAll();
			}			
		}
		
		/** 응답 대기 여부에 대한 응답 */
		public synchronized boolean isWait() { return isWaitResponse; }		
		/** 보낸 명령을 확인한다 */
		public synchronized String getSend() { return send; } 
		/** 받은 메세지의 응답 */
		public synchronized String getRecv() { return recv; }
		/** Timeout 상태 여부 */
		public synchronized boolean isTimeout() { return isTimeout; }
	};
	
	/** 데이터 수신 쓰레드 */
	private class DataRecvThread extends Thread {
		/** 수신 버퍼크기 */
		private static final int MAX_BUFFER_SIZE = 4096 * 2;
		private final String RES_DECODE = new String(new byte[] {(byte)0xD, (byte)0xA, (byte)0x3 });
		private final String RES_ACK = new String(new byte[] { (byte)0x6, (byte)0x2E });
		private final String RES_NAK = new String(new byte[] { (byte)0x15, (byte)0x2E });
		
		/** 수신쓰레드의 동작 상태 */
		private boolean isAliveThread = false;

		public DataRecvThread() {
		}

		/** 등록된 디바이스에 데이터를 Write 한다 */
		public synchronized void write(String data) throws IOException {
			try {
				if (mWriter != null) {
					if (DEBUG) { ATLog.d(TAG, "SEND. " + StringUtil.dump(data)); }
					mWriter.write(data.getBytes());
				}
			}
			catch (IOException ex) {
				ATLog.e(TAG, "ERROR. Failed to write send data", ex);
				throw ex;
			}
		}

		/** 데이터 수신 쓰레드를 취소한다 */
		public synchronized void cancel() { 
			stopThread();
			
			// 쓰레드 종료를 대기한다.
			if (isAlive() && (mReader != null || mWriter != null)) {
				try {
					join();
				}
				catch (Exception ex) {
					ATLog.e(TAG, "ERROR. Failed to join data receive thread.", ex);
				}
			}

			ATLog.i(TAG, "INFO. Cancel data receive thread");
		}

		private void stopThread() {
			isAliveThread = false;

			try {
				if (mReader != null) { mReader.close(); }				
			}
			catch (Exception ex) {
				ATLog.e(TAG, "ERROR. Failed to close input stream.", ex);
			}

			try {
				if (mWriter != null) { mWriter.close(); }				
			}
			catch (Exception ex) {
				ATLog.e(TAG, "ERROR. Failed to close output stream.", ex);
			}
		}
		
		/** 데이터 수신 쓰레드를 동작시킨다 */
		public void run() {			
			ATLog.i(TAG, "INFO. Start data receive thread");
			
			byte[] readBuf = new byte[MAX_BUFFER_SIZE];
			byte[] readBuf2D = new byte[MAX_BUFFER_SIZE];
			int read2DPos = 0;
			
			isAliveThread = true;			
			String totalRecv = "";
			
			while (isAliveThread) {
				try {
					// Polling available() every 10 ms lets the loop check isAliveThread instead of
					// blocking in read.
					if (mReader.available() == 0) {
						SysUtil.sleep(10);
						continue;
					}

					int readSize = mReader.read(readBuf, 0, MAX_BUFFER_SIZE);
					if (DEBUG) { ATLog.d(TAG, "RECV. [%s]", HexDump.dump(readBuf, 0, readSize));}

					// While decoding, each read is appended to readBuf2D and the whole buffer is
					// decoded again, so a multi-byte character split across two reads is not
					// decoded in halves; after Analyze, only the bytes it left unconsumed stay in it.
					if (decoding) {
						// Reads are not bounds-checked, so more than MAX_BUFFER_SIZE bytes in
						// total without a terminator throws, and the catch below stops the thread.
						System.arraycopy(readBuf, 0, readBuf2D, read2DPos, readSize);
						read2DPos += readSize;
						
						totalRecv = new String(readBuf2D, 0, read2DPos, CharSetName);
					}
					else {
						totalRecv += new String(readBuf, 0, readSize, CharSetName);
					}
					
					// A read of -1 at end of stream is not analyzed; the string built above is
					// still left in totalRecv.
					if (readSize > 0) {
						int offset = Analyze(totalRecv);						
						if(offset > 0){
							if(offset < totalRecv.length()){
								ATLog.e(TAG," readsize   totalRecv length :::: " + offset + ", " + totalRecv.length());
								String sData = totalRecv.substring(offset);
								totalRecv = sData;
								byte[] rest = sData.getBytes(CharSetName);
								System.arraycopy(rest, 0, readBuf2D, 0, rest.length);
								read2DPos = rest.length;
							}else{
								// 모든 데이터를 처리했으면 2D 수신 버퍼를 비운다
								totalRecv = "";
								read2DPos = 0;
							}
						}
					}

				}
				catch (Exception ex) {
					ATLog.e(TAG, "ERROR. Failed to receive data...", ex);					
					// On any error the streams are closed and the loop ends, so start() must be
					// called again to receive anything.
					stopThread();
				}
			}

			ATLog.i(TAG, "INFO. Stop data receive thread");
		}

		/** 수신 데이터를 분석하여 처리한 데이터 길이를 반환한다 */
		private int Analyze(String data) {
			int end = 0;

			if(DEBUG) {ATLog.d(TAG, "DEBUG. Analyze [" + StringUtil.dump(data) + "]"); }

			if (decoding) {
				int index = 0;
				String tmpdata = "";
				String sdata = "";
				boolean bfinish=false;

				while (true) {
					index = data.lastIndexOf(RES_DECODE);

					if(index<0){
						return end;
					}

					// A terminator at or past the end of the buffer means every received byte
					// belongs to finished blocks, so the whole buffer is consumed and end equals
					// its length.
					if(data.length()<=RES_DECODE.length()+index){
						// 종료 문자가 데이터 끝에 있으면 전체 데이터를 처리한다
						end = data.length();

						while(true){

							int offset = data.indexOf(RES_DECODE,0);

							if(offset<0){
								ATLog.e(TAG, "offset is null  ");
							}else{
								ATLog.e(TAG, "data :"+ data +" , offset :"+ offset );
								if(data.length()>RES_DECODE.length()+offset){
									sdata= data.substring(0, offset);
									// 종료 문자 뒤의 한 문자를 더 건너뛴다
									data = data.substring(offset+RES_DECODE.length()+1);

									tmpdata+=sdata;
									bfinish=true;
									continue;
								}
								tmpdata+=data;
							}
							data = "";
							break;
						}
					}else{
						// Here the terminator is not at the end, so the text up to and including
						// it is taken and the rest is kept for the next pass.
						tmpdata = data.substring(0, index + RES_DECODE.length());  // some data
						sdata = data.substring(index + RES_DECODE.length());  // next data
						// The returned offset is the length of the consumed block only, so run()
						// keeps everything after it as the start of the next message.
						end = tmpdata.length();
						data = sdata;
					}
					synchronized (this) { decoding = false; }
					// bfinish is set only when a terminator was found before the end of the
					// buffer, so a buffer holding several terminated blocks is reported once as
					// ComCode; a single block takes its type from its first character.
					Barcode2dType type = bfinish? Barcode2dType.ComCode : Barcode2dType.valueOf(tmpdata.charAt(0));
					// The first character is the type code and is dropped from the value, as are
					// the last RES_DECODE.length() characters; a block shorter than that throws
					// and the receive loop stops.
					String value = tmpdata.substring(1, tmpdata.length() - RES_DECODE.length());

					mListener.onDecodeEvent(type, value);
				}
			}
			else {
				int index = 0;
				int idx;
				// ACK and NAK are matched only while a command waits for a reply; any other text
				// is dropped whole, since end becomes data.length().
				if(mCommandResponse.isWait()) {
					String tmpdata;
					while (true) {
						idx = data.indexOf(RES_ACK,index);
						if (idx >= 0) {
							if(data.length()<RES_ACK.length()+idx){
								tmpdata = data;
								data="";
							}else{
								tmpdata = data.substring(0, RES_ACK.length() + idx);
								data = data.substring(idx + RES_ACK.length());
							}
						}else{
							// The NAK search starts at idx, which is negative after a failed ACK
							// search, so it scans from the start of the string.
							idx = data.indexOf(RES_NAK,idx);
							if (idx >= 0) {
								if(data.length()<RES_NAK.length()+idx){
									tmpdata = data;
									data="";
								}else{
									tmpdata = data.substring(0, RES_NAK.length() + idx);
									data = data.substring(idx + RES_NAK.length());
								}
							}else{
								break;
							}
						}

						end = tmpdata.length();

						// The timeout timer is reset before the reply is handed over, so the
						// Watcher cannot report a timeout for a command that has already been
						// answered.
						SysUtil.sleep(50);
						watchReset();

						// 응답 끝의 '.' 이후를 제거한다
						index = tmpdata.lastIndexOf(".");
						if(index>=0){
							tmpdata =tmpdata.substring(0, index);
						}
						mCommandResponse.setResponse(tmpdata);
					}
				}else{

					ATLog.e(TAG, "++++++++++++++++++++++++++++");
					end = data.length();
				}
			}

			return end;
		}
	};

	/** 와처 스래드 */
	private class Watcher extends Thread {
		private static final long WATCHER_SLEEP_TIME = 500;

		public void run() {
			if(DEBUG) { ATLog.d(TAG, "DEBUG. Start Watching Thread"); }

			while (true) {
				try {
					Thread.sleep(WATCHER_SLEEP_TIME);
				} catch (InterruptedException ex) {
					// cancel()에 의해 인터럽트되면 종료한다
					break;
				}

				if (isWatching() == false) { continue; }

				long waitTime = watchElapsed();
				if (DEBUG) { ATLog.d(TAG, "DEBUG. Watching [" + waitTime + ", " + timeout + "]"); }

				// The timeout counts from watchStart, and the first check happens up to 500 ms
				// after it, so a 3000 ms timeout fires after 3000 to 3500 ms. A timeout of 0 or
				// less never reports a timeout; it only resets the timer.
				if (waitTime > timeout) {
					if (timeout > 0) {
						mCommandResponse.setTimetout();						
					}

					watchReset();					
				}				
			}
		}

		public void cancel() {
			interrupt();
			if(DEBUG) { ATLog.d(TAG, "DEBUG. Stop Watching Thread"); }
		}
	}
	
	// 이벤트 리스너
	private Scan2dEventListener mListener;

	// 연결된 디바이스의 입출력 버퍼
	private InputStream mReader;
	private OutputStream mWriter;

	// 데이터 수신 쓰레드
	private DataRecvThread mRecvThread;
	// 타임아웃 와처 스래드
	private Watcher mWatcher;

	// 연결된 디바이스 정보
	private IDevice mDevice;

	// 타임아웃 설정 값
	private int timeout = DEFAULT_TIMEOUT;


	private boolean decoding;

	private String CharSetName;
	private long watchingTime = 0;
	private boolean isRunning = false;

	private CommandResponse mCommandResponse;

	public ProtocolIT5X80(IDevice device, Scan2dEventListener listener) {		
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
	
	/** 프로토콜 동작을 위해 필요한 쓰레드들을 생성한다. */
	public void start() {
		synchronized (this) { decoding = false; }
		
		mReader = mDevice.getInputStream();
		mWriter = mDevice.getOutputStream();
		
		mCommandResponse = new CommandResponse();
		
		mWatcher = new Watcher();
		mWatcher.start();				
		
		mRecvThread = new DataRecvThread();
		mRecvThread.start();
	}
	
	/** 프로토콜 동작을 위해 필요한 쓰레드들을 해제한다. */
	public void stop() {		
		if (mWatcher != null) {
			mWatcher.cancel();
			mWatcher = null;
		}
		
		if (mRecvThread != null) {
			mRecvThread.cancel();
			mRecvThread = null;
		}
	}		

	/** 디코딩 타입에 대한 설정 값 확인 */
	public boolean getIsDecodeing() { synchronized (this) { return decoding; } }	
	/** 디코딩 타입에 대한 설정 값 지정 */
	public void setDecoding(boolean state) { synchronized (this) { decoding = state; } }	

	/** 디바이스의 문자셋을 확인한다 */
	public String getCharSetName() { synchronized (this) { return CharSetName; } }
	/** 디바이스의 문자셋을 지정한다 */
	public boolean setCharSetName(String value) { 
		if (!Charset.isSupported(value)) { 
			ATLog.e(TAG, "setCharSetName(%s) Failed to not supported", value);
			return false;
		}
		
		CharSetName = value;
		return true;
	}
	
	/** 특정 명령에 대한 응답 패킷을 기다린다 */
	public synchronized boolean sendPacket(HoneywellCommand command, String dataVal, StringBuilder result) {
		// A factory-default Menu command also puts the text charset back to the platform default.
		if (command == HoneywellCommand.Menu && dataVal.equals("DEFALT.")) {
			CharSetName = Charset.defaultCharset().name();
		}

		// The request is marked as waiting before the packet is sent, so a quick ACK is not
		// dropped by setResponse.
		mCommandResponse.setReqCommand(dataVal);

		if (postPacket(command, dataVal) == false) {
			ATLog.e(TAG, "ERROR. Failed to send pakcet(" + command.toString() + ", " + dataVal.toString() + StringUtil.dump(dataVal) + ")");
			return false;
		}
		
		// The timer starts only after a successful send, so a failed write never reports a
		// timeout.
		watchStart();
		mCommandResponse.waitResponse();
		watchReset();
		

		if (mCommandResponse.isTimeout()) {
			ATLog.e(TAG, "ERROR. Failed to send packet(" + command.toString() + ", " + dataVal.toString() + StringUtil.dump(dataVal) + ") - Timeout");
			return false;
		}
		
		String recv = mCommandResponse.getRecv();		
		// A cancelled wait wakes with an empty reply and no timeout flag, and is reported here as
		// no response.
		if (recv.isEmpty()) {
			ATLog.e(TAG, "ERROR. Failed to send packet(" + command.toString() + ", " + dataVal.toString() + StringUtil.dump(dataVal) + ") - No Reponse");
			return false;
		}
		
		result.append(recv);
			
		return true;
	}

	/** 패킷을 전송한다 */
	public synchronized boolean postPacket(HoneywellCommand command) {
		return postPacket(command, null);
	}
	
	/** 패킷을 전송한다 */
	public synchronized boolean postPacket(HoneywellCommand command, String dataVal) {
		String prefix = command.getPrefix();
		String sendMsg = (dataVal != null) ? prefix + dataVal : prefix;

		try {
			mRecvThread.write(sendMsg);
		}
		catch (IOException ex) {
			ATLog.e(TAG, "ERROR. Failed to post packet", ex);
			return false;
		}
		
		return true;
	}

	/** 데이터를 전송한다. */
	public synchronized boolean write(String data) {
		try {
			mRecvThread.write(data);
		}
		catch (IOException ex) {
			ATLog.e(TAG, "ERROR. Failed to write data", ex);
			return false;
		}

		return true;
	}

	/** Timeout 설정에 대한 값 확인 */
	public synchronized int getTimeout() { return timeout; }
	/** Timeout 값 설정 */
	public synchronized void setTimeout(int val) { timeout = val; }

	/** 타임아웃 타이머 시작 */	
	private void watchStart() { 
		ATLog.d(TAG, "DEBUG. Watching Start!!!");		
		watchingTime = SystemClock.elapsedRealtime();
		isRunning = true;
	}

	/** 타임아웃 타이머 정지 */
	private void watchReset() { 
		ATLog.d(TAG, "DEBUG. Watching Reset!!!");
		watchingTime = SystemClock.elapsedRealtime();	
		isRunning = false;
	}

	/** 타임아웃 타이머 동작 상태 */
	private boolean isWatching() {
		return isRunning;
	}

	/** 타임아웃 타이머 시작 시간과 현재 시간의 흐름 시간 값 */
	private long watchElapsed() { 
		long diff = SystemClock.elapsedRealtime() - watchingTime;		
		return diff; 
	}
}
