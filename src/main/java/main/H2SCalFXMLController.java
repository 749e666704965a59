/*
 * Runs a window-modal calibration dialog for one H2S reading with a single A/B coefficient pair,
 * built like the dust dialog. The constructor loads the FXML with this object as controller, so
 * initialize starts a once-a-second loop showing the raw H2SSrc and corrected H2S values and
 * copying calH2SA and calH2SB into the fields when h2sReadFlag is set. Read and Write send frames
 * only while comm.comPort is true; the close button or the X stops the loop and leaves the event
 * bus.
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

public class H2SCalFXMLController implements Initializable, EventBusListener {
    
    SystemData sysData = SystemData.getInstance();     
    private Stage myStage;
    private Scene myScene;        
    
    private volatile boolean threadStatus = true;    //사용자가 창을 닫을때까지 thread 유지
    private boolean eventBusSts = false;
    
    /**
     * Lets the anonymous close handler in show remove this controller, since this there means the
     * handler.
     */
    H2SCalFXMLController me ;   
    
    @FXML
    private TextField beforeH2SText;
    @FXML
    private TextField afterH2SText;
    @FXML
    private TextField H2ScalBText;
    @FXML
    private TextField H2ScalAText;
    
    /**
     * The factory returns this instance, so injection and initialize happen on it while load runs;
     * other types are built by their no-arg constructor.
     */
    public H2SCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("H2SCalFXML.fxml"));
            loader.setControllerFactory(type -> {
                if (type == H2SCalFXMLController.class) {
                    return  this;
                }            
                try {
                    return type.newInstance();
                }
                catch (RuntimeException e) {
                    throw e;
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // By the time load returns, the refresh thread is already running.
            Parent root = loader.load();            

            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("H2S Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;

            EventBusHandler.addListener(this);          
        } 
        catch (IOException ex) {
            System.out.println("H2SCalFXML Windows Load Error");
        }     
    }

    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                //사용자가 X버튼으로 종료할때 호출
                threadStatus = false;                       
                System.out.println("user close"); 
                EventBusHandler.removeListener(me);
            }
        });
        // Blocks the caller until the dialog closes.
        myStage.showAndWait();
    } 
    
    private void popupScreen() {         
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }    
    
    @FXML
    void readBtnOnAction(ActionEvent event) {          

        // With the port closed nothing is sent and only a message box is shown.
        if(sysData.comm.comPort == true) {
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x37);      //Calibration Read
            txFormat.setLength(1);          
            txFormat.setTxData("REQ,");
            sysData.comm.setTxArray(txFormat);
            
            popupScreen();              
        }
        else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");                
        }        
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {          

        String calA = H2ScalAText.getText();
        String calB = H2ScalBText.getText();

        // The port is checked before the numbers; both fields must pass isParsable, so an empty
        // field stops the write.
        if(!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)) {           
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x38);     //Calibration Write
            // Length 2 matches the two values; with A "1.2" and B "0.5" the data is "1.2,0.5,",
            // with a trailing comma.
            txFormat.setLength(2);          
            txFormat.setTxData( (calA + "," + calB + ",") );            
            sysData.comm.setTxArray(txFormat);  
            // Set only after a frame that passed both checks has been handed to comm.
            sysData.sensor.h2sCalFlag = true;
            
            System.out.println("H2S CalData = " + calA + "," + calB);

            popupScreen();  
        }
        else {
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed."); 
        }        
    }    
    
    @Override
    public void onEvent(String id, String event) {
    }       
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {  
        //쓰레드 실행
        new Thread(() -> {
            while(threadStatus) {                                
                try {                    
                    // Sleeps first, so the first update comes about a second after loading;
                    // interrupts are ignored.
                    Thread.sleep(1000); 
                }
                catch (InterruptedException ex) {
                }                
                //화면 데이터 업데이트
                Platform.runLater(() -> {       
                    // Runs on the FX thread; raw, corrected and coefficient values all use three
                    // decimals, e.g. 0.1234 shows as "0.123".
                    beforeH2SText.setText(String.format("%3.3f", sysData.sensor.H2SSrc));                 
                    
                    // Copied once per true flag and then cleared, so later user edits survive the
                    // next tick.
                    if(sysData.sensor.h2sReadFlag == true) {
                        H2ScalAText.setText(String.format("%3.3f", sysData.sensor.calH2SA));   
                        H2ScalBText.setText(String.format("%3.3f", sysData.sensor.calH2SB)); 
                        
                        sysData.sensor.h2sReadFlag = false;
                    }
                    
                    afterH2SText.setText(String.format("%3.3f", sysData.sensor.H2S)); 
                });                
            }
        }).start();
    }   

    /**
     * Needed beside the X handler because Stage.close does not fire the close request.
     */
    @FXML
    private void closeBtnOnAction(ActionEvent event) {              
            
        threadStatus = false;                       
        System.out.println("user close");
        
        EventBusHandler.removeListener(me);
        
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage)window).close();
        }
        
    }
    
}
