/*
 * Reads, queries, edits and writes an XML document for SPS scripts through the SPSParser
 * operations. Each parser holds a list of nodes and a cursor into that list. A parser built from a
 * file, a string or a new root starts on the single Document node, while select makes a child
 * parser over the nodes an XPath expression finds. A child shares the same document and namespace
 * map, so its edits and NAMESPACE settings are seen by both. Reads evaluate XPath from the current
 * node, and writes create elements in the parent's namespace. text serializes the current node and
 * adds a hand-written DOCTYPE for a new document that has a systemId or DTD entities.
 */
package com.evdazo.android.parser.xml;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * SPS parser over a DOM document; expressions are XPath 1.0, evaluated from the current node.
 * Type letters for ADD / SET / ADDOBJECT: 'A' attribute, anything else (or none) element.
 * Properties: NAMESPACE prefix,uri[,prefix,uri...] (prefixes for XPath), INDENT Y/N (output).
 */
public class XmlSPSParser implements SPSParser {

	/**
	 * Becomes null after close, and current then throws for every operation that needs a node.
	 */
	private Document document;
	/**
	 * The nodes this parser walks, with position as the index of the current one; once next moves
	 * position past the end, current throws instead of returning a node.
	 */
	private final List<Node> nodes;
	private int position = 0;
	/**
	 * Prefix-to-URI map used by every XPath this parser evaluates; child parsers get the same map
	 * object, so a NAMESPACE set on either one affects both.
	 */
	private final Map<String, String> namespaces;
	private boolean indent = false;
	// NEWXML only: the DOCTYPE written on save
	private String systemId;
	/**
	 * LinkedHashMap keeps the entities in the order given, which is the order text writes them
	 * into the internal subset.
	 */
	private Map<String, String> dtd;

	public XmlSPSParser(File file) {
		try {
			// Any parse failure, including I/O, is rethrown unchecked with the file path in the
			// message.
			this.document = newBuilder().parse(file);
		} catch (Exception e) {
			throw new RuntimeException("Cannot parse XML file '" + file.getPath() + "': " + e.getMessage(), e);
		}
		// The cursor starts on the Document node itself, not on its root element; asElement steps
		// down to the root when an edit needs an element.
		this.nodes = Collections.<Node>singletonList(document);
		this.namespaces = new HashMap<String, String>();
	}

	public XmlSPSParser(String content) {
		try {
			this.document = newBuilder().parse(new InputSource(new StringReader(content)));
		} catch (Exception e) {
			throw new RuntimeException("Cannot parse XML input: " + e.getMessage(), e);
		}
		this.nodes = Collections.<Node>singletonList(document);
		this.namespaces = new HashMap<String, String>();
	}

	/**
	 * A new document whose root element is named input, in the namespace given (or none); a
	 * systemId or DTD entries (entity name, value) give it a DOCTYPE.
	 */
	public XmlSPSParser(String input, String namespace, String systemId, Map<String, String> dtd) {
		DocumentBuilder builder = newBuilder();
		// The DOCTYPE names the new root and has only a system identifier; without a systemId no
		// document type node is created, and any DTD entities are written only at save time by
		// text.
		DocumentType docType = (systemId != null) ? builder.getDOMImplementation().createDocumentType(input, null, systemId) : null;
		this.document = builder.getDOMImplementation().createDocument(namespace, input, docType);
		this.systemId = systemId;
		this.dtd = new LinkedHashMap<String, String>(dtd);
		this.nodes = Collections.<Node>singletonList(document);
		this.namespaces = new HashMap<String, String>();
	}

