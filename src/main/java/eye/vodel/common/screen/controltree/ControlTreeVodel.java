/*
 * Holds the concierge tree of controls and categories and filters it with a text search. Nodes are
 * added under the root, under named action roots tracked in a map, or under categories parsed from
 * a "Category:Label" name. updateSearch splits the query into OR clauses of AND terms and runs
 * ControlFilter in up to three passes of widening strictness, each tagging matched subtrees with
 * its level before the tree is sorted. reset replaces root, model and category map together.
 */
package eye.vodel.common.screen.controltree;

import eye.transfer.EyeType;
import eye.util.ExceptionUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.Vodel;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang3.StringUtils;

/**
 * is the filtered Tree View of all the Screen things. Both Rules and Controls.
 */
public class ControlTreeVodel extends Vodel {
  /**
   * Drag-and-drop flavor carrying ControlNode objects, marked as not being a serialized-object
   * type.
   */
  public static DataFlavor flavor = new DataFlavor(ControlNode.class, "control") {
    @Override
    public boolean isFlavorSerializedObjectType() {
      return false;
    }
  };

  public enum Style {
    Root, actionRoot, action, help, helpRoot, institutionalOp, property, //
    institutionalProperty, propertyRoot, op, opRoot, watchlist, tradingModel, pickFilter, stockPick, //
    course, macro, newItem, var, homework, portfolio;

    /**
     * True for Root and every style whose name ends in "Root", such as actionRoot and opRoot.
     */
    public boolean isRoot() {
      return name().endsWith("Root");
    }
  };


  /**
   * the top level root categories.
   */
  protected HashMap<String, ControlNode> roots;
  public ControlNode root;
  public DefaultTreeModel source;
  public String searchHint;
  public String filter;
  public boolean setupSearch;

  public ControlTreeVodel() {
    // Must run first so root, source and the roots map exist before any add.
    reset();
    setLabel("Concierge");
    searchHint = "How may I help you?";
  }

  public ControlNode add(ControlNode controlNode) {
    root.add(controlNode);
    return controlNode;
  }

  /**
   * Registered under the bare path, unlike addNode categories whose key also carries the type.
   */
  public ControlNode addActionRoot(String path, Style style, String description) {
    ControlNode node = new ControlNode(style, path);
    node.setDescription(description);
    root.add(node);
    roots.put(path, node);
    return node;
  }

  public ControlNode addHelp(ControlNode parent, String category, String description,
      String more) {
    if (more != null) {
      // The extra text is appended in italics after a line break, so description is treated as
      // HTML.
      description = description + "<br><i>" + more + "</i>";
    }
    ControlNode helpNode = new ControlNode(Style.help, category, description);
    parent.add(helpNode);
    return helpNode;
  }

  /**
   * E.g. "Stocks : Tech : Apple" creates or reuses categories Stocks then Tech, nested under root,
   * and adds the node renamed "Apple" under Tech.
   */
  public ControlNode addNode(ControlNode node) {
    String s = (String) node.getName();
    EyeType type = node.getType();
    ControlNode append = root;
    if (s.contains(":")) {
      String[] parts = s.split(" *: *");
      int clean = parts.length - 1;
      for (int i = 0; i < clean; i++) {
        String first = parts[i].trim();
        // Appending the type keeps same-named categories of different types apart, e.g. "Stocks"
        // plus the type's string form.
        String key = first + type;
        ControlNode c = roots.get(key);
        if (c == null) {
          c = new ControlNode(Style.actionRoot, first);
          c.setType(type);
          roots.put(key, c);
          c.setDescription("Arbitrary user category, add <b>Category:My Label </b> to any label"
              + " to group your objects by category. <p><p> If you want to add a description to your group, "
              + "create a <b>Formula</b> with the name Template:" + first);

          append.addCategory(c);
        }
        append = c;
      }
      // Renaming happens before add, so the search text built on attach uses the short name.
      node.setName(parts[clean]);
    }
    append.add(node);
    return node;
  }

  public ControlNode ensureActionRoot(String key, String description) {
    ControlNode root = roots.get(key);
    if (root == null) {
      root = addActionRoot(key, Style.actionRoot, description);
    }
    return root;
  }

  public DefaultTreeModel getSource() {
    return source;
  }

