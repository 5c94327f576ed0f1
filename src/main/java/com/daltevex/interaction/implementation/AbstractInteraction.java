package com.daltevex.interaction.implementation;

import com.daltevex.interaction.Interaction;

/**
 * An empty base; subclasses supply every method of Interaction.
 */
public abstract class AbstractInteraction<C, E> implements Interaction<C, E> {
}
