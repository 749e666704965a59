/*
 * Shows a window-modal CO sensor calibration dialog from CoCalFXML.fxml that mirrors live sensor
 * values and lets the user read or write two calibration coefficients over the shared serial link.
 * A background thread is started from initialize, which runs during the FXML load inside the
 * constructor. Through Platform.runLater, that thread refreshes the text fields every second until
 * threadStatus goes false. Read sends function code 0x0D and write sends 0x0E with the two values,
 * and both then open an info popup. Closing by the close button or by the window decoration stops
 * the refresh thread and unregisters the event-bus listener.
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

/**
 * FXML Controller class
 *
 */
public class CoCalFXMLController implements Initializable, EventBusListener {

    SystemData sysData = SystemData.getInstance();
    private Stage myStage;
    private Scene myScene;
    /**
     * Must already be true when initialize starts the refresh thread. It is, because field
     * initializers run before the constructor body that triggers loading.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    CoCalFXMLController me;
    
    @FXML private TextField beforeCOText;
    @FXML private TextField afterCOText;
    @FXML private TextField COcalBText;
    @FXML private TextField COcalAText;

    public CoCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("CoCalFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory(cls -> {
                if (cls == CoCalFXMLController.class) {
                    return this;
                } else {
                    try {
                        return cls.newInstance();
                    } catch (RuntimeException re) {
                        throw re;
                    } catch (Exception e) {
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
            myStage.setTitle("CO Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("COCalFXML Windows Load Error");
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
    
    private void popupScreen(){
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    /**
     * Requests the stored coefficients with a one-field "REQ," frame. The coefficient fields
     * change only when the refresh loop finds sysData.sensor.coReadFlag set.
     */
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x0D);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            popupScreen();
        }else{
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");          
        }
    }

    /**
     * The coefficients are taken from the fields as typed and sent unchanged.
     */
    @FXML
    void writeBtnOnAction(ActionEvent event) {
        String calA = COcalAText.getText();
        String calB = COcalBText.getText();
    
        if(!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB) ){
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x0E);
            txFormat.setLength(2);
            txFormat.setTxData(calA+","+calB+",");
            sysData.comm.setTxArray(txFormat);
            // Raised only after a frame has been queued.
            sysData.sensor.coCalFlag = true;
            System.out.println("CO CalData = "+calA+","+calB);
            popupScreen();
        }else{
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // refresh the sensor values once per second until the window closes
        Thread t1 = new Thread(() -> {
            // Sleeps before the first update, so the first refresh comes about a second after
            // loading. An interrupt only shortens one sleep.
            while(threadStatus){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {             
                }
                Platform.runLater(()-> {
                    // %3.1f rounds to one decimal, so 12.345 gives "12.3". The 3 is only a minimum
                    // width.
                    beforeCOText.setText(String.format("%3.1f",sysData.sensor.COSrc));
                    // Coefficients are copied in once per raised flag and the flag is then
                    // cleared, so values the user types are not overwritten every second. %3.3f
                    // turns 1.23456 into "1.235".
                    if(sysData.sensor.coReadFlag) {
                        COcalAText.setText(String.format("%3.3f",sysData.sensor.calCOA));
                        COcalBText.setText(String.format("%3.3f",sysData.sensor.calCOB));
                        sysData.sensor.coReadFlag = false;
                    }
                    afterCOText.setText(String.format("%3.1f",sysData.sensor.CO));
                });
            }
        }); 
        t1.start();
    }    

    @Override
    public void onEvent(String id, String event) {        
    }

    /**
     * Repeats the close-request teardown because Stage.close() does not fire onCloseRequest.
     * Without it, the refresh thread would keep running and the listener would stay registered.
     */
    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if(window instanceof Stage){
            ((Stage) window).close();
        }
    }
}
