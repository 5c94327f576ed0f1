/*
 * Collects a template of strings and child Vodels in append order, plus quotes, review elements
 * and review string pairs. Each Vodel added through append or addReviewElement also becomes a
 * child, while plain strings and review pairs stay only in their lists. isAllowed accepts any
 * child type.
 */
package eye.vodel.common;

import eye.vodel.Vodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A StringVodel holding quotes, review elements, review strings and a template of strings and child Vodels.
 */
public class FlipItemVodel extends StringVodel {

	/**
	 * Mixes String and Vodel entries in the order they were appended.
	 */
	public final List template = new ArrayList();

	List<String> quotes;

	List<Vodel> reviewElements;

	List<String[]> reviewStrings;

	public FlipItemVodel(String name) {
		this.quotes = new ArrayList();
		this.reviewElements = new ArrayList();
		this.reviewStrings = new ArrayList();
		setName(name);
	}

	public FlipItemVodel(String name, String... quotes) {
		this(name);
		for (String s : quotes)
			this.quotes.add(s);
	}

	public void addReviewElement(Vodel element) {
		this.reviewElements.add(element);
		add(element);
	}

	/**
	 * Each entry is a pair: index 0 holds the review string and index 1 the heading.
	 */
	public void addReviewString(String reviewString, String reviewHeading) {
		String[] args = { reviewString, reviewHeading };
		this.reviewStrings.add(args);
	}

	public FlipItemVodel append(String s) {
		template.add(s);
		return this;
	}

	/**
	 * The Vodel goes into the template and is also added as a child.
	 */
	public FlipItemVodel append(Vodel s) {
		template.add(s);
		add(s);
		return this;
	}

	/**
	 * Returns the held list itself, so changes through it change this item's quotes.
	 */
	public List<String> getQuotes() {
		return quotes;
	}

	public List<Vodel> getReviewElements() {
		return reviewElements;
	}

	public List<String[]> getReviewStrings() {
		return reviewStrings;
	}

	/**
	 * FlipItem may contain anything.
	 */
	@Override
	protected boolean isAllowed(Vodel child) {
		return true;
	}

	public void setQuotes(List<String> quotes) {
		this.quotes = quotes;
	}

	/**
	 * Replaces the list without adding its elements as children, unlike addReviewElement.
	 */
	public void setReviewElements(List<Vodel> reviewElements) {
		this.reviewElements = reviewElements;
	}

	public void setReviewStrings(List<String[]> reviewStrings) {
		this.reviewStrings = reviewStrings;
	}

}
