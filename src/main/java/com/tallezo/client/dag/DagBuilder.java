package com.tallezo.client.dag;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/*
 * Reads dags from their dotm form, and writes and prints them, each through the factory of its
 * kind. In the dotm form every number is written in decimal followed by white space, and a leaf's
 * text in double quotes, with backslash escaping a quote or a backslash.
 */
public class DagBuilder {
	/** Type codes of the kinds of dag; 1 marks a back reference in the dotm form. */
	public static final int BACKREF = 1;
	public static final int NAME = 2;
	public static final int INTEGER = 3;
	public static final int STRING = 4;
	public static final int EXPSEQ = 5;
	public static final int STATSEQ = 6;
	public static final int EQUATION = 7;
	public static final int FUNCTION = 8;
	public static final int PARAM = 9;
	public static final int LOCAL = 10;
	public static final int LEXICAL = 11;
	public static final int EXPORT = 12;
	public static final int TRUEFALSE = 13;

	/** The name of each kind of dag, indexed by type code. */
	public static final String[] CLASS_NAMES = new String[64];

	private static final AbstractDagFactory[] FACTORIES = new AbstractDagFactory[64];

	/** Numbers the dags of the top-level dag being read, for back references. */
	private static final Map<Integer, Dag> readDags = new HashMap<Integer, Dag>();
	private static int dagCount = 0;
	private static int depth = 0;

	/** Numbers the dags of the top-level dag being written. */
	private static final Map<Dag, Integer> writtenDags = new IdentityHashMap<Dag, Integer>();
	private static int writtenCount = 0;
	private static int writeDepth = 0;

	static {
		register(BACKREF, "BACKREF", null);
		register(NAME, "NAME", new LeafDagFactory(NAME));
		register(INTEGER, "INTEGER", new LeafDagFactory(INTEGER));
		register(STRING, "STRING", new StringDagFactory());
		register(EXPSEQ, "EXPSEQ", new ExpSeqDagFactory());
		register(STATSEQ, "STATSEQ", new StatSeqDagFactory());
		register(EQUATION, "EQUATION", new EquationDagFactory());
		register(FUNCTION, "FUNCTION", new FunctionDagFactory());
		register(PARAM, "PARAM", new ReferenceDagFactory(PARAM, ProcDagFactory.PARAM_FRAME));
		register(LOCAL, "LOCAL", new ReferenceDagFactory(LOCAL, ProcDagFactory.LOCAL_FRAME));
		register(LEXICAL, "LEXICAL", new ReferenceDagFactory(LEXICAL, ProcDagFactory.LEXICAL_FRAME));
		register(EXPORT, "EXPORT", new ReferenceDagFactory(EXPORT, ProcDagFactory.EXPORT_FRAME));
		register(TRUEFALSE, "TRUEFALSE", new LeafDagFactory(TRUEFALSE));
		register(38, "RTABLE", null);
		register(39, "MODDEF", new ModdefDagFactory());
		register(41, "ASSIGN", new AssignDagFactory());
		register(57, "FIELD", new LeafDagFactory(57));
		register(61, "RECORD", new RecordDagFactory());
		register(63, "PACKED_RECORD", new PackedRecordDagFactory());
	}

	private static void register(int type, String name, AbstractDagFactory factory) {
		CLASS_NAMES[type] = name;
		FACTORIES[type] = factory;
	}

	private static AbstractDagFactory getFactory(int type) throws IOException {
		AbstractDagFactory factory = type < FACTORIES.length ? FACTORIES[type] : null;
		if (factory == null) {
			throw new IOException("dotm: no dag of type " + type);
		}
		return factory;
	}

	/** Reads one dag, handing its type to the factory of that kind. */
	public static Dag create(InputStream in) throws IOException {
		int type = parseShortInteger(in);
		if (type == BACKREF) {
			return readDags.get(parseShortInteger(in));
		}
		return getFactory(type).readDotm(in);
	}

