/*
 * Implements send, delete, rename, append, server-to-server append, connect, disconnect and abort
 * over FTP using Apache Commons Net's FTPClient. The single ftpClient field is the state every
 * method shares. Each file operation connects only if not yet connected, logs in with credentials
 * from the AuthenticationProvider, acts, and (except RAPPEND) then logs out and disconnects, so
 * connect must run before login. Failures are caught and written to the Android log through
 * handleException rather than thrown, so callers get no signal that an operation failed.
 */
package com.evdazo.android.comm.client;

import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.SmartCollection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class CommClientFtp extends AbstractCommClient {
    /**
     * Kept as the given name so copy() can open a second client to the same server.
     */
    private String host;
    private InetAddress hostAddress;
	private AuthenticationProvider authenticationProvider;
	protected FTPClient ftpClient;


	public CommClientFtp(String host) throws UnknownHostException {
		this.ftpClient = new FTPClient();
		this.host = host;
        // Resolved once here, so an unknown host fails at construction with UnknownHostException
        // and every later connect reuses the address.
        this.hostAddress = InetAddress.getByName(host);
		this.authenticationProvider = new AuthenticationProvider();
    }


    @Override
    public void runSend(String target, SmartCollection parameters) {
        try{
            this.connect();
            this.login();
			// The target is split at its last separator. For example, "out/data/a.txt" gives
			// directory "out/data" and file "a.txt". The file is then stored by bare name relative
			// to the directory just entered.
			String remoteOutputDir = getRemoteDir(target);
			String remoteFileName = getRemoteFilename(target);
            // Parameter 0 is the local source, which may be a path or an alias that resolves to a
            // path.
            String localSource = MclEngineProxyHelper.resolvePathOrAlias(parameters.getString(0));
			changeDirAndCreateIfRequired(remoteOutputDir);
			sendFile(remoteFileName, localSource, FTP.BINARY_FILE_TYPE);
            this.ftpClient.logout();
            this.ftpClient.disconnect();

        }catch (Exception e){
            this.handleException("CommFtpClient.SEND", e);
        }
    }

    @Override
    public void runDelete(String target, SmartCollection parameters) {
        try {
            this.connect();
            this.login();
            this.ftpClient.deleteFile(target);
            this.ftpClient.logout();
            this.ftpClient.disconnect();
        } catch (Exception e) {
            this.handleException("CommFtpClient.DELETE", e);
        }
    }

	@Override
	public void runRename(String target, SmartCollection parameters) {
		try {
			this.connect();
			this.login();
			// Parameter 0 is the existing remote name and target is the new one.
			this.ftpClient.rename(parameters.getString(0), target);
			this.ftpClient.logout();
			this.ftpClient.disconnect();
		} catch (Exception e) {
			this.handleException("CommFtpClient.DELETE", e);
		}
	}

	@Override
    public void runAppend(String target, SmartCollection parameters) {
        String sourceOnDevice = parameters.getString(0);
        File fileSource = new File(MclEngineProxyHelper.resolvePathOrAlias(sourceOnDevice));
        FileInputStream fis = null;

        try {
            // The local file is opened before connecting, so a missing file fails without touching
            // the network.
            fis = new FileInputStream(fileSource);
            this.connect();
            this.login();
            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            this.ftpClient.appendFile(target, fis);
            fis.close();
            this.ftpClient.logout();
            this.ftpClient.disconnect();
        } catch (Exception e) {
            this.handleException("CommFtpClient.APPEND", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    this.handleException("CommFtpClient.APPEND", e1);
                }
            }
        }
    }

    @Override
    public void runRappend(String target, SmartCollection parameters) {
        CommClientFtp sourceClient = null;
        try {
            this.connect();
            this.login();
            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            String sourceDevice = parameters.getString(0);
            // The copy is a second, already logged-in connection to the same host that acts as the
            // source side of the transfer.
            sourceClient = this.copy();
            if (!sourceClient.enterRemotePassiveMode()) {
                throw new RuntimeException("Couldn't enter remote passive mode.");
            }
            // This connection is told by PORT to reach the address the source server opened with
            // PASV. After the source's RETR and this side's APPE, the file bytes flow between the
            // servers without passing through the device.
            if (!this.ftpClient.enterRemoteActiveMode(
                    InetAddress.getByName(sourceClient.getPassiveHost()),
                    sourceClient.getPassivePort())) {
                throw new RuntimeException("Couldn't enter remote active mode.");
            }
            if (!sourceClient.remoteRetrieve(sourceDevice)
                    || !this.ftpClient.remoteAppend(target)) {
                throw new RuntimeException("Couldn't initiate transfer.  Check that filenames are valid.");
			}
			// Both transfers must be completed to read their final replies.
			this.ftpClient.completePendingCommand();
			sourceClient.completePendingCommand();
		} catch (Exception e) {
			this.handleException("CommFtpClient.RAPPEND", e);
		} finally {
			// RAPPEND always drops both connections at the end, even when it fails.
			if (sourceClient != null) {
				sourceClient.runNetworkDisconnect(target, parameters);
			}
			if (this.ftpClient.isConnected()) {
				try {
					this.ftpClient.disconnect();
				} catch (IOException e) {
					this.handleException("CommFtpClient.RAPPEND", e);
				}
			}
		}

    }

	@Override
	public void runNetworkDisconnect(String target, SmartCollection parameters) {
		// Disconnecting an unconnected client does nothing, which lets RAPPEND call this on its
		// source copy without checking state.
		if (!this.ftpClient.isConnected()) {
			return;
		}
		try {
			this.ftpClient.disconnect();
		} catch (IOException e) {
			this.handleException("CommFtpClient.CND", e);
		}
	}

	@Override
	public void runNetworkConnect(String target, SmartCollection parameters) {
        // Connects without logging in or checking the reply code, unlike the private connect();
        // failures are only logged.
        if(!this.ftpClient.isConnected()){
            this.ftpClient.enterLocalPassiveMode();
            try {
                this.ftpClient.connect(this.hostAddress);
            } catch (IOException e) {
                this.handleException("CommFtpClient.CNC", e);
            }
        }
	}

	@Override
    public void abort() {
        try {
            this.ftpClient.abort();
        } catch (Exception e) {
            Log.e("MclDroidJava", "Fail to abort ftp client", e);
        }
    }

    /**
     * These private pass-throughs let runRappend drive the source copy's FTPClient.
     */
    private boolean completePendingCommand() throws IOException {
        return this.ftpClient.completePendingCommand();
    }

    private boolean remoteRetrieve(String remoteFileName) throws IOException {
        return this.ftpClient.remoteRetrieve(remoteFileName);
    }

    private int getPassivePort() {
        return this.ftpClient.getPassivePort();
    }

    private String getPassiveHost() {
        return this.ftpClient.getPassiveHost();
    }

    private boolean enterRemotePassiveMode() throws IOException {
        return this.ftpClient.enterRemotePassiveMode();
    }

    /**
     * The new instance gets its own FTPClient, so its connection and modes are independent of this
     * one's.
     */
    private CommClientFtp copy() throws IOException {
		CommClientFtp copy = new CommClientFtp(this.host);
        copy.connect();
        copy.login();
        copy.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        return copy;
    }

    private void connect() throws IOException {
        if (this.ftpClient.isConnected()) {
            return;
        }
        // Local passive mode makes the client open the data connections itself for later
        // transfers.
        this.ftpClient.enterLocalPassiveMode();
        this.ftpClient.connect(this.hostAddress);
        // A non-positive greeting reply closes the socket before throwing, so the client is left
        // disconnected.
        if (!FTPReply.isPositiveCompletion(this.ftpClient.getReplyCode())) {
            this.ftpClient.disconnect();
            throw new RuntimeException("Connection refused by server");
        }
    }

    private void login() throws IOException {
		String user = this.authenticationProvider.getUser();
		String password = this.authenticationProvider.getPassword();
        if (!this.ftpClient.login(user, password)) {
            throw new RuntimeException("Invalid credentials.");
        }
    }

    private void sendFile(String targetFileName, String sourcePath, int fileType) throws IOException {
        this.ftpClient.setFileType(fileType);
        BufferedInputStream dataInput = new BufferedInputStream(new FileInputStream(new File(sourcePath)));
        this.ftpClient.enterLocalPassiveMode();
        this.ftpClient.storeFile(targetFileName, dataInput);
        dataInput.close();
    }

    private String getRemoteFilename(String target) {
        String filename;
        // A forward slash takes precedence: if one appears anywhere, backslashes are ignored, so
        // "a/b\c" gives "b\c". Otherwise the result is the text after the last backslash, or the
        // whole target when there is none.
        if(target.indexOf("/") > -1)
            filename = target.substring(target.lastIndexOf("/")+1);
        else
            filename = target.substring(target.lastIndexOf("\\")+1);
        return filename;
    }

    /**
     * With neither separator, the target is a bare file name in the current directory, ".".
     */
    private String getRemoteDir(String target) {
        String targetDir;
        // For example, "dir\a.txt" gives "dir", and "/a.txt" gives the empty string.
        if(target.indexOf("/") > -1)
            targetDir = target.substring(0,target.lastIndexOf("/"));
        else
            targetDir = target.lastIndexOf("\\") > -1 ? target.substring(0,target.lastIndexOf("\\")) : ".";
        return targetDir;
    }

    private void changeDirAndCreateIfRequired(String targetDir) throws IOException {
        // A single MKD is attempted; if it or the following change of directory fails, a
        // RuntimeException ends the send before any file is stored.
        boolean dirExists = this.ftpClient.changeWorkingDirectory(targetDir);
        if(!dirExists){
            boolean dirCreated = this.ftpClient.makeDirectory(targetDir);
            if(dirCreated){
                dirExists = this.ftpClient.changeWorkingDirectory(targetDir);
                if(!dirExists){
                    throw new RuntimeException("Cannot access target directory");
                }
            }else{
                throw new RuntimeException("Cannot create target directory");
            }
        }
    }

    /**
     * Logs under the operation tag and swallows the exception; nothing is rethrown.
     */
    private void handleException(String tag, Throwable e){
        Log.e(tag,e.getMessage(),e);
    }
}
