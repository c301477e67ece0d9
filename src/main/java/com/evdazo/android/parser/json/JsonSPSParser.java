/*
 * Implements SPSParser over a Jackson tree. Each instance holds the shared root, a fixed list of
 * selected nodes and a cursor position. Loading or creating a document gives a one-node list
 * holding the root, and select builds a child parser over the nodes a path finds. The child shares
 * the root and copies the indent setting. Reads resolve paths with findAll and turn nodes into
 * text, while writes build nodes with makeValue and place them with put or setPath, creating
 * missing objects on the way.
 */
package com.evdazo.android.parser.json;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SPS parser over a Jackson tree. Paths are '/'-separated member names or array indexes from the
 * current node (from the root when they start with '/'); '*' stands for every child.
 * Type letters for ADD / SET / ADDOBJECT: 'S' (or none) string, 'N' number, 'B' boolean
 * (Y/true), 'O' new object, 'A' new array. Property: INDENT Y/N (output).
 */
public class JsonSPSParser implements SPSParser {

	/**
	 * A single mapper serves all instances for both reading and writing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * Exact BigDecimals keep numbers as written, so 1.50 stays 1.50 instead of being normalised to
	 * 1.5.
	 */
	private static final JsonNodeFactory FACTORY = JsonNodeFactory.withExactBigDecimals(true);

	/**
	 * Not final so that close can clear it; each child parser holds its own copy of the reference.
	 */
	private JsonNode root;
	/**
	 * The list is fixed when the parser is built; only position moves through it.
	 */
	private final List<JsonNode> nodes;
	private int position = 0;
	private boolean indent = false;

	public JsonSPSParser(File file) {
		try {
			this.root = MAPPER.readTree(file);
		} catch (IOException e) {
			throw new RuntimeException("Cannot parse JSON file '" + file.getPath() + "': " + e.getMessage(), e);
		}
		this.nodes = Collections.singletonList(root);
	}

	public JsonSPSParser(String content) {
		try {
			this.root = MAPPER.readTree(content);
		} catch (IOException e) {
			throw new RuntimeException("Cannot parse JSON input: " + e.getMessage(), e);
		}
		this.nodes = Collections.singletonList(root);
	}

	/** A new document: an array for 'A', an object otherwise. */
	public JsonSPSParser(Character rootType) {
		// Upper-casing lets 'a' also give an array; null or any other letter gives an object.
		this.root = (rootType != null && Character.toUpperCase(rootType) == 'A') ? FACTORY.arrayNode() : FACTORY.objectNode();
		this.nodes = Collections.singletonList(root);
	}

	/**
	 * A child parser: it shares the same root, so writes through it change the parent's document,
	 * and its position starts at 0.
	 */
	private JsonSPSParser(JsonSPSParser parent, List<JsonNode> nodes) {
		this.root = parent.root;
		this.nodes = nodes;
		this.indent = parent.indent;
	}

	private JsonNode current() {
		// After close, or once next has moved past the last node, every read and write through
		// this parser throws.
		if (root == null || position >= nodes.size()) {
			throw new RuntimeException("SPS: no current JSON node");
		}
		return nodes.get(position);
	}

	private List<JsonNode> findAll(JsonNode from, String path) {
		List<JsonNode> found = new ArrayList<JsonNode>();
		found.add(path != null && path.startsWith("/") ? root : from);
		for (String name : names(path)) {
			List<JsonNode> children = new ArrayList<JsonNode>();
			for (JsonNode node : found) {
				if ("*".equals(name)) {
					// Iterating an object yields its member values, an array yields its items, and
					// a value node yields nothing.
					for (JsonNode child : node) {
						children.add(child);
					}
				} else if (child(node, name) != null) {
					children.add(child(node, name));
				}
			}
			found = children;
		}
		return found;
	}

