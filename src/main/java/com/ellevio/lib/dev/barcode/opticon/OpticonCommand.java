package com.ellevio.lib.dev.barcode.opticon;

/**
 * Commands the host exchanges with the scanning module, each paired with the bytes it is sent or
 * recognised as. Constants starting with an underscore are local markers for replies and states,
 * not bytes the module understands as commands.
 */
public enum OpticonCommand {

	/**
	 * Acknowledgement. This is not a valid command but a response to the command executed through keyboard interface and also a response
	 * to the command triggered by the scanning module when ACK/NAK response is configured as a available using factory command.
	 */
	RECV_ACK("_ACK".getBytes()),
	/**
	 * NAK. This is not a valid command but a response to the command executed through keyboard interface.
	 */
	RECV_NAK("_NAK".getBytes()),
	/**
	 * Timeout
	 */
	TIME_OUT("_TIMEOUT".getBytes()),
	/**
	 * Parameter request
	 */
	PARAM_REQUEST("_PARAM_REQUEST".getBytes()),
	/**
	 * Trigger start reading. This command must be sent from the host at the end of 
	 * assembling the last reply data in order to inform scanning module it may scan barcodes again.
	 */
	START_READING("Z".getBytes()),
	/**
	 * Trigger stop reading. This command must be sent from the host immediately after receiving 
	 * decode data in order to make reader stop decode operation temporarily.
	 */
	STOP_READING("Y".getBytes()),
	/**
	 * Request transmission of scanning module’s software version.
	 */
	TRANSMIT_SW_VERSION("Z1".getBytes()),
	/**
	 * Request transmission of scanning module current parameter settings (in hex). User may view but can’t modify these settings using this request.
	 */
	TRANSMIT_SETTINGS("Z3".getBytes()),
	/**
	 * Request transmission parameters which are changed from default factory setting.
	 */
	TRANSMIT_ONLY_CHANGES_FROM_DEFAULT("EAR".getBytes()),
	/**
	 * Request the list of scanning module's Visible ASCII characters. 
	 * When host send this request, scanning module will respond with cursor control and compatibility characters followed by Visible ASCII characters. 
	 */
	TRANSMIT_ASCII_PRINTABLE_STRING("ZA".getBytes()),
	/**
	 * Request the list of Scanning module's Control ASCII characters. 
	 * When host send this request, scanning module will respond with control characters (Character from 1 to 1F). 
	 * User has the option to view/change the Control character settings using scanning module’s single barcode menu.
	 */
	TRANSMIT_ASCII_CONTROL_STRING("YV".getBytes()),
	/**
	 * Activate ACK/NAK. Scanning module is set to transmit an ACK when data is sent successfully and NAK otherwise.
	 */
	ENABLE_ACKNAK("WC".getBytes()),
	/**
	 * Deactivate ACK/NAK. Scanning module is set to send data without waiting for any ACK as a response.
	 */
	DISABLE_ACKNAK("WD".getBytes()),
	/**
	 * Issue one good read beep. User may use this command at an instant to verify whether the Buzzer is working properly in the scanning module.
	 */
	ISSUE_THE_GOOD_READ_BEEP("B".getBytes()),
	/**
	 * Issue one error beep. User may use this command at an instant to verify whether the Buzzer is working properly in the scanning module.
	 */
	ISSUE_THE_ERROR_BEEP("E".getBytes()),
	/**
	 * Issue one good read LED. User may use this command at an instant to verify whether the Good Read LED in the scanning module is working correctly.
	 */
	SIGNAL_THE_GOOD_READ_LED("L".getBytes()),
	/**
	 * Unknown
	 */
	UNKNOWN("_UNKNOWN".getBytes());

	
	/**
	 * Encoded with the platform default charset through String.getBytes(), which gives single-byte
	 * ASCII for these plain letters on common charsets.
	 */
	private byte[] bytes;

	private OpticonCommand(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Returns the enum's own array, not a copy, so a caller that writes into it changes the bytes
	 * every later caller sees for this constant.
	 */
	public byte[] toBytes() {
		return this.bytes;
	}

}
