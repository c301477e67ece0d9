/*
 * Wraps an ordered list of script parameter strings seen through a start offset: every index a
 * caller passes is relative to startIndex, and size leaves out the skipped head. Values are split
 * on ';' into parts and parts on ',' into subparts; plain getters throw on missing data, while the
 * safeGet variants return a caller default. Sub collections share the backing list, whereas copy
 * builds an independent one. writeToBundle and the Bundle constructor round-trip the list, the
 * offset and the native peer handles of the optional environment and function parameters.
 */
package com.evdazo.android.common.util;

import android.os.Bundle;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSourceInfo;
import com.evdazo.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Smart Collection is a specialized collection (backed by an ArrayList) that
 * has smart accessors (getInt, for instance, will throw an exception if the
 * value cannot be converted into an int, ...) <br>
 *
 * will be used to get and set data into MclFunctionParams
 */
public class SmartCollection {
	/**
	 * When set, getSourceInfo reads the source info from here instead of _sourceInfo.
	 */
	protected MclEnvironment mclEnvironment;
    protected MclFunctionParams mclFunctionParams;

	/**
	 * Set only by the private constructor that copy uses.
	 */
	private MclSourceInfo _sourceInfo;

	/**
	 * Absolute position in list of relative index 0; every accessor adds it and size subtracts it.
	 */
	private int startIndex = 0;

    /**
     * May be the same instance as in a parent or child collection from getSubSmartCollection, so
     * writes through one show in the other.
     */
    private ArrayList<Object> list;


    /**
     * Leaves list null; getSubSmartCollection fills it in right after construction.
     */
    protected SmartCollection() {
        super();
    }

    public SmartCollection(Bundle source){
        super();
        list = new ArrayList<Object>();

        startIndex = source.getInt("startIndex");

        // Elements are keyed by their decimal position ("0", "1", ...); a missing collectionSize
        // key reads as 0 and gives an empty list.
        for (int i = 0; i < source.getInt("collectionSize"); i++) {
            list.add(source.getString(i+""));
        }

	    // A peer of 0 is how writeToBundle marks an absent object, so only positive handles are
	    // rewrapped.
	    if (source.getLong("mclEnvironment")>0)
            mclEnvironment = new MclEnvironment(source.getLong("mclEnvironment"));
	    if (source.getLong("mclFunctionParams")>0)
            mclFunctionParams = new MclFunctionParams(source.getLong("mclFunctionParams"));
    }

	public SmartCollection(String params) {
		super();
        list = new ArrayList<Object>();
		// String.split drops trailing empty strings, so "a|b|" gives two elements and "a||" only
		// one.
		list.addAll(Arrays.asList(params.split("\\|")));
	}

    private SmartCollection(List parameters, MclSourceInfo sourceInfo) {
        super();
        list = new ArrayList<Object>();
        // Elements are copied into a new list, so the result does not share storage with the
        // caller's list.
        list.addAll(parameters);
        _sourceInfo = sourceInfo;
    }

    public SmartCollection(String[] parameters) {
        super();
        list = new ArrayList<Object>();
        list.addAll((Arrays.asList(parameters)));
    }

    public SmartCollection(MclFunctionParams params, MclEnvironment env) {
        // Each native parameter is turned into a string up front, and the native objects are kept
        // for getSubSmartCollection, print and writeToBundle.
        this(paramsToString(params));
        this.mclEnvironment = env;
        this.mclFunctionParams = params;
    }

    public MclSourceInfo getSourceInfo() {
        if (getMclEnvironment() != null) {
            return getMclEnvironment().GetSourceInfo();
        }
        return _sourceInfo;

	}