	private XmlSPSParser(XmlSPSParser parent, List<Node> nodes) {
		this.document = parent.document;
		this.nodes = nodes;
		this.namespaces = parent.namespaces;
		this.indent = parent.indent;
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for createElementNS, getNamespaceURI and prefixed
			// XPath steps to work on namespaced elements.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create XML parser: " + e.getMessage(), e);
		}
	}

	/**
	 * A fresh XPath is built for each evaluation and resolves prefixes through the live namespaces
	 * map, so a NAMESPACE set after construction applies to the next expression.
	 */
	private XPath newXPath() {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				String uri = namespaces.get(prefix);
				// An unregistered prefix is mapped to the empty namespace URI instead of null.
				return uri != null ? uri : XMLConstants.NULL_NS_URI;
			}

			@Override
			public String getPrefix(String namespaceURI) {
				return null;
			}

			@Override
			public Iterator<String> getPrefixes(String namespaceURI) {
				return Collections.<String>emptyList().iterator();
			}
		});
		return xpath;
	}

	private Node current() {
		// Fails after close, and also after next has moved past the last node.
		if (document == null || position >= nodes.size()) {
			throw new RuntimeException("SPS: no current XML node");
		}
		return nodes.get(position);
	}

	private static String expression(String path) {
		// A null or empty path stands for the current node itself.
		return (path == null || path.length() == 0) ? "." : path;
	}

	private List<Node> findAll(Node from, String path) {
		try {
			// An expression whose result is not a node set, such as count(item), also makes
			// evaluate throw here, so it is reported as an invalid expression.
			NodeList list = (NodeList) newXPath().evaluate(expression(path), from, XPathConstants.NODESET);
			List<Node> found = new ArrayList<Node>();
			for (int i = 0; i < list.getLength(); i++) {
				found.add(list.item(i));
			}
			return found;
		} catch (XPathExpressionException e) {
			throw new RuntimeException("Invalid SPS XPath expression '" + path + "': " + e.getMessage(), e);
		}
	}

	private Node find(Node from, String path) {
		try {
			// Only the first match is returned; the result is null when nothing matches.
			return (Node) newXPath().evaluate(expression(path), from, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new RuntimeException("Invalid SPS XPath expression '" + path + "': " + e.getMessage(), e);
		}
	}

	/** The text of the node path finds, the string value of a non node-set expression, or null. */
	private String valueOf(Node from, String path) {
		try {
			// The expression is first tried as a node: the result is the text content of the first
			// match, which for an element includes all of its descendant text. Expressions that
			// yield a number or string make this call throw, and the fallback below evaluates them
			// as a string; for example, count(item) over three items gives "3". A malformed
			// expression fails again in the fallback and is reported there.
			Node node = (Node) newXPath().evaluate(expression(path), from, XPathConstants.NODE);
			return node != null ? node.getTextContent() : null;
		} catch (XPathExpressionException notANodeSet) {
			try {
				return newXPath().evaluate(expression(path), from);
			} catch (XPathExpressionException e) {
				throw new RuntimeException("Invalid SPS XPath expression '" + path + "': " + e.getMessage(), e);
			}
		}
	}

	private Element asElement(Node node) {
		// The Document node, where every top-level parser starts, is replaced by its root element
		// so that edits apply to the root; text, comment and attribute nodes are rejected.
		if (node instanceof Document) {
			node = ((Document) node).getDocumentElement();
		}
		if (!(node instanceof Element)) {
			throw new RuntimeException("SPS: the XML node is not an element");
		}
		return (Element) node;
	}

	@Override
	public void close() {
		document = null;
	}

	@Override
	public SPSParser select(String expression) {
		// Returns null rather than an empty parser when nothing matches, so callers can test the
		// result directly.
		List<Node> found = findAll(current(), expression);
		return found.isEmpty() ? null : new XmlSPSParser(this, found);
	}

	@Override
	public boolean next() {
		// Advances first and then reports whether a node is left, so a do-while loop visits every
		// node; with three nodes, the calls return true, true and then false.
		position++;
		return position < nodes.size();
	}

	@Override
	public void get(Map<String, MclVariable> expressions, MclEnvironment environment) {
		getFrom(current(), expressions, environment);
	}

	@Override
	public void getObject(String path, Map<String, MclVariable> expressions, MclEnvironment environment) {
		// The base is the first match of path, and every key in expressions is then evaluated
		// relative to it.
		Node base = find(current(), path);
		if (base == null) {
			// The error is reported through the environment with code 1 instead of being thrown,
			// and no variable is changed.
			environment.SetError(1, "SPS: no XML node for '" + path + "'");
			return;
		}
		getFrom(base, expressions, environment);
	}

	private void getFrom(Node base, Map<String, MclVariable> expressions, MclEnvironment environment) {
		for (Map.Entry<String, MclVariable> entry : expressions.entrySet()) {
			String value = valueOf(base, entry.getKey());
			// A missing value records error 1, but the loop goes on, so the other variables are
			// still set and the missing one keeps its old value.
			if (value == null) {
				environment.SetError(1, "SPS: no XML value for '" + entry.getKey() + "'");
			} else {
				entry.getValue().Set(value);
			}
		}
	}

	@Override
	public void add(String name, String value, Character type) {
		Element parent = asElement(current());
		if (isAttribute(type)) {
			// setAttribute replaces an existing attribute of the same name.
			parent.setAttribute(name, value);
		} else {
			// The new child takes the parent's namespace URI, so a child added under a namespaced
			// root stays in that namespace.
			Element child = document.createElementNS(parent.getNamespaceURI(), name);
			child.setTextContent(value);
			parent.appendChild(child);
		}
	}

	private static boolean isAttribute(Character type) {
		return type != null && Character.toUpperCase(type) == 'A';
	}

	@Override
	public void setProperty(String property, String[] values) {
		String name = property.toUpperCase();
		if ("NAMESPACE".equals(name)) {
			// Values are read in pairs, and an odd last value has no URI and is ignored; for
			// example, [ns, urn:x, y] registers only ns. A prefix given twice keeps its later URI.
			for (int i = 0; i + 1 < values.length; i += 2) {
				namespaces.put(values[i], values[i + 1]);
			}
		} else if ("INDENT".equals(name)) {
			// INDENT with no value turns indentation on, and any first value other than Y (in any
			// case) turns it off; child parsers copy the flag when select creates them.
			indent = values.length == 0 || "Y".equalsIgnoreCase(values[0]);
		} else {
			// Property names match case-insensitively, and an unknown name throws.
			throw new RuntimeException("Unknown SPS XML property '" + property + "'");
		}
	}

	@Override
	public void addObject(String path, String objectName, List<SPSElementDto> elements) {
		// Unlike getObject, a missing target throws instead of setting an error.
		Node target = find(current(), path);
		if (target == null) {
			throw new RuntimeException("SPS: no XML node for '" + path + "'");
		}
		Element parent = asElement(target);
		// A new object element is always appended, even if one with the same name exists; setPath
		// then fills it and may reuse the children inside it.
		Element object = document.createElementNS(parent.getNamespaceURI(), objectName);
		parent.appendChild(object);
		for (SPSElementDto element : elements) {
			setPath(object, element.getName(), element.getValue(), element.getType());
		}
	}

	@Override
	public void setValue(List<SPSElementDto> elements) {
		Element base = asElement(current());
		for (SPSElementDto element : elements) {
			setPath(base, element.getName(), element.getValue(), element.getType());
		}
	}

	/**
	 * Walks the '/'-separated child names from base, creating the elements that are missing, and
	 * sets the last one's text (or attribute: '@name' or type 'A').
	 */
	private void setPath(Element base, String path, String value, Character type) {
		// split drops trailing empty strings, and the loop skips empty and '.' steps, so 'a//b/'
		// acts as 'a/b' and '/a' acts as the relative 'a'. For example, 'item/@id' with value 7
		// finds or creates item under base and sets its id attribute to 7.
		String[] names = (path == null) ? new String[0] : path.split("/");
		Element element = base;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name.length() == 0 || ".".equals(name)) {
				continue;
			}
			boolean last = i == names.length - 1;
			if (last && (name.startsWith("@") || isAttribute(type))) {
				element.setAttribute(name.startsWith("@") ? name.substring(1) : name, value);
				return;
			}
			Element child = null;
			// Reuses the first child element whose node name, prefix included, equals the step;
			// later siblings with the same name are never reached.
			for (Node n = element.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
				if (n instanceof Element && name.equals(n.getNodeName())) {
					child = (Element) n;
				}
			}
			if (child == null) {
				// A missing step is created in the namespace of the element it goes under.
				child = document.createElementNS(element.getNamespaceURI(), name);
				element.appendChild(child);
			}
			element = child;
		}
		// setTextContent replaces every child of the final element, child elements included, with
		// a single text node; a null or empty path sets the text of base itself.
		element.setTextContent(value);
	}

	@Override
	public void saveTo(MclVariable variable) {
		variable.Set(text());
	}

	@Override
	public void saveTo(File file) {
		// The stream is closed in finally even if the write fails, and an error on close is
		// ignored.
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The bytes are encoded as UTF-8 to match the encoding declared in the output.
			out.write(text().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException("Cannot save XML to '" + file.getPath() + "': " + e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private String text() {
		Node node = current();
		// A DOCTYPE is written only when the current node is the Document and NEWXML gave either a
		// systemId or at least one entity.
		boolean withDocType = node instanceof Document && (systemId != null || (dtd != null && !dtd.isEmpty()));
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			// The transformer's own XML declaration is suppressed for fragments (any non-Document
			// node) and when the prolog is written by hand below, so at most one declaration
			// appears.
			if (!(node instanceof Document) || withDocType) {
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
			StringWriter writer = new StringWriter();
			if (withDocType) {
				String root = document.getDocumentElement().getNodeName();
				// The prolog is written before the root is serialized; for example, root order,
				// systemId order.dtd and one entity (v, 1) give <!DOCTYPE order SYSTEM "order.dtd"
				// [<!ENTITY v "1">]>.
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				writer.write("<!DOCTYPE " + root + (systemId != null ? " SYSTEM \"" + systemId + "\"" : ""));
				if (!dtd.isEmpty()) {
					writer.write(" [");
					for (Map.Entry<String, String> entity : dtd.entrySet()) {
						writer.write("<!ENTITY " + entity.getKey() + " \"" + entity.getValue() + "\">");
					}
					writer.write("]");
				}
				writer.write(">");
				// Switching to the root element leaves the whole prolog to the lines above.
				node = document.getDocumentElement();
			}
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException("Cannot write XML: " + e.getMessage(), e);
		}
	}

	@Override
	public void getAllValues(String path, List<String> values) {
		// Each match contributes the text of its leaf elements in tree order, or its own text if
		// it has no child elements; for example, <a><b>1</b><c><d>2</d></c></a> gives [1, 2], and
		// an attribute match gives its value.
		for (Node node : findAll(current(), path)) {
			addLeafValues(node, values);
		}
	}

	private static void addLeafValues(Node node, List<String> values) {
		boolean hasElement = false;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				hasElement = true;
				addLeafValues(n, values);
			}
		}
		// Text that sits beside child elements is not collected; only nodes with no element
		// children report their text.
		if (!hasElement) {
			values.add(node.getTextContent());
		}
	}

	@Override
	public String getValue(String path) {
		String value = valueOf(current(), path);
		// Unlike get, a missing value comes back as an empty string rather than being reported as
		// an error.
		return value != null ? value : "";
	}
}
