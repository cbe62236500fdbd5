/*
 * Tests how assignments, module definitions, records and rtables print, write back to dotm and lay
 * out. The static helpers read a dotm string into a Dag, print one with default lprint options and
 * write one into a dotm string, and DagBuilderTest uses them too.
 */
package com.tallezo.client.dag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallezo.client.prettyprinter.LayoutFormatter;
import com.tallezo.client.prettyprinter.NotationLayoutBox;
import com.tallezo.client.prettyprinter.selection.StandardSelectionData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DagKindsTest {
	/** Module m: locals a, b; option x; export f; body b := 5; description "demo"; global g. */
	static final String MODULE = "39 5 0 5 2 2 \"a\" 2 \"b\" 5 1 2 \"x\" 5 1 2 \"f\" 6 1 41 10 \"2\" 3 \"5\" "
			+ "5 1 4 \"demo\" 5 1 2 \"g\" 5 0 2 \"%s\" 5 0";

	static Dag read(String dotm) throws IOException {
		return DagBuilder.create(new ByteArrayInputStream(dotm.getBytes(StandardCharsets.UTF_8)));
	}

	static String print(Dag dag) {
		return DagBuilder.lPrint(dag, new WmiLPrintOptions());
	}

	static String write(Dag dag) {
		StringBuffer buffer = new StringBuffer();
		DagBuilder.writeDotm(buffer, dag);
		return buffer.toString();
	}

	@Test
	public void assignmentPrintsInfixAndMakesItsNotationBox() throws IOException {
		// A sequence on the right of := is printed in parentheses, while an equation is printed
		// without them.
		assertEquals("x := 5", print(read("41 2 \"x\" 3 \"5\"")));
		assertEquals("x := (1, 2)", print(read("41 2 \"x\" 5 2 3 \"1\" 3 \"2\"")));
		assertEquals("x := a = b", print(read("41 2 \"x\" 7 2 \"a\" 2 \"b\"")));
		NotationLayoutBox box = new AssignDagFactory().createNotationBox(new LayoutFormatter());
		assertEquals(17, box.getNotation());
		assertSame(StandardSelectionData.DEFAULT_SELECT_ALL_IN_PARENT, box.getSelectionData());
	}

	@Test
	public void moduleDefinitionPrintsWritesAndLaysOut() throws IOException {
		Dag module = read(String.format(MODULE, "m"));
		// Printing puts description, local, export, global and option in that order before the
		// body, whatever their order in the dotm, and leaves two spaces before the body.
		String text = "module m () description \"demo\"; local a, b; export f; global g; option x;  b := 5 end module";
		assertEquals(text, print(module));
		// A module named _m followed by digits prints with no name, so only the first 21
		// characters are compared.
		assertEquals("module () description", print(read(String.format(MODULE, "_m1234"))).substring(0, 21));

		WmiLPrintOptions menu = new WmiLPrintOptions();
		menu.setForContextMenu(true);
		// In context-menu mode, a plain name prints in backquotes, while an _m name prints as
		// pointto of the digits after _m.
		assertEquals("`m`", DagBuilder.lPrint(module, menu));
		assertEquals("pointto(1234)", DagBuilder.lPrint(read(String.format(MODULE, "_m1234")), menu));

		assertEquals(module, read(write(module)));
		NotationLayoutBox box = (NotationLayoutBox) new ModdefDagFactory().createLayout(new LayoutFormatter(), module);
		assertEquals(text, box.getText());
	}

	@Test
	public void recordsPrintAndWriteAsCalls() throws IOException {
		Dag record = read("61 4 2 \"a\" 3 \"1\" 2 \"t\" 2 \"b\" 7 2 \"c\" 3 \"2\" 2 \"t\" 2 \"d\" 57 \"\" 2 \"t\"");
		// Fields print as name = value; a value that is itself an equation gets parentheses, and
		// field d prints by its name alone.
		assertEquals("Record(a = 1, b = (c = 2), d)", print(record));
		Dag packed = read("63 3 2 \"a\" 3 \"1\" 2 \"b\" 3 \"2\"");
		assertEquals("Record[Packed](a = 1, b = 2)", print(packed));

		// Writing a packed record produces a function call, which reads back as FUNCTION yet
		// prints the same Record[Packed] text.
		Dag call = read(write(packed));
		assertEquals(DagBuilder.FUNCTION, call.getType());
		assertEquals("Record[Packed](a = 1, b = 2)", print(call));

		// The record is written once, and its second occurrence becomes a back-reference, so both
		// children read back as one object.
		String twice = write(Dag.createDag(DagBuilder.EXPSEQ, new Dag[] { record, record }, null, false));
		assertEquals(twice.indexOf("Record"), twice.lastIndexOf("Record"));
		Dag back = read(twice);
		assertSame(back.getChild(0), back.getChild(1));
		// The record read back from its call form prints differently from the original: c = 2
		// loses its parentheses and d gains an empty = after it.
		assertEquals("Record(a = 1, b = c = 2, d = )", print(back.getChild(1)));
	}

	@Test
	public void rtableAnswersFromItsFlagsSizesAndData() throws IOException {
		Dag band = read("5 3 3 \"0\" 3 \"0\" 5 1 5 2 3 \"0\" 5 2 3 \"1\" 3 \"2\"");
		RtableDag rtable = (RtableDag) Dag.createDag(38, new Dag[] { band.getChild(0), band.getChild(1), band.getChild(2) }, null, false);
		rtable.setFlags(new int[] { RtableDag.RTABLE_FLOAT64, RtableDag.RTABLE_MATRIX, RtableDag.RTABLE_BAND, RtableDag.RTABLE_C, 1, 0, 2 });
		rtable.setSizes(new int[] { 6, 1, 2, 1, 3 });
		rtable.setTableData(new RtableData(new double[] { 1, 2, 3, 4, 5, 6 }, "M"));
		rtable.setDataDags(new Dag[] { band.getChild(0) });

		// Setting the RTABLE_FLOAT64 flag makes getDataType answer the broader RTABLE_FLOAT.
		assertEquals(RtableDag.RTABLE_FLOAT, rtable.getDataType());
		assertEquals(RtableDag.RTABLE_MATRIX, rtable.getSubType());
		assertEquals(RtableDag.RTABLE_BAND, rtable.getStorage());
		assertEquals(RtableDag.RTABLE_C, rtable.getOrder());
		assertTrue(rtable.isReadOnly() && !rtable.isFortranOrder());
		assertEquals(2, rtable.getDimensionCount());
		assertEquals(6, rtable.getElementCount());
		assertEquals(1, rtable.getRangeLowerBound(1));
		assertEquals(3, rtable.getRangeUpperBound(1));
		assertEquals(1, rtable.getBandLowerBound());
		assertEquals(2, rtable.getBandUpperBound());

		// copy shares the flags array and table data with the original, while clone makes new
		// sizes, table data and children yet stays equal with the same hash.
		RtableDag copy = (RtableDag) rtable.copy();
		assertSame(rtable.getFlags(), copy.getFlags());
		assertSame(rtable.getTableData(), copy.getTableData());
		RtableDag clone = (RtableDag) rtable.clone();
		assertNotSame(rtable.getSizes(), clone.getSizes());
		assertNotSame(rtable.getTableData(), clone.getTableData());
		assertNotSame(rtable.getChild(2), clone.getChild(2));
		assertEquals(rtable, clone);
		assertEquals(rtable.computeHashCode(), clone.computeHashCode());

		// Equality covers the data's array name and values, and it fails in both directions when
		// one side lacks data Dags or table data; the hash changes with the name.
		clone.setTableData(new RtableData(new double[] { 1, 2, 3, 4, 5, 6 }, "N"));
		assertNotEquals(rtable, clone);
		assertNotEquals(rtable.computeHashCode(), clone.computeHashCode());
		clone.setTableData(new RtableData(new double[] { 1, 2, 3, 4, 5, 7 }, "M"));
		assertNotEquals(rtable, clone);
		clone.setTableData(rtable.getTableData());
		clone.setDataDags(null);
		assertFalse(rtable.equals(clone) || clone.equals(rtable));
		clone.setDataDags(rtable.getDataDags());
		clone.setTableData(null);
		assertFalse(rtable.equals(clone) || clone.equals(rtable));

		Dag normalized = rtable.getNormalized();
		assertSame(normalized, rtable.getNormalized());
		assertEquals(rtable, normalized);
		assertArrayEquals(rtable.getSizes(), ((RtableDag) normalized).getSizes());

		// toString lists the flags and sizes by position along with the array name; dispose then
		// drops the table data and leaves length 0.
		String dump = rtable.toString();
		assertTrue(dump, dump.contains("Flag # 6 is 2") && dump.contains("Sizes # 4 is 3") && dump.contains("Array Name is M"));
		rtable.dispose();
		assertNull(rtable.getTableData());
		assertEquals(0, rtable.getLength());
	}
}
