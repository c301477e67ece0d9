/*
 * Maps a Protocol to a newly built CommClient: HTTP and HTTPS both build CommClientHttp, the
 * second with a true flag, FTP builds CommClientFtp, and MCL3 yields null.
 */
package com.evdazo.android.comm.client;

import com.evdazo.android.common.util.MclProjectContext;

import java.net.UnknownHostException;

public class CommClientFactory {
    /**
     * A fresh client is created on every call. The UnknownHostException comes from client
     * constructors that resolve the site, such as CommClientFtp's address lookup. Callers must
     * handle a null result for MCL3.
     */
    public static CommClient getClient(Protocol protocol, String site, MclProjectContext projectContext) throws UnknownHostException {
		CommClient client = null;
        switch(protocol){
            case HTTP:
				client = getHttpClient(site, projectContext);
                break;
            case HTTPS:
				client = getHttpsClient(site, projectContext);
                break;
            case FTP:
                client = getFtpClient(site);
                break;
            case MCL3:
                client = getMcl3Client(site);
                break;
        }
		return client;
    }

	private static CommClient getFtpClient(String site) throws UnknownHostException {
		CommClient client;
		client = new CommClientFtp(site);
		return client;
	}

	private static CommClient getHttpClient(String site, MclProjectContext projectContext) throws UnknownHostException {
		CommClient client;
		client = new CommClientHttp(site, projectContext);
		return client;
	}

	private static CommClient getHttpsClient(String site, MclProjectContext projectContext) throws UnknownHostException {
		CommClient client;
		client = new CommClientHttp(site, projectContext, true);
		return client;
	}

	private static CommClient getMcl3Client(String site) {
		// no MCL3 client is available
		CommClient client = null;
		return client;
	}
}