	/** Reads a number and the white space character that ends it. */
	public static int parseShortInteger(InputStream in) throws IOException {
		int c = skipWhiteSpace(in);
		if (c == -1) {
			throw new EOFException("dotm: end of input");
		}
		if (c < '0' || c > '9') {
			throw new IOException("dotm: a number was expected, not '" + (char) c + "'");
		}
		int value = 0;
		while (c >= '0' && c <= '9') {
			value = value * 10 + (c - '0');
			c = in.read();
		}
		if (c != -1 && !Character.isWhitespace(c)) {
			throw new IOException("dotm: white space was expected after " + value);
		}
		return value;
	}

	/** Reads a leaf's text in double quotes. */
	static String parseText(InputStream in) throws IOException {
		int c = skipWhiteSpace(in);
		if (c != '"') {
			throw new IOException("dotm: a quoted text was expected");
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (c = in.read(); c != '"'; c = in.read()) {
			if (c == '\\') {
				c = in.read();
			}
			if (c == -1) {
				throw new EOFException("dotm: end of input inside a text");
			}
			text.write(c);
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Returns the first character that is not white space, or -1 at the end of the input. */
	private static int skipWhiteSpace(InputStream in) throws IOException {
		int c = in.read();
		while (c != -1 && Character.isWhitespace(c)) {
			c = in.read();
		}
		return c;
	}

	/** Returns the text in double quotes, with a backslash before a quote or a backslash in it. */
	static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/**
	 * Returns the next dag number and counts it. The numbering starts anew with each top-level
	 * dag.
	 */
	public static int dagCountPlus() {
		if (depth == 0) {
			readDags.clear();
			dagCount = 0;
		}
		return ++dagCount;
	}

	/** Registers a read dag under its number, for back references. */
	public static void putDag(Dag dag, int number) {
		readDags.put(number, dag);
	}

	public static void depthPlus() {
		depth++;
	}

	public static void depthMinus() {
		depth--;
	}

	/** Counts a dag written in its own right, as dagCountPlus does on reading. */
	static void writtenCountPlus() {
		writtenCount++;
	}

	static Integer getWrittenNumber(Dag dag) {
		return writtenDags.get(dag);
	}

	/**
	 * Writes the dotm form of a dag through its factory. A dag takes the first number counted while
	 * it is written: its own, or, for a record, that of the call written in its place.
	 */
	public static void writeDotm(StringBuffer buffer, Dag dag) {
		if (writeDepth == 0) {
			writtenDags.clear();
			writtenCount = 0;
		}
		int number = writtenCount + 1;
		writeDepth++;
		try {
			FACTORIES[dag.getType()].writeDotm(buffer, dag);
		} finally {
			writeDepth--;
		}
		if (writtenCount >= number) {
			writtenDags.put(dag, number);
		}
	}

	public static void linePrint(StringBuffer buffer, Dag dag, WmiLPrintOptions options) {
		FACTORIES[dag.getType()].linePrint(buffer, dag, options);
	}

	/** Returns the dag printed on one line. */
	public static String lPrint(Dag dag, WmiLPrintOptions options) {
		StringBuffer buffer = new StringBuffer();
		linePrint(buffer, dag, options);
		return buffer.toString();
	}

	public static int getPrecedence(Dag dag, WmiLPrintOptions options) {
		return FACTORIES[dag.getType()].getPrecedence();
	}

	/**
	 * Returns the dag in plain form: a new dag of the same kind whose children are normalized in
	 * turn. A leaf comes back as it is.
	 */
	public static Dag normalize(Dag dag) {
		if (dag.getLength() == 0) {
			return dag;
		}
		Dag plain = dag.copy();
		plain.theDags = new Dag[dag.getLength()];
		for (int i = 0; i < plain.theDags.length; i++) {
			plain.theDags[i] = normalize(dag.getChild(i));
		}
		return plain;
	}
}
