/*
 * Connects to a remote server through the NETWORK service of the client chosen by the url's
 * protocol. The constructor takes argument 1, replaces it with the repository address when it is a
 * registered alias, and splits the url into protocol and host. execute gets a client from
 * CommClientFactory and runs "CONNECT" on the service inside the base class's startComm/endComm
 * bracket.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.CommClientFactory;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.client.CommServiceType;
import com.evdazo.android.comm.client.Protocol;
import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.SmartCollection;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Performs a connection with a remote server. How the connection is performed depends on the
 * protocol specified in the host url, for example http or https etc.
 */
public class CNCInstruction extends AbstractNetCommInstruction {

    private boolean unresolvedHost = false;
    private String url;
    private Protocol protocol;
    private String host;

    /**
     * @param smartCollection A wrapped list of arguments.
     *                        <ul>
     *                        <li>1: host alias or url  </li>
     *                        </ul>
     */
    public CNCInstruction(SmartCollection smartCollection, Context ctx) {
        super(smartCollection);
        // When argument 1 is absent, the alias "Default" is looked up.
        String hostname = smartCollection.safeGetString(1, "Default");

        String resolvedHost = ((MclAppContext)ctx).getMclProjectContext().getHostRepository().getHostAddress(hostname);

        //use the address registered for the alias, or the value itself
        url = (resolvedHost != null) ? resolvedHost : hostname;

        // Without "://" no protocol is parsed; the failure is deferred to execute, which throws
        // InstructionException.
        if(!url.contains("://")) unresolvedHost = true;
        if(!unresolvedHost) {
            String[] split = url.split("://");
            protocol = Protocol.valueOf(split[0].toUpperCase(Locale.ENGLISH));
            host = split[1];
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv) {
        if(unresolvedHost) {
            Log.e("CNC", "HOST : "+url+" is not resolved. Missing CNA ?");
            throw new InstructionException("HOST : "+url+" is not resolved. Missing CNA ?");
        } else if (theEnv == null) {
            throw new NullPointerException("MclEnvironment cannot be null");
        } else {

            CommClient client = null;
            try {
                client = CommClientFactory.getClient(protocol, host, ((MclAppContext)context).getMclProjectContext());
            } catch (UnknownHostException e) {
                throw new RuntimeException(e.getMessage(),e);
            }

            if(client == null) {
                throw new RuntimeException("Cannot instantiate a client for protocol : "+protocol);
            }

            AbstractCommService comm = client.getService(CommServiceType.NETWORK);
            if(comm == null) {
                CommClientHttp.resetClient();
                throw new RuntimeException("No implementation of service "+CommServiceType.NETWORK+" on client :"+protocol);
            } else {
                // The inherited smartCollection is passed as the arguments; its environment, not
                // theEnv, is what startComm and endComm use.
                execute(comm, client, "CONNECT", null, smartCollection);
            }
        }
    }

    public void execute(AbstractCommService commService, CommClient commClient, String method, String header, SmartCollection args) {
        try {
            // startComm sits inside the try, so its failures also reach handleThrowable and
            // endComm still runs.
            startComm(commClient, args.getMclEnvironment());
            commService.runMethod(method, commClient, header, args);
        } catch(Throwable t) {
            // Every Throwable, Errors included, is handed to the service instead of being
            // rethrown, so execute returns normally unless handleThrowable throws.
            commService.handleThrowable(t,args.getMclEnvironment());
        } finally {
            // For non-HTTP clients, endComm disables the timeout thread, which also aborts the
            // client.
            endComm(args.getMclEnvironment());
        }
    }
}