  /**
   * Breadth-first, so the shallowest node with that type and case-insensitive name wins; no match
   * throws.
   */
  public ControlNode require(String name, EyeType type) {
    Enumeration e = root.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      ControlNode p2 = (ControlNode) e.nextElement();
      if (type == p2.getType() && p2.getName().equalsIgnoreCase(name)) {
        return p2;
      }
    }
    throw new IllegalStateException("Must have a node of type " + name);
  }

  public void reset() {
    // Old nodes are dropped with the old root, and setupSearch is left as it was.
    root = new ControlTreeVodel.RootNode(this);
    source = new DefaultTreeModel(root);
    roots = new HashMap<>();
  }

  @Override
  public void toPrettyString(String indent, StringBuilder sb) {
    // A longer indent prints only this model's own string; otherwise the whole tree is printed one
    // space deeper per level.
    if (indent.length() > 1) {
      sb.append(indent + this.toString());
    } else {
      toPrettyString(root, indent, sb);
    }
  }

  /**
   * filters the tree by the search text, widening the match level while fewer than 50 nodes match.
   */
  public void updateSearch(String filter, boolean doSort, boolean useRegEx) {
    ensureSearchSetup();
    // Clears every previous match before filtering again.
    root.setSearchLevel(10);

    if (StringUtil.isEmpty(filter)) {
      // Sorting is only redone when a filter was active before, restoring the unfiltered order.
      boolean needsSort = doSort && this.filter != null;
      this.filter = null;
      if (needsSort) {
        root.sort();
      }
      return;
    }

    // allows use of AND instead of ":" to ensure keyboard-only user never has to
    // use shift!
    String lower = filter.replace("OR", "|").replace("AND", ":").toLowerCase();
    this.filter = null;
    // E.g. "Buy AND Tech OR Sell" becomes "buy : tech | sell", giving clauses "buy : tech" and
    // "sell"; only upper-case AND and OR are replaced.
    String[] parts = lower.split(" *[|] *"); // use | as OR
    ControlFilter nf = new ControlFilter(useRegEx);
    nf.level = 0;

    // Level 0 (primary text starts with each term) runs first.
    applyFilterToClauses(parts, nf);


    // Each pass counts only nodes not matched before, so a looser level runs when the previous
    // pass added fewer than 50.
    if (nf.filtered < 50) {
      nf.level = 1;
      applyFilterToClauses(parts, nf);
    }
    if (nf.filtered < 50) {
      nf.level = 2;
      applyFilterToClauses(parts, nf);
    }
    this.filter = lower;
    if (doSort) {
      root.sort();
    }
  }

  protected void applyFilterToClauses(String[] parts, ControlFilter nf) {
    // Clauses act as OR: each adds its own matches to the same count.
    nf.filtered = 0;
    for (String sub : parts) {
      // Within a clause ":" or "+" separates terms that must all match.
      nf.terms = sub.split(" *[:+] *");
      root.applyFilter(nf);
    }
  }

  private void ensureSearchSetup() {
    // Ranks are fixed once; a flag guards this, so later additions keep the default rank.
    if (!setupSearch) {
      setupSearch = true;
      int rank = 0;
      Enumeration enumeration = root.breadthFirstEnumeration();
      while (enumeration.hasMoreElements()) {
        ControlNode node = (ControlNode) enumeration.nextElement();
        node.initRank = rank++;
      }
    }
  }

  private void toPrettyString(ControlNode root2, String indent, StringBuilder sb) {
    sb.append(indent);
    // The root prints this model's string instead of a node name.
    if (root2 != root) {
      sb.append(root2.getName());
    } else {

      sb.append(this.toString());
    }
    indent = indent + " ";
    for (int i = 0; i < root2.getChildCount(); i++) {
      ControlNode child = root2.getChildAt(i);
      assert child != null;
      toPrettyString(child, indent, sb);
    }
  }

  /**
   * Ends the parent chain that ControlNode.getOwner climbs, returning its model directly.
   */
  public class RootNode extends ControlNode {
    ControlTreeVodel owner;

    public RootNode(ControlTreeVodel owner) {
      super(Style.Root);
      this.owner = owner;
    }

    @Override
    public ControlTreeVodel getOwner() {
      return owner;
    }
  }

  private static class ControlFilter extends ControlNode.Filter {

    public String[] terms;

    private final boolean useRegEx;

    public ControlFilter(boolean useRegEx) {
      this.useRegEx = useRegEx;

    }

    @Override
    public boolean include(ControlNode tn) {
      assert tn.getPrimarySearch() != null : " How did " + tn + " get no primary search?";
      // A bad pattern or other failure is logged and matching falls back to plain-text rules.
      if (useRegEx) {
        try {
          return includeRegEx(tn);
        } catch (Throwable e) {
          Log.info(e);
        }
      }
      for (String filter : terms) {
        if (StringUtil.isEmpty(filter)) {
          continue;
        }

        boolean matches = false;
        // 0 is a prefix of the primary text, 1 a word start in it, 2 a word start in the
        // description.
        switch (level) {
          case 0:
            matches = StringUtils.startsWith(tn.getPrimarySearch(), filter);
            break;
          case 1:
            matches = StringUtil.startsWord(tn.getPrimarySearch(), filter);
            break;
          case 2:
            if (tn.getSecondarySearch() != null) {
              matches = StringUtil.startsWord(tn.getSecondarySearch(), filter);
            }
            // With several terms a term may match either the description or the primary prefix, so
            // all terms need not appear in the description.
            if (!matches && terms.length > 1) {
              // NOT an or search when we have multiple filters
              matches = StringUtils.startsWith(tn.getPrimarySearch(), filter);
            }
            break;
          default:
            throw ExceptionUtil.throwUnsupported();
        }
        if (!matches) {
          return false;
        }
      }

      return true;
    }

    @Override
    public String toString() {
      return Arrays.toString(terms);
    }

    private boolean includeRegEx(ControlNode tn) {
      for (String filter : terms) {
        if (StringUtil.isEmpty(filter)) {
          continue;
        }

        Pattern p = Pattern.compile(filter);
        boolean matches = false;
        switch (level) {
          case 0:
            Matcher m = p.matcher(tn.getPrimarySearch());
            // find returns the leftmost match, so this accepts only a match at the start of the
            // primary text.
            matches = m.find() && m.start() == 0;
            break;
          case 1:
            matches = p.matcher(tn.getPrimarySearch()).find();
            break;
          case 2:
            if (tn.getSecondarySearch() != null) {
              matches = p.matcher(tn.getSecondarySearch()).find();
            }
            break;
          default:
            throw ExceptionUtil.throwUnsupported();
        }
        if (!matches) {
          return false;
        }
      }

      return true;
    }
  }
}
