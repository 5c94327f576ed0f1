/*
 * Keeps cut terms as a stack. addClip detaches a term and pushes it, and peek drops dead clips
 * from the top to reach the newest live one. popClip takes that clip, rebinds it to the current
 * strategy if its own is gone, and makes its name unique.
 */
package eye.vodel.term;

import eye.vodel.Vodel;
import eye.vodel.VodelVisitor;

import java.util.LinkedList;

public class TermClipboardVodel extends Vodel {

    /**
     * The head is the newest clip; push, peek, pop and poll all work at the head.
     */
    private final LinkedList<TermVodel> clips = new LinkedList<TermVodel>();

    public void addClip(TermVodel elt) {
        elt.checkDead();
        // Detached from its tree, because peek asserts a clip has no parent.
        elt.removeFromParent();
        clips.push(elt);

    }

    public void clearAll() {
        clips.clear();
    }

    /**
     * @return The most recently added clip that is still live
     */
    public TermVodel peek() {
        if (clips.size() == 0) {
            return null;
        }
        TermVodel first = clips.peek();
        if (!first.isLive()) {
            clips.pop();
            // Recurses until a live clip is found or the list is empty.
            return peek();
        }
        assert !isAChildDead(first) : first + " should not have dead children";
        first.checkDead();
        assert first.getParent() == null : first + " is already attached to " + first.getParent() + " so why is it in the cut buffer?";
        return first;
    }

    public TermVodel popClip() {
        // Dead clips at the head are dropped first, so the clip taken is the one peek reports.
        peek();
        TermVodel clip = clips.poll();
        if (clip == null) {
            return null;
        }
        // A clip with no strategy, or one no longer live, is rebound to the strategy in Env.
        if (clip.strategy == null || !clip.strategy.isLive()) {
            clip.strategy = StrategyVodel.get();
        }
        assert clip.isLive() : clip.toPrettyString() + " is dead and should not be";
        clip.ensureUniqueName();
        return clip;
    }

    public boolean removeClip(TermVodel origRootTerm) {
        // Removes the first matching clip and reports whether one was found.
        return clips.remove(origRootTerm);
    }

    private boolean isAChildDead(TermVodel first) {
        CheckForDeadChild deadChildChecker = new CheckForDeadChild();
        first.getChildren().visit(deadChildChecker);
        return deadChildChecker.deadChild;
    }

    //checks for children that are no longer live
    public final class CheckForDeadChild extends VodelVisitor<Vodel> {

        /**
         * Once set true it stays true for the rest of the visit.
         */
        boolean deadChild;

        @Override
        public boolean beginVisit(Vodel vodel) {
            if (!vodel.isLive()) {
                deadChild = true;
            }
            return true;
        }
    }

}
