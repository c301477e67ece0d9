/*
 * Backs an aux with a file. The first ';'-separated token of the configuration names a path, which
 * is resolved through MclEngineProxyHelper. open creates the file and its parent directories, then
 * opens an appending output stream and an input stream on it. write appends the whole buffer;
 * close closes and clears both streams, so isOpened, which needs the file to exist and both
 * streams to be set, turns false. Reading, flushing, address access and getOutputStream only log a
 * warning, and the getters and setAddress also throw.
 */
package com.evdazo.android.common.util.device;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEngineProxyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileAux extends AbstractAux {
	private String fileName;
	private FileInputStream inputStream;
	private FileOutputStream outputStream;
	
	public FileAux(String deviceConfiguration, String instanceName) { 
		super(AUX_TYPE.FILE, deviceConfiguration, instanceName);
		
		// Only the first token is kept: "log/out.txt;x" gives fileName "log/out.txt".
		String[] tokens = deviceConfiguration.split(";");
		
		// An empty configuration still yields one empty token, so this logs but construction goes
		// on with an empty fileName.
		if (tokens[0].equals("")) {
			Log.e("MclDroidJava","PCD syntax invalid");
		}
		fileName = tokens[0];
	}

	public boolean close () {
		try {
			// On a never-opened aux this throws on the null stream and the catch handles it; an
			// exception from the first close skips the second, and in every case both fields are
			// cleared and true is returned.
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			Log.e("MclDroidJava","Could not write data to file");
		}
		outputStream = null;
		inputStream = null;
		return true;
	}

	public void write(byte[] buffer, int size) throws IOException {		
		try {
			// Writes the whole buffer, ignoring size; errors are logged and rethrown.
			outputStream.write(buffer);
		} catch (Exception e) {
			Log.e("MclDroidJava", "Could not write data to file");
			throw new IOException("Could not write data to file", e);
		}
	}

	@Override
	public boolean open(Context context, int priority) throws IOException {
		if(isOpened())
			return true;
		
		try {
			File f = new File(MclEngineProxyHelper.getInstance().ResolvePath(fileName));
			f.getParentFile().mkdirs();
			if (!f.exists()) {
				f.createNewFile();
			}
			
			// Opened in append mode, so earlier file contents are kept and each write adds to the
			// end.
			outputStream = MclEngineProxyHelper.FileOutputStream(f, true);
			// The input stream reads the same file from its start.
			inputStream = new FileInputStream(f);
		} catch (IOException e) {
			Log.e("MclDroidJava", "Could not create file "+ fileName);
			return false;
		}
		return true;
	}

	@Override
	public boolean isOpened() {
		// The path is resolved again on each call, so a file removed after open makes this report
		// false even while both streams are set.
		File f = new File(MclEngineProxyHelper.getInstance().ResolvePath(fileName));
		if (f.exists() && inputStream != null && outputStream != null)
			return true;
		else
			return false;
	}

	@Override
	public void startReading(Context context, final String leftDelimeter,
			final String rightDelimeter, final MclDynamicVariable data,
			final int timeout, final DataReceiveListener dataReceiveListener) {
			warnNotImplemented();
	}

	@Override
	public void flush(Context ctx, int msTimeout) throws IOException {
		warnNotImplemented();
	}

	private void warnNotImplemented() {
		Log.w("MclDroidJava", "FileAux not supported.");
	}

	@Override
	public String getAddress() {
		warnNotImplemented();
		throw new RuntimeException("FileAux not implemented. get address failed");
	}

	@Override
	public void setAddress(String address) throws InvalidAuxAddress {
		warnNotImplemented();
		throw new InvalidAuxAddress("FileAux not implemented. set address failed");
	}

	@Override
	public void safeClose() {
	}

	@Override
	public void abort() {
		warnNotImplemented();
		super.abort();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		warnNotImplemented();
		throw new IOException("getOutputStream not implemented on FileAux");
	}
}
