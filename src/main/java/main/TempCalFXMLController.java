/*
 * Builds a window-modal calibration dialog from TempCalFXML.fxml, with this object as its
 * controller. A background thread started from initialize wakes once a second and, on the JavaFX
 * thread, copies raw and calibrated temperature and humidity from the shared sensor data into the
 * before and after fields. It fills the fourteen editable fields only when tempReadFlag is set.
 * The read and write buttons queue a frame on the shared comm object and open a waiting popup, so
 * a read result reaches the fields only on a later refresh tick. Closing by button or by title-bar
 * X stops that loop and leaves the event bus, and both paths must do both.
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
 * Modal window for temperature and humidity calibration. It shows raw and calibrated readings,
 * refreshes them once a second, and reads (34) or writes (35) the 14 coefficient and range values.
 */
public class TempCalFXMLController implements EventBusListener , Initializable  {
    /**
     * Process-wide singleton: this class reads sensor values and flags from it and queues outgoing
     * frames through its comm object.
     */
    SystemData sysData = SystemData.getInstance(); 
    private Stage myStage;
    private Scene myScene;   
    /**
     * The close handlers write this on the JavaFX thread while the refresh thread reads it in its
     * loop condition, so it is volatile to make the false value visible there.
     */
    private volatile boolean threadStatus = true;    //사용자가 창을 닫을때까지 thread 유지
    private boolean eventBusSts = false;
    /**
     * Holds this controller so the anonymous close handler in show can remove it from the event
     * bus; inside that handler, this names the handler, not the controller.
     */
    TempCalFXMLController me ;
    
    /**
     * FXMLLoader injects these during load() by matching each fx:id to the field name; in this
     * class the before/after fields are set only by the refresh thread.
     */
    @FXML
    private TextField beforeTempText;
    @FXML
    private TextField afterTempText;
    @FXML
    private TextField beforeHumiText;
    @FXML
    private TextField afterHumiText;
    @FXML
    private TextField calTempAText;
    @FXML
    private TextField calTempBText;
    @FXML
    private TextField calHumiAText;
    @FXML
    private TextField calHumiBText;
    @FXML
    private TextField calTempA1Text;
    @FXML
    private TextField calTempB1Text;
    @FXML
    private TextField calTempA2Text;
    @FXML
    private TextField calTempB2Text;
    @FXML
    private TextField calTempA3Text;
    @FXML
    private TextField calTempB3Text;
    /**
     * Range bounds are shown at one decimal rather than three and go last in the write frame.
     */
    @FXML
    private TextField TempRange1;
    @FXML
    private TextField TempRange2;
    @FXML
    private TextField TempRange3;
    @FXML
    private TextField TempRange4;
    
    /**
     * Loads the FXML, builds the owned stage and registers on the event bus; show must be called
     * afterwards to display it. FXMLLoader calls initialize inside load(), so the refresh thread
     * is already running when the constructor returns, before the window is shown.
     */
    public TempCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("TempCalFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory(type -> {
                if (type == TempCalFXMLController.class) {
                    return  this;
                }            
                try {
                    return type.newInstance();
                }
                catch (RuntimeException e) {
                    // Unchecked exceptions pass through unchanged; checked ones from reflective
                    // creation are wrapped, because the factory callback cannot throw them.
                    throw e;
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Parent root = loader.load();            

            myScene = new Scene(root);
            myStage = new Stage();
            // An owner plus WINDOW_MODAL blocks input to the parent window only, not to other
            // windows of the program.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Temp/Humi Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            // Stays registered until one of the two close paths removes it; onEvent does nothing
            // with the events it gets.
            EventBusHandler.addListener(this);          
        } 
        catch (IOException ex) {
            System.out.println("TempCalFXMLController Windows Load Error");
        }       
    }

