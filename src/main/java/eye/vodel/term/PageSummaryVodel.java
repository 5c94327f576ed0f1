/*
 * Form section for editing a record's label, description and sort rank. The label box displays its
 * value through the formatLabel hook but is edited raw, and every change is pushed onto the
 * current page as its label. The instructions, tooltip and label text are built from the current
 * page's record type, so Env.getPage() must return a page at construction. Label and description
 * are required and named "label" and "description".
 */
package eye.vodel.term;

import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.common.IntBoxVodel;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.screen.SectionVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

public class PageSummaryVodel extends Vodel {


   public FieldVodel<String> labelBox = add(new TextBoxVodel() {

      public String formatValue() {
         // Display goes through the overridable formatLabel, while editing uses the unformatted
         // value, so the user never edits decorated text.
         return PageSummaryVodel.this.formatLabel(super.formatValue());
      }

      public String formatValueForEdit() {
         return super.formatValue();
      }
   });

   protected String formatLabel(String s) {
      return s;
   }

   public TextAreaVodel description = add(new TextAreaVodel());

   /**
    * Starts at 0; per its tooltip, a higher rank places a record nearer the top.
    */
   public IntBoxVodel rank = new IntBoxVodel("rank", "Sort Order", 0);

   public SectionVodel eastFields;

   public PageSummaryVodel(String text) {
      super();
      String s = Env.getPage().getRecordType().label().toLowerCase();
      rank.setInstructions("<HTML>Use to change sort order when browsing " + s + "s.");
      labelBox.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
         @Override public void onVodelChange(ValueChangeEvent event) {
            // The page label follows each edit of the box immediately.
            Env.getPage().setLabel(labelBox.getValue());
         }
      });
      labelBox.setName("label");
      description.setName("description");
      description.setValue(text, false);
      description.setRequired(true);
      description.setIgnoreForOutOfDate(true);
      description.delegateMouseScroll = true;
      labelBox.setRequired(true);
      labelBox.setLabel(Env.getPage().getRecordType().label() + " label");
      labelBox.setIgnoreForOutOfDate(true);
      description.setLabel("Description");
      description.setIgnoreForOutOfDate(true);
      rank.setToolTip("In order to control what order your " + Env.getPage().getRecordType().label()
         + "s appear in,  you can modify rank. The higher the rank, the closer to the top. ");
      rank.labelPos = FieldVodel.LabelPos.West;

   }

}
