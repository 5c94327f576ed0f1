// Stands in for JIDE Grids' QuickTreeFilterField (commercial, not served): a search box over a tree
// model; its display model shows the nodes whose text contains the typed text, with their parents.
package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeModel;

public class QuickTreeFilterField extends JPanel {

	private String hintText;
	private final JTextField textField = new JTextField(12) {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// the hint shows in an empty box that does not have the focus
			if (hintText != null && getText().isEmpty() && !isFocusOwner()) {
				Insets in = getInsets();
				g.setColor(Color.gray);
				g.drawString(hintText, in.left + 2, in.top + g.getFontMetrics().getAscent());
			}
		}
	};
	private final FilterableTreeModel displayModel;

	public QuickTreeFilterField(TreeModel model) {
		super(new BorderLayout());
		add(textField);
		displayModel = new FilterableTreeModel(model);
		displayModel.addFilter(new AbstractFilter() {
			@Override
			public boolean isValueFiltered(Object node) {
				String text = textField.getText().trim().toLowerCase();
				return !text.isEmpty() && !String.valueOf(node).toLowerCase().contains(text);
			}
		});
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				displayModel.refresh();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				displayModel.refresh();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public FilterableTreeModel getDisplayTreeModel() {
		return displayModel;
	}

	public JTextField getTextField() {
		return textField;
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public void setHintText(String hintText) {
		this.hintText = hintText;
		textField.repaint();
	}
}
