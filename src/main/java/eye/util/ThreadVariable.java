package eye.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds one instance of a class per thread, created on first access. By
 * default each thread gets its own LinkedList.
 */
public class ThreadVariable {

  @SuppressWarnings("rawtypes")
  private transient HashMap perThread = new HashMap();

  @SuppressWarnings("rawtypes")
  private transient Class instanceClass;

  /**
   * Create a ThreadVariable to box up a LinkedList
   */
  public ThreadVariable( ) {
    this(LinkedList.class);
  }

  /**
   * Create a ThreadVariable to box up any class
   * 
   * @param classType class instantiated for each thread
   */
  @SuppressWarnings("rawtypes")
  public ThreadVariable(Class classType) {
    this.instanceClass = classType;
  }

  /**
   * Get object for current thread. If it doesn't exist, create one.
   * 
   * @return thread's object
   */
  @SuppressWarnings("unchecked")
  synchronized public Object get() {
    // A map larger than the live thread count means dead threads remain as keys, so it is pruned
    // before lookup.
    if (perThread.size() > Thread.activeCount())
      cleanInactiveThreads();

    Object result = perThread.get(Thread.currentThread());
    if (result == null) {
      try {
        // instanceClass needs an accessible no-argument constructor; any failure is rethrown
        // unchecked.
        result = instanceClass.newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // Entries are keyed by Thread, so they stay until cleanInactiveThreads sees the thread is no
      // longer alive.
      perThread.put(Thread.currentThread(), result);
    }
    return result;
  }

  /**
   * Return the first object of the thread variable boxed up in a linked list.
   * 
   * @return first item of the linked list.
   * @exception RuntimeException
   *              if the object is not of instanceof LinkedList
   */
  public synchronized Object getByRef( ) {
    // This cast works only when instanceClass is LinkedList or a subclass.
    LinkedList L = (LinkedList) get();
    if (L == null || L.size() == 0)
      return null;

    return L.get(0);
  }

  /**
   * Allow the user to set the object by reference when the user knows that the
   * thread variable does not contain a copy, but a reference to the object.
   * 
   * @param value is the new object to store
   */
  public synchronized void setByRef(Object value) {
    LinkedList L = (LinkedList) get();
    // set(0) needs an element already there; a fresh empty list takes the value
    // through add instead.
    if (L.isEmpty())
      L.add(value);
    else
      L.set(0, value);
  }

  private void cleanInactiveThreads() {
    // Removing through the iterator lets entries go during the loop without a
    // ConcurrentModificationException.
    for (Iterator it = perThread.keySet().iterator(); it.hasNext(); ) {
      Thread t = (Thread) it.next();
      if ( ! t.isAlive())
        it.remove();
    }
  }
}
