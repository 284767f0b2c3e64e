/*
 * Unit tests for Helper's time formatting and item-type mapping, and for XmlHelper.getSubNodes
 * path lookup. They use no server and no App state. Item types 1 to 9 form the small family and 10
 * to 18 the large one, and difficulty is the position within the family.
 */
package com.caltavex.android.apps.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	@Test
	public void timeSpansShowMinutesAndSecondsThenHours() {
		// 999 ms is truncated to 0 s. Minutes are not padded but seconds are, so 545 000 ms gives
		// "9:05".
		assertEquals("0:00", Helper.GetTimespanString(999));
		assertEquals("9:05", Helper.GetTimespanString((9 * 60 + 5) * 1000L));
		assertEquals("59:59", Helper.GetTimespanString((59 * 60 + 59) * 1000L));
		// From one hour up the hours are shown and the minutes are padded: 3 600 000 ms gives
		// "1:00:00".
		assertEquals("1:00:00", Helper.GetTimespanString(3600 * 1000L));
		// 12 h 3 min 4 s is 43 384 s, which formats as "12:03:04".
		assertEquals("12:03:04", Helper.GetTimespanString(((12 * 60 + 3) * 60 + 4) * 1000L));
	}

	@Test
	public void itemTypesMapToFamilyAndLevel() {
		assertTrue(Helper.isTectonicSmall(1));
		assertTrue(Helper.isTectonicSmall(9));
		assertFalse(Helper.isTectonicSmall(10));
		assertTrue(Helper.isTectonicLarge(10));
		assertTrue(Helper.isTectonicLarge(18));
		assertFalse(Helper.isTectonicLarge(19));
		// Type 0 falls in neither range.
		assertFalse(Helper.isTectonicSmall(0));
		assertEquals(Helper.FamilySmallString, Helper.GetFamilyFromItemTypeId(9));
		assertEquals(Helper.FamilyLargeString, Helper.GetFamilyFromItemTypeId(10));
		assertEquals(1, Helper.TypeToDifficulty(1));
		assertEquals(9, Helper.TypeToDifficulty(9));
		// Large types count from 10, so type 10 is difficulty 1 and type 18 is difficulty 9.
		assertEquals(1, Helper.TypeToDifficulty(10));
		assertEquals(9, Helper.TypeToDifficulty(18));
		assertEquals(9, Helper.getTotalLevelTypes(Helper.FamilySmallString));
		assertEquals(9, Helper.getTotalLevelTypes(Helper.FamilyLargeString));
		// The whole family counts both ranges: 9 + 9 = 18.
		assertEquals(18, Helper.getTotalLevelTypes(Helper.FamilyAllString));
	}

	@Test
	public void subNodesFollowThePuzzlePaths() throws Exception {
		String xml = "<puzzlexml><puzzle width=\"2\" height=\"1\" variation=\"tectonic\" variationcode=\"small\" difficulty=\"1\">"
				+ "<title>T</title><grid><cells><cell x=\"0\" y=\"0\" giveaway=\"1\" content=\"1\"/><cell x=\"1\" y=\"0\" giveaway=\"0\" content=\"2\"/></cells>"
				+ "<regions><region border=\"1\" colorid=\"1\"><cells><cell x=\"0\" y=\"0\"/><cell x=\"1\" y=\"0\"/></cells></region></regions></grid></puzzle></puzzlexml>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
		// The document element is puzzlexml and its first child is puzzle; this works only because
		// the string has no whitespace text nodes between tags.
		Node puzzle = doc.getFirstChild().getFirstChild();
		assertEquals("T", XmlHelper.getSubNodes("title", puzzle).get(0).getFirstChild().getNodeValue());
		// A path lists element names separated by "|", one level of child elements per name.
		ArrayList<Node> cells = XmlHelper.getSubNodes("grid|cells|cell", puzzle);
		assertEquals(2, cells.size());
		// Matches come back in document order, so index 1 is the cell at x=1 with content "2".
		assertEquals("2", cells.get(1).getAttributes().getNamedItem("content").getNodeValue());
		ArrayList<Node> regions = XmlHelper.getSubNodes("grid|regions|region", puzzle);
		assertEquals(1, regions.size());
		// Paths are resolved from the node passed in, so from a region "cells|cell" finds that
		// region's two cells.
		assertEquals(2, XmlHelper.getSubNodes("cells|cell", regions.get(0)).size());
		// A path only goes down through the named elements.
		assertEquals(0, XmlHelper.getSubNodes("cells|cell", puzzle).size());
	}
}
