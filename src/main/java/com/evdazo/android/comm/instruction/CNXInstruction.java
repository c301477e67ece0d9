/*
 * Runs a named method of a communication service against a host taken from the project's host
 * repository. The constructor looks up parameter 1 as a host alias and falls back to the raw text.
 * It parses the protocol, service type, method, resource and parameter sub-collection only when
 * the result contains "://". execute rejects an unresolved host, gets a client from
 * CommClientFactory, looks up the service and runs the method between startComm and endComm.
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

public class CNXInstruction extends AbstractNetCommInstruction {

    private String url;
    private Protocol protocol;
    private String host;
    private CommServiceType commServiceType;
    private String commMethod;
    private String resourceName;
    private SmartCollection parameters;

    /**
     * Set when the address has no "://"; the other fields then stay null, and execute throws
     * before using them.
     */
    private boolean unresolvedHost = false;


    public CNXInstruction(final SmartCollection smartCollection, Context context) {
        super(smartCollection);
        url = smartCollection.safeGetString( 1, "Default") ;

        // The Android context must be an MclAppContext, or the cast throws.
        url = ((MclAppContext)context).getMclProjectContext().getHostRepository().getHostAddress(url);
        if(url == null) {
            url = smartCollection.safeGetString( 1, "Default") ;
        }

        if ( !url.contains("://") ) {
            unresolvedHost = true;
        }

        if(!unresolvedHost) {

            String[] urlTable = url.split("://");

            this.protocol = Protocol.valueOf(urlTable[0].toUpperCase(Locale.ENGLISH));
            this.host = urlTable[1];

            commServiceType = CommServiceType.valueOf(smartCollection.getString(2).toUpperCase(Locale.ENGLISH));
            commMethod = smartCollection.getString(3);
            resourceName = smartCollection.getString(4);

            parameters = smartCollection.getSubSmartCollection(5);
        }




    }

    @Override
    public void execute(Context context, MclEnvironment pEnvironment) {

        if ( unresolvedHost ) {
            Log.e("CNX", "HOST : " + url + " is not resolved. Missing CNA ?");
            throw new InstructionException("HOST : " + url + " is not resolved. Missing CNA ?");
        }

        if (pEnvironment == null) {
            throw new NullPointerException("MclEnvironment cannot be null");
        }



        CommClient commClient = null;
        try {
            commClient = CommClientFactory.getClient(protocol, host, ((MclAppContext)context).getMclProjectContext());
        } catch (UnknownHostException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        if (commClient == null) {
            throw new RuntimeException("Cannot instantiate a client for protocol : " + this.protocol);
        }

        // The service type was upper-cased in the constructor so that it matches a CommServiceType
        // constant.
        AbstractCommService service = commClient.getService(this.commServiceType);

        if (service == null) {
            // The shared HTTP client is reset before reporting a service that the client lacks.
            CommClientHttp.resetClient();
            throw new RuntimeException("No implementation of service " + this.commServiceType + " on client :" + this.protocol);
        }

        execute(service, commClient, this.commMethod, this.resourceName, this.parameters);
    }

    /**
     * Any Throwable is passed to the service's own handler with the environment taken from
     * parameters rather than from the caller's environment; endComm runs in every case.
     */
    public void execute(AbstractCommService service, CommClient commclient, String method, String resourceName, SmartCollection parameters) {

        try {

            startComm( commclient, parameters.getMclEnvironment() );

            service.runMethod(method, commclient, resourceName, parameters);

        } catch(Throwable t){
            service.handleThrowable(t, parameters.getMclEnvironment());
        }finally {
            endComm( parameters.getMclEnvironment() );

        }
    }

    private void logMe() {
        Log.i("CNX", "Protocol:" + protocol);
        Log.i("CNX", "Host:" + host);
        Log.i("CNX", "Service:" + commServiceType);
        Log.i("CNX", "Method:" + commMethod);
        Log.i("CNX", "Resource:" + resourceName);

    }

}
