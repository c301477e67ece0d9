/*
 * Builds the query text sent to a Honeywell engine from a list of parameter names. getQueryMenu
 * asks for current values and getRangeMenu for allowed ranges, both through getMenu. For the
 * N3600, names that isNotSupportedByN3600 lists are dropped, so that engine is never asked for
 * them.
 */
package com.ellevio.lib.dev.barcode.honeywell.param;

/**
 * Builds the query menus of the Honeywell engines: each tag followed by '?' (current value) or
 * '*' (range), joined with ';'. Parameters the N3600 lacks are left out for it.
 */
public class HoneywellParamMenu
{
	private static final String QUERY_VALUE = "?";
	private static final String QUERY_RANGE = "*";

	public static String getQueryMenu(HoneywellParamName[] names, HoneywellEngineType engineType)
	{
		return getMenu(names, engineType, QUERY_VALUE);
	}

	public static String getRangeMenu(HoneywellParamName[] names, HoneywellEngineType engineType)
	{
		return getMenu(names, engineType, QUERY_RANGE);
	}

	private static String getMenu(HoneywellParamName[] names, HoneywellEngineType engineType, String query)
	{
		// Example: tags A and B with '?' give "A?;B?". The ';' is added only before the second and
		// later kept names, so a skipped first name leaves no leading separator, and an empty or
		// fully skipped array gives "".
		StringBuilder text = new StringBuilder();
		for (HoneywellParamName name : names)
		{
			if (engineType == HoneywellEngineType.N3600 && isNotSupportedByN3600(name))
				continue;
			if (text.length() > 0)
				text.append(";");
			text.append(name.getTag()).append(query);
		}
		return text.toString();
	}

	/** The parameters the N3600 engine lacks: left out of its menus and commands. */
	static boolean isNotSupportedByN3600(HoneywellParamName name)
	{
		// Any name not listed here is treated as supported.
		switch (name)
		{
		case Telepen:
		case TelepenLengthMin:
		case TelepenLengthMax:
		case PlesseyCode:
		case PlesseyCodeLengthMin:
		case PlesseyCodeLengthMax:
		case PosiCode:
		case PosiCodeLengthMin:
		case PosiCodeLengthMax:
		case Code16K:
		case Code16KLengthMin:
		case Code16KLengthMax:
		case Code49:
		case Code49LengthMin:
		case Code49LengthMax:
		case Postnet:
		case Planet:
		case AztecCodeRunes:
		case OCRTemplate:
		case OCRVarG:
		case OCRVarH:
		case OCRCheckChar:
			return true;
		default:
			return false;
		}
	}
}
