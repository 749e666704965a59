/*
 * Runs a window-modal calibration dialog for three particle readings labelled 01, 25 and 10. Each
 * reading has three A/B coefficient pairs and three range values. The constructor loads the FXML
 * with this object as its controller, so initialize runs during loading and starts a once-a-second
 * loop that copies raw and corrected readings from the shared SystemData sensor object into the
 * fields. The coefficient fields are filled once each time dustReadFlag is set. Read sends a
 * request frame and Write checks all 27 fields and sends them in one comma-separated frame, both
 * only while comm.comPort is true. Closing by button or by the window's X clears threadStatus and
 * leaves the event bus.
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

public class DustCalFXMLController implements EventBusListener , Initializable  {
    /**
     * Shared singleton: the refresh loop reads its sensor values, and the buttons read
     * comm.comPort and send through comm.setTxArray.
     */
    SystemData sysData = SystemData.getInstance(); 
    private Stage myStage;
    private Scene myScene;   
    
    /**
     * Volatile so the loop on the background thread sees the false written on the FX thread by
     * either close path; a clear during the sleep still lets one last update be posted.
     */
    private volatile boolean threadStatus = true;    //사용자가 창을 닫을때까지 thread 유지
    private boolean eventBusSts = false;
    
    /**
     * Set to this at the end of a successful constructor; inside the anonymous close handler in
     * show, this would mean the handler, so the handler uses me to leave the event bus.
     */
    DustCalFXMLController me ;
    
    /**
     * The before fields show the sensor's Src values and the after fields show the plain Dust01,
     * Dust25 and Dust10 values; both are rewritten every second.
     */
    @FXML
    private TextField beforeDust01Text;
    @FXML
    private TextField afterDust01Text;
    @FXML
    private TextField beforeDust25Text;
    @FXML
    private TextField afterDust25Text;
    @FXML
    private TextField beforeDust10Text;
    @FXML
    private TextField afterDust10Text;
    /**
     * Coefficient fields come in three sets (no suffix, 1 and 2), each holding A and B for every
     * reading; the loop fills them from the sensor and writeBtnOnAction sends them.
     */
    @FXML
    private TextField calDust25BText;
    @FXML
    private TextField calDust01BText;
    @FXML
    private TextField calDust10BText;
    @FXML
    private TextField calDust01AText;
    @FXML
    private TextField calDust25AText;
    @FXML
    private TextField calDust10AText;
    @FXML
    private TextField calDust10A1Text;
    @FXML
    private TextField calDust25A1Text;
    @FXML
    private TextField calDust01A1Text;
    @FXML
    private TextField calDust25B1Text;
    @FXML
    private TextField calDust01B1Text;
    @FXML
    private TextField calDust10B1Text;
    @FXML
    private TextField calDust10A2Text;
    @FXML
    private TextField calDust25A2Text;
    @FXML
    private TextField calDust01A2Text;
    @FXML
    private TextField calDust10B2Text;
    @FXML
    private TextField calDust25B2Text;
    @FXML
    private TextField calDust01B2Text;
    /**
     * Three range values per reading, shown with one decimal and sent after all 18 coefficients.
     */
    @FXML
    private TextField Dust10Range1;
    @FXML
    private TextField Dust10Range2;
    @FXML
    private TextField Dust10Range3;
    @FXML
    private TextField Dust25Range1;
    @FXML
    private TextField Dust25Range2;
    @FXML
    private TextField Dust25Range3;
    @FXML
    private TextField Dust01Range1;
    @FXML
    private TextField Dust01Range2;
    @FXML
    private TextField Dust01Range3;
    
    public DustCalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("DustCalFXML.fxml"));
            loader.setControllerFactory(type -> {
                if (type == DustCalFXMLController.class) {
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
            // load injects the fields and calls initialize, so the refresh thread is already
            // running before the stage is built or shown.
            Parent root = loader.load();            

            myScene = new Scene(root);
            myStage = new Stage();
            // Owner plus WINDOW_MODAL blocks input to the parent window only, and only while this
            // dialog is open.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("PM Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;

            // Registered here; both close paths remove it again.
            EventBusHandler.addListener(this);          
        } 
        catch (IOException ex) {
            System.out.println("DustCalFXMLController Windows Load Error");
        }       
    }

    /**
     * Installs the X-button handler and then blocks in showAndWait, so the caller resumes only
     * after the dialog has closed.
     */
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
        myStage.showAndWait();
    }    
    
    /**
     * Repeats the X handler's shutdown, because Stage.close does not fire the close-request event
     * that show listens for.
     */
    @FXML
    void closeBtnOnAction(ActionEvent event) {
        threadStatus = false;                       
        System.out.println("user close");
        
        EventBusHandler.removeListener(me);
        
        // The window found here is myStage, the stage this scene was put on.
        Window window = myScene.getWindow();
        if (window instanceof Stage) {
            ((Stage)window).close();
        }           
    }    
    
    /**
     * 팝업 화면
     */    
    private void popupScreen() {         
        // Runs after a frame is handed to comm in both Read and Write; the info window is owned by
        // the main stage kept in sysData, not by this dialog.
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    @FXML
    void readBtnOnAction(ActionEvent event) {          

        // When the flag is false nothing is sent and only a message box is shown.
        if(sysData.comm.comPort == true) {
            // Request frame: address 1, length 1, data "REQ,"; the loop fills the coefficient
            // fields only when dustReadFlag turns true.
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x32);      //메뉴얼 읽기 Code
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

        // All 27 texts are read first, in frame order: for each set 01 A, 01 B, 25 A, 25 B, 10 A,
        // 10 B, then the ranges grouped 10, 25, 01.
        String dust01A = calDust01AText.getText();
        String dust01B = calDust01BText.getText();
        String dust25A = calDust25AText.getText();
        String dust25B = calDust25BText.getText();
        String dust10A = calDust10AText.getText();
        String dust10B = calDust10BText.getText();
        
        String dust01A1 = calDust01A1Text.getText();
        String dust01B1 = calDust01B1Text.getText();
        String dust25A1 = calDust25A1Text.getText();
        String dust25B1 = calDust25B1Text.getText();
        String dust10A1 = calDust10A1Text.getText();
        String dust10B1 = calDust10B1Text.getText();
        
        String dust01A2 = calDust01A2Text.getText();
        String dust01B2 = calDust01B2Text.getText();
        String dust25A2 = calDust25A2Text.getText();
        String dust25B2 = calDust25B2Text.getText();
        String dust10A2 = calDust10A2Text.getText();
        String dust10B2 = calDust10B2Text.getText();
        
        String d10Range1 = Dust10Range1.getText();
        String d10Range2 = Dust10Range2.getText();
        String d10Range3 = Dust10Range3.getText();
        
        String d25Range1 = Dust25Range1.getText();
        String d25Range2 = Dust25Range2.getText();
        String d25Range3 = Dust25Range3.getText();
        
        String d01Range1 = Dust01Range1.getText();
        String d01Range2 = Dust01Range2.getText();
        String d01Range3 = Dust01Range3.getText();

        // The port is checked before the numbers, so with the port closed no number message
        // appears even for bad input; isParsable then rejects empty text, so one blank field
        // blocks the whole write, while forms such as "1.5" or "-0.2" pass.
        if(!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if(NumberUtils.isParsable(dust01A) && NumberUtils.isParsable(dust25A) && NumberUtils.isParsable(dust10A) &&
           NumberUtils.isParsable(dust01B) && NumberUtils.isParsable(dust25B) && NumberUtils.isParsable(dust10B) &&
           NumberUtils.isParsable(dust01A1) && NumberUtils.isParsable(dust01B1) && NumberUtils.isParsable(dust25A1) && NumberUtils.isParsable(dust25B1) && NumberUtils.isParsable(dust10A1) && NumberUtils.isParsable(dust10B1) &&
           NumberUtils.isParsable(dust01A2) && NumberUtils.isParsable(dust01B2) && NumberUtils.isParsable(dust25A2) && NumberUtils.isParsable(dust25B2) && NumberUtils.isParsable(dust10A2) && NumberUtils.isParsable(dust10B2) &&
           NumberUtils.isParsable(d10Range1) && NumberUtils.isParsable(d10Range2) && NumberUtils.isParsable(d10Range3) && NumberUtils.isParsable(d25Range1) && NumberUtils.isParsable(d25Range2) && NumberUtils.isParsable(d25Range3) && 
           NumberUtils.isParsable(d01Range1) && NumberUtils.isParsable(d01Range2) && NumberUtils.isParsable(d01Range3) ) {           
            CommFormat txFormat = new CommFormat();  
            txFormat.setAddr(1);
            txFormat.setFuncCode(0x33);     //포뮬라 쓰기 Code
            // 27 is the number of values sent: 3 sets of 6 coefficients plus 9 ranges.
            txFormat.setLength(27);          
            // Each value is followed by a comma, the last one too; with every field "1.0" the data
            // is "1.0," repeated 27 times, the same trailing comma form as "REQ,".
            txFormat.setTxData( 
                (dust01A + "," + dust01B + "," + dust25A + "," + dust25B + "," + dust10A + "," + dust10B  + "," +
                 dust01A1 + "," + dust01B1 + "," + dust25A1 + "," + dust25B1 + "," + dust10A1 + "," + dust10B1  + "," +
                 dust01A2 + "," + dust01B2 + "," + dust25A2 + "," + dust25B2 + "," + dust10A2 + "," + dust10B2  + "," +
                 d10Range1 + "," + d10Range2 + "," + d10Range3 + "," +
                 d25Range1 + "," + d25Range2 + "," + d25Range3 + "," +                    
                 d01Range1 + "," + d01Range2 + "," + d01Range3 + ","
                )
                 );            
            sysData.comm.setTxArray(txFormat);   
            // Set only after a frame that passed every check has been handed to comm.
            sysData.sensor.dustCalFlag = true;
            
            // The log pairs each set's A and B with the range of the same index, an order that
            // differs from the frame's.
            System.out.println("Dust10CalData1 = " + dust10A + "," + dust10B + "," + d10Range1);
            System.out.println("Dust10CalData2 = " + dust10A1 + "," + dust10B1 + "," + d10Range2);
            System.out.println("Dust10CalData3 = " + dust10A2 + "," + dust10B2 + "," + d10Range3);
            
            System.out.println("Dust25CalData1 = " + dust25A + "," + dust25B + "," + d25Range1);
            System.out.println("Dust25CalData2 = " + dust25A1 + "," + dust25B1 + "," + d25Range2);
            System.out.println("Dust25CalData3 = " + dust25A2 + "," + dust25B2 + "," + d25Range3);
            
            System.out.println("Dust01CalData1 = " + dust01A + "," + dust01B + "," + d01Range1);
            System.out.println("Dust01CalData2 = " + dust01A1 + "," + dust01B1 + "," + d01Range2);
            System.out.println("Dust01CalData3 = " + dust01A2 + "," + dust01B2 + "," + d01Range3);
            
            popupScreen();  
        }
        else {
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed."); 
        }         
    }    
    
    @Override
    public void onEvent(String id, String event) {
    }      
    
    /**
     * Called from loader.load inside the constructor; the thread loops until threadStatus is
     * cleared by either close path.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {  
        //쓰레드 실행
        new Thread(() -> {
            while(threadStatus) {                                
                try {                    
                    // The sleep comes first, so the first update appears about one second after
                    // loading; an interrupt is ignored and the loop goes on.
                    Thread.sleep(1000); 
                }
                catch (InterruptedException ex) {
                }                
                //화면 데이터 업데이트
                Platform.runLater(() -> {                   
                    // TextFields may only be changed on the FX application thread, hence runLater;
                    // sensor values are read when the runnable runs, not when it is posted.
                    // "%3.1f" gives one decimal, e.g. 12.345 shows as "12.3".
                    beforeDust01Text.setText(String.format("%3.1f", sysData.sensor.Dust01Src));
                    beforeDust25Text.setText(String.format("%3.1f", sysData.sensor.Dust25Src));
                    beforeDust10Text.setText(String.format("%3.1f", sysData.sensor.Dust10Src));
                    
                    // Copied once per true flag, then the flag is cleared, so values the user
                    // types afterwards are not overwritten on the next tick.
                    if(sysData.sensor.dustReadFlag == true) {
                        // Three decimals, e.g. 1.23456 shows as "1.235".
                        calDust01AText.setText(String.format("%3.3f", sysData.sensor.calDust01A));
                        calDust01BText.setText(String.format("%3.3f", sysData.sensor.calDust01B));
                        calDust25AText.setText(String.format("%3.3f", sysData.sensor.calDust25A));
                        calDust25BText.setText(String.format("%3.3f", sysData.sensor.calDust25B));
                        calDust10AText.setText(String.format("%3.3f", sysData.sensor.calDust10A));
                        calDust10BText.setText(String.format("%3.3f", sysData.sensor.calDust10B));
                        calDust01A1Text.setText(String.format("%3.3f", sysData.sensor.calDust01A1));
                        calDust01B1Text.setText(String.format("%3.3f", sysData.sensor.calDust01B1));
                        calDust25A1Text.setText(String.format("%3.3f", sysData.sensor.calDust25A1));
                        calDust25B1Text.setText(String.format("%3.3f", sysData.sensor.calDust25B1));
                        calDust10A1Text.setText(String.format("%3.3f", sysData.sensor.calDust10A1));
                        calDust10B1Text.setText(String.format("%3.3f", sysData.sensor.calDust10B1));
                        calDust01A2Text.setText(String.format("%3.3f", sysData.sensor.calDust01A2));
                        calDust01B2Text.setText(String.format("%3.3f", sysData.sensor.calDust01B2));
                        calDust25A2Text.setText(String.format("%3.3f", sysData.sensor.calDust25A2));
                        calDust25B2Text.setText(String.format("%3.3f", sysData.sensor.calDust25B2));
                        calDust10A2Text.setText(String.format("%3.3f", sysData.sensor.calDust10A2));
                        calDust10B2Text.setText(String.format("%3.3f", sysData.sensor.calDust10B2));
                        
                        Dust10Range1.setText(String.format("%3.1f", sysData.sensor.calDust10Range1));
                        Dust10Range2.setText(String.format("%3.1f", sysData.sensor.calDust10Range2));
                        Dust10Range3.setText(String.format("%3.1f", sysData.sensor.calDust10Range3));
                        
                        Dust25Range1.setText(String.format("%3.1f", sysData.sensor.calDust25Range1));
                        Dust25Range2.setText(String.format("%3.1f", sysData.sensor.calDust25Range2));
                        Dust25Range3.setText(String.format("%3.1f", sysData.sensor.calDust25Range3));
                        
                        Dust01Range1.setText(String.format("%3.1f", sysData.sensor.calDust01Range1));
                        Dust01Range2.setText(String.format("%3.1f", sysData.sensor.calDust01Range2));
                        Dust01Range3.setText(String.format("%3.1f", sysData.sensor.calDust01Range3));
                        
                        // Cleared on the FX thread only after every coefficient and range field
                        // has been filled.
                        sysData.sensor.dustReadFlag = false;
                    }
                    
                    afterDust01Text.setText(String.format("%3.1f", sysData.sensor.Dust01));
                    afterDust25Text.setText(String.format("%3.1f", sysData.sensor.Dust25));
                    afterDust10Text.setText(String.format("%3.1f", sysData.sensor.Dust10));
                });                
            }
        }).start();
    }     
}
