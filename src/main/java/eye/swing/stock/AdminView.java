/*
 * Builds an administrator panel: a free-text box plus buttons that read the box to send admin
 * commands, import records, rename categories, toggle debug data, or generate an operator help
 * page. The account listing is fetched asynchronously and, on first arrival, rendered as a table
 * whose row selection opens a per-account popup. Several buttons read the text box at click time,
 * so its content serves as the input for whichever button is pressed. adminAction turns the box
 * into an action name plus key/value arguments and sends them either to a new window or through a
 * background worker.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.grid.SortableTable;

import eye.EyeConstants;
import eye.client.connection.ClientConnectionService;
import eye.client.connection.ClientResponse;
import eye.page.stock.AccountDataService;
import eye.page.stock.AdminVodel;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.swing.AbstractView;
import eye.swing.EyeButton;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.ScaledDim;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.table.TableView;
import eye.swing.table.EyeTableWidget;
import eye.swing.treemap.ResultPopup;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.HttpConnectionService;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.util.swing.ClipboardUtil;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.VerticalLayout;
import org.jsoup.Jsoup;

public class AdminView extends AbstractView<AdminVodel> {
	/**
	 * Shared input area; each command button parses its text when clicked, so its expected format
	 * depends on the button pressed.
	 */
	JTextArea box;
	/**
	 * The one account popup currently shown, kept so a new selection can hide the previous popup
	 * before opening another.
	 */
	private ResultPopup userPopup;

	@Override
	public void display() {
		setLayout(new BorderLayout());
		// Docks this view in the center area under the "Admin" title before the panel content is
		// added.
		dock = S.docker.center("Admin", null, this);
		add(createAdmin());
	}


	protected EyePanel createAdmin() {

		final EyePanel admin = new EyePanel(new VerticalLayout());

		this.box = new JTextArea();
		box.setBorder(new LineBorder(Color.black));
		box.setPreferredSize(new ScaledDim(500, 150));
		admin.add(box);
		EyePanel buttonPanel = new MigPanel();
		admin.add(buttonPanel);

		buttonPanel.add(new EyeButton("Show accounts") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The callback asks to run on the event dispatch thread (see useDispatchThread)
				// because it updates Swing widgets.
				AccountDataService.get().getAvailableRecords(EyeType.account, new ClientResponse() {
					@Override
					public void onComplete(EyeRecord record) {
						EyeTable table = (EyeTable) record.get("listings");
						assert vodel.users!=null;
						assert table!=null;
						vodel.users.setTable(table);
						// The table view is built only on the first listing; later clicks just
						// swap the table data into the existing users vodel, so repeated clicks do
						// not stack tables.
						if (vodel.users.getWidget()==null) {
							setupAdminTable(admin, table);
						}
					}
					@Override 
					public boolean useDispatchThread() { return true; }
				});
			}
		});

		buttonPanel.add(new EyeButton("Admin Action")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Goes through the two-argument overload, so newWindow is true and usePort is
				// forced to false; the next button differs only by setting usePort to true.
				adminAction(true, (Object[]) null);
			}
		});

		buttonPanel.add(new EyeButton("Tow Admin Action")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				adminAction(true, true, (Object[]) null);
			}
		});

		buttonPanel.add(new EyeButton("import stock screener")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getRecordContent throws a UserException unless the box parses as a record, so
				// nothing is imported from invalid text.
				AccountDataService.get().importObject(EyeType.pickFilter, getRecordContent());
			}
		}, new CC().newline());
		buttonPanel.add(new EyeButton("import trading model")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				AccountDataService.get().importObject(EyeType.tradingModel, getRecordContent());
			}
		});
		buttonPanel.add(new EyeButton("Rename Category")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Content is trimmed first, so surrounding blank lines are ignored, but a blank
				// line between the two names breaks the count; for example "old\nnew" gives oldCat
				// "old" and newCat "new".
				String[] lines = getContent().split("\n");
				if (lines.length!=2) {
					throw new UserException("Must have exactly two lines, the first the old category, the second the new", true);
				}
				String oldCat = lines[0].trim();
				String newCat = lines[1].trim();
				// Zero is the affirmative option of the confirm dialog; any other answer, or
				// closing it, skips the rename.
				if (JideOptionPane.showConfirmDialog(S.root, "replace " + oldCat + " with " + newCat + "?")==0) {
					AccountDataService.get().renameCat(oldCat, newCat);
				}
			}
		});
		
		buttonPanel.add(new EyeButton("Toggle Debug Data")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				AuthService.get().useDebugData = !AuthService.get().useDebugData;
				// Refreshes navigation so the flipped debug flag takes effect.
				NavService.get().update();
			}
		});
		
		buttonPanel.add(new EyeButton("Backtest Images")  {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		}, new CC().wrap());
		
		buttonPanel.add(new EyeButton("DEV:Create Op Mapping")  {
			@Override
			public void actionPerformed(ActionEvent e) {
				genOperatorsHelpPage();
			}
		});
		admin.add(buttonPanel);
		return admin;
	}

	protected String getContent() {
		return box.getText().trim();
	}

	
	/**
	 * The first line of the box is the action and each further line must be exactly key=value.
	 * Example: "reindex\nlimit=5" with args {"account","acct1"} gives action "reindex" and
	 * arguments ["account","acct1","limit","5"]. A blank box becomes the "help" action. A line
	 * such as "a=b=c", or "a=" (split drops the trailing empty part), reports the format rule and
	 * sends nothing.
	 */
	private void adminAction(boolean usePort, boolean newWindow, Object... args) {
		String text = this.box.getText();
		if (text!=null) {
			text = text.trim();
		}
		String action;
		ArrayList accum = new ArrayList();
		// A null varargs array (callers cast null to Object[]) means no preset arguments.
		if (args!=null) {
			ListUtil.addAll(accum, args);
		}
		if (StringUtil.isBlank(text)) {
			action = "help";
		} else {
			String[] ss = text.split("\n");
			action = ss[0].trim();
			for (int i=1; i < ss.length; i++) {
				String[] kv = ss[i].split("=");
				if (kv.length!=2) {
					ServiceEnv.report("Arguments must be of the form a=b, each on a new line");
					return;
				}
				for (String part: kv) {
					accum.add(part.trim());
				}
			}
		}
		if (newWindow) {
			ClientConnectionService.get().newWindowAdmin(usePort, action, accum.toArray());
		} else {
			// result is filled off the event thread in doInBackground and read only in done, which
			// reports the server's reply.
			new PageWorker() {
				String result;
				@Override
				protected void doInBackground() {
					result = HttpConnectionService.get().getAdmin(usePort, action, accum.toArray());
				}
	
				@Override
				protected void done() {
					ServiceEnv.report(result);
				}
			};
		}
		
	}

	private void adminAction(boolean newWindow, Object... args) {
		adminAction(false, newWindow, args);
	}

	/**
	 * Walks the operators flagged as user operators in alphabetical order and builds two HTML
	 * documents: an overview page with each operator's name, signature, description and return
	 * type, and a description fragment with one div per operator keyed by its name.
	 */
	private void genOperatorsHelpPage() {
		StringBuilder overview = new StringBuilder();
		StringBuilder descriptions = new StringBuilder("<html>");
		overview.append("<html><head><style>.operator{border-top:1px solid grey;padding-top:.2em;}  .example {font-family:monospace; width:}</style></head><body><H1> Marketbench Operators </h1>");
		overview.append("Below, you will find a list of all of our operators. To find out how operators work read our <a href='https://www.marketbench.example/wiki/QuickStart/operators'>Operators Overview.</a> </br></br>");

		NavService service = NavService.get();
		for (Operator operator : OpService.get().allOperators.getAlphabeticalList()) {
			if(operator.isUserOp()) {
				overview.append("<div class='op-wrapper' vocab=\"http://schema.org/\" typeof=\"Thing\">"
						+ " <h2 property=\"name\" class='operator' id=" + operator.getName() + ">" + operator.getName() + "</h2>");
			
			overview.append("<i class='signature'>" + operator.getSignature() + "</i><br/>");
			descriptions.append("<div class='op' id='" + operator.getName() + "'>");
			LoadTreeVodel.LoadNode rawOpNode = service.getLoadNodeForOperator(operator);
			// Without a load node the operator keeps its heading and signature but gets a
			// placeholder description, and the gap is reported instead of stopping the loop.
			if(rawOpNode == null) {
				descriptions.append("Missing Example of " + operator.getName() + "</div>");
				ServiceEnv.report("Missing example of " + operator.getName() + "</div>");
			} else {
				String desc = rawOpNode.getDescription();
				// A description that is not ASCII-printable aborts the whole generation, so no
				// file is written.
				if (!StringUtil.isAsciiPrintable(desc)) {
					throw new UserException("Uh oh:" + desc, false);
				} 
				desc = desc.replace("bgcolor=\"white\"", "style='background:white'").replace("&#247;", "/");
				
				// Emphasize that boolOps return a true/false value and numOps return a number
				switch(operator.opType) {
				case boolOp:
					desc += "<br/><div class='op-return-type'> returns a <i>true/false</i></div>";
					break;
				case numOp:
					desc += "<br/><div class='op-return-type'>returns a <i>number </i></div>";
					break;
				default:
					break;
				}
				
				// Jsoup re-parses the description and keeps only the body HTML, normalizing the
				// markup before it goes into both documents.
				desc = Jsoup.parse(desc).body().html();
				String component = desc + "</div>";
				
				// Inline styling is added only to the descriptions fragment; the overview copy
				// keeps the plain div-example class.
				if(component.contains("div-example\"")){
					component = component.replace("div-example\"", 
							"div-example\" style=\"margin:10px; border:10px solid white; background:white;\"");
				}
				descriptions.append(component);

				// Remove global style
				desc = desc.replace("bgcolor=\"white\"", "");
				
				// Add class to table
				int index = desc.lastIndexOf("<table>");
				// Only the last table tag is rewritten; an index of 0 (description starting with
				// the table) or -1 (no table) leaves it as it is.
				if(index > 0){
					desc = desc.substring(0,index) + "<table class=example>" +
							desc.substring(index + new String("<table>").length());
				} 
				
				overview.append("<div property=\"description\">" +  desc + " </div>"  + "</div>");
			} 
			}
		}
	
		String opsOverviewHtml = Jsoup.parse(overview.toString()).html();
		
		// Path to save file in public dir
		String path = EyeConstants.getPublicEqDir() 
				+ "/op-overview.html";
		
		// Output the whole description page
		try {
			// The description fragment is written to a path relative to the working directory, and
			// only when that directory's path contains "client"; otherwise only the overview is
			// saved.
			String curpath = new File(".").getCanonicalPath();
			if( curpath.contains("client")) {
					String opComponentsHtml = Jsoup.parse(descriptions.toString()).html();
					FileUtil.save(new File("./shared/eye/data/stock/op-desc.html"), opComponentsHtml);
					Log.warning("Saved new version of op-desc.html");
				}
			} catch (IOException e) {
				throw ExceptionUtil.wrap(e);
			}
		
		// Save File
		File file = new File(path);
		String absPath;
		try {
			absPath = file.getCanonicalPath();
		} catch (IOException e) {
			throw ExceptionUtil.wrap(e);
		}
		FileUtil.save(file, opsOverviewHtml);
		
		// The saved file's canonical path is copied to the clipboard and shown in the report, so
		// it can be opened directly.
		ClipboardUtil.copyToClipboard(absPath);
		SwingRenderingService.get().report("Saved mapping in " + absPath);
	}


	/**
	 * Checks that the box content loads as an EyeRecord; any failure, including runtime errors,
	 * becomes a user-facing UserException, and on success the unparsed text itself is returned.
	 */
	private String getRecordContent() {
		String content = getContent();
		try {
			EyeRecord.load(content);
			return content;
		} catch (Throwable t) {
			throw new UserException("Content must be a valid record", true);
		}
	}


	private void setupAdminTable(final EyePanel admin, EyeTable table) {
		// Renders the users vodel as a table view and adds it below the buttons at 95% of the
		// panel width.
		final TableView details = (TableView) renderChild(this.vodel.users);
		admin.add(details, new CC().growX().width("95%"));
		final EyeTableWidget widget = details.tableWidget;
		
		widget.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate drag events and events with no row (new accounts clear it).
				if (e.getValueIsAdjusting() || widget.getTableFor(e).getSelectedRow()==-1) {
					return;
				}
				SortableTable bodyTable = widget.getBodyTable();
				SortableTable table1 = widget.getTableFor(e);
				// The row index comes from the table that fired the event, while the name is read
				// from the body table's "name" column.
				String name = (String) bodyTable.getValueAt(table1.getSelectedRow(), bodyTable.getColumnModel().getColumnIndex("name"));
				Rectangle cellRect = table1.getCellRect(table1.getSelectedRow(), table1
						.getSelectedColumn(), true);
				// Hides the popup from an earlier selection so only one is open at a time.
				if (userPopup != null) {
					userPopup.setVisible(false);
				}
				userPopup = new ResultPopup() {
					@Override
					public void init() {
						userPopup.setColor(Color.white);
						panel.add(new JLabel(Sizes.getScaledHTMLHeader() + "<H2>" + name));
						ButtonPanel buttons = new ButtonPanel();
						panel.add(buttons);

						final EyeButton applyButton = new EyeButton("Apply Action to Account")  {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Runs the action typed in the box against this account, prefixing
								// the arguments account=<name> and filter=account, and reports the
								// reply instead of opening a new window.
								adminAction(false, new Object[] {"account", name, "filter", "account"});
							}
						};
						panel.add(applyButton);
						
						buttons.add(new EyeButton("Delete User") {
							@Override
							public void actionPerformed(ActionEvent e) {
								AccountDataService.get().deleteAccount(name);
							}
						});
						
						buttons.add(new EyeButton("Copy Name") {
							@Override
							public void actionPerformed(ActionEvent e) {
								ClipboardUtil.copyToClipboard(name);
							}
						});
					}

					@Override
					public boolean run() {
						return true;
					}
				};
				// Opens the popup centered on the selected cell.
				userPopup.show(table1, cellRect.x + cellRect.width / 2, cellRect.y + cellRect
						.height / 2);
			}
		});
	}
}
