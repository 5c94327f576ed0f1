/*
 * Tests whether two axis ranges, given as (low, high) pairs, are close enough in both span and
 * upper bound to share an axis.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.util.Pair;

public class ChartUtil {
	public static boolean compatableAxis(Pair<Double, Double> p1, Pair<Double, Double> p2){
		if(near(p1.getSecond() - p1.getFirst(), p2.getSecond() - p2.getFirst()) 
				&& near(p1.getSecond(), p2.getSecond())){
			return true;
		}
		return false;
	}
	static boolean near(double d1, double d2) {
		double larger = Math.max(d1, d2);
		double smaller = Math.min(d1, d2);
		// Near means the smaller value is more than half the larger. For example, 4 and 10 give
		// 0.4, which is not near.
		return smaller / larger > 0.5;
	}
}
