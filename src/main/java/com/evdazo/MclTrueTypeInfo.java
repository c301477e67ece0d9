/*
 * Parses just enough of a TrueType file to name its family and style. Load checks the version,
 * finds the name and head tables in the table directory, takes macStyle from head, and hands the
 * name table to readFamilyName. Any missing table, short read or other IOException yields null
 * rather than an exception, and a successful parse gives an immutable value object.
 */
package com.evdazo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * What a TrueType font file says of itself: its family name ("name" table) and whether it is
 * bold or italic ("head" table, macStyle).
 */
public class MclTrueTypeInfo {

    private final String familyName;
    private final boolean bold;
    private final boolean italic;

    private MclTrueTypeInfo(String familyName, boolean bold, boolean italic) {
        this.familyName = familyName;
        this.bold = bold;
        this.italic = italic;
    }

    /**
     * @return the font's information, or null when the file is not a readable TrueType font
     */
    public static MclTrueTypeInfo Load(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            int version = file.readInt();
            if (version != 0x00010000 && version != 0x74727565 /* 'true' */) {
                return null;
            }
            // After numTables come three 16-bit fields the lookup does not need, hence the 6
            // skipped bytes.
            int numTables = file.readUnsignedShort();
            file.skipBytes(6);
            long nameOffset = -1;
            long headOffset = -1;
            // Each 16-byte directory record holds tag, checksum, offset and length; only tag and
            // offset are kept, and a tag seen twice keeps its last offset.
            for (int i = 0; i < numTables; i++) {
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.readInt();
                // The mask reads the offset as unsigned, so a stored 0x80000000 becomes 2147483648
                // rather than a negative value that the check below would treat as absent.
                long offset = file.readInt() & 0xffffffffL;
                file.readInt();
                String tagName = new String(tag, StandardCharsets.US_ASCII);
                if (tagName.equals("name")) {
                    nameOffset = offset;
                } else if (tagName.equals("head")) {
                    headOffset = offset;
                }
            }
            if (nameOffset < 0 || headOffset < 0) {
                return null;
            }
            file.seek(headOffset + 44);
            int macStyle = file.readUnsignedShort();
            String family = readFamilyName(file, nameOffset);
            // Bit 0 of macStyle means bold and bit 1 means italic, so macStyle 3 gives bold italic
            // and 2 gives italic only. A file with no usable family name is rejected.
            return family == null ? null : new MclTrueTypeInfo(family, (macStyle & 1) != 0, (macStyle & 2) != 0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the font family name (name id 1), Windows Unicode entry first, else Macintosh Roman
     */
    private static String readFamilyName(RandomAccessFile file, long nameOffset) throws IOException {
        file.seek(nameOffset + 2);
        int count = file.readUnsignedShort();
        long stringsOffset = nameOffset + file.readUnsignedShort();
        String macName = null;
        for (int i = 0; i < count; i++) {
            // Name records start after the 6-byte header and are 12 bytes each, so record 2 sits
            // at nameOffset + 30. Its string lies at the storage offset plus the record's own
            // offset.
            file.seek(nameOffset + 6 + i * 12L);
            int platformId = file.readUnsignedShort();
            file.readUnsignedShort();
            file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != 1) {
                continue;
            }
            byte[] bytes = new byte[length];
            file.seek(stringsOffset + offset);
            file.readFully(bytes);
            // The first Unicode or Windows family entry is returned at once. A Macintosh entry is
            // only remembered, keeping the first one, and entries of other platforms are ignored.
            if (platformId == 3 || platformId == 0) {
                return new String(bytes, StandardCharsets.UTF_16BE);
            }
            if (platformId == 1 && macName == null) {
                macName = new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        return macName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public boolean IsBold() {
        return bold;
    }

    public boolean IsItalic() {
        return italic;
    }
}
