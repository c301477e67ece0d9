/*
 * Maps each postal symbology selection, single or combined, to a numeric setting code and a
 * display label. The constants cover every code from 0x00 to 0x1E exactly once. As a result,
 * valueOf(int) resolves any code in that range to a distinct constant and falls back to Off for
 * anything else. getValue renders the code as a decimal string, while toString gives the label.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum PostalCodes2D {

    Off(0x00, "Off"),
    AustralianPost(0x01, "Australian Post"),
    BritishPost(0x07, "British Post"),
    CanadianPost(0x1E, "Canadian Post"),
    IntelligentMailBarCode(0x0A, "Intelligent Mail Bar Code"),
    JapanesePost(0x03, "Japanese Post"),
    KIXPost(0x04, "KIX Post"),
    PlanetCode(0x05, "Planet Code"),
    Postal4i(0x09, "Postal-4i"),
    Postnet(0x06, "Postnet"),
    PostnetWithBFields(0x0B, "Postnet with B and B’ Fields"),

    InfoMail(0x02, "InfoMail"),
    InfoMailAndBritishPost(0x08, "InfoMail and British Post"),
    IntelligentMailBarCodeAndPostnetWithBFields(0x14, "Intelligent Mail Bar Code and Postnet with B and B’ Fields"),
    PostnetAndPostal4i(0x0E, "Postnet and Postal-4i"),
    PostnetAndIntelligentMailBarCode(0x10, "Postnet and Intelligent Mail Bar Code"),
    Postal4iAndIntelligentMailBarCode(0x11, "Postal-4i and Intelligent Mail Bar Code"),
    Postal4iAndPostnetWithBFields(0x13, "Postal-4i and Postnet with B and B’ Fields"),
    PlanetAndPostnet(0x0C, "Planet and Postnet"),
    PlanetAndPostnetWithBFields(0x12, "Planet and Postnet with B and B’ Fields"),
    PlanetAndPostal4i(0x0D, "Planet and Postal-4i"),
    PlanetAndIntelligentMailBarCode(0x0F, "Planet and Intelligent Mail Bar Code"),
    PlanetPostnetAndPostal4i(0x15, "Planet, Postnet, and Postal-4i"),
    PlanetPostnetAndIntelligentMailBarCode(0x16, "Planet, Postnet, and Intelligent Mail Bar Code"),
    PlanetPostal4iAndIntelligentMailBarCode(0x17, "Planet, Postal-4i, and Intelligent Mail Bar Code"),
    PostnetPostal4iAndIntelligentMailBarCode(0x18, "Postnet, Postal-4i, and Intelligent Mail Bar Code"),
    PlanetPostal4iAndPostnetWithBFields(0x19, "Planet, Postal-4i, and Postnet with B and B’ Fields"),
    PlanetIntelligentMailBarCodeAndPostnetWithBFields(0x1A, "Planet, Intelligent Mail Bar Code, and Postnet with B and B’ Fields"),
    Postal4iIntelligentMailBarCodeAndPostnetWithBFields(0x1B, "Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields"),
    PlanetPostal4iIntelligentMailBarCodeAndPostnet(0x1C, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet"),
    PlanetPostal4iIntelligentMailBarCodeAndPostnetWithBFields(0x1D, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields");

    /**
     * Setting code. The listing order differs from numeric order, so values() order is not code
     * order.
     */
    private int code;
    private String name;

    private PostalCodes2D(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * The string is decimal, not hex: CanadianPost (0x1E) yields "30" and Postal4i (0x09) yields
     * "9".
     */
    public String getValue() {
        return "" + code;
    }

    /**
     * Returns the label rather than the constant identifier, so the built-in name() and
     * Enum.valueOf(String) still work on identifiers like "KIXPost", not on "KIX Post".
     */
    public String toString() {
        return name;
    }

    /**
     * Scans all 31 constants in turn. valueOf(0x0C) returns PlanetAndPostnet, while -1 or 0x1F
     * match nothing and return Off, the same result as code 0.
     */
    public static PostalCodes2D valueOf(int code) {
        for (PostalCodes2D t : PostalCodes2D.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return PostalCodes2D.Off;
    }
}
