package com.tallezo.mathdoc.view;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds views in the tree of views that a view belongs to.
 */
public class WmiViewSearcher {
	/** Matches a view whose model has the given tag. */
	public static Predicate<WmiView> matchModelTag(final Object tag) {
		return view -> tag.equals(view.getModel().getTag());
	}

	/**
	 * Returns the first matching view after <code>start</code> in document order, so that a search
	 * from the last match finds the next one; null past the end.
	 */
	public static WmiView findFirstDescendantForward(WmiView start, Predicate<WmiView> matcher) {
		WmiView top = start;
		while (top.getParent() instanceof WmiView) {
			top = (WmiView) top.getParent();
		}
		List<WmiView> views = new ArrayList<WmiView>();
		addInOrder(top, views);
		for (int i = views.indexOf(start) + 1; i < views.size(); i++) {
			if (matcher.test(views.get(i))) {
				return views.get(i);
			}
		}
		return null;
	}

	private static void addInOrder(WmiView view, List<WmiView> views) {
		views.add(view);
		for (Component child : view.getComponents()) {
			if (child instanceof WmiView) {
				addInOrder((WmiView) child, views);
			}
		}
	}
}
