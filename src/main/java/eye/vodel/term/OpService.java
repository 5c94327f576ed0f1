/*
 * Registry of operators for the current environment. allOperators holds every registered operator
 * by name, and subroutines files user-facing kinds into a PropMap. register sends each op to the
 * global map first, then files it according to its class and throws for any class it does not
 * handle. init replaces both maps with empty ones.
 */
package eye.vodel.term;

import eye.prop.PropMap;
import eye.service.EyeService;
import eye.util.ExceptionUtil;
import eye.util.NamedMap;
import eye.vodel.page.Env;

import java.util.List;

public class OpService extends EyeService {

   public NamedMap<Operator> allOperators = new NamedMap<Operator>();
   public PropMap<Operator> subroutines = new PropMap<Operator>();

   OpService() {
      this.globalService = true;
   }

   public static <O extends OpService> O get() {
      // The service is looked up under Ops.class and cast, unchecked, to whatever type the caller
      // expects.
      return (O) Env.get().requireService(Ops.class);
   }

   public static void globalRegister(final Operator op) {
      OpService opService = (OpService) get();
      opService.doGlobalRegister(op);
   }

   public static void register(Operator op) {
      get().doRegister(op);
   }

   public List<Operator> getUserList() {
      final List<Operator> alphabeticalList = get().subroutines.allProps.getAlphabeticalList();
      for (Operator op : alphabeticalList) {
         if (op.wildcardCousin != null && op.wildcardCousin != op)
            continue;
      }
      return alphabeticalList;
   }

   protected void doRegister(Operator op) {
      // register in one and only canonical master list
      globalRegister(op);
      assert op.opType != null;
      // Special processing for special classes
      if (op instanceof IsChoice) {
         subroutines.put(op);
      }
      else if (op instanceof SubRoutineOp) {
         subroutines.put(op);
      }
      else if (op instanceof PlaceholderOp) {
         // Placeholders only get their owner set and are not put into subroutines.
         op.owner = subroutines;
      }
      else if (op instanceof ValueOp) {
         assert op.opType != null;
         subroutines.put(op);
      }
      else
         throw ExceptionUtil.throwUnsupported(op);
   }

   @Override protected void init() {
      allOperators = new NamedMap<Operator>();
      subroutines = new PropMap<Operator>();
   }

   private void doGlobalRegister(Operator op) {
      assert op != null;
      assert op.opType != null;
      assert op.getName() != null;
      assert op.getLabel() != null;
      // Names must be unique; registering a second op with the same name fails here when
      // assertions are enabled.
      assert allOperators.get(op.getName()) == null;

      allOperators.put(op);
   }

}