	/**
	 * Requires mclFunctionParams to be set, since it is dereferenced below. Example: with
	 * startIndex 2 and index 3 the sub collection starts at 5, so its getString(0) reads list
	 * element 5; an insert through either collection shifts indices in both.
	 */
	public SmartCollection getSubSmartCollection(int index) {
        SmartCollection subSmartCollection = new SmartCollection();
		subSmartCollection.startIndex = this.startIndex + index;

		subSmartCollection.mclEnvironment = this.mclEnvironment;
		subSmartCollection.mclFunctionParams = this.mclFunctionParams.subFunctionParams(this.startIndex + index);

        //We do not copy => list is the same ref than in  original smartcollection
		subSmartCollection.list = list;
		return subSmartCollection;
	}

    private static String[] paramsToString(MclFunctionParams params) {
        // Missing parameters become "" through the default argument.
        String[] array = new String[(int)params.Count()];
        for (int i =0; i < params.Count(); i++) {
            array[i] = params.GetParamAsIMclString(i, "");
        }
        return array;
    }

    @Override
	public String toString() {
		// Also covers a sub collection whose offset has run past the end of the list.
		if (list == null || list.size()<= startIndex)
			return "empty collection";

		StringBuilder str = new StringBuilder();
		long i = startIndex;
		while (i < list.size()) {
			// Indices stay inside the visible range here, so getString cannot throw and recurse
			// back into toString through its error message. ["a","b"] prints as "a|b|", with a
			// trailing bar.
			str.append(getString((int) i-startIndex));
			str.append("|");
			i ++;
		}
		return str.toString();
	}

    public String print() {
        // The native parameters win when present, and a parameter that cannot be read prints as
        // "?".
        if (mclFunctionParams != null) {
            final StringBuilder logLine = new StringBuilder("");
            long i = 0;
            while (i < mclFunctionParams.Count()) {
                logLine.append(mclFunctionParams.GetParamAsIMclString(i, "?"));
                logLine.append("|");
                i++;
            }
            return logLine.toString();
        }
        return toString();
    }

	public void print(String msg) {
		StringBuilder str = new StringBuilder("Line: ");
		long i = startIndex;
		while (i < list.size()) {
			str.append(getString((int) i-startIndex));
			str.append(" | ");
			i ++;
		}
		// msg is used as the log tag, not as part of the message.
		Log.d(msg, str.toString());
	}

    /**
     * @return
     *  - a String: a string representing the data an index n in the smartcollection.
     *    If the smartcollection is backed by a MclFunctionParam, the <code>getString(n)</code>
     *    is similar to <tt>mclFunctionParams.GetParamAsIMclString(n, ""); </tt>
     * @throws
     *  - an {@link InvalidNumberOfArgumentsException} if there is no data
     *    at the specified index
     */
    public String getString(int index) {
        try {
            // Elements added through insert must be Strings, or this cast throws
            // ClassCastException instead of the wrapped exception.
            return (String) (list.get(index+ startIndex));
        } catch (IndexOutOfBoundsException e) {
            throw new InvalidNumberOfArgumentsException(
                    "Was expecting something at index " + index + " in "
                            + toString(), e);
        }
    }


    public String getString(int index, int part) {
		// "10;20" with part 1 gives "20"; a part past the end throws
		// ArrayIndexOutOfBoundsException, and trailing empty parts are dropped, so "10;" has no
		// part 1.
		return getString(index).split(";")[part];
	}

    public String getString(int index, int part, int subpart) {
        // "1,2;3,4" with part 1 and subpart 0 gives "3".
        return getString(index).split(";")[part].split(",")[subpart];
    }

	public Character getChar(int index) {
		// Reads the list directly, so a missing index throws a raw IndexOutOfBoundsException, and
		// an empty string throws StringIndexOutOfBoundsException.
		return ( (String) (list.get(index+ startIndex))).charAt(0);

	}

    public Character getChar(int index, int part) {
		return getString(index).split(";")[part].charAt(0);
	}

    public Double getDouble(int index) {
        return getDouble(index, 0);
    }

    public Double getDouble(int index, int part) {
        // An empty or null element yields 0 for any part; "N" in either case yields null, as in
        // "1.5;N" with part 1.
        if (getString(index) == null || "".equals(getString(index)))
            return 0d;
        String value = getString(index).split(";")[part];
        if (value != null && value.equalsIgnoreCase("N") )
            return null;
        return Double.valueOf(value);
    }