    public void show() {
        // This runs only for a close request, such as the title-bar X; the handler does not
        // consume the event, so the window still closes afterwards.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                //사용자가 X버튼으로 종료할때 호출
                threadStatus = false;                       
                System.out.println("user close");  
                EventBusHandler.removeListener(me);
            }
        });
        // Blocks the caller until the window is hidden; posted runLater updates keep running in
        // the meantime.
        myStage.showAndWait();
    }    
    
    @FXML
    void closeBtnOnAction(ActionEvent event) {
        // Repeats the close-request handler's two steps, because closing the stage from code does
        // not fire that handler.
        threadStatus = false;                       
        System.out.println("user close");
        
        EventBusHandler.removeListener(me);
        
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage)window).close();
        }           
    }    
    
    /**
     * 팝업 화면
     */    
    private void popupScreen() {         
        // The popup is owned by the primary stage, not by this dialog.
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    @FXML
    void readBtnOnAction(ActionEvent event) {          

        // With the port closed, nothing is queued and no popup appears; an alert is shown instead.
        if(sysData.comm.comPort == true) {
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            // 0x22 is decimal 34, the command number the board sees; the single REQ field is the
            // whole payload.
            txFormat.setFuncCode(0x22);      //메뉴얼 읽기 Code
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

        // Text is taken exactly as typed and, if it passes the check below, sent unchanged, so
        // "1.50" goes out as "1.50" and is not reformatted.
        String tempA = calTempAText.getText();
        String tempB = calTempBText.getText();
        String humiA = calHumiAText.getText();
        String humiB = calHumiBText.getText();
        
        String tempA1 = calTempA1Text.getText();
        String tempB1 = calTempB1Text.getText();
        String tempA2 = calTempA2Text.getText();
        String tempB2 = calTempB2Text.getText();
        String tempA3 = calTempA3Text.getText();
        String tempB3 = calTempB3Text.getText();
        
        String range1 = TempRange1.getText();
        String range2 = TempRange2.getText();
        String range3 = TempRange3.getText();
        String range4 = TempRange4.getText();

        // All 14 fields must pass NumberUtils.isParsable; a single bad field blocks the write.
        if(!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if(NumberUtils.isParsable(tempA) && NumberUtils.isParsable(tempB) && NumberUtils.isParsable(humiA) && NumberUtils.isParsable(humiB) &&
           NumberUtils.isParsable(tempA1) && NumberUtils.isParsable(tempB1) && NumberUtils.isParsable(tempA2) && NumberUtils.isParsable(tempB2) &&
           NumberUtils.isParsable(tempA3) && NumberUtils.isParsable(tempB3) &&
           NumberUtils.isParsable(range1) && NumberUtils.isParsable(range2) && NumberUtils.isParsable(range3) && NumberUtils.isParsable(range4) ) {           
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x23);     //포뮬라 쓰기 Code
            // Fourteen values: ten coefficients and four ranges. Each value, the last included, is
            // followed by a comma, like the "REQ," read payload, so entering 1 to 14 in order
            // gives "1,2,...,14,".
            txFormat.setLength(14);          
            // Same order as BoardDataParsing's case 34 reads them.
            txFormat.setTxData( 
                (tempA + "," + tempB + "," + humiA + "," + humiB + "," +
                 tempA1 + "," + tempB1 + "," + tempA2 + "," + tempB2 + "," + tempA3 + "," + tempB3 + "," +
                 range1 + "," + range2 + "," + range3 + "," + range4 + ","
                )
                 );            
            sysData.comm.setTxArray(txFormat);   
            // Set only after the frame is queued, so a rejected write never raises it.
            sysData.sensor.tempCalFlag = true;
            
            System.out.println("TempCalData = " + tempA + "," + tempB + " HumiCalData = " + humiA + "," + humiB);
            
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
            // The sleep comes first, so the fields stay empty for about a second after load; a
            // close during the sleep still lets one last update be posted before the loop ends.
            while(threadStatus) {                                
                try {                    
                    Thread.sleep(1000); 
                }
                catch (InterruptedException ex) {
                }                
                //화면 데이터 업데이트
                Platform.runLater(() -> {                   
                    // %3.1f gives one decimal with a minimum width of three, for example 23.46
                    // becomes "23.5" and 0 becomes "0.0".
                    beforeTempText.setText(String.format("%3.1f", sysData.sensor.TempSrc));
                    beforeHumiText.setText(String.format("%3.1f", sysData.sensor.HumiSrc));
                    
                    // The editable fields are filled once per read result, then the flag is
                    // cleared, so the user's edits survive the refresh.
                    if(sysData.sensor.tempReadFlag == true) {
                        // %3.3f keeps three decimals, so a coefficient of 1 shows as "1.000".
                        calTempAText.setText(String.format("%3.3f", sysData.sensor.calTempA));
                        calTempBText.setText(String.format("%3.3f", sysData.sensor.calTempB));
                        calHumiAText.setText(String.format("%3.3f", sysData.sensor.calHumiA));
                        calHumiBText.setText(String.format("%3.3f", sysData.sensor.calHumiB));
                        calTempA1Text.setText(String.format("%3.3f", sysData.sensor.calTempA1));
                        calTempB1Text.setText(String.format("%3.3f", sysData.sensor.calTempB1));
                        calTempA2Text.setText(String.format("%3.3f", sysData.sensor.calTempA2));
                        calTempB2Text.setText(String.format("%3.3f", sysData.sensor.calTempB2));
                        calTempA3Text.setText(String.format("%3.3f", sysData.sensor.calTempA3));
                        calTempB3Text.setText(String.format("%3.3f", sysData.sensor.calTempB3));
                        
                        TempRange1.setText(String.format("%3.1f", sysData.sensor.calTempRange1));
                        TempRange2.setText(String.format("%3.1f", sysData.sensor.calTempRange2));
                        TempRange3.setText(String.format("%3.1f", sysData.sensor.calTempRange3));
                        TempRange4.setText(String.format("%3.1f", sysData.sensor.calTempRange4));
                        
                        sysData.sensor.tempReadFlag = false;
                    }
                    
                    // The after fields show the calibrated readings and refresh on every tick,
                    // like the raw ones above.
                    afterTempText.setText(String.format("%3.1f", sysData.sensor.Temp));
                    afterHumiText.setText(String.format("%3.1f", sysData.sensor.Humi));
                });                
            }
        }).start();
    }     
}
