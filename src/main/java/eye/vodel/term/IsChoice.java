package eye.vodel.term;

/**
 * Marks operators that let a trading model choose among several values (choose-set,
 * choose-range, monte carlo); OpService files them as subroutines.
 */
public interface IsChoice {
}