    public Double safeGetDouble(int index, Double defaultValue) {
        try
        {
            Double d = getDouble(index, 0);
            // A null from an "N" value is replaced by the default as well.
            return d == null ? defaultValue : d;
        }
        catch(Exception x) {
            return defaultValue;
        }
    }

	public Integer getInt(int index) {
		return getInt(index, 0);
	}

	public Integer getInt(int index, int part) {
		// Same rules as getDouble, except the part is trimmed before parsing, so " 7 " gives 7.
		if (getString(index) == null || "".equals(getString(index)))
			return 0;
        String value = getString(index).split(";")[part];
        if (value != null && value.equalsIgnoreCase("N") )
            return null;
        return Integer.valueOf(value.trim());
	}

    public Integer getInt(int index, int part, int subpart) {
        // The same empty-gives-0 and "N"-gives-null rules, applied at subpart level without
        // trimming.
        if (getString(index, part, subpart) == null || "".equals(getString(index, part, subpart)))
            return 0;
        String value = getString(index, part, subpart);
        if (value != null && value.equalsIgnoreCase("N") )
            return null;
        return Integer.valueOf(value);
    }

	public int hashCode() {
		return  list.hashCode() + startIndex;
	}

	public int size() {
		return list.size()- startIndex;
	}

	public int getColor(int index) {
        String colorString = getString(index);
        // Strings shorter than three characters, such as "", map to opaque white instead of
        // failing to parse.
        if (colorString==null || colorString.length() < 3)
            return ScriptParserHelper.mclColorToInt("255:255:255");
		return ScriptParserHelper.mclColorToInt(getString(index));
	}

    public int safeGetColor(int index, int defaultValue) {
        try
        {
            // Any failure, such as a non-numeric component or a missing index, gives the default.
            return getColor(index);
        }
        catch(Exception x) {
            return defaultValue;
        }
    }

	public int getColor(int index, int part) {
		// "0:0:0;255:0:0" with part 1 gives opaque red.
		return ScriptParserHelper.mclColorToInt(getString(index, part));
	}

    public int safeGetColor(int index, int part, int defaultValue) {
        try
        {
            return getColor(index, part);
        }
        catch(Exception x) {
            return defaultValue;
        }
    }

    public boolean getBoolean(int index) {
        // Only an exact uppercase "Y" is true here, while safeGetBoolean also accepts "y" and "1".
        return "Y".equals(getString(index));
    }

    public boolean getBoolean(int index, int part) {
        try
        {
            // A missing index or part yields false instead of throwing.
            return "Y".equals(getString(index, part));
        }
        catch(Exception x) {
            return false;
        }
    }

	public SmartCollection copy(int startingIndex, MclSourceInfo sourceInfo) {
        // startingIndex is relative; the private constructor copies this range, so the result
        // starts at offset 0, has no environment and is unaffected by later changes here.
        List li = list.subList((startingIndex+ startIndex), list.size());
        return new SmartCollection(li, sourceInfo);
    }

	public SmartCollection insert(Object string, int position) {
        // Later elements shift right, in any collection sharing this list as well; returns this
        // for chaining.
        list.add(position+ startIndex, string);
        return this;
	}

	public void transformIntoLandscapeCoordonates(int index) {
		// index is relative to startIndex, for both getString and the list.set call that
		// follows.
		String coordinate = getString(index);
		// A value without a separator gains a leading one, so "10" becomes ";10": part 0 is then
		// empty and the old value moves to part 1.
		if (!coordinate.contains(";")) {
			String newCoordinate = ";"+coordinate;
            list.set(startIndex+index, newCoordinate);
		}
	}

	public void forceCenterVertical(int index) {
		String coordinate = getString(index);
		// Keeps the first two characters and sets the third to "C": "LT" becomes "LTC" and "ABX"
		// becomes "ABC"; fewer than two characters throws.
		String newCoordinate = ""+coordinate.charAt(0)+coordinate.charAt(1)+"C";
        list.set(startIndex+index, newCoordinate);
	}

