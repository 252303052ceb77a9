import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 Closes the LXMP connection of a CustomChannelEdit when its window is closed.
*/
class CustomWizardCompWindowListener extends WindowAdapter {
	final CustomChannelEdit wizard;

	/**
	 Constructor of CustomWizardCompWindowListener to initialize the wizard variable.
	*/
	CustomWizardCompWindowListener(CustomChannelEdit wizard) {
		this.wizard = wizard;
	}

	/**
	 Notification when the Window is closed.
	*/
	public void windowClosing(WindowEvent e) {
		wizard.LxmpClose();
	}

}
