package eye.vodel.term;

import eye.util.Labelable;

import java.util.List;

/**
 * Restricts a value term to a coded set. handles decides whether an id belongs to that set.
 */
public interface ValueFormatter<C extends  ValueFormatter.CodedValue> {
  /** is this id supported by this template? */
  public boolean handles(Object id);

  public C get(Object id);
  /** returns true if this matched here */
  public boolean addSuggestions(List suggestions, String prefix);

  /**  parse (some or all of) the text value as a list of values.
   *   return the parsed coded values.
   *   */
  public List<C> parse(String text);

  public interface CodedValue extends Labelable {
    // arbitrary additional information -- shown as a tooltip.
    public String getDescription();

      // the "evaluatable" value on the server side (also known as the name)
    public Object getServerValue();
  }
}