	public Number safeGetNumber(int index, Number defaultValue, boolean toInteger) {
		// Commas become dots, so "1,5" gives 1.5 as a BigDecimal. A missing index still throws
		// from getString, and with toInteger set "1.5" fails to parse and falls back to the
		// default.
		String value = getString(index).replace(",", ".");
        Number result = defaultValue;
		if (value==null || "".equals(value) )
			return defaultValue;
		try {
			result =  toInteger ? Integer.valueOf(value) : BigDecimal.valueOf( Double.valueOf(value).doubleValue());
			return result;
		} catch (NumberFormatException e) {}
		return defaultValue;
	}


	public boolean seems9PDefinition(int i) {
		if (size()<=i )
			return false;

		// "10;20" is true, while "10;" is false because the trailing empty part is dropped.
		return getString(i).split(";").length>1;
	}

	/**
	 * Replace the parameter at position 'index' by 'value'
     * @param index the index of the parameter that should be replaced
     * @param value the new String value of the parameter at the specified index
     */
	public void replace(int index, String value) {
        // The index is relative; an absent position throws IndexOutOfBoundsException, not
        // InvalidNumberOfArgumentsException.
        list.set(index+ startIndex, value);
	}

	public MclEnvironment getMclEnvironment() {
		return mclEnvironment;
	}

    public MclFunctionParams getMclFunctionParams() {
        return mclFunctionParams;
    }


