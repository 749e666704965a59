/*
 * Loads MainFXML.fxml onto the primary stage with itself as controller, and fills the port list
 * while loading. The Open button toggles sysData.comm by its comPort flag and relabels itself to
 * match. Setup and Calibration each build a fresh child window owned by this stage. addDebugText
 * posts its update to the FX thread itself, while onLed and offLed change the circle directly, so
 * they must be called on the FX thread.
 */
package main;

import Data.SystemData;

import Utility.SongUtil;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

/**
 * Main window (sysData.mainScreen): serial port Open/Close, the Setup and Calibration windows, the
 * board's debug messages and an LED that blinks for every received frame.
 */
public class MainFXMLController implements Initializable {

    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;

    @FXML private ComboBox<String> portCombo;
    @FXML private Button openBtn;
    @FXML private TextArea debugText;
    @FXML private Circle led;

    public MainFXMLController(Stage stage) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("MainFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory((Class<?> type) -> {
                if (type == MainFXMLController.class) {
                    return this;
                } else {
                    // Other controller types named in the FXML come from their no-arg constructor,
                    // with checked failures rethrown unchecked because the factory callback
                    // declares none.
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Loading calls initialize(), so portCombo is filled before the scene or stage is set.
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = stage;
            myStage.setScene(myScene);
            myStage.setTitle("LEO Board Tool");
            myStage.getIcons().add(new Image("/res32/setting32_orange.png"));
        } catch (IOException ex) {
            System.out.println("MainFXML Windows Load Error");
        }
    }

    public void show() {
        // closing the main window closes the port and ends the program
        myStage.setOnCloseRequest(we -> {
            // The port is closed first so the send and read loops see comPort false. System.exit
            // then ends the process even though the calibration windows' refresh threads are
            // non-daemon and may still be running.
            sysData.comm.close();
            Platform.exit();
            System.exit(0);
        });
        myStage.show();
    }

    /**
     * Appends one line to the debug area; may be called from any thread.
     */
    public void addDebugText(String msg) {
        // Runnables posted this way run in the order they were posted, so lines appear in call
        // order whatever thread calls.
        Platform.runLater(() -> debugText.appendText(msg + "\n"));
    }

    public void onLed() {
        led.setFill(Color.LIME);
    }

    public void offLed() {
        led.setFill(Color.DARKGREEN);
    }

    @FXML
    void openBtnOnAction(ActionEvent event) {
        // While open, the button closes the port; otherwise it opens whatever name is in the
        // combo's editor, trimmed, typed or picked.
        if (sysData.comm.comPort) {
            sysData.comm.close();
            openBtn.setText("Open");
        } else if (sysData.comm.open(portCombo.getEditor().getText().trim())) {
            // The label changes only when open() reports success, so a failed open leaves it at
            // "Open" and shows the alert instead.
            openBtn.setText("Close");
        } else {
            SongUtil.messageBox("Information", "Comport Open Alert", "The port cannot be opened.");
        }
    }

    @FXML
    void setupBtnOnAction(ActionEvent event) {
        // Each press builds a new window owned by the main stage.
        SetupFXMLController open = new SetupFXMLController(myStage);
        open.show();
    }

    @FXML
    void calBtnOnAction(ActionEvent event) {
        CalFXMLController open = new CalFXMLController(myStage);
        open.show();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only ports present at load time are listed; a device attached later can still be typed
        // in, since open() reads the editor text.
        for (SerialPort port : SerialPort.getCommPorts()) {
            portCombo.getItems().add(port.getSystemPortPath());
        }
    }
}
