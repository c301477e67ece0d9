/*
 * Converts script hot key strings into Android key codes and meta flags, and maps numeric keypad
 * codes to main keyboard codes. getKeyCode and getModifier parse the same string independently.
 * Both treat a leading run of ^, % and + as modifiers but never take the last character as one, so
 * "+" alone is the key name "+", not Shift.
 */
package com.evdazo.android.common.util;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Key codes of script hot keys. A hot key is a key name after optional modifier prefixes:
 * '^' Ctrl, '%' Alt, '+' Shift ("^F2", "%A", "ENTER"). Key names are F1 to F12, a letter or
 * digit, ENTER, ESC, TAB, BACK, DEL, SPACE, UP, DOWN, LEFT, RIGHT, HOME and END.
 */
public class KeyCodeMapper {

    private static final Map<String, Integer> NAMED_KEYS = new HashMap<String, Integer>();

    static {
        NAMED_KEYS.put("ENTER", KeyEvent.KEYCODE_ENTER);
        NAMED_KEYS.put("ESC", KeyEvent.KEYCODE_ESCAPE);
        NAMED_KEYS.put("TAB", KeyEvent.KEYCODE_TAB);
        // BACK maps to KEYCODE_DEL, the backspace key, and DEL maps to the forward delete key.
        // Neither is the Android back key.
        NAMED_KEYS.put("BACK", KeyEvent.KEYCODE_DEL);
        NAMED_KEYS.put("DEL", KeyEvent.KEYCODE_FORWARD_DEL);
        NAMED_KEYS.put("SPACE", KeyEvent.KEYCODE_SPACE);
        NAMED_KEYS.put("UP", KeyEvent.KEYCODE_DPAD_UP);
        NAMED_KEYS.put("DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
        NAMED_KEYS.put("LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
        NAMED_KEYS.put("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
        NAMED_KEYS.put("HOME", KeyEvent.KEYCODE_MOVE_HOME);
        NAMED_KEYS.put("END", KeyEvent.KEYCODE_MOVE_END);
    }

    /**
     * @return the key code of the main keyboard for a numeric keypad key ("1" on the keypad is
     * "1"); other codes unchanged
     */
    public static int TranslateNumPad(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Keypad digit codes and main digit codes are each consecutive, so the offset carries
            // over: NUMPAD_7 gives KEYCODE_0 + 7.
            return KeyEvent.KEYCODE_0 + (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return KeyEvent.KEYCODE_ENTER;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                return KeyEvent.KEYCODE_PERIOD;
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
                return KeyEvent.KEYCODE_COMMA;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                return KeyEvent.KEYCODE_PLUS;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                return KeyEvent.KEYCODE_MINUS;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                return KeyEvent.KEYCODE_STAR;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                return KeyEvent.KEYCODE_SLASH;
            case KeyEvent.KEYCODE_NUMPAD_EQUALS:
                return KeyEvent.KEYCODE_EQUALS;
            default:
                return keyCode;
        }
    }

    /**
     * @return the key code of the hot key, 0 when the key name is not known
     */
    public static int getKeyCode(String hotKey) {
        // Upper-casing first makes "^a" and "^A" the same key. An empty hot key gives an empty
        // name and so returns 0.
        String key = stripModifiers(hotKey).toUpperCase(Locale.ENGLISH);
        // Only F1 to F12 match. "F13" and "F0" fall through, and because they are longer than one
        // character and not named keys, they return 0.
        if (key.matches("F([1-9]|1[0-2])")) {
            // F key codes are consecutive: "F5" gives KEYCODE_F1 + 4.
            return KeyEvent.KEYCODE_F1 + Integer.parseInt(key.substring(1)) - 1;
        }
        if (key.length() == 1 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z') {
            return KeyEvent.KEYCODE_A + (key.charAt(0) - 'A');
        }
        if (key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9') {
            return KeyEvent.KEYCODE_0 + (key.charAt(0) - '0');
        }
        Integer named = NAMED_KEYS.get(key);
        // Named keys are looked up in upper case, so "enter" works. Any other name gives 0,
        // meaning unrecognised.
        return named == null ? 0 : named;
    }

    /**
     * @return the KeyEvent meta flags of the hot key's modifier prefixes
     */
    public static int getModifier(String hotKey) {
        int modifier = 0;
        // The scan stops one short of the end so the last character is always the key. For "^%F2"
        // it yields Ctrl and Alt.
        for (int i = 0; i < hotKey.length() - 1; i++) {
            char c = hotKey.charAt(i);
            if (c == '^') {
                modifier |= KeyEvent.META_CTRL_ON;
            } else if (c == '%') {
                modifier |= KeyEvent.META_ALT_ON;
            } else if (c == '+') {
                modifier |= KeyEvent.META_SHIFT_ON;
            } else {
                // Modifiers count only as a leading run: in "^A+" the + belongs to the key name
                // "A+", which getKeyCode does not recognise.
                break;
            }
        }
        return modifier;
    }

    private static String stripModifiers(String hotKey) {
        int i = 0;
        // Uses the same rule as getModifier, so both agree on where the key name starts: "+%X"
        // gives "X" and "^+" gives "+".
        while (i < hotKey.length() - 1 && "^%+".indexOf(hotKey.charAt(i)) >= 0) {
            i++;
        }
        return hotKey.substring(i);
    }
}
