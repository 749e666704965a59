/*
 * Runs a modal dialog for reading and writing the board's serial number over the shared serial
 * link. The constructor's FXML load uses this instance as the controller, so initialize() starts
 * its one-second polling thread during construction. The poll fills the text field only when
 * serialReadFlag is set, while the write path validates the text, sends it and sets
 * serialWriteFlag. Either close path stops the poll and unregisters from the event bus.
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

public class SerialNoFXMLController implements Initializable, EventBusListener {

    //Shared system data instance
    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    /**
     * Volatile so the polling thread sees the false written on the JavaFX thread when the dialog
     * closes.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Lets the anonymous close handler in show() pass this controller, not itself, to
     * removeListener.
     */
    SerialNoFXMLController me;

    @FXML
    private TextField SerialNoText;

    public SerialNoFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("SerialNoFXML.fxml"));
            // Hands back this object for its own class so its @FXML field is injected and
            // initialize() runs on it.
            loader.setControllerFactory(type -> {
                if (type == SerialNoFXMLController.class) { // use this instance as the FXML controller
                    return SerialNoFXMLController.this;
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
            myStage.setTitle("Serial Number Input");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));

            me = this;
            EventBusHandler.addListener(this);

        } catch (IOException ex) {
            System.out.println("SerialNoFXML Windows Load Error");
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

        // Blocks the caller until the dialog closes; the handler above covers closing from the
        // window's own close control.
        myStage.showAndWait();
    }

    private void popupScreen() {
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }

    @FXML
    void readBtnOnAction(ActionEvent event) {
        // Requests the stored serial (function 0x3e, data "REQ,"); the text arrives later through
        // the poll once serialReadFlag is set.
        if (sysData.comm.comPort == true) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x3e);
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
        String serial = SerialNoText.getText();
        //Check textfield is not empty
        // The board splits fields at commas, so a comma would make a second field.
        if (serial.contains(",")) {
            SongUtil.messageBox("Information", "Comma invalid Alert", "Commas are not allowed.");
        } else if (SerialNoText.getText().length() != 0) {
            if (sysData.comm.comPort == true) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x3f);
                txFormat.setLength(0x01);
                // The serial goes as one comma-terminated field, so AB123 is sent as "AB123,".
                txFormat.setTxData(serial + ",");
                sysData.comm.setTxArray(txFormat);
                // Marks that a serial write has been sent.
                sysData.sensor.serialWriteFlag = true;
                System.out.println("SerialNo Data = " + serial);
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
            }
        } else {
            SongUtil.messageBox("Information", "Textfield is empty.", "Press ReadBtn to use.");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each pass sleeps about a second and then queues the check with Platform.runLater, since
        // the text field may only be touched on the JavaFX thread.
        new Thread(() -> {
            while (threadStatus == true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                Platform.runLater(() -> {
                    // Copying only while the flag is set, then clearing it, fills the field once
                    // per read and leaves the user's typing alone afterwards.
                    if (sysData.sensor.serialReadFlag) {
                        SerialNoText.setText(sysData.sensor.serialNumber.toString());
                        sysData.sensor.serialReadFlag = false;
                    }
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
        // Stage.close() does not raise a close request, so the cleanup done by the handler in
        // show() is repeated here before closing.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage) window).close();
        }
    }
}
