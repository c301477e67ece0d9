/*
 * Robolectric tests of the SPS script instruction. Before each test, StandInEngine is reset and
 * PluginLoader registers the plugins into a PluginTestHost. Each test then passes whole SPS
 * command lines to StandInEngine.call and reads back variables, the last jump label and the last
 * error. Aliases such as doc, rows and js name parsers created by earlier calls in the same test,
 * and later calls look them up. Files live in a TemporaryFolder that JUnit deletes after each
 * test.
 */
package com.evdazo.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.common.util.PluginLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** SPS as a script calls it: ParserPlugin built by PluginLoader, the call through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginTestHost.AgentApp.class)
public class SPSInstructionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void loadPlugins() {
		// Reset runs before registration, so variables, jumps and errors from an earlier test do
		// not leak in.
		StandInEngine.reset();
		PluginLoader.performRegistration(new PluginTestHost("SpsTest"));
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void xmlFileNodeSetIsSteppedWithNextJumpingToLabels() throws Exception {
		File xml = write("orders.xml", "<orders><order id='7'><item>pen</item></order><order id='8'><item>ink</item></order></orders>");
		StandInEngine.call("SPS doc LOADXML F \"" + xml.getPath() + "\"");
		// SELECT names a result alias and two labels. It jumps to the first when nodes match and
		// to the second when none do.
		StandInEngine.call("SPS doc SELECT /orders/order rows LOOP EMPTY");
		assertEquals("LOOP", StandInEngine.lastGoto());
		// GET reads from the current row: a plain name reads a child element, and @ reads an
		// attribute, each into a $ variable.
		StandInEngine.call("SPS rows GET item $item @id $id");
		assertEquals("pen", StandInEngine.var("item"));
		assertEquals("7", StandInEngine.var("id"));
		// NEXT moves to the following node and jumps to the first label while one remains. After
		// the last node it jumps to the second label.
		StandInEngine.call("SPS rows NEXT LOOP DONE");
		assertEquals("LOOP", StandInEngine.lastGoto());
		StandInEngine.call("SPS rows GET item $item");
		assertEquals("ink", StandInEngine.var("item"));
		StandInEngine.call("SPS rows NEXT LOOP DONE");
		assertEquals("DONE", StandInEngine.lastGoto());
		StandInEngine.call("SPS doc SELECT /orders/none rows LOOP EMPTY");
		assertEquals("EMPTY", StandInEngine.lastGoto());
	}

	@Test
	public void xmlStringValueGoesIntoVariable() {
		StandInEngine.call("SPS doc LOADXML S \"<cfg><host>127.0.0.1</host></cfg>\"");
		StandInEngine.call("SPS doc GET /cfg/host $host");
		assertEquals(0, StandInEngine.lastErrorCode());
		assertEquals("127.0.0.1", StandInEngine.var("host"));
	}

	@Test
	public void newJsonBuiltWithAddAndSetIsSavedToFile() throws Exception {
		File out = new File(folder.getRoot(), "out.json");
		StandInEngine.call("SPS js NEWJSON");
		// ADD takes name, value, type triples. S keeps a string and N writes a number, so 3 is
		// saved without quotes.
		StandInEngine.call("SPS js ADD name pen S qty 3 N");
		// SET with a slash path creates the missing stock object, and type B turns Y into true.
		StandInEngine.call("SPS js SET stock/paid Y B");
		StandInEngine.call("SPS js SAVE F \"" + out.getPath() + "\"");
		// Keys are saved in the order they were added, with no whitespace.
		assertEquals("{\"name\":\"pen\",\"qty\":3,\"stock\":{\"paid\":true}}",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void unknownAliasAndMissingFileSetScriptError() {
		// Errors do not throw. They set error code 1 and an error text that the script can read.
		StandInEngine.call("SPS nothing GET a $a");
		assertEquals(1, StandInEngine.lastErrorCode());
		assertTrue(StandInEngine.lastErrorText().contains("Cannot find SPS parser with alias 'nothing'"));
		StandInEngine.call("SPS doc LOADXML F \"" + new File(folder.getRoot(), "absent.xml").getPath() + "\"");
		assertEquals(1, StandInEngine.lastErrorCode());
		assertEquals("Cannot read file (not a file). Abort parsing.", StandInEngine.lastErrorText());
	}
}
