/*
 * Presents a window-modal dialog for O3 sensor calibration. The constructor loads the FXML with
 * itself as controller, which calls initialize and starts a once-a-second loop that shows the
 * shared O3Src and O3 values and fills the coefficient fields from calO3A and calO3B when
 * o3ReadFlag is set. Read queues a request frame with function code 17, and Write queues the two
 * entered coefficients with code 18 and sets o3CalFlag. Closing by either route stops the loop via
 * threadStatus and unregisters from the event bus.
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

public class O3CalFXMLController implements Initializable, EventBusListener {
    
    /**
     * Program-wide singleton; this dialog reads the comm port state, queues frames on comm and
     * reads and sets sensor fields.
     */
    SystemData sysData = SystemData.getInstance();
    
    private Stage myStage;              // 본인의 화면
    private Scene myScene;              // 본인의 장면
    
    /**
     * Volatile because it is cleared on the FX thread and read on the refresh thread; after it
     * turns false the loop ends within one sleep period.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    
    /**
     * Gives the anonymous close handler in show a reference to the controller, since this there is
     * the handler.
     */
    O3CalFXMLController me;
    
    /**
     * Injected by fx:id during loading, before initialize runs.
     */
    @FXML
    private TextField beforeO3Text;
    @FXML
    private TextField afterO3Text;
    @FXML
    private TextField O3calBText;
    @FXML
    private TextField O3calAText;
    
    
    public O3CalFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("O3CalFXML.fxml"));
            // Returns this as the controller, so the FXML wires its fields and actions to the
            // instance the caller constructed.
            loader.setControllerFactory((Class<?> type) -> {
                if (type == O3CalFXMLController.class) {
                    return this;
                } else {
                    try {
                        // Other controller types get a fresh no-arg instance; checked exceptions
                        // are wrapped as unchecked.
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            
            // Calls initialize, so the refresh thread is already running when show is called.
            Parent root = loader.load();
            
            myScene = new Scene(root);
            
            myStage = new Stage();
            
            myStage.initOwner(parent);
            // Blocks only the owner window chain while open.
            myStage.initModality(Modality.WINDOW_MODAL);
            
            myStage.setScene(myScene);
            myStage.setTitle("O3 Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            
            me = this;
            EventBusHandler.addListener(this);
            
        } catch(IOException ex) {
            // Load failure just prints; addListener is not reached in that case.
            System.out.println("O3CalFXML Windows Load Error");
        }
    }
    
    
    public void show() {
        // Handles closing from the window frame; closeBtnOnAction repeats these steps for the
        // Close button.
        myStage.setOnCloseRequest (new EventHandler <WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        
        // Blocks until the dialog has been closed.
        myStage.showAndWait();
    }
    
    
    // 정보 화면 팝업
    private void popupScreen() {
        // Owned by the primary stage rather than this dialog.
        InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
        open.show();
    }
    
    
    @FXML
    void readBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {          // 컴포트 연결 되었을때 동작
            // Request frame: address 1, function code 17, length 1, payload "REQ,".
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(17);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");

            sysData.comm.setTxArray(txFormat);
            
            popupScreen();
            
        } else {    // 컴포트 연결 안되었을때 동작
            System.out.println("Comport Open Error");
            // 화면 팝업 - 컴포트를 확인하고 사용하세요.
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }

    @FXML
    void writeBtnOnAction(ActionEvent event) {
        String calA = O3calAText.getText();
        String calB = O3calBText.getText();
        
        // calA, calB 문자열이 숫자인지 체크?
        
        if(!sysData.comm.comPort) {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        } else if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)) {
            
            // Both fields must parse as numbers.
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(1);
            txFormat.setFuncCode(18);
            txFormat.setLength(2);
            // Values go out as typed, comma-terminated: "0.75" and "0.1" give "0.75,0.1,". A blank
            // field fails isParsable, so no frame is queued.
            txFormat.setTxData(calA + "," + calB + ",");

            sysData.comm.setTxArray(txFormat);
            // Set only once the frame has been queued.
            sysData.sensor.o3CalFlag = true;
            
            System.out.println("O3 CalData = " + calA + "," + calB);
            popupScreen();
            
        } else {    // 화면 팝업 - 숫자를 입력하세요.
            SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
        }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        new Thread(() -> {
            while(threadStatus) {
                try {
                    // Interruption is ignored and the loop carries on.
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                }
                // The FX application thread owns the controls, so each update is posted to it.
                Platform.runLater(() -> {
                    // Three decimals, minimum width 3: 0.04219 is shown as "0.042".
                    beforeO3Text.setText(String.format("%3.3f", sysData.sensor.O3Src));
                    if(sysData.sensor.o3ReadFlag) {      // 센서 데이터 읽어오기 동작을 했을경우
                        O3calAText.setText(String.format("%3.3f", sysData.sensor.calO3A));
                        O3calBText.setText(String.format("%3.3f", sysData.sensor.calO3B));
                        
                        // Clearing the flag stops later ticks from overwriting coefficients the
                        // user has typed.
                        sysData.sensor.o3ReadFlag = false;
                    }
                    afterO3Text.setText(String.format("%3.3f", sysData.sensor.O3));
                });
            }
        }).start();
        
    }

    @Override
    public void onEvent(String id, String event) {
        
    }

    @FXML
    private void closeBtnOnAction(ActionEvent event) {
        // Calling close() raises no close request, so the cleanup from show's handler is done here
        // as well.
        threadStatus = false;
        System.out.println("user close");
        EventBusHandler.removeListener(me);
        
        Window window = myScene.getWindow();
        if(window instanceof Stage) {
            ((Stage) window).close();
        }
    }
}