    public Integer safeGetInt(int index,
                              Integer defaultValue) {
        // Missing or empty values give the default; unlike getInt the value is not trimmed, so "
        // 5" also gives the default.
        String value = safeGetString(index, null);
        if (value == null)
            return defaultValue;
        if (value.equalsIgnoreCase("N"))
            return null;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Integer safeGetInt(int index, int part, Integer defaultValue) {
        try {
            // "N" yields null; a missing index, missing part or unparsable value gives the
            // default.
            String value = getString(index).split(";")[part];
            if (value != null && value.equalsIgnoreCase("N"))
                return null;
            return Integer.valueOf(value);
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        } catch (InvalidNumberOfArgumentsException e) {
            return defaultValue;
        }
    }

    public String safeGetString(int index, int part,
                                String defaultValue) {
        if (index >= size())
            return defaultValue;
        try {
            String result = getString(index, part);
            // An empty part counts as absent and gives the default.
            return (result != null && !result.isEmpty()) ? result : defaultValue;
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        } catch (InvalidNumberOfArgumentsException e) {
            return defaultValue;
        }
    }

    public String safeGetString(int index,
                                String defaultValue) {
        if (index >= size())
            return defaultValue;
        try {
            String result = getString(index);
            return (result != null && !result.isEmpty()) ? result : defaultValue;
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        } catch (InvalidNumberOfArgumentsException e) {
            return defaultValue;
        }
    }

    public Character safeGetChar(int index, int part, Character defaultValue) {
        if (index >= size())
            return defaultValue;
        try {
            Character result =  getChar(index, part);
            // StringIndexOutOfBoundsException from an empty part is an IndexOutOfBoundsException
            // too, so it also gives the default.
            return result == null ? defaultValue : result;
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        }
    }

    public Character safeGetChar(int index,
                                 Character defaultValue) {
        if (index >= size())
            return defaultValue;
        try {
            Character result =  getChar(index);
            return result == null ? defaultValue : result;
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        }
    }

    public Boolean safeGetBoolean(int index, Boolean defaultValue) {
        String parameter = safeGetString(index, null);
        // "Y", "y" and "1" are true, any other non-empty value is false, and a missing or empty
        // value gives the default.
        return parameter == null ? defaultValue : "Y".equalsIgnoreCase(parameter) || "1".equals(parameter);
    }

    public Boolean safeGetBoolean(int index, int part, Boolean defaultValue) {
        // The guard means getString below always finds the element.
        if (!exists(index, part))
            return defaultValue;
        String parameter = getString(index, part);
        return parameter == null || parameter.isEmpty() ? defaultValue: "Y".equalsIgnoreCase(parameter) || "1".equals(parameter);
    }

    public boolean exists(int index, int part) {
        // Trailing empty parts are not counted, so "5;" has no part 1.
        return this.size() > index && (this.getString(index).split(";").length > part);
    }

    public long safeGetLong(int index, long defaultValue) {
        if (index >= size())
            return defaultValue;
        try {
            // Only part 0 is parsed: "12;34" gives 12.
            String result = getString(index, 0);
            return Long.valueOf(result);
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static enum Unit {
        PERCENT, NONE
    }


    /**
     * Integer paired with a unit that stays NONE unless set or parsed from a trailing "%".
     */
    public static class IntWithUnit {
        private Integer value;
        private Unit    unit = Unit.NONE;

        public IntWithUnit(Integer x) {
            value = x;
        }

        public IntWithUnit(Integer x, Unit u) {
            value = x;
            unit = u;
        }

        /**
         * The parameter value can be a C form IntWithUnit like "14" or "10%" e.g. <br>
         * So 10% will result in value = 10, unit = Unit.PERCENT, 14 in 14, Unit.NONE
         */
        public IntWithUnit(String value) {
            // Null or blank input gives 0 with unit NONE.
            if (value == null) {
                this.value = 0;
                return;
            }
            value = value.trim();
            if (StringUtil.isEmpty(value)) {
                this.value = 0;
                return;
            }
            // The string is trimmed before the "%" is stripped, so "10 %" leaves "10 " and
            // parseInt throws NumberFormatException.
            if (value.endsWith("%")) {
                unit = Unit.PERCENT;
                value = value.substring(0, value.length()-1);
            }
            this.value = Integer.parseInt(value);
        }

        public Integer getValue() {
            return value;
        }

        public Unit getUnit() {
            return unit;
        }

    }

    public IntWithUnit getIntWithUnit(int index)
    {
        return getIntWithUnit(index, 0);
    }

    public IntWithUnit getIntWithUnit(int index, int part)
    {
        // An empty element gives 0 with unit NONE for any part; a part past the end throws.
        if (getString(index) == null || "".equals(getString(index))) {
            return new IntWithUnit(0);
        }
        String value = getString(index).split(";")[part];
        return new IntWithUnit(value);
    }

    public IntWithUnit safeGetIntWithUnit(int index, IntWithUnit defaultValue) {
        // A missing or empty value gives the default, and so does a NumberFormatException from
        // parsing.
        String value = safeGetString(index, null);
        if (value == null)
            return defaultValue;
        try {
            return new IntWithUnit(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public IntWithUnit safeGetIntWithUnit(int index, int part, IntWithUnit defaultValue) {
        try {
            // Also catches a missing index, since InvalidNumberOfArgumentsException is not in this
            // catch list.
            String value = getString(index).split(";")[part];
            return new IntWithUnit(value);
        } catch (IndexOutOfBoundsException e) {
            return defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void writeToBundle(Bundle data) {
        // 0 marks an absent peer, matching the > 0 checks in the Bundle constructor
        data.putLong("mclEnvironment", this.mclEnvironment == null ? 0L : this.mclEnvironment.getPeer());
        data.putLong("mclFunctionParams", this.mclFunctionParams == null ? 0L : this.mclFunctionParams.getPeer());
        // The whole list is written, including elements before startIndex, together with the
        // offset, so the receiving side sees the same view.
        data.putInt("startIndex", this.startIndex);

        int i = 0;
        for (Object o: list) {
            // Written only inside the loop, so an empty list stores no size key and the Bundle
            // constructor reads 0.
            data.putInt("collectionSize", list.size());
            // Elements are stored through toString, so any non-String element comes back as a
            // String.
            data.putString(i+"", o.toString());
            i++;
        }
    }
}
