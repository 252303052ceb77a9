import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.SwingConstants;

/**
 * The thread hierarchy which establishes connection between LXMP Server
 * and LxPortal(Class) and displays connection information.
 */
public class CustomChannelApplet extends eSwingApplet implements Runnable {
	LxActionListener lxal;
	AppletContext aplc;
	PlanProgressComponent ppc;
	LxmpConnection lxmp;
	boolean openCon = false;
	private eSwingLabel loadingLbl = new eSwingLabel("Working...");
	private Container cont;
	private boolean destroyed = false;

	/**
	 * Only the progress timer stops here. The LXMP connection stays open until destroy.
	 */
	public void stop() {
		if (ppc != null) {
			ppc.stopTimerThread();	// or timer will be left running...
		}
	}

	private void stopPPCTimer() {
		if (ppc != null) {
			ppc.stopTimerThread();	// or timer will be left running...
			ppc.postponedDelete();
			ppc = null;
		}
	}
	
	/********************************************************************************
	 To delete all the objects and thereby releases all the resources held by them.
	 ********************************************************************************/
	public void destroy() {
		stopPPCTimer();
		synchronized (this) {
			destroyed = true;
			if (lxmp != null) {
				lxmp.closeLxmpConnection();
				lxmp = null;
			}
		}
		LxPortal.statusShow("");
	}

	/**
	 * When the applet restarts, the progress view is shown again for the plan that is already
	 * loaded.
	 */
	public void start() {
		if (ppc != null) {
			if (ppc.plan != null) {
				ppc.showPlanProgress(ppc.plan, 3, aplc, lxal);
			}
		}
	}

	/**
	 * Runs on the worker thread. If the connection could not be opened, the content is unloaded
	 * instead of showing progress. Once destroy has run, its frame is gone: nothing is shown or
	 * unloaded then (unloadContent would close whichever other frame is selected).
	 */
	public void run() {
		initiatePlanProgress();

		synchronized (this) {
			if (destroyed) {
				stopPPCTimer();
				return;
			}
			cont.remove(loadingLbl);
			if (openCon) {
				cont.add(ppc, BorderLayout.CENTER);
				cont.validate();
			} else {
				getDesktopListener().unloadContent(getIndex());
			}
		}
	}

	/*****************************************************************************
	 Initializes the Panel with a loading label and starts the worker thread.
	 ******************************************************************************/
	public void init() {
		cont = getContentPane();

		cont.setLayout(new BorderLayout());

		loadingLbl.setHorizontalAlignment(SwingConstants.CENTER);

		cont.add(loadingLbl, BorderLayout.CENTER);
		cont.validate();

		// The connection is opened on its own thread, so init returns while the loading label is
		// shown.
		new Thread(this, "CustomScan").start();
	}

	/**
	 Opens the LXMP connection and builds the plan progress component.
	 */
	private void initiatePlanProgress() {
		lxal = getTreeMenuPane();
		Channel treeNode = lxal.getCurrentChannel();

		setStyle("Customized Scan Progress");

		try {
			loadingLbl.setText("Opening connection...");
			// Any exception is reported to the user and leaves openCon false, so no progress
			// component is built.
			LxmpConnection con = new LxmpConnection(super.getOutPost());

			boolean opened = con.openLxmpConnection();
			synchronized (this) {
				if (destroyed) {
					if (opened)
						con.closeLxmpConnection();
				} else {
					lxmp = con;
					if (opened)
						openCon = true;
				}
			}
		} catch (Exception e) {
			MessageDialog.okMessage("Customized Scan Progress", e.getMessage());
			LxPortal.writeLog(this, e.getLocalizedMessage(), 64);
		}

		if (openCon) {
			loadingLbl.setText("Building scan progress...");
			aplc = getAppletContext();
			Channel c = null;

			if (treeNode != null)
				c = treeNode;

			ppc = new PlanProgressComponent(lxmp, false, c);
			ppc.showPlanProgress(treeNode, 3, aplc, lxal);
		}
	}
}
