/*
 * Runs a modal CH4 calibration window. The constructor loads CH4CalFXML.fxml with itself as
 * controller and registers on the event bus, and show() blocks until the window closes. Meanwhile
 * initialize() starts a thread that once a second copies the before and after CH4 readings, and
 * fresh A/B constants when flagged, from sysData.sensor onto the form. The read and write buttons
 * queue framed requests with codes 59 and 60 on sysData.comm and open an info popup. Closing by
 * button or title bar sets threadStatus false, ending the poll loop, and removes the listener.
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

public class CH4CalFXMLController implements Initializable,EventBusListener {
    SystemData sysData = SystemData.getInstance();

    private Stage myStage;
    private Scene myScene;
    /**
     * Written on the FX thread at close and read by the polling thread, hence volatile; once it is
     * false, the loop exits after its current sleep.
     */
    private volatile boolean threadStatus = true; 
    private boolean eventBusSts = false;
    /**
     * Kept for the close handler in show(), where this would refer to the anonymous EventHandler
     * rather than the controller.
     */
    CH4CalFXMLController me;
    
    @FXML
    private TextField beforeCH4Text;

    @FXML
    private TextField afterCH4Text;

    @FXML
    private TextField CH4calBText;

    @FXML
    private TextField CH4calAText;
	
	public CH4CalFXMLController(Stage parent) {
    	try {
		    FXMLLoader loader = new FXMLLoader(getClass().getResource("CH4CalFXML.fxml"));
		    // Hands the loader this already-built instance, so the @FXML fields and initialize()
		    // land on the object that owns myStage; any other type is built with its no-argument
		    // constructor, and checked exceptions are wrapped.
		    loader.setControllerFactory((Class<?> type) -> {
		        if(type == CH4CalFXMLController.class) {
		            return this;
		        } else {
		            try {
		                return type.newInstance();
		            } catch (RuntimeException e) {
		                throw e;
		            } catch (Exception e) {
		                throw new RuntimeException(e);
		            }
		        }
		    });

		    // load() calls initialize() before returning, so the polling thread is already running
		    // before the stage exists; on IOException only a message prints and myStage stays
		    // null.
		    Parent root = loader.load();
		    myScene =new Scene(root);

		    myStage =new Stage();
		    myStage.initOwner(parent);
		    myStage.initModality(Modality.WINDOW_MODAL);
		    myStage.setScene(myScene); 
		    myStage.setTitle("CH4 Sensor Calibration");  
	        myStage.setResizable(false); 
		    myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
		    		    
		    me = this;
		    EventBusHandler.addListener(this);

    	} catch (IOException ex) {
    		System.out.println("CH4CalFXML Windows Load Error");
    	}
    }
	
	public void show() {		    
	        // 윈도우 이벤트 처리 _ 기존 내용을 이벤트 헨들러로 오버라이드
            myStage.setOnCloseRequest(new EventHandler<WindowEvent>(){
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
        // Nothing is queued unless sysData.comm reports the port open; otherwise only a message
        // box appears.
        if(sysData.comm.comPort) {   //control port is open   
        	CommFormat txFormat = new CommFormat(); 
    		txFormat.setAddr(1);
    		txFormat.setFuncCode(59);  //read code 0x3b
    		// Length 1 matches the single payload field REQ; CommFormat.makeString writes it as
    		// 02, after code 59.
    		txFormat.setLength(1);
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
    	String calA = CH4calAText.getText();
    	String calB = CH4calBText.getText();
    	
    	if(!sysData.comm.comPort) {
    		System.out.println("Comport Open Error");
    		SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
    	} else if(NumberUtils.isParsable(calA) && NumberUtils.isParsable(calB)) {	
	    	CommFormat txFormat = new CommFormat(); 
	    	txFormat.setAddr(1);
	    	txFormat.setFuncCode(60);  //write code 0x3c
	    	txFormat.setLength(2);
		
			// The values go out as typed, each followed by a comma, e.g. A 1.02 and B -0.5 give
			// 1.02,-0.5, matching length 2.
			txFormat.setTxData(calA + "," + calB + ","); 		
			sysData.comm.setTxArray(txFormat);    		
			// The flag is set once the request is queued, not when the device answers.
			sysData.sensor.ch4CalFlag = true;  //calibration flag	
			
			System.out.println("CH4 CalData = " + calA + "," + calB);
			
			popupScreen();
    	} else { 
    		SongUtil.messageBox("Information", "Numeric invalid Alert", "Only numbers are allowed.");
    	}
    }
    
	public void initialize(URL url, ResourceBundle rb) {
		new Thread(() -> {
			while (threadStatus) {  //monitoring...
				// An interrupt is swallowed and the loop goes on; only threadStatus ends it.
				try {Thread.sleep(1000); } catch (InterruptedException ie) { }
				
				// Controls may only be touched on the JavaFX thread, so each update, including the
				// flag check and clear, is posted there.
				Platform.runLater(() -> {
					beforeCH4Text.setText(String.format("%3.1f", sysData.sensor.CH4Src));
					// While the flag is false the A/B fields keep whatever the user typed, so
					// polling does not overwrite an edit in progress.
					if(sysData.sensor.ch4ReadFlag) {   //개별 read 완료가 된경우 화면에 표시한다.
						CH4calAText.setText(String.format("%3.3f", sysData.sensor.calCH4A));
						CH4calBText.setText(String.format("%3.3f", sysData.sensor.calCH4B));
						sysData.sensor.ch4ReadFlag = false;
					}
					afterCH4Text.setText(String.format("%3.1f", sysData.sensor.CH4)); 
				});
			}
		}).start();  //monitoring thread start	
	}

	@Override
	public void onEvent(String id, String event) {
		
	}
    
    @FXML
    private void closeBtnOnAction(ActionEvent event) {
		
		// A loop already past its check may still post one more update after this.
		threadStatus = false;  //monitoring thread stop
		
		System.out.println("user close");
	    EventBusHandler.removeListener(me);
	    
	    // Stage.close() does not fire the close-request handler set in show(), so this method does
	    // the stop and unregister itself.
	    Window window = myScene.getWindow();
	    if (window instanceof Stage){
       	 ((Stage)window).close();
	   }
    }
	
}
