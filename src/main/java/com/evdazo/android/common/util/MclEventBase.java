/*
 * Describes one event binding: a name, an upper-cased type string, the MclCall to run, and for hot
 * keys the key code, modifier mask and match mode parsed from a key text. Each instance takes the
 * next number from a static counter as its id, so ids rise in creation order within the process. A
 * name wrapped in braces yields an action target, which is the text inside. match compares an
 * incoming KeyEvent with the binding after KeyCodeMapper translates numpad keys.
 */
package com.evdazo.android.common.util;

import android.view.KeyEvent;

import com.evdazo.MclCall;

import java.util.Locale;

public class MclEventBase {
    public static final String TYPE_READY = "READY";
    public static final String TYPE_IDLE = "IDLE";
    public static final String TYPE_PREVALIDATE = "PREVALIDATE";
    public static final String TYPE_VALIDATE = "VALIDATE";
    public static final String TYPE_NFC = "NFC";
    public static final String TYPE_RFID = "RFID";
    public static final String TYPE_SCANNER = "SCANNER";
    public static final String TYPE_GOTFOCUS = "GOTFOCUS";
    public static final String TYPE_CHANGE = "CHANGE";
    public static final String TYPE_TOUCH = "TOUCH";
    public static final String TYPE_CLICK = "CLICK";
    public static final String TYPE_HOTKEY = "HOTKEY";
    public static final String TYPE_WEB_PREFIX = "WEB_";
    public static final String TYPE_PREFIX_CELLBTN = "CELLBTN_";
    public static final String TYPE_CUSTOM = "CUSTOM";
    /**
     * Starts at 1, so the first event created gets id 1 and each later one gets the next integer.
     */
    private static int eventCounter = 1;
    private final String name;
    private final String type;
    private MclCall call;
    private int id;
    private String actionTarget;
    private boolean rearm = false;
    private long timeout;
    private int keyCode;
    /**
     * Meta-state bits from KeyCodeMapper.getModifier, tested against the KeyEvent META_*_ON masks
     * by hasCTRL, hasALT and hasSHIFT.
     */
    private int modifier;
    private String hotkeyCode;

    public KeyCodeType getKeyCodeType() {
        return keyCodeType;
    }

    /**
     * Normal unless setHotkeyCode sees a wildcard text; in wildcard modes keyCode and modifier
     * stay 0.
     */
    private KeyCodeType keyCodeType = KeyCodeType.Normal;

    public boolean isCustom() {
        // A type containing a colon counts as custom.
        return type.contains(":");
    }

    public enum KeyCodeType{
        Normal,AnyFunctionKey,AnyKey
    }

    public static String buildType(String prefix, String action) {
        // Example: buildType("web_", "click") gives "WEB_CLICK"; Locale.ENGLISH keeps the
        // upper-casing independent of the device locale.
        return (prefix + action).toUpperCase(Locale.ENGLISH);
    }

    public MclEventBase(String name, String type, MclCall call) {
        this.name = name;
        this.type = type.toUpperCase(Locale.ENGLISH);
        this.call = call;
        id = eventCounter++;
        // Example: "{btnOk}" matches the whole-string brace pattern, so actionTarget becomes
        // "btnOk"; "{}" does not match because .+ needs a character, so actionTarget stays null.
        if (name.matches("^\\{.+\\}$")) {
            actionTarget = name.substring(1, name.length() - 1);
        }
    }

    public boolean isRearm() {
        return rearm;
    }

    public void setRearm(boolean rearm) {
        this.rearm = rearm;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getName() {
        return name;
    }

    public boolean isGoto() {
        return name.startsWith("_G");
    }


    public boolean isValidate() {
        return TYPE_VALIDATE.equals(getType());
    }

    public MclCall getCall() {
        return call;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    public boolean hasCTRL() {
        return (modifier & KeyEvent.META_CTRL_ON) != 0;
    }

    public boolean hasALT() {
        return (modifier & KeyEvent.META_ALT_ON) != 0;
    }

    public boolean hasSHIFT() {
        return (modifier & KeyEvent.META_SHIFT_ON) != 0;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean match(KeyEvent keyEvent) {
        boolean ctrl = (keyEvent.getModifiers() & KeyEvent.META_CTRL_ON) != 0;
        boolean alt = (keyEvent.getModifiers() & KeyEvent.META_ALT_ON) != 0;
        boolean shift = (keyEvent.getModifiers() & KeyEvent.META_SHIFT_ON) != 0;
        int incomingKeyCode = KeyCodeMapper.TranslateNumPad(keyEvent.getKeyCode());
        // AnyKey accepts every event before any key code or modifier check.
        if (keyCodeType == KeyCodeType.AnyKey)
            return true;
        // Only F1 to F10 require Shift to match as well and honour AnyFunctionKey; F11 and F12
        // fall through to the general rule.
        if (incomingKeyCode>=KeyEvent.KEYCODE_F1 && incomingKeyCode <= KeyEvent.KEYCODE_F10)
        {
            if (keyCodeType == KeyCodeType.AnyFunctionKey)
                return true;

            return keyCode == incomingKeyCode && ctrl == hasCTRL() && alt == hasALT() && shift == hasSHIFT();
        }
        // Other keys ignore Shift: a binding for Ctrl plus a key also matches Ctrl+Shift plus that
        // key.
        return keyCode == incomingKeyCode && ctrl == hasCTRL() && alt == hasALT();
    }

    public String getHotkeyCode() {
        return hotkeyCode;
    }

    public void setHotkeyCode(String hotkeyCode) {
        this.hotkeyCode = hotkeyCode;
        // A null text leaves the earlier match mode, key code and modifier in place.
        if (hotkeyCode != null) {
            // "**" means any key and "F*" any function key; any other text is parsed into a key
            // code and a modifier.
            if (hotkeyCode.equals("**"))
                keyCodeType = KeyCodeType.AnyKey;
            else if (hotkeyCode.equals("F*"))
                keyCodeType = KeyCodeType.AnyFunctionKey;
            else {
                keyCode = KeyCodeMapper.getKeyCode(hotkeyCode);
                modifier = KeyCodeMapper.getModifier(hotkeyCode);
            }
        }
    }


}
