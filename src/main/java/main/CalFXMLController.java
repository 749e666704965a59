/*
 * Builds a window-modal calibration menu from CalFXML.fxml on top of a parent stage and routes
 * each sensor button to that sensor's own calibration dialog, owned by this menu's stage. Two
 * confirmed actions, memory erase and firmware update, queue a one-field "REQ," frame on the
 * shared serial link held by SystemData. Each then opens an info dialog with its buttons disabled
 * and animates a progress bar from a background thread. The controller joins the event bus when it
 * is built. It leaves the bus, and stops progress threads, when the user closes the window from
 * its decoration.
 */
package main;

import ValdaTia.CommFormat;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;
import Utility.SongUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * FXML Controller class
 *
 */
public class CalFXMLController implements EventBusListener, Initializable{

    /**
     * Shared singleton: sysData.comm is the serial link whose comPort flag gates both sends here,
     * and primaryStage owns the popup in popupScreen.
     */
    SystemData sysData = SystemData.getInstance();
    
    private Stage myStage;
    private Scene myScene;
    /**
     * Cleared on a close request. It is volatile so the progress threads, which poll it once per
     * loop pass, see the change and leave their loops.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Holds this controller so the anonymous close handler in show() can unregister it, because
     * inside that handler "this" is the handler itself.
     */
    CalFXMLController me;

    @FXML private Button noiseCal;
    @FXML private Button no2Cal;
    @FXML private Button coCal;
    @FXML private Button o3Cal;
    @FXML private Button hchoCal;
    @FXML private Button motionCal;
    @FXML private Button tempCal;
    @FXML private Button co2Cal;
    @FXML private Button tvocCal;
    @FXML private Button nh3Cal;
    @FXML private Button dustCal;
    @FXML private Button h2sCal;
    @FXML private Button so2Cal;
    @FXML private Button ch4Cal;
    @FXML private Button lightCal;
    @FXML private Button eraseBtn;
    @FXML private Button fwUpdateBtn;
    @FXML private Button serialNoBtn;
    @FXML private ProgressBar progress;
    
    /**
     * Written only inside runLater on the FX thread. Ten steps of 0.1 sum to 0.9999999999999999 in
     * double, so the pro >= 1 check in each progress thread passes only after an eleventh step.
     */
    volatile double pro = 0.0;
    public CalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("CalFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory(cls -> {
                if (cls == CalFXMLController.class) {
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
            // With an owner and WINDOW_MODAL, input to the parent is blocked while this menu is
            // open, but other windows stay usable.
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            // This registration is paired with removeListener in the close-request handler set up
            // in show().
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("CalFXML Windows Load Error");
        }
    }

    /**
     * Installs the close handler, then blocks the caller in showAndWait until this window closes.
     * Only a close from the window decoration fires that handler, which stops any running progress
     * thread and unregisters the listener.
     */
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

    /**
     * Each sensor handler follows one pattern: build that sensor's dialog owned by myStage and
     * call its show(). CoCalFXMLController.show(), for one, blocks in showAndWait until the dialog
     * closes.
     */
    @FXML
    void coCalOnAction(ActionEvent event) {
        CoCalFXMLController open = new CoCalFXMLController(myStage);
        open.show();  
    }

    @FXML
    void hchoCalOnAction(ActionEvent event) {
        HchoCalFXMLController open = new HchoCalFXMLController(myStage);
        open.show();  
    }

    @FXML
    void no2CalOnAction(ActionEvent event) {
        NO2CalFXMLController open = new NO2CalFXMLController(myStage);
        open.show();  
    }

