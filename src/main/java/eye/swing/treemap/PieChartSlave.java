package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;

import eye.page.stock.FilterPage;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The breakdown of a ticker map: a pie with a slice per category, sized by its number of
 * tickers and coloured by its average return. Clicking a slice tells more about it.
 */
@SuppressWarnings("serial")
public class PieChartSlave extends PickMapSlave {

	/**
	 * A pie chart of segments, with their labels beside it.
	 */
	public static class Pie extends JComponent {

		/**
		 * One slice of the pie.
		 */
		public static class PieSegment {
			public final String label;
			public final double value;
			public final Color color;
			/**
			 * The category the slice stands for.
			 */
			public final AbstractTreeMapNode node;
			private double start, extent;

			public PieSegment(String label, double value, Color color, AbstractTreeMapNode node) {
				this.label = label;
				this.value = value;
				this.color = color;
				this.node = node;
			}
		}

		private final List<PieSegment> segments = new ArrayList<PieSegment>();

		/**
		 * Every add recomputes all slices. They run counterclockwise from 90 degrees, the top.
		 * Example: values 1 and 3 give a total of 4, start 90 with extent 90, then start 180 with
		 * extent 270. A zero total gives every slice a zero extent.
		 */
		public void add(PieSegment segment) {
			segments.add(segment);
			double total = 0;
			for (PieSegment s : segments) {
				total += s.value;
			}
			double start = 90;
			for (PieSegment s : segments) {
				s.start = start;
				s.extent = total == 0 ? 0 : 360 * s.value / total;
				start += s.extent;
			}
		}

		/**
		 * The slice at the point, if any.
		 */
		public PieSegment segmentAt(int x, int y) {
			int d = diameter();
			// y is flipped because screen y grows downward while arc angles grow counterclockwise
			// from three o'clock.
			double dx = x - d / 2.0, dy = d / 2.0 - y;
			if (dx * dx + dy * dy > d * d / 4.0) {
				return null;
			}
			double angle = Math.toDegrees(Math.atan2(dy, dx));
			for (PieSegment s : segments) {
				// Java's % keeps the sign, so the +360 brings the offset into 0 to 360. Example:
				// angle -90 with start 90 gives (-180 % 360 + 360) % 360 = 180.
				double a = ((angle - s.start) % 360 + 360) % 360;
				if (a < s.extent) {
					return s;
				}
			}
			return null;
		}

		@Override
		protected void paintComponent(Graphics g) {
			SwingRenderingService.antiAlias(g);
			Graphics2D g2 = (Graphics2D) g;
			int d = diameter();
			int line = Sizes.scale(16);
			int y = line;
			for (PieSegment s : segments) {
				g2.setColor(s.color);
				// The extent is rounded up so integer arcs leave no gaps between slices.
				g2.fillArc(0, 0, d, d, (int) Math.round(s.start), (int) Math.ceil(s.extent));
				// The legend swatch and label sit right of the pie, one line per slice.
				g2.fillRect(d + line, y - line + 4, line - 4, line - 4);
				g2.setColor(Color.darkGray);
				g2.drawString(s.label + " (" + (int) s.value + ")", d + 2 * line, y);
				y += line;
			}
		}

		private int diameter() {
			// The pie takes at most half the width, leaving the rest for the legend, and is never
			// under 10 pixels.
			return Math.max(10, Math.min(getHeight(), getWidth() / 2) - 4);
		}
	}

	private Pie pie;
	private final EyeBalloonTip tip = new EyeBalloonTip();

	public PieChartSlave(TickerMapView view, String title) {
		super(view, title, "pieChart");
	}

	@Override
	public void update() {
		// The old pie goes before a new one is built from the current map.
		if (pie != null) {
			content.remove(pie);
		}
		if (Env.getPage() instanceof FilterPage) {
			configureTearSheet((FilterPage) Env.getPage());
		}
		pie = new Pie();
		if (view.treeMap != null) {
			// One slice per top-level category, sized by the number of leaf tickers below it.
			for (Object o : view.treeMap.getModel().getRoot().getChildren()) {
				AbstractTreeMapNode category = (AbstractTreeMapNode) o;
				Color color = view.getColor(view.getAggregateValue(category, view.score));
				pie.add(new Pie.PieSegment(category.getLabelName(), count(category),
						color == null ? Color.lightGray : color, category));
			}
		}
		pie.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Pie.PieSegment segment = pie.segmentAt(e.getX(), e.getY());
				if (segment == null) {
					return;
				}
				MigPanel popup = new MigPanel();
				configurePopup(popup, segment);
				// The tip shows only if configurePopup added something to the popup.
				if (popup.getComponentCount() > 0) {
					tip.panel.removeAll();
					tip.panel.add(popup);
					tip.show(pie, e.getX(), e.getY());
				}
			}
		});
		content.center(pie);
	}

	/**
	 * Shows the category of the slice: its tickers and average values.
	 */
	protected void configurePopup(MigPanel popup, Pie.PieSegment segment) {
		StringBuilder html = new StringBuilder(Sizes.getScaledHTMLHeader() + "<h2>" + segment.label
				+ "</h2>" + (int) segment.value + " stocks. ");
		view.createInfoTable(segment.node, true, html);
		popup.add(new JLabel(html.toString()));
	}

	/**
	 * Offers to switch the tear sheet of the page's popups, when it has one.
	 */
	protected boolean configureTearSheet(FilterPage page) {
		// With no tear sheet on the page, no switch button is added.
		if (page.tearSheet.isEmpty()) {
			return false;
		}
		stealTearSheet();
		return true;
	}

	/**
	 * Takes the map's tear sheet button into this slave's tool bar.
	 */
	protected void stealTearSheet() {
		header.add(view.ensureTearSheetButton());
	}

	private int count(Object node) {
		AbstractTreeMapNode n = (AbstractTreeMapNode) node;
		if (n.isLeaf()) {
			return 1;
		}
		int sum = 0;
		for (Object child : n.getChildren()) {
			sum += count(child);
		}
		return sum;
	}
}
