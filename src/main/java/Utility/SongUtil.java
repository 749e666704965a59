package Utility;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Alert;

public class SongUtil {

	/**
	 * Shows an information alert and waits until it is closed.
	 */
	public static void messageBox(String title, String header, String content) {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle(title);
		alert.setHeaderText(header);
		alert.setContentText(content);
		alert.showAndWait();
	}

	/**
	 * The current date and time, e.g. "2024-05-01 13:45:00"; it holds no comma, as it goes into a
	 * comma-separated frame.
	 */
	public static String nowDateTimeToFormatString() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
