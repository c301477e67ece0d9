/*
 * Starts a phone call, or opens the dialer, for the number in parameter 1, after checking the
 * device's phone type and SIM state. Parameter 2 selects ACTION_CALL (the default) or ACTION_DIAL.
 * The intent is launched only through an ActivityResultProvider context, with request code 911 and
 * this object as listener, and its result callback does nothing.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

public class CPDInstruction extends AbstractInstruction implements ActivityResultListener{

    private String phoneNumber;
    private boolean bDirectCall;

    public CPDInstruction(SmartCollection smartCollection) {
        super(smartCollection);
        this.phoneNumber = smartCollection.safeGetString( 1,"");
        this.bDirectCall = smartCollection.safeGetBoolean( 2, true);
    }


    @Override
    public void execute(Context context, MclEnvironment pEnvironment) {
        // An empty number is only logged, and no intent is built.
        if(phoneNumber.length() == 0) {
            Log.w("MclDroidJava","Ignoring phone call CPD because no phone number");
            return;
        }

        boolean false_var = false;
        boolean goodToCall = false_var;
        String reason="";

        // check whether this device can make a phone call

        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The value is the phone type, not a call state: CDMA and SIP pass without a SIM check,
        // NONE is rejected, and every other type goes on to the SIM check.
        int callState = telMan.getPhoneType();
        switch (callState) {
            case(TelephonyManager.PHONE_TYPE_CDMA):
                goodToCall = true;
                break;
            case(TelephonyManager.PHONE_TYPE_SIP):
                goodToCall = true;
                break;
            case(TelephonyManager.PHONE_TYPE_NONE):
                reason = "No phone on this device";
                break;
            default:
                //Check if the device as a sim
                int simState = telMan.getSimState();
                // An absent or unknown SIM is rejected; network-locked, PIN, PUK and ready states
                // are accepted; any other state leaves goodToCall false with an empty reason.
                switch (simState) {
                    case(TelephonyManager.SIM_STATE_ABSENT):
                        reason = "No Sim";
                        break;
                    case(TelephonyManager.SIM_STATE_NETWORK_LOCKED):
                        goodToCall = true;
                        break;
                    case(TelephonyManager.SIM_STATE_PIN_REQUIRED):
                        goodToCall = true;
                        break;
                    case(TelephonyManager.SIM_STATE_PUK_REQUIRED):
                        goodToCall = true;
                        break;
                    case(TelephonyManager.SIM_STATE_READY):
                        goodToCall = true;
                        break;
                    case(TelephonyManager.SIM_STATE_UNKNOWN):
                        reason = "Sim state unknown";
                        break;
                }
                break;
        }
        //***End Phone Call Check
        if(goodToCall) {
            Intent myCall;
            if ( bDirectCall ) {
                myCall = new Intent(Intent.ACTION_CALL);
            } else {
                myCall = new Intent(Intent.ACTION_DIAL);
            }

            // The number is appended to "tel:" as given, without escaping.
            myCall.setData(Uri.parse("tel:"+phoneNumber));

            // When the context is not a provider, nothing is launched and nothing is logged.
            if(context instanceof ActivityResultProvider) {
                ((ActivityResultProvider)context).startExternalActivityAndWaitForResult(myCall,911,this);
            }
        } else {
            Log.e("MclDroidJava","Phone is not available on this device because:"+reason);
        }



    }

    /**
     * The call's result is ignored; the method exists only to satisfy ActivityResultListener.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {


    }


}
