/*
 * Runs a modal SO2 calibration dialog that sends read and write requests to the sensor board over
 * the shared serial link and shows live readings. The constructor loads the FXML with this
 * instance as its controller, so field injection and initialize() both happen during that load,
 * before show() is called. initialize() starts a background thread that once a second hands
 * display updates to the JavaFX thread. Both close paths clear threadStatus to end that thread and
 * unregister from the event bus.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;
import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.apache.commons.lang3.math.NumberUtils;

public class SO2CalFXMLController implements Initializable, EventBusListener {

    //Shared system data instance
    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile because it is written on the JavaFX thread at close and read by the polling thread,
     * which might otherwise never see the change.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Holds this controller for the anonymous close handler in show(), where a bare this would
     * mean the handler itself.
     */
    SO2CalFXMLController me;

    @FXML
    private TextField beforeSO2Text;
    @FXML
    private TextField afterSO2Text;
    @FXML
    private TextField SO2calBText;
    @FXML
    private TextField SO2calAText;

    public SO2CalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("SO2CalFXML.fxml"));
            // Returning this instance for its own class makes FXMLLoader inject the @FXML fields
            // here and call initialize() on this object; any other controller type is built with
            // its no-argument constructor.
            loader.setControllerFactory(type -> {
                if (type == SO2CalFXMLController.class) { // use this instance as the FXML controller
                    return SO2CalFXMLController.this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        // type.newInstance can throw a checked exception:
                        throw new RuntimeException(e);
                    }
                }
            });
            Parent root = loader.load();

            myScene = new Scene(root);
            myStage = new Stage();

            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("SO2 Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));

            me = this;
            EventBusHandler.addListener(this);

        } catch (IOException ex) {
            System.out.println("SO2CalFXML Windows Load Error");
        }
    }

    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });

        myStage.showAndWait();
    }

    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Sends a one-field request frame (address 1, function 0x39, data "REQ,") and opens the
        // information popup; the coefficients appear through the polling loop once so2ReadFlag is
        // set.
        if (sysData.comm.comPort == true) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x39);
            txFormat.setLength(0x01);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        //Check the number input
        String calA = SO2calAText.getText();
        String calB = SO2calBText.getText();
        // The port is checked before the inputs, so a closed port is reported even when the fields
        // hold invalid text.
        if (!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if (NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)) {

            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x3a);
            txFormat.setLength(0x02);
            // Both coefficients go as comma-terminated text, so A=1.25 and B=-0.3 become
            // "1.25,-0.3,".
            txFormat.setTxData(calA + "," + calB + ",");
            sysData.comm.setTxArray(txFormat);
            // Marks that a calibration write has been sent.
            sysData.sensor.so2CalFlag = true;
            System.out.println("SO2 CalData = " + calA + "," + calB);
            popupScreen();
        } else {
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each pass sleeps about a second, then queues the field updates with Platform.runLater,
        // because JavaFX controls may only be changed on the application thread; a pass already
        // sleeping when threadStatus turns false still queues one last update.
        new Thread(() -> {
            while (threadStatus == true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                Platform.runLater(() -> {
                    //Display Measurement Value
                    beforeSO2Text.setText(String.format("%3.3f", sysData.sensor.SO2Src));
                    // Coefficients are copied only while the flag is set, and it is cleared right
                    // after, so later edits by the user are not overwritten every second.
                    if (sysData.sensor.so2ReadFlag) {
                        SO2calAText.setText(String.format("%3.3f", sysData.sensor.calSO2A));
                        SO2calBText.setText(String.format("%3.3f", sysData.sensor.calSO2B));
                        sysData.sensor.so2ReadFlag = false;
                    }
                    afterSO2Text.setText(String.format("%3.3f", sysData.sensor.SO2));
                });
            }
        }).start();
    }

    ////////////////////////////////////////////////////////////////////////////
    //Event Handler
    @Override
    public void onEvent(String id, String event) {
    }

//------------------------------------------------------------------------------
    //Close Button Action
    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        // Calling close() on a stage does not fire its close-request handler, so this button
        // repeats that cleanup itself.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }
}
