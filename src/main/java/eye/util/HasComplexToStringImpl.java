/*
 * Builds indented multi-line text. Each value starts on a new line with one tab per level. Values
 * implementing HasComplexToString write themselves through toVerboseString(int, StringBuffer), so
 * nested objects can call back into these helpers with a deeper tab count. The instance methods'
 * default prints only the short class name and a colon.
 */
package eye.util;

import java.util.List;

public class HasComplexToStringImpl implements HasComplexToString
{

   public static String tabString(int tabs)
   {
      return "\n" + StringUtil.repeat("\t", tabs);
   }

   public static void tabString(int tabs, StringBuffer b)
   {
      b.append(tabString(tabs));
   }

   /**
    * Writes owner at numTabs, each section name one level deeper and its items two levels deeper.
    * With numTabs 0, for example, the names get one tab and the items two.
    */
   public static void toString(HasComplexToString owner, String sectionName1, List section1, String sectionName2,
      List section2, int numTabs, StringBuffer b)
   {
      toTabbedString(owner, numTabs, b);
      numTabs++;
      toTabbedString(sectionName1, numTabs, b);
      toString(section1, numTabs + 1, b);
      toTabbedString(sectionName2, numTabs, b);
      toString(section2, numTabs + 1, b);
   }

   public static void toString(List l, int numTabs, StringBuffer b)
   {
      for (int i = 0; i < l.size(); i++)
         toString(l.get(i), numTabs, b);
   }

   public static void toString(Object val, int tabs, StringBuffer b)
   {
      if (val instanceof HasComplexToString)
         ((HasComplexToString) val).toVerboseString(tabs, b);
      else
         toTabbedString(val, tabs, b);
   }

   /**
    * The newline comes before the value, so the output starts with a line break and has none at
    * the end.
    */
   public static String toTabbedString(Object val, int tabs)
   {
      StringBuffer b = new StringBuffer();
      tabString(tabs, b);
      b.append(val.toString());
      return b.toString();
   }

   public static void toTabbedString(Object val, int numTabs, StringBuffer b)
   {
      b.append(toTabbedString(val, numTabs));
   }

   /**
    * no extra info on the object (you override this). Most objects that have names should override this.
    */
   @Override
   public String toString()
   {
      return ReflectUtil.shortName(getClass()) + ":";
   }

   /**
    * no child info included by default
    */
   @Override
   public String toVerboseString()
   {
      StringBuffer b = new StringBuffer();
      toVerboseString(0, b);
      return b.toString();
   }

   @Override
   public void toVerboseString(int numTabs, StringBuffer b)
   {
      toTabbedString(this, numTabs, b);
   }

}
