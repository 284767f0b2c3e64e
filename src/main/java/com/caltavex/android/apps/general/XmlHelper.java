/*
 * Walks DOM trees along paths of element names, going down one level per name.
 */
package com.caltavex.android.apps.general;

import org.w3c.dom.Node;

import java.util.ArrayList;

public class XmlHelper {
	/**
	 * The elements found by following a "|"-separated path of element names down from the node,
	 * e.g. "grid|cells|cell" gives every cell element of every cells element of every grid child.
	 */
	public static ArrayList<Node> getSubNodes(String path, Node node) {
		ArrayList<Node> found = new ArrayList<Node>();
		found.add(node);
		for (String name : path.split("\\|")) {
			ArrayList<Node> children = new ArrayList<Node>();
			for (Node parent : found) {
				for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
					// Only direct element children match, in document order; text and comment
					// nodes are skipped, and a step that finds nothing leaves the rest of the
					// path, and so the result, empty.
					if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
						children.add(child);
				}
			}
			found = children;
		}
		return found;
	}
}