	private static List<String> names(String path) {
		List<String> names = new ArrayList<String>();
		if (path != null) {
			for (String name : path.split("/")) {
				// Empty segments and "." are dropped, so "/a//./b" gives a and b; the leading '/'
				// only chooses the root in findAll.
				if (name.length() > 0 && !".".equals(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	private static JsonNode child(JsonNode node, String name) {
		if (node.isArray()) {
			try {
				// On an array, a name that is not a number finds nothing, and an index out of
				// range gets null from get.
				return node.get(Integer.parseInt(name));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// On a value node, get by name returns null, so the path stops there.
		return node.get(name);
	}

	private static String text(JsonNode node) {
		// JSON null reads as an empty string.
		if (node.isNull()) {
			return "";
		}
		// Scalars give their text, so numbers and booleans become strings; containers give their
		// compact JSON, such as {"x":1}.
		return node.isValueNode() ? node.asText() : node.toString();
	}

	/** The value of the first node path finds, or null. */
	private String valueOf(JsonNode from, String path) {
		List<JsonNode> found = findAll(from, path);
		// Only the first match counts; null means nothing was found.
		return found.isEmpty() ? null : text(found.get(0));
	}

	private static JsonNode makeValue(String value, Character type) {
		// A null type means a string.
		char letter = (type == null) ? 'S' : Character.toUpperCase(type);
		switch (letter) {
			case 'S':
				return FACTORY.textNode(value);
			case 'N':
				// The value is trimmed; text that is not a number throws NumberFormatException.
				return FACTORY.numberNode(new BigDecimal(value.trim()));
			case 'B':
				// Anything but Y or true, in any case, gives false.
				return FACTORY.booleanNode("Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
			case 'O':
				// For O and A the value is ignored and an empty container is created.
				return FACTORY.objectNode();
			case 'A':
				return FACTORY.arrayNode();
			default:
				throw new RuntimeException("Invalid SPS JSON type '" + type + "'");
		}
	}

	/** Puts value under parent: a member of an object, or an array item (index, or appended). */
	private static void put(JsonNode parent, String name, JsonNode value) {
		// On an object, an existing member of that name is replaced.
		if (parent instanceof ObjectNode) {
			((ObjectNode) parent).set(name, value);
		} else if (parent instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) parent;
			// For an array of size 2, the name "" appends at index 2 and "0" replaces item 0. The
			// name "5" also appends at index 2, not at 5, and a name that is not a number throws
			// NumberFormatException.
			int index = (name == null || name.length() == 0) ? array.size() : Integer.parseInt(name);
			if (index < array.size()) {
				array.set(index, value);
			} else {
				array.add(value);
			}
		} else {
			throw new RuntimeException("SPS: cannot add '" + name + "' to a JSON value");
		}
	}

	/** Sets the value at path from base, creating the objects that are missing on the way. */
	private void setPath(JsonNode base, String path, JsonNode value) {
		List<String> names = names(path);
		if (names.isEmpty()) {
			throw new RuntimeException("SPS: no JSON path to set");
		}
		// Here path cannot be null, because names is not empty.
		JsonNode parent = (path.startsWith("/")) ? root : base;
		// Every name but the last is walked, and missing ones are created as objects, so "a/b/c"
		// on {} gives {"a":{"b":{"c":value}}}. A value node in the way makes put throw.
		for (String name : names.subList(0, names.size() - 1)) {
			JsonNode child = child(parent, name);
			if (child == null) {
				child = FACTORY.objectNode();
				put(parent, name, child);
			}
			parent = child;
		}
		// The last name is placed by put, which replaces an existing entry or appends to an array.
		put(parent, names.get(names.size() - 1), value);
	}

	@Override
	public void close() {
		// Clears only this instance's root; parsers made by select keep their own reference.
		root = null;
	}

	@Override
	public SPSParser select(String expression) {
		List<JsonNode> found = findAll(current(), expression);
		// Returns null when nothing matches so the script can test for it; this parser's position
		// does not change.
		return found.isEmpty() ? null : new JsonSPSParser(this, found);
	}

	@Override
	public boolean next() {
		// Position moves even past the end, and current throws from then on.
		position++;
		return position < nodes.size();
	}

	@Override
	public void get(Map<String, MclVariable> expressions, MclEnvironment environment) {
		getFrom(current(), expressions, environment);
	}

	@Override
	public void getObject(String path, Map<String, MclVariable> expressions, MclEnvironment environment) {
		List<JsonNode> found = findAll(current(), path);
		if (found.isEmpty()) {
			// A missing node is reported through the environment with code 1 instead of being
			// thrown.
			environment.SetError(1, "SPS: no JSON node for '" + path + "'");
			return;
		}
		getFrom(found.get(0), expressions, environment);
	}

	private void getFrom(JsonNode base, Map<String, MclVariable> expressions, MclEnvironment environment) {
		for (Map.Entry<String, MclVariable> entry : expressions.entrySet()) {
			// Each variable is resolved on its own; a missing path records an error while the
			// other variables are still set.
			String value = valueOf(base, entry.getKey());
			if (value == null) {
				environment.SetError(1, "SPS: no JSON value for '" + entry.getKey() + "'");
			} else {
				entry.getValue().Set(value);
			}
		}
	}

	@Override
	public void add(String name, String value, Character type) {
		JsonNode node = current();
		// On an array, name is ignored and the value appended; on an object, it becomes member
		// name; on a value node, put throws.
		if (node instanceof ArrayNode) {
			((ArrayNode) node).add(makeValue(value, type));
		} else {
			put(node, name, makeValue(value, type));
		}
	}

	@Override
	public void setProperty(String property, String[] values) {
		if ("INDENT".equalsIgnoreCase(property)) {
			// With no values, INDENT turns on.
			indent = values.length == 0 || "Y".equalsIgnoreCase(values[0]);
		} else {
			throw new RuntimeException("Unknown SPS JSON property '" + property + "'");
		}
	}

	/**
	 * Appends the object to an array; under an object it becomes member objectName, and a name
	 * added again turns that member into an array of the objects.
	 */
	@Override
	public void addObject(String path, String objectName, List<SPSElementDto> elements) {
		// Only the first node found receives the object.
		List<JsonNode> found = findAll(current(), path);
		if (found.isEmpty()) {
			throw new RuntimeException("SPS: no JSON node for '" + path + "'");
		}
		JsonNode target = found.get(0);
		ObjectNode object = FACTORY.objectNode();
		for (SPSElementDto element : elements) {
			// Element names are paths inside the new object, so "a/b" builds a nested object a
			// holding b.
			setPath(object, element.getName(), makeValue(element.getValue(), element.getType()));
		}
		if (target instanceof ArrayNode) {
			((ArrayNode) target).add(object);
		} else if (target instanceof ObjectNode) {
			// The first add of "item" gives {"item":{…}}, the second turns it into
			// {"item":[{…},{…}]}, and later adds append to that array.
			JsonNode existing = target.get(objectName);
			if (existing == null) {
				((ObjectNode) target).set(objectName, object);
			} else if (existing instanceof ArrayNode) {
				((ArrayNode) existing).add(object);
			} else {
				((ObjectNode) target).set(objectName, FACTORY.arrayNode().add(existing).add(object));
			}
		} else {
			throw new RuntimeException("SPS: cannot add an object to a JSON value");
		}
	}

	@Override
	public void setValue(List<SPSElementDto> elements) {
		// Paths start at the current node, or at the root when they begin with '/'.
		JsonNode base = current();
		for (SPSElementDto element : elements) {
			setPath(base, element.getName(), makeValue(element.getValue(), element.getType()));
		}
	}

	private ObjectWriter writer() {
		// indent is read at write time, so a setProperty made any time before saving applies.
		return indent ? MAPPER.writerWithDefaultPrettyPrinter() : MAPPER.writer();
	}

	@Override
	public void saveTo(MclVariable variable) {
		try {
			// Only the current node and its subtree are written, which is the whole document only
			// when the current node is the root.
			variable.Set(writer().writeValueAsString(current()));
		} catch (IOException e) {
			throw new RuntimeException("Cannot write JSON: " + e.getMessage(), e);
		}
	}

	@Override
	public void saveTo(File file) {
		try {
			writer().writeValue(file, current());
		} catch (IOException e) {
			throw new RuntimeException("Cannot save JSON to '" + file.getPath() + "': " + e.getMessage(), e);
		}
	}

	@Override
	public void getAllValues(String path, List<String> values) {
		// Each found node is expanded, and its leaves are added in order.
		for (JsonNode node : findAll(current(), path)) {
			addLeafValues(node, values);
		}
	}

	private static void addLeafValues(JsonNode node, List<String> values) {
		// Containers recurse, so [1,[2,3]] adds 1, 2 and 3, while an empty container adds nothing.
		if (node.isContainerNode()) {
			for (JsonNode child : node) {
				addLeafValues(child, values);
			}
		} else {
			values.add(text(node));
		}
	}

	@Override
	public String getValue(String path) {
		String value = valueOf(current(), path);
		// A missing path gives "", which cannot be told apart from an empty string or a JSON null.
		return value != null ? value : "";
	}
}