    @FXML
    void noiseCalOnAction(ActionEvent event) {
        NoiseCalFXMLController open = new NoiseCalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    void o3CalOnAction(ActionEvent event) {
        O3CalFXMLController open = new O3CalFXMLController(myStage);
        open.show(); 
    }

   @FXML
    void tempCalOnAction(ActionEvent event) {
        TempCalFXMLController open = new TempCalFXMLController(myStage);
        open.show(); 
    }
    
    @FXML
    void h2sCalOnAction(ActionEvent event) {
        H2SCalFXMLController open = new H2SCalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    void so2CalOnAction(ActionEvent event) {
        SO2CalFXMLController open = new SO2CalFXMLController(myStage);
        open.show(); 
   }
    
    @FXML
    void ch4CalOnAction(ActionEvent event) {
        CH4CalFXMLController open = new CH4CalFXMLController(myStage);
        open.show(); 
   }

    @FXML
    void serialNoOnAction(ActionEvent event) {
        SerialNoFXMLController open = new SerialNoFXMLController(myStage);
        open.show(); 
    }
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    /**
     * The controller stays registered with the event bus, but every event is ignored here.
     */
    @Override
    public void onEvent(String id, String event) {         
    }
    
    @FXML
    private void co2CalOnAction(ActionEvent event) {
        CO2CalFXMLController open = new CO2CalFXMLController(myStage);
        open.show();
    }

    @FXML
    private void tvocCalOnAction(ActionEvent event) {
        TVOCCalFXMLController open = new TVOCCalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    private void nh3CalOnAction(ActionEvent event) {
        NH3CalFXMLController open = new NH3CalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    private void dustCalOnAction(ActionEvent event) {
        DustCalFXMLController open = new DustCalFXMLController(myStage);
        open.show(); 
    }

    @FXML
    private void lightCalOnAction(ActionEvent event) {
        LightCalFXMLController open = new LightCalFXMLController(myStage);
        open.show(); 
    }

    /**
     * Opens the same serial-number dialog as serialNoOnAction.
     */
    @FXML
    private void serialNoBtn(ActionEvent event) {
        SerialNoFXMLController open = new SerialNoFXMLController(myStage);
        open.show(); 
    }
    
    /**
     * The popup's owner is the application's primary stage from SystemData, not this menu's stage.
     */
    private void popupScreen(){
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    /**
     * Asks for confirmation, and only OK goes on. A frame goes out only while sysData.comm.comPort
     * is set, with address 1, function code 0x36 and the single field "REQ,", and it is handed to
     * the link through setTxArray.
     */
    @FXML
    private void eraseOnAction(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Look, a Confirmation Dialog");
        alert.setContentText("LEO internal memory format??");

        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK){
            if(sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x36);
                txFormat.setLength(1);
                txFormat.setTxData("REQ,");
                sysData.comm.setTxArray(txFormat);
                // The info dialog is owned by this menu and opened with its buttons disabled.
                InfoSFXMLController open = new InfoSFXMLController(myStage);
                open.btnDisable();
                open.show();
                
                // Resets both the bar and the shared counter before a new thread starts counting.
                progress.setProgress(pro = 0.0);
                
                // advance the progress bar by 10% every second
                Thread t1 = new Thread(() -> {
                    // The loop exits when threadStatus goes false on a close request, or once pro
                    // reaches 1. An interrupt only cuts one sleep short, and the loop carries on.
                    while(threadStatus){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {             
                        }
                        Platform.runLater(()-> {
                            // runLater applies each increment on the FX thread, so increments land
                            // one at a time even when two progress threads are running.
                            progress.setProgress(pro+=0.1);
                        });
                        if(pro >= 1){
                            break;
                        }
                    }
                }); 
                t1.start();
            }else{
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");          
            }
        }
    }

    /**
     * Follows the same sequence as eraseOnAction, differing only in the prompt text and in
     * function code 0x3D.
     */
    @FXML
    private void fwUpdateOnAction(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Look, a Confirmation Dialog");
        alert.setContentText("Update LEO Firmware??");

        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK){
            if(sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(1);
                txFormat.setFuncCode(0x3D);
                txFormat.setLength(1);
                txFormat.setTxData("REQ,");
                sysData.comm.setTxArray(txFormat);
                InfoSFXMLController open = new InfoSFXMLController(myStage);
                open.btnDisable();
                open.show();
                
                progress.setProgress(pro = 0.0);
                
                // advance the progress bar by 10% every second
                Thread t1 = new Thread(() -> {
                    // Same loop as the erase progress thread, sharing pro and threadStatus with
                    // it.
                    while(threadStatus){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {             
                        }
                        Platform.runLater(()-> {
                            progress.setProgress(pro+=0.1);
                        });
                        if(pro >= 1){
                            break;
                        }
                    }
                }); 
                t1.start();
            }else{
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");          
            }
        }
    }
    
}
