/*
 * Tests reading and writing dotm text through DagBuilder, using the read, write and print helpers
 * of DagKindsTest. It covers text round trips, repeated subtrees shared through back-references,
 * refusal of malformed input, and how normalize, copy and clone differ in what they share.
 */
package com.tallezo.client.dag;

import static com.tallezo.client.dag.DagKindsTest.print;
import static com.tallezo.client.dag.DagKindsTest.read;
import static com.tallezo.client.dag.DagKindsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DagBuilderTest {
	@Test
	public void textWithQuotesAndBackslashesRoundTrips() throws IOException {
		// When printed, the quote and the backslash each gain an escaping backslash, while é
		// passes through unchanged.
		Dag text = Dag.createDag(DagBuilder.STRING, null, "say \"a\\b\" é", false);
		assertEquals(text, read(write(text)));
		assertEquals("\"say \\\"a\\\\b\\\" é\"", print(text));
	}

	@Test
	public void backReferencesStayAlignedAfterARecordAndRestartPerTopLevelDag() throws IOException {
		Dag record = read("63 2 2 \"a\" 3 \"1\"");
		Dag shared = read("5 1 2 \"s\"");
		// The shared Dag is written twice after a record, and reading back yields one object for
		// both, so back-references stay aligned past the record.
		Dag back = read(write(Dag.createDag(DagBuilder.EXPSEQ, new Dag[] { record, shared, shared }, null, false)));
		assertEquals(shared, back.getChild(1));
		assertSame(back.getChild(1), back.getChild(2));

		InputStream in = new ByteArrayInputStream("5 1 2 \"a\"\n5 2 5 0 1 2".getBytes(StandardCharsets.UTF_8));
		// The first dag on the stream is read and dropped, and the second must resolve its
		// back-reference within itself.
		DagBuilder.create(in);
		Dag second = DagBuilder.create(in);
		assertSame(second.getChild(0), second.getChild(1));
	}

	@Test
	public void malformedDotmIsRefused() throws IOException {
		for (String dotm : new String[] { "99 0", "5x 0", "2 a", "4 \"open" }) {
			try {
				read(dotm);
				fail(dotm);
			} catch (IOException expected) {
				// refused
			}
		}
		try {
			read("  ");
			fail();
		} catch (EOFException expected) {
			// nothing to read
		}
	}

	@Test
	public void normalizeCloneAndCopy() throws IOException {
		Dag leaf = read("2 \"x\"");
		assertSame(leaf, DagBuilder.normalize(leaf));
		Dag seq = read("5 2 2 \"x\" 5 1 3 \"1\"");
		// normalize rebuilds the sequence with new children, copy keeps the same children, and
		// clone makes new ones while staying equal; a leaf normalizes to itself.
		Dag plain = DagBuilder.normalize(seq);
		assertEquals(seq, plain);
		assertNotSame(seq.getChild(1), plain.getChild(1));

		assertSame(seq.getChild(1), seq.copy().getChild(1));
		Dag clone = seq.clone();
		assertEquals(seq, clone);
		assertNotSame(seq.getChild(1), clone.getChild(1));

		assertTrue(DagUtil.isNull(read("5 0")) && DagUtil.isNull(null));
		assertFalse(DagUtil.isNull(read("6 0")) || DagUtil.isNull(seq));
	}
}
