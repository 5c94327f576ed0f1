/*
 * An empty base; subclasses implement prepare and render of Overplot.
 */
package com.daltevex.overplot;

public abstract class AbstractOverplot<G> implements Overplot<G> {
}
