/*
 * Runs one SPS command against a parser kept in a shared repository under an alias, with the alias
 * and command name read from the instruction's positional arguments. The load and new commands
 * build an XML or JSON parser from a file, a string or arguments and register it under the alias.
 * Close drops it, and every other command looks it up through getParser, which throws when nothing
 * is registered. Select and next send the interpreter to one of two labels depending on the
 * outcome. Export writes selected nodes into a file table record by record, and import turns each
 * file-table record into an object added to the parser.
 */
package com.evdazo.android.parser.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.DoneReason;
import com.evdazo.MclCall;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFileService;
import com.evdazo.MclFileTable;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.parser.json.JsonSPSParser;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;
import com.evdazo.android.parser.service.SPSParserRepository;
import com.evdazo.android.parser.xml.XmlSPSParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Arguments are positional: index 1 is the repository alias, index 2 the command name, and indexes
 * from 3 on depend on the command.
 */
public class SPSInstruction extends AbstractInstruction
{

	// instance var
	private SPSCommand command;
	private String alias;

	public SPSInstruction(SmartCollection asmartCollection) {
		super(asmartCollection);
		this.alias = asmartCollection.getString(1);
		// Upper-casing with Locale.ENGLISH keeps the enum match independent of the device locale;
		// an unknown command name makes valueOf throw IllegalArgumentException.
		this.command = SPSCommand.valueOf(asmartCollection.getString(2).toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void execute(Context context, MclEnvironment environment) {

		SPSParser parser;
		// Reused as the argument cursor by several cases below.
		int i = 3;
		switch (this.command) {
			case LOADXML:
			// The alias is cleared before the new content is checked, so an error return below
			// leaves no parser under this alias.
			case LOADJSON:
				// clean repository
				SPSParserRepository.getInstance().clear(alias);
				// create accurate parser
				char contentType = smartCollection.safeGetChar(3, 'S');
				String content = smartCollection.getString(4);
				// The type at index 3 defaults to 'S' and is case-insensitive: 'F' treats index 4
				// as a path, 'S' as inline XML or JSON text.
				switch (Character.toUpperCase(contentType)) {
					case 'F':
						File file = new File(MclEngineProxyHelper.getInstance().ResolvePath(content));
						// check for memory and size
						Runtime rt = Runtime.getRuntime();
						long usedHeapSize = rt.totalMemory() - rt.freeMemory();
						// Free heap is the maximum heap minus what is currently in use, not just
						// the free part of the current heap.
						long freeHeapSize = rt.maxMemory() - usedHeapSize;
						String spsLimit = MclEngineProxy.GetParameterService().Get("CONFIG.SpsLimit", "10%");
						long maxHeapSize = freeHeapSize / 10;
						if(spsLimit.endsWith("%")) {
							// A percentage limit divides before multiplying, so with 200 MB free
							// and the default "10%" the cap is (209715200 / 100) * 10 = 20971520
							// bytes; a non-numeric limit throws NumberFormatException.
							maxHeapSize = (freeHeapSize / 100) * Integer.valueOf(spsLimit.substring(0, spsLimit.length() - 1));
						} else {
							// Without a percent sign the limit is read as kilobytes, so "512"
							// gives 524288 bytes.
							maxHeapSize = Integer.valueOf(spsLimit) * 1024L;
						}
						Log.d("MclDroidJava", " available heap size : " + freeHeapSize + "   (" + ((long) (freeHeapSize / 1024 / 1024)) + "  Max file size =" + maxHeapSize + ")");
						// A missing path or a directory fails here with an error code instead of
						// an exception.
						if(!file.isFile()) {
							environment.SetError(1, "Cannot read file (not a file). Abort parsing.");
							return;
						} else if(file.length() > maxHeapSize) {
							environment.SetError(1, "Size of file is too big (" + file.length() + ") regarding allowed max size (" + maxHeapSize + "). Abort parsing.");
							return;
						} else {
							// OutOfMemoryError is caught so an oversized document reports an error
							// and returns rather than ending the process.
							try {
								parser = (this.command == SPSCommand.LOADXML) ? new XmlSPSParser(file) : new JsonSPSParser(file);
							} catch (OutOfMemoryError e) {
								environment.SetError(1, "Cannot parse XML file '" + file.getPath() + "' (file probably too big)");
								return;
							}
						}
						break;
					case 'S':
						// verify string content
						if (content == null || content.length() == 0) {
							environment.SetError(1, "SPS Input is empty. Abort parsing.");
							return;
						} else {
							// create accurate parser
							parser = (this.command == SPSCommand.LOADXML) ? new XmlSPSParser(content) : new JsonSPSParser(content);
						}
						break;
					default:
						// unknown type
						throw new RuntimeException("Invalid content-type for SPS LoadXml '" + contentType + "'");
				}
				// add parser to repository
				SPSParserRepository.getInstance().addParser(alias, parser);
				break;

			case NEWXML:
				String xmlInput = smartCollection.getString(3);
				String namespace = smartCollection.safeGetString(4, null);
				String systemId = smartCollection.safeGetString(5, null);
				Map<String, String> dtdColl = new HashMap<String, String>();
				i = 6;
				// Reads key/value pairs from index 6; an odd trailing argument is ignored, e.g.
				// with size 9 only indexes 6 and 7 are used.
				while (i + 1 < smartCollection.size()) {
					dtdColl.put(smartCollection.getString(i++), smartCollection.getString(i++));
				}
				XmlSPSParser xmlSPSParser = new XmlSPSParser(xmlInput, namespace, systemId, dtdColl);
				SPSParserRepository.getInstance().addParser(alias, xmlSPSParser);
				break;

			case NEWJSON:
				// create json parser
				JsonSPSParser jsonSPSParser = new JsonSPSParser(smartCollection.safeGetChar(3, null));
				// store json parser
				SPSParserRepository.getInstance().addParser(alias, jsonSPSParser);
				break;

			case EXPORT:
				this.exportToFile();
				break;

			case IMPORT:
				this.importFromFile();
				break;

			case CLOSE:
				this.getParser().close();
				SPSParserRepository.getInstance().clear(alias);
				break;

			case SELECT:
				// select node and get accurate parser
				parser = this.getParser().select(smartCollection.getString(3));
				// jump to the failure label if nothing was selected
				MclCall goToCall;
				if (parser == null) {
					// Labels are read from index 5 on success and index 6 on failure; the selected
					// sub-parser is stored under the alias at index 4 only on success.
					goToCall = environment.GetInterpreterCall(smartCollection.getString(6));
				} else {
					// store intermediate parser
					SPSParserRepository.getInstance().addParser(smartCollection.getString(4), parser);
					goToCall = environment.GetInterpreterCall(smartCollection.getString(5));
				}
				// goto;
				MclEngineProxyHelper.getInstance().interpreterGoto(goToCall);
				break;

			case NEXT:
				// move to next node
				MclCall nextCall;
				// Jumps to the label at index 3 while another node exists, otherwise to the label
				// at index 4.
				if (this.getParser().next()) {
					nextCall = environment.GetInterpreterCall(smartCollection.getString(3));
				} else {
					nextCall = environment.GetInterpreterCall(smartCollection.getString(4));
				}
				// goto;
				MclEngineProxyHelper.getInstance().interpreterGoto(nextCall);
				break;

			case GET:
				// Pairs of path expression and target variable start at index 3.
				Map<String, MclVariable> exprMap = this.buildExpressionVariableMap(3);
				this.getParser().get(exprMap, environment);
				break;

			case GETOBJECT:
				// Index 3 holds the object name, so pairs start one slot later.
				exprMap = this.buildExpressionVariableMap(4);
				this.getParser().getObject(smartCollection.getString(3), exprMap, environment);
				break;

			case ADD:
				// Looks the parser up once so a missing alias throws even when no triples follow.
				this.getParser();
				// Triples of path, value and type; only path and value are required, e.g. with
				// size 8 the second triple uses indexes 6 and 7 and its type defaults to null.
				for (i = 3; i + 1 < smartCollection.size(); i = i + 3) {
					this.getParser().add(smartCollection.getString(i), smartCollection.getString(i + 1), smartCollection.safeGetChar(i + 2, null));
				}
				break;

			case SETPROPERTY:
				String[] args;
				parser = this.getParser();
				List<String> tmp = new ArrayList<String>();
				// Every argument after the property name at index 3 becomes a value; with none the
				// array is empty.
				for (i = 4; i < smartCollection.size(); i++) {
					tmp.add(smartCollection.getString(i));
				}
				args = tmp.toArray(new String[0]);
				parser.setProperty(smartCollection.getString(3), args);
				break;

			case ADDOBJECT:
				String path = smartCollection.getString(3);
				String objectName = smartCollection.getString(4);
				List<SPSElementDto> elements = new ArrayList<SPSElementDto>();
				for (i = 5; i + 1 < smartCollection.size(); i = i + 3) {
					// Arguments come as name, value, type, while the DTO constructor takes name,
					// type, value.
					elements.add(new SPSElementDto(smartCollection.getString(i), smartCollection.safeGetChar(i + 2, null), smartCollection.getString(i + 1)));
				}
				this.getParser().addObject(path, objectName, elements);
				break;

			case SET:
				elements = new ArrayList<SPSElementDto>();
				for (i = 3; i + 1 < smartCollection.size(); i = i + 3) {
					elements.add(new SPSElementDto(smartCollection.getString(i), smartCollection.safeGetChar(i + 2, null), smartCollection.getString(i + 1)));
				}
				this.getParser().setValue(elements);
				break;

			case SAVE:
				// variable, file
				char type = Character.toUpperCase(smartCollection.getChar(3));
				switch (type) {
					case 'V':
						MclVariable variable = smartCollection.getMclFunctionParams().GetParamAsIMclVariable(4);
						this.getParser().saveTo(variable);
						break;
					case 'F':
						File outputFile = new File(MclEngineProxy.GetFileLocation(smartCollection.getString(4)));
						this.getParser().saveTo(outputFile);
						break;
					default:
						throw new RuntimeException("SPS save: invalid type '" + type + "'");
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Shared lookup for every command that works on an already-registered parser.
	 */
	private SPSParser getParser() {
		SPSParser parser = SPSParserRepository.getInstance().getParser(this.alias);
		if (parser == null) {
			throw new RuntimeException("Cannot find SPS parser with alias '" + alias + "'");
		}
		return parser;
	}

	/**
	 * Collects path/variable pairs from firstIndex; a repeated path keeps its last variable, and
	 * having no complete pair throws.
	 */
	private Map<String, MclVariable> buildExpressionVariableMap(int firstIndex) {
		Map<String, MclVariable> expressions = new HashMap<String, MclVariable>();
		// fill expression map
		while (firstIndex + 1 < smartCollection.size()) {
			expressions.put(smartCollection.getString(firstIndex), smartCollection.getMclFunctionParams().GetParamAsIMclVariable(firstIndex + 1));
			firstIndex += 2;
		}
		if (expressions.isEmpty()) {
			throw new RuntimeException("Cannot use SPS with no path expression to store variable !");
		}
		return expressions;
	}

	private void exportToFile() {
		String spsExpression = smartCollection.getString(3);
		MclFileService fileService = MclEngineProxy.GetFileService();
		MclFileTable fileTable;
		// The file service may be absent, in which case the lookup yields null and the same error
		// is raised.
		final MclFileTable fileTable1 = (fileService != null) ? fileService.GetTable(this.smartCollection.getString(4)) : null;
		if (fileTable1 == null) {
			throw new RuntimeException("Alias Filename not defined!");
		} else {
			fileTable = fileTable1;
		}
		// The table stays locked for the whole export; an open failure unlocks before throwing,
		// and the finally block undoes AddRefTable and the lock.
		fileTable.Lock();
		if (!fileTable.Open()) {
			fileTable.Unlock();
			throw new RuntimeException("Error while opening the file!");
		} else {
			fileTable.AddRefTable();
			try {
				// Index 5 selects field mode (default 'F') or column mode; step 1 makes column
				// mode skip over the column number before each path.
				boolean byField = 'F' == Character.toUpperCase(smartCollection.safeGetChar(5, 'F'));
				int step = byField ? 0 : 1;
				SPSParser tmpParser = this.getParser().select(spsExpression);
				if (tmpParser != null) {
					do {
						int destCol;
						fileTable.AddRecord();
						// Field mode without path arguments writes every value of the node to
						// consecutive columns starting at 0.
						if (this.smartCollection.size() <= 6 && byField) {
							List<String> tmpCollection = new LinkedList<String>();
							tmpParser.getAllValues("", tmpCollection);
							int counter = 0;
							for (String data : tmpCollection) {
								fileTable.SetColumn(counter++, data);
							}
						} else if (6 == this.smartCollection.size()) {
							// Reached only in column mode with no mapping: index 6 is absent, so
							// the whole node value goes to column 0.
							fileTable.SetColumn(this.smartCollection.safeGetInt(6, 0), tmpParser.getValue(""));
						} else {
							String data;
							// Field mode writes paths at 6, 7, … to columns 0, 1, …; column mode
							// reads (column, path) pairs, e.g. size 10 writes path 7 to column
							// getInt(6) and path 9 to column getInt(8).
							for (destCol = 6; destCol + step < this.smartCollection.size(); destCol++) {
								data = tmpParser.getValue(this.smartCollection.getString(destCol + step));
								int col = byField ? destCol - 6 : this.smartCollection.getInt(destCol);
								fileTable.SetColumn(col, data);
								destCol += step;
							}
						}
						// One record per selected node; the do-while writes the first node before
						// next is tried.
						fileTable.Commit();
					} while (tmpParser.next());
				}
			} finally {
				fileTable.ReleaseTable();
				fileTable.Done(DoneReason.eWriteDone);
				fileTable.Unlock();
			}
		}
	}

	private void importFromFile() {
		String spsExpression = smartCollection.getString(3);
		String spsHeader = smartCollection.getString(4);
		// Index 3 is the parent expression, 4 the object name, 5 the table alias and 6 the mode,
		// so mappings start at index 7.
		boolean byField = 'F' == Character.toUpperCase(smartCollection.safeGetChar(6, 'F'));
		MclFileService fileService = MclEngineProxy.GetFileService();
		MclFileTable fileTable = (fileService != null) ? fileService.GetTable(this.smartCollection.getString(5)) : null;
		if (fileTable == null) {
			throw new RuntimeException("Alias Filename not defined!");
		} else {
			fileTable.Lock();
			if (!fileTable.Open()) {
				fileTable.Unlock();
				throw new RuntimeException("Error while opening the file!");
			} else {
				// The current record is remembered so the table's position is restored after the
				// scan.
				long oldRecord = fileTable.GetRecordNumber(false);
				// AddRefTable has not been taken yet, so only the lock is released on this
				// failure.
				if (!fileTable.MoveFirst()) {
					fileTable.Unlock();
					throw new RuntimeException("Error while reading the file!");
				} else {
					int step = byField ? 0 : 1;
					fileTable.AddRefTable();
					try {
					SPSParser parser = this.getParser();
					do {
						int fieldRank = -1;
						List<SPSElementDto> elements = new ArrayList<SPSElementDto>();
						// Field mode reads (path, type) pairs and numbers columns from 0; column
						// mode reads (column, path, type) triples, e.g. indexes 7, 8, 9 then 10,
						// 11, 12.
						if (this.smartCollection.size() > 7 || !byField) {
							for (int i = 7; i + step < this.smartCollection.size(); i = i + 2) {
								String fieldPath = this.smartCollection.getString(i + step);
								fieldRank = byField ? fieldRank + 1 : this.smartCollection.getInt(i);
								String fieldValue = fileTable.GetColumn(fieldRank);
								elements.add(new SPSElementDto(fieldPath, this.smartCollection.safeGetChar(i + 1 + step, null), fieldValue));
								i = i + step;
							}
						} else {
							// Field mode with no mapping copies every column into elements named
							// field0, field1, … with no type.
							for (int i = 0; i < fileTable.GetNbColumns(); ++i) {
								String fieldValue = fileTable.GetColumn(i);
								elements.add(new SPSElementDto("field" + Integer.toString(i), null, fieldValue));
							}
						}
						// Each record becomes one object named by the header under the parent
						// expression.
						parser.addObject(spsExpression, spsHeader, elements);
					} while (fileTable.MoveNext());
					} finally {
					// Restoring the record and unlocking also happen if an exception escapes the
					// loop.
					fileTable.MoveToRecord(oldRecord);
					fileTable.ReleaseTable();
					fileTable.Unlock();
					}
				}
			}
		}
	}

}
