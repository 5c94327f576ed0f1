/*
 * Builds the searchable Swing tree of named controls, keeping per-node search text and a search
 * level that a Filter pass sets, then ordering children by that level. Search text is built lazily
 * the first time a node gets a parent and is stored in lower case. applyFilter walks the tree and
 * stops at matched subtrees; setSearchLevel tags a whole subtree; compareTo and sort then bring
 * the better matches first. Nodes are iterated as ControlNode children, with an empty iterator
 * when there are none.
 */
package eye.vodel.common.screen.controltree;

import com.google.common.base.Predicate;

import eye.transfer.EyeType;
import eye.util.Namable;
import eye.util.StringUtil;
import eye.util.charactoristic.Lambda;
import eye.util.collection.ListUtil;
import eye.vodel.common.screen.controltree.ControlTreeVodel.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * represents a Node in the Eye ControlTreeVodel.
 *
 */
public class ControlNode extends DefaultMutableTreeNode //
    implements Namable, Comparable<ControlNode>, Iterable<ControlNode> {
  public Style style;

  /**
   * 10 means "not matched by the current search"; a matching filter pass stores its level (0 to 2)
   * here, which isIncluded and compareTo read.
   */
  public int searchLevel = 10;
  public boolean openInSearch;
  /**
   * Last tie-breaker in compareTo; ControlTreeVodel fills it once in breadth-first order so
   * unmatched siblings keep that order.
   */
  public int initRank;
  public String closedContent;


  private String label, description, name, primarySearch, secondarySearch;

  private EyeType type;

  // and is true if you've ever opened me in the control-tree
  private boolean userOpened;
  public boolean internal;

  public ControlNode(Style style) {
    this.style = style;
  }

  public ControlNode(Style style, String name) {
    this(style);
    setName(name);
    // Only constructors taking a name set the user object to the node itself; the Style-only
    // constructor leaves it null.
    this.userObject = this;
  }

  public ControlNode(Style cat, String name, String label) {
    this(cat, name, null, label);
  }

  public ControlNode(Style cat, String n, String l, String desc) {
    this(cat, n);
    setLabel(l);
    setDescription(desc);
  }

  public void addCategory(ControlNode category) {
    add(category);
  }

  /**
   * Visits descendants in preorder, not this node, and only descends into a child when visit
   * returns true for it.
   */
  public void apply(Lambda<ControlNode> visit) {
    assert visit != null;
    Iterator<ControlNode> it = iterator();
    while (it.hasNext()) {
      ControlNode control = it.next();
      if (visit.apply(control)) {
        control.apply(visit);
      }
    }
  }

  /**
   * the search text look in a depth-first manner for the string.
   *
   * @param filter
   */
  public void applyFilter(Filter filter) {
    // Each call counts new matches into filter.filtered, so the caller must reset that counter
    // between passes.
    assert filter != null;
    Iterator<ControlNode> iterator = this.iterator();
    while (iterator.hasNext()) {
      ControlNode node = iterator.next();
      // Nodes already matched at an earlier, stricter level keep that level and are skipped
      // entirely.
      if (node.searchLevel == 10) {
        if (node.searchLevel != 10) {
          continue; // already did it earlier
        }
        // A match tags the node and its whole subtree with the filter level and stops descent;
        // otherwise the children are searched.
        if (filter.include(node)) {
          node.setSearchLevel(filter.level);
          filter.filtered++;
          continue;
        }
        node.applyFilter(filter);
      }
    }
  }

  @Override
  public final int compareTo(ControlNode o) {
    // Lower search level sorts first, so level-0 matches precede level-2 ones and unmatched nodes
    // (10) come last.
    if (searchLevel != o.searchLevel) {
      return Integer.compare(this.searchLevel, o.searchLevel);
    }
    // Type only decides when both types are non-null and differ.
    if (getType() != null && getType() != o.getType() && o.getType() != null) {
      return getType().compareTo(o.getType());
    }

    return Integer.compareUnsigned(this.initRank, o.initRank);
  }

  public ControlNode copy(Predicate<ControlNode> predicate) {
    // The clone has no parent or children; each child passing the predicate (all of them when it
    // is null) is copied recursively and re-added.
    ControlNode copy = (ControlNode) clone();
    for (int i = 0; i < getChildCount(); i++) {
      ControlNode childNode = (ControlNode) getChildAt(i);
      if (predicate == null || predicate.apply(childNode)) {
        copy.add(childNode.copy(predicate));
      }
    }
    return copy;
  }

  /**
   * override me if you have more stuff.
   */
  public void createSearchText() {
    // E.g. name "Buy", label "Stock" gives primary search "buy stock" once lower-cased; subclasses
    // append extra words between name and label.
    StringBuilder sb = new StringBuilder();
    sb.append(getName());
    addToSearchText(sb);
    if (getLabel() != null) {
      sb.append(" " + getLabel());
    }
    setPrimarySearch(sb.toString());
    if (getDescription() != null) {
      setSecondarySearch(getDescription());
    }
  }

  public void forEachDepthFirst(Consumer<ControlNode> visitor) {
    Enumeration e = this.depthFirstEnumeration();
    while (e.hasMoreElements()) {
      visitor.accept((ControlNode) e.nextElement());
    }
  }

  @Override
  public ControlNode getChildAt(int i) {
    // this instead of ugly casts
    return (ControlNode) super.getChildAt(i);
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String getLabel() {
    return label;
  }

  /**
   * Breadth-first, so this node itself is returned when it has no children; the cast to X is
   * unchecked.
   */
  public <X extends ControlNode> List<X> getLeaves() {
    List<X> l = new ArrayList<>();
    Enumeration e = this.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      ControlNode childNode = (ControlNode) e.nextElement();
      if (childNode.isLeaf()) {
        l.add((X) childNode);
      }
    }

    return l;
  }

  @Override
  public String getName() {
    return name;
  }

  public ControlTreeVodel getOwner() {
    TreeNode parent = getParent();
    // Climbs until a RootNode is reached; a detached branch runs out of parents and yields null.
    while (!(parent instanceof ControlTreeVodel.RootNode)) {
      if (parent == null) {
        // happens when deleting things
        return null;
      }
      parent = parent.getParent();
    }
    return ((ControlTreeVodel.RootNode) parent).getOwner();
  }

  public String getPrettyDescription() {
    return getDescription();
  }

  public String getPrimarySearch() {
    return primarySearch;
  }

  public String getSecondarySearch() {
    return secondarySearch;
  }

  public EyeType getType() {
    return type;
  }

  public boolean isFirstLevel() {
    // True for a node with no parent or one directly under the tree root.
    return getParent() == null || ((ControlNode) getParent()).isRoot();
  }

  public boolean isIncluded() {
    return searchLevel < 10;
  }

  public boolean isSecondLevel() {
    TreeNode tn = this.getParent();
    return tn instanceof ControlNode && ((ControlNode) tn).isFirstLevel();
  }

  public boolean isUserOpened() {
    return userOpened;
  }

  @Override
  public Iterator<ControlNode> iterator() {
    if (children == null) {
      // A node with no children has a null child vector, so an empty iterator stands in.
      return (Iterator<ControlNode>) ListUtil.EMPTY_LIST.iterator();
    }
    return (Iterator) children.iterator();
  }

  public Iterator leafIterator() {
    Enumeration e = this.breadthFirstEnumeration();
    List<ControlNode> leaves = new ArrayList<>();
    while (e.hasMoreElements()) {
      ControlNode childNode = (ControlNode) e.nextElement();
      if (childNode.isLeaf()) {
        leaves.add(childNode);
      }
    }

    return leaves.iterator();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setParent(MutableTreeNode parent) {
    super.setParent(parent);
    if (primarySearch == null) {
      createSearchText();
    }
    assert primarySearch != null : this + " should not have a null search text, parent:" + parent;
  }

  public void setPrimarySearch(String primarySearch) {
    // Lower-casing lets matching compare against the lower-cased filter; null or empty values are
    // stored as given.
    if (StringUtil.hasContent(primarySearch)) {
      primarySearch = primarySearch.toLowerCase();
    }
    this.primarySearch = primarySearch;
  }

  /**
   * start from this node the level of included. Since entire tree so small, using live toggling of
   * node includes efficient.
   *
   * @param searchLevel2
   */
  public int setSearchLevel(int searchLevel2) {
    // The breadth-first enumeration includes this node, so every node in the subtree gets the
    // level.
    this.searchLevel = searchLevel2;
    int count = 1;
    Enumeration e = this.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      ControlNode node = (ControlNode) e.nextElement();
      node.searchLevel = searchLevel2;
      count++;
    }
    // Only this node, the subtree head, is marked to be shown open in search results.
    if (searchLevel2 == 10) {
      this.openInSearch = false;
    } else {
      this.openInSearch = true;
    }
    return count;
  }

  public void setSecondarySearch(String secondarySearch) {
    if (StringUtil.hasContent(secondarySearch)) {
      secondarySearch = secondarySearch.toLowerCase();
    }
    this.secondarySearch = secondarySearch;
  }

  public void setType(EyeType type) {
    this.type = type;
  }

  public void setUserOpened(boolean userOpened) {
    this.userOpened = userOpened;
  }

  public void sort() {
    // Orders children by their natural order, i.e. compareTo.
    children.sort(null);
  }

  public void sort(Comparator comparator) {
    if (children != null) {
      Collections.sort(children, comparator);
    }
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * add to the search text.
   *
   * @param sb
   */
  protected void addToSearchText(StringBuilder sb) {}

  /**
   * filtered counts matches of the current pass and level is the match rule (0 to 2) that include
   * applies; subclasses decide matching.
   */
  public abstract static class Filter {
    int filtered, topFiltered, level;

    public abstract boolean include(ControlNode o);
  }
}
