package eye.util.charactoristic;

/**
 * Lets an object hold back its slot until its prerequisites are met.
 */
public interface HasPrereqs {
  void beginWaitForPrereq();

  void endWaitForPrereq();

  /**Optional, this object may have prereqs that the slot won't be run until are fufilled
   * note that this assumes there is only one slot, which is probably good request for the
   * class that wants these prereqs
   * */
  void fufillPrereq(Runnable prereq);
}
