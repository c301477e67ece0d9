/*
 * Disconnects from a remote server through the NETWORK service of the client for the url's
 * protocol; it follows the same steps as CNCInstruction but runs "DISCONNECT". The constructor
 * resolves argument 1 through the host repository, falling back to the raw value, and splits the
 * url into protocol and host. execute obtains the client from CommClientFactory and runs the
 * method between the base class's startComm and endComm.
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
 * <p>
 * Performs a disconnection from a remote server.
 * Connection to the server is performed with the instruction {@link CNCInstruction}.
 * </p>
 */
public class CNDInstruction extends AbstractNetCommInstruction {


    private boolean unresolvedHost = false;
    private String url;
    private Protocol protocol;
    private String host;

    /**
     * @param smartCollection a {@link SmartCollection} holding the host alias or url as first argument
     *
     */
    public CNDInstruction(SmartCollection smartCollection, Context ctx) {
        super(smartCollection);
        String hostname = smartCollection.safeGetString(1, "Default");
        String resolvedHost = ((MclAppContext)ctx).getMclProjectContext().getHostRepository().getHostAddress(hostname);
        url = (resolvedHost != null) ? resolvedHost : hostname;

        if(!url.contains("://")) unresolvedHost = true;
        if(!unresolvedHost) {
            String[] split = url.split("://");
            // Upper-casing with Locale.ENGLISH avoids locale-specific letters; an unknown scheme
            // makes valueOf throw during construction.
            protocol = Protocol.valueOf(split[0].toUpperCase(Locale.ENGLISH));
            host = split[1];
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv) {

        // Checked before the environment, so an unresolved host reports InstructionException even
        // when theEnv is null.
        if(unresolvedHost) {
            Log.e("CND", "HOST : "+url+" is not resolved. Missing CNA ?");
            throw new InstructionException("HOST : "+url+" is not resolved. Missing CNA ?");
        } else if (theEnv == null) {
            throw new NullPointerException("MclEnvironment cannot be null");
        } else {
            CommClient client = null;
            try {
                client = CommClientFactory.getClient(protocol, host, ((MclAppContext)context).getMclProjectContext());
            } catch (UnknownHostException e) {
                // An unresolvable host name is rethrown unchecked, keeping the original exception
                // as cause.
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
                // The inherited smartCollection supplies the method arguments and the environment
                // used by startComm and endComm.
                execute(comm, client, "DISCONNECT", null, smartCollection);
            }
        }
    }

    public void execute(AbstractCommService commService, CommClient commClient, String method, String header, SmartCollection args) {
        try {
            startComm(commClient, args.getMclEnvironment());
            commService.runMethod(method, commClient, header, args);
        } catch(Throwable t) {
            // Failures are reported through the service, not propagated, and endComm below runs
            // whether or not runMethod threw.
            commService.handleThrowable(t,args.getMclEnvironment());
        } finally {
            endComm(args.getMclEnvironment());
        }
    }

}
