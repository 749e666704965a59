package Data;

import ValdaTia.SerialComm;

import javafx.stage.Stage;

import main.MainFXMLController;

/**
 * Singleton shared by every window: the sensor state, the serial link and the main window.
 */
public class SystemData {
	private static final SystemData instance = new SystemData();

	public SystemSensor sensor = new SystemSensor();
	public SerialComm comm = new SerialComm();
	public volatile MainFXMLController mainScreen;
	public Stage primaryStage;
	// set once the board has sent a status or name frame
	public volatile boolean connect = false;

	public static SystemData getInstance() {
		return instance;
	}
}
