/*
 * Parses a filter string into up to two bit patterns and an operator that combines them. create
 * splits the string on ";" into pattern A, an operator index and pattern B. RfidPattern.create
 * splits each pattern on "," into memory bank, bit offset, binary pattern and optional mask. With
 * no mask, it builds an all-ones mask as long as the pattern. The mask's leading zero bits are
 * added to the effective bit offset and cut from the front of the pattern.
 */
package com.evdazo.android.common.util.rfid.config;

public class RfidFilter {
    private RfidPattern patternA;
    private RfidPattern patternB;
    private RfidPatternOperator patternOperator;

    /**
     * Returns null for null or empty input, so callers treat null as having no filter. Each
     * pattern part must start with a MemoryBank constant name.
     */
    public static RfidFilter create(String sFilter) {
        if ((sFilter == null) || (sFilter.length() == 0)) {
            return null;
        }

        String[] sParts = sFilter.split(";");
        RfidFilter pFilter = new RfidFilter();

        pFilter.setPatternA(RfidPattern.create(sParts[0]));

        // With three or more parts, the middle part indexes RfidPatternOperator by ordinal, so
        // "A;3;B" gives A_AND_NOT_B. An index outside 0..3 throws ArrayIndexOutOfBoundsException,
        // a non-number throws NumberFormatException, and parts after the third are ignored.
        if (sParts.length > 2) {
            pFilter.setPatternB(RfidPattern.create(sParts[2]));
            pFilter.setPatternOperator(RfidFilter.RfidPatternOperator.values()[Integer.valueOf(sParts[1])]);
        } else if (sParts.length == 1) {
            pFilter.setPatternOperator(RfidPatternOperator.A_AND_B);
        } else if (sParts.length == 2) {
            pFilter.setPatternOperator(RfidFilter.RfidPatternOperator.values()[Integer.valueOf(sParts[1])]);
        }

        return pFilter;
    }

    public RfidPattern getPatternA() {
        return patternA;
    }

    public void setPatternA(RfidPattern patternA) {
        this.patternA = patternA;
    }

    public RfidPattern getPatternB() {
        return patternB;
    }

    public void setPatternB(RfidPattern patternB) {
        this.patternB = patternB;
    }

    public RfidPatternOperator getPatternOperator() {
        return patternOperator;
    }

    public void setPatternOperator(RfidPatternOperator patternOperator) {
        this.patternOperator = patternOperator;
    }

    /**
     * create looks these up by ordinal, so reordering the constants changes how existing filter
     * strings are read.
     */
    public enum RfidPatternOperator { A_AND_B, NOT_A_AND_B, NOT_A_AND_NOT_B, A_AND_NOT_B }

    public static class RfidPattern {
        public MemoryBank getMemoryBank() {
            return memoryBank;
        }

        public void setMemoryBank(MemoryBank memoryBank) {
            this.memoryBank = memoryBank;
        }

        private MemoryBank memoryBank;
        private int offset;   // The bit offset with which to begin searching/filtering
        private String binaryPattern;
        private String binaryMask;
        private int bitOffset; // offset plus the leading zero bits of the mask

        /**
         * Only the bank is required. Offset defaults to 0 and pattern and mask stay null.
         * MemoryBank.valueOf throws IllegalArgumentException for an unknown name.
         */
        private static RfidPattern create(String sPattern) {
            if ((sPattern == null) || (sPattern.length() == 0)) {
                return null;
            }
            String[] sParts = sPattern.split(",");
            RfidPattern pPattern = new RfidPattern();
            pPattern.setMemoryBank(MemoryBank.valueOf(sParts[0]));

            if (sParts.length > 1) {
                pPattern.setOffset(Integer.valueOf(sParts[1]));
            }
            if (sParts.length > 2) {
                pPattern.setBinaryPattern(sParts[2]);
            }
            if ( sParts.length > 3) {
                pPattern.setBinaryMask(sParts[3]);
            } else if ((sParts.length > 2) && (sParts[2].length() > 0)) {
                StringBuilder sbMask = new StringBuilder("");

                for (int iii = 0; iii < sParts[2].length(); iii++) {
                    sbMask.append("1");
                }

                pPattern.setBinaryMask(sbMask.toString());
            }

            // Counts the mask's leading '0' characters. Setting iii to the length stops the loop
            // at the first other character. Example: offset 8 and mask "0011" give bitOffset 10.
            int bitOffset = pPattern.getOffset();

            if (pPattern.getBinaryMask() != null) {
                for (int iii = 0; iii < pPattern.getBinaryMask().length(); iii++) {
                    if (pPattern.getBinaryMask().charAt(iii) == '0') {
                        bitOffset++;
                    } else {
                        iii = pPattern.getBinaryMask().length();
                    }
                }
            }

            pPattern.bitOffset = bitOffset;

            // Crop the pattern by the mask's leading zero bits (it starts at offset)
            if ((pPattern.getBinaryPattern() != null) && (pPattern.getBinaryPattern().length() >= bitOffset - pPattern.getOffset())) {
                // Continuing the example, pattern "1010" loses its first two bits and becomes
                // "10". A pattern shorter than the count of leading zeros is kept uncropped.
                pPattern.setBinaryPattern(pPattern.getBinaryPattern().substring(bitOffset - pPattern.getOffset()));
            }

            return pPattern;
        }

        private int getOffset() {
            return offset;
        }

        private void setOffset(int offset) {
            this.offset = offset;
        }

        public String getBinaryPattern() {
            return binaryPattern;
        }

        public void setBinaryPattern(String binaryPattern) {
            this.binaryPattern = binaryPattern;
        }

        public String getBinaryMask() {
            return binaryMask;
        }

        public int getBitOffset() {
            return this.bitOffset;
        }

        public void setBinaryMask(String binaryMask) {
            this.binaryMask = binaryMask;
        }
    }
}
