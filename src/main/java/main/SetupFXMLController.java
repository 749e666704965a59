/*
 * Runs a modal setup window in which a user reads and writes the settings of a board connected
 * over the serial link held in the shared SystemData singleton. Each read button queues a
 * one-field "REQ," frame. Each write button checks its inputs, joins them into a comma-terminated
 * payload and queues it through sysData.comm.setTxArray, then opens an info popup. Replies are not
 * handled here: a thread started in initialize polls read flags on sysData.sensor every 100 ms
 * and, on the JavaFX thread, copies the stored values into the controls and clears each flag. The
 * constructor loads the FXML with this object as its controller, so initialize and the poller run
 * before show is called; closing the window stops the poller and unregisters from the event bus.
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
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Serves as both the owner of its stage and the FXML controller for it: the constructor builds the
 * stage, and show blocks until the user closes it.
 */
public class SetupFXMLController implements Initializable, EventBusListener {
    
    /**
     * Shared state: comm holds the port-open flag and the transmit queue, and sensor holds the
     * values the write handlers store plus the read results and their flags.
     */
    SystemData sysData = SystemData.getInstance();
    /**
     * Built in the constructor and owned by the parent stage passed in; it stays null if the FXML
     * fails to load.
     */
    private Stage myStage;
    private Scene myScene;
    /**
     * Cleared by the close handler on the JavaFX thread and read by the polling thread. Because it
     * is volatile, the poller sees the change on its next pass and ends within about 100 ms.
     */
    private volatile boolean threadStatus = true;
    private boolean eventBusSts = false;
    /**
     * Refers to this same object; the anonymous close handler uses it to pass the controller to
     * removeListener, matching the addListener call in the constructor.
     */
    SetupFXMLController me;
    
    @FXML
    private TextField deveuiText;
    @FXML
    private TextField appeuiText;
    @FXML
    private TextField appkeyText;
    @FXML
    private Button loraReadBtn;
    @FXML
    private Button loraWriteBtn;
    @FXML
    private TextField loraTimeText;
    @FXML
    private TextField ssidText;
    @FXML
    private TextField passwdText;
    @FXML
    private TextField wifiTimeText;
    @FXML
    private Button wifiReadBtn;
    @FXML
    private Button wifiWriteBtn;
    @FXML
    private TextField urlText;
    @FXML
    private TextField wifiidText;
    @FXML
    private CheckBox tempCheck;
    @FXML
    private CheckBox humiCheck;
    @FXML
    private CheckBox tvocCheck;
    @FXML
    private CheckBox lightCheck;
    @FXML
    private CheckBox coCheck;
    @FXML
    private CheckBox o3Check;
    @FXML
    private CheckBox co2Check;
    @FXML
    private CheckBox noiseCheck;
    @FXML
    private CheckBox dust25Check;
    @FXML
    private CheckBox dust10Check;
    @FXML
    private CheckBox no2Check;
    @FXML
    private CheckBox motionCheck;
    @FXML
    private CheckBox hchoCheck;
    @FXML
    private CheckBox testCheck;
    /**
     * initialize fixes the order of the items. The LoRa write sends the selected index, not its
     * text, and a read selects an item back by index.
     */
    @FXML
    private ComboBox<String> freqCombo;
    @FXML
    private CheckBox memoryCheck;
    @FXML
    private TextField memoryTimeText;
    @FXML
    private TextField filenameText;
    @FXML
    private TextField dateText;
    @FXML
    private Button loraWriteBtn1;
    @FXML
    private CheckBox nh3Check;
    @FXML
    private CheckBox dust01Check;
    @FXML
    private CheckBox H2SCheck;
    @FXML
    private CheckBox SO2Check;
    @FXML
    private CheckBox CH4Check;
    
    /**
     * Builds the window but does not show it. The parent becomes the owner, and WINDOW_MODAL
     * blocks input to the parent while this stage is open.
     */
    public SetupFXMLController(final Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("SetupFXML.fxml"));
            // Reuse this instance as the FXML controller instead of letting the loader create a new one
            loader.setControllerFactory((Class<?> type) -> {
                if(type == SetupFXMLController.class)
                    return this;
                try {
                    // Any other controller type requested by the FXML is built with its no-arg
                    // constructor. Checked exceptions are wrapped in RuntimeException so the
                    // lambda fits the factory signature, and runtime exceptions pass through
                    // unchanged.
                    return type.newInstance();
                } catch(RuntimeException e) {
                    throw e;
                } catch(Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // load injects the @FXML fields and calls initialize on this instance, so the polling
            // thread is already running before the stage exists.
            Parent root = loader.load();
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Setup");
            myStage.setResizable(false);   
            myStage.getIcons().add(new Image("/res32/setting32_orange.png"));    
            // The listener is registered only after a successful load; on IOException the code
            // prints a console message and skips registration.
            me = this;
            EventBusHandler.addListener(me);
        } catch(IOException ex) {
            System.out.println("SetupFXML Windows Load Error");
        }
    }     
    
    /**
     * Installs the close handler, then blocks in showAndWait until the stage is hidden, so callers
     * resume only after the dialog has ended.
     */
    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                // Stops the polling loop; otherwise the thread would keep posting updates to the
                // controls of a closed window.
                threadStatus = false;              
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }   
        });
        myStage.showAndWait();
    } 
    
    /**
     * Each send opens an InfoSFXMLController owned by the main application stage, not by this
     * dialog.
     */
    private void popupScreen() {
       InfoSFXMLController open = new InfoSFXMLController(sysData.primaryStage);
       open.show();
    }
    
    /**
     * Asks the board for its LoRa settings. The reply is not handled here; the poller applies it
     * later, once loraReadFlag is set.
     */
    @FXML
    void loraReadBtnOnAction(ActionEvent event) {
        // Every send handler has the same guard: with no open port nothing is queued, and the user
        // gets an alert instead of a popup.
        if(sysData.comm.comPort) {
            // All frames have the same shape: address 0x01, a function code for each action, a
            // length equal to the number of comma-terminated fields in the data, and the data
            // string. A read has one field, "REQ,".
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(0x01);
            txFormat.setFuncCode(0x19);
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
    void loraWriteBtnOnAction(ActionEvent event) {
        // DevEUI is not part of the write payload; it is only filled by a read. App EUI, app key
        // and interval must be non-empty and hold no comma.
        // The board splits fields at commas, so a comma inside one would shift the fields after it.
        if((appeuiText.getText()+appkeyText.getText()+loraTimeText.getText()).contains(",")) {
            SongUtil.messageBox("Information", "Comma invalid Alert", "Commas are not allowed.");
        } else if((appeuiText.getText().length() != 0) && (appkeyText.getText().length() != 0) && (loraTimeText.getText().length() != 0)) {
           if(sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(0x01);
                txFormat.setFuncCode(0x1a);
                txFormat.setLength(4);
                // Stores the combo index in shared state before sending; EU868, for example, is
                // index 1.
                sysData.sensor.loraFreq = freqCombo.getSelectionModel().getSelectedIndex();
                // Four fields, matching setLength(4). With App EUI "A1", key "K9", interval "60"
                // and KR920 (index 5) selected, the data is "A1,K9,60,5,". The interval goes out
                // as typed and is never parsed.
                String str = appeuiText.getText()+","+appkeyText.getText()+","+loraTimeText.getText()+","+sysData.sensor.loraFreq+",";
                txFormat.setTxData(str); 
                sysData.comm.setTxArray(txFormat); 
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
            }           
        }
        else {
            // Reached when any of the three required fields is empty.
            SongUtil.messageBox("Information", "Textfield is empty.", "Press ReadBtn to use.");
        }
    }
    
    /**
     * Asks for the Wi-Fi settings with its own function code; the poller fills the fields when
     * wifiReadFlag is set.
     */
    @FXML
    void wifiReadBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(0x01);
            txFormat.setFuncCode(0x1b);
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
    void wifiWriteBtnOnAction(ActionEvent event) {
        // The URL is not among the required fields but is still sent. An empty URL gives an empty
        // field, e.g. "net,pw,,30,7,", still five fields.
        // The board splits fields at commas, so a comma inside one would shift the fields after it.
        if((ssidText.getText()+passwdText.getText()+urlText.getText()+wifiTimeText.getText()+wifiidText.getText()).contains(",")) {
            SongUtil.messageBox("Information", "Comma invalid Alert", "Commas are not allowed.");
        } else if((ssidText.getText().length() != 0) && (passwdText.getText().length() != 0) && (wifiTimeText.getText().length() != 0) && (wifiidText.getText().length() != 0)) {
            if(sysData.comm.comPort) {
                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(0x01);
                txFormat.setFuncCode(0x1c);
                txFormat.setLength(5);
                // Five fields, matching setLength(5), in the order SSID, password, URL, interval,
                // ID. The text goes out as typed, and nothing is stored in sysData.sensor first.
                String str = ssidText.getText()+","+passwdText.getText()+","+urlText.getText()+","+wifiTimeText.getText()+","+wifiidText.getText()+",";
                txFormat.setTxData(str);  
                sysData.comm.setTxArray(txFormat);
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
            }
        }
        else {
            SongUtil.messageBox("Information", "Textfield is empty.", "Press ReadBtn to use.");
        }
    }
    
    /**
     * Clears only the Wi-Fi text fields. The values in sysData.sensor keep whatever was last read
     * or written.
     */
    @FXML
    void clearBtnOnAction(ActionEvent event) {
       ssidText.setText("");
       passwdText.setText("");
       urlText.setText("");
       wifiTimeText.setText("");
       wifiidText.setText(""); 
    }
    
    /**
     * Unchecks the sensor boxes that the write handler reads. The shared flags do not change until
     * a write or a read.
     */
    @FXML
    void senClrBtnOnAction(ActionEvent event) {
        tempCheck.setSelected(false);
        humiCheck.setSelected(false);
        tvocCheck.setSelected(false);
        lightCheck.setSelected(false);
        coCheck.setSelected(false);
        o3Check.setSelected(false);
        co2Check.setSelected(false);
        noiseCheck.setSelected(false);
        dust25Check.setSelected(false);
        dust10Check.setSelected(false);
        no2Check.setSelected(false);
        motionCheck.setSelected(false);
        hchoCheck.setSelected(false);
       
        nh3Check.setSelected(false);
        dust01Check.setSelected(false);
        H2SCheck.setSelected(false);
        SO2Check.setSelected(false);
        CH4Check.setSelected(false);
    }
    
    /**
     * Also empties DevEUI, which only a read fills again.
     */
    @FXML
    void loraClrBtnOnAction(ActionEvent event) {
        deveuiText.setText("");
        appeuiText.setText("");
        appkeyText.setText("");
        loraTimeText.setText("");    
    }
    
    /**
     * Requests the board's sensor enable flags; the poller maps the reply onto the checkboxes when
     * sensorReadFlag is set.
     */
    @FXML
    void senReadBtnOnAction(ActionEvent event) {
        if(sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(0x01);
            txFormat.setFuncCode(0x1d);
            txFormat.setLength(1);
            txFormat.setTxData("REQ,");  
            sysData.comm.setTxArray(txFormat); 
            popupScreen();
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }
    
    /**
     * Unlike the other writes, this one checks no fields; its only precondition is an open port.
     * Each checkbox is first copied into sysData.sensor as 1 or 0, and the payload is built from
     * those stored values.
     */
    @FXML
    void senWriteBtnOnAction(ActionEvent event) {       
        if(sysData.comm.comPort) {
            if(tempCheck.isSelected() == true) {
                sysData.sensor.tempCheck = 1;
            } else {
                sysData.sensor.tempCheck = 0;
            }
            if(humiCheck.isSelected() == true) {
                sysData.sensor.humiCheck = 1;
            } else {
                sysData.sensor.humiCheck = 0;
            }
            if(tvocCheck.isSelected() == true) {
                sysData.sensor.tvocCheck = 1;
            } else {
                sysData.sensor.tvocCheck = 0;
            }
            if(lightCheck.isSelected() == true) {
                sysData.sensor.lightCheck = 1;
            } else {
                sysData.sensor.lightCheck = 0;
            }
            if(coCheck.isSelected() == true) {
                sysData.sensor.coCheck = 1;
            } else {
                sysData.sensor.coCheck = 0;
            }
            if(o3Check.isSelected() == true) {
                sysData.sensor.o3Check = 1;
            } else {
                sysData.sensor.o3Check = 0;
            }
            if(co2Check.isSelected() == true) {
                sysData.sensor.co2Check = 1;
            } else {
                sysData.sensor.co2Check = 0;
            }
            if(noiseCheck.isSelected() == true) {
                sysData.sensor.noiseCheck = 1;
            } else {
                sysData.sensor.noiseCheck = 0;
            }
            if(dust25Check.isSelected() == true) {
                sysData.sensor.dust25Check = 1;
            } else {
                sysData.sensor.dust25Check = 0;
            }
            if(dust10Check.isSelected() == true) {
                sysData.sensor.dust10Check = 1;
            } else {
                sysData.sensor.dust10Check = 0;
            }
            if(no2Check.isSelected() == true) {
                sysData.sensor.no2Check = 1;
            } else {
                sysData.sensor.no2Check = 0;
            }
            if(motionCheck.isSelected() == true) {
                sysData.sensor.motionCheck = 1;
            } else {
                sysData.sensor.motionCheck = 0;
            }
            if(hchoCheck.isSelected() == true) {
                sysData.sensor.hchoCheck = 1;
            } else {
                sysData.sensor.hchoCheck = 0;
            }
            
            if(nh3Check.isSelected() == true) {
                sysData.sensor.nh3Check = 1;
            } else {
                sysData.sensor.nh3Check = 0;
            }
            if(dust01Check.isSelected() == true) {
                sysData.sensor.dust01Check = 1;
            } else {
                sysData.sensor.dust01Check = 0;
            }
            if(H2SCheck.isSelected() == true) {
                sysData.sensor.h2sCheck = 1;
            } else {
                sysData.sensor.h2sCheck = 0;
            }
            if(SO2Check.isSelected() == true) {
                sysData.sensor.so2Check = 1;
            } else {
                sysData.sensor.so2Check = 0;
            }
            if(CH4Check.isSelected() == true) {
                sysData.sensor.ch4Check = 1;
            } else {
                sysData.sensor.ch4Check = 0;
            }

            // Twenty fields, matching setLength(20).
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(0x01);
            txFormat.setFuncCode(0x1e);
            txFormat.setLength(20);

            // The order is fixed: thirteen sensor flags, then wifiCheck and loraCheck, which no
            // control here sets, so they go out as last held in sysData.sensor, then five more
            // sensor flags. The + before dust10Check is a unary plus on a number and leaves it
            // unchanged. With only temperature checked, wifiCheck 1 and loraCheck 0, the data is
            // "1,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,".
            String str = sysData.sensor.tempCheck+","+sysData.sensor.humiCheck+","+sysData.sensor.tvocCheck+
                           ","+sysData.sensor.lightCheck+","+sysData.sensor.coCheck+","+sysData.sensor.o3Check+
                           ","+sysData.sensor.co2Check+","+sysData.sensor.noiseCheck+","+sysData.sensor.dust25Check+","+
                           + sysData.sensor.dust10Check+","+sysData.sensor.no2Check+","+sysData.sensor.motionCheck+","
                           +sysData.sensor.hchoCheck+","+sysData.sensor.wifiCheck+","+sysData.sensor.loraCheck+","+
                           sysData.sensor.nh3Check+","+sysData.sensor.dust01Check+","+sysData.sensor.h2sCheck+","+
                           sysData.sensor.so2Check+","+sysData.sensor.ch4Check+",";
            txFormat.setTxData(str);
            sysData.comm.setTxArray(txFormat); 
            popupScreen();           
        } else {
            System.out.println("Comport Open Error");
            SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
        }
    }
    
    /**
     * Requests the logging settings; the poller applies them when dataLogReadFlag is set.
     */
    @FXML
    void logReadBtnOnAction(ActionEvent event) {
       if(sysData.comm.comPort) {
            CommFormat txFormat = new CommFormat();
            txFormat.setAddr(0x01);
            txFormat.setFuncCode(0x1f);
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
    void logWriteBtnOnAction(ActionEvent event) {
        // Interval, file name and date must be non-empty; the memory checkbox may be in either
        // state.
        // The board splits fields at commas, so a comma inside one would shift the fields after it.
        if((filenameText.getText()+dateText.getText()).contains(",")) {
            SongUtil.messageBox("Information", "Comma invalid Alert", "Commas are not allowed.");
        } else if((memoryTimeText.getText().length() != 0) && (filenameText.getText().length() != 0) && (dateText.getText().length() != 0)) {
            if(sysData.comm.comPort) {
                // Either state of the box is sent: checked becomes 1 and unchecked becomes 0.
                if(memoryCheck.isSelected() == true) {
                    sysData.sensor.dataStartFlag = 1;
                } else {
                    sysData.sensor.dataStartFlag = 0;
                }

                // Integer.parseInt throws NumberFormatException for text that is not a decimal
                // int, such as "10s"; dataStartFlag has already been stored by then, and no frame
                // is queued. Input "030" becomes 30, so the payload carries the number in normal
                // form.
                sysData.sensor.dataInterval = Integer.parseInt(memoryTimeText.getText());          
                // The shared buffers are cleared with setLength(0) and refilled in place, not
                // replaced with new objects.
                sysData.sensor.dataLogName.setLength(0);
                sysData.sensor.dataLogName.append(filenameText.getText());
                sysData.sensor.dataStartDate.setLength(0);
                sysData.sensor.dataStartDate.append(dateText.getText());

                CommFormat txFormat = new CommFormat();
                txFormat.setAddr(0x01);
                txFormat.setFuncCode(0x20);
                txFormat.setLength(4);

                // Four fields: flag, interval, name and date. A checked box, "030", "log1" and
                // date D give "1,30,log1,D,".
                String txdata = sysData.sensor.dataStartFlag+","+sysData.sensor.dataInterval+","
                               +sysData.sensor.dataLogName+","+sysData.sensor.dataStartDate+",";
                txFormat.setTxData(txdata); 
                sysData.comm.setTxArray(txFormat); 
                popupScreen();
            } else {
                System.out.println("Comport Open Error");
                SongUtil.messageBox("Information", "Comport Open Alert", "Open the communication port and use it.");
            }
        }
        else {
            SongUtil.messageBox("Information", "Textfield is empty.", "Press ReadBtn to use.");
        }
    }

    @FXML
    void logClrBtnOnAction(ActionEvent event) {
        // Resets only the controls; the shared logging values stay as they were.
        memoryCheck.setSelected(false);
        memoryTimeText.setText("");
        filenameText.setText("");
        dateText.setText(""); 
    }
    
    /**
     * Puts the current time into the date field in SongUtil's format; nothing is sent until the
     * write button is pressed.
     */
    @FXML
    void logNowBtnOnAction(ActionEvent event) {
        dateText.setText(SongUtil.nowDateTimeToFormatString());         
    }
    
    /**
     * FXMLLoader calls this during the constructor's load, after field injection and before the
     * stage exists.
     */
    public void initialize(URL url, ResourceBundle rb) {
        freqCombo.getItems().add("AS923");
        freqCombo.getItems().add("EU868");
        freqCombo.getItems().add("AU915");
        freqCombo.getItems().add("US915");
        freqCombo.getItems().add("IN865");
        freqCombo.getItems().add("KR920");
        // Index 0, AS923, is the default until a read selects the stored index.
        freqCombo.getSelectionModel().select(0);  
        // Only logs the choice; the write handler reads the index from the combo when its button
        // is pressed.
        freqCombo.setOnAction((event2) -> {
            System.out.println(freqCombo.getSelectionModel().getSelectedItem());
            int selFreq = freqCombo.getSelectionModel().getSelectedIndex();
            System.out.println("Index="+selFreq);
        });  
        
        // Poll the shared sensor data and refresh the fields whenever a read response has arrived
        new Thread(() -> {
            // Runs one pass every 100 ms. An interrupt is swallowed, so only threadStatus ends the
            // loop.
            while(threadStatus) {
                try {
                    Thread.sleep(100);
                } catch(InterruptedException e) {}
                            
                // Flags and controls are read, set and cleared only on the JavaFX thread, because
                // controls may only be touched there. A Runnable is posted on every pass even when
                // no flag is set.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Each flag is cleared after its values are copied, so a reply is applied
                        // once. Later edits in the fields are not overwritten until another read
                        // sets the flag again.
                        if(sysData.sensor.loraReadFlag) {
                            deveuiText.setText(sysData.sensor.loraDevEui.toString());
                            appeuiText.setText(sysData.sensor.loraAppEui.toString());
                            appkeyText.setText(sysData.sensor.loraAppKey.toString());
                            loraTimeText.setText(Integer.toString(sysData.sensor.loraInterval)); 
                            // Selects by the stored index, which relies on the item order set
                            // above.
                            freqCombo.getSelectionModel().select(sysData.sensor.loraFreq); 
                            sysData.sensor.loraReadFlag = false;
                        }
                        if(sysData.sensor.wifiReadFlag) {
                            ssidText.setText(sysData.sensor.wifiSSID.toString());
                            passwdText.setText(sysData.sensor.wifiPasswd.toString());
                            urlText.setText(sysData.sensor.wifiURL.toString());
                            wifiTimeText.setText(Integer.toString(sysData.sensor.wifiInterval)); 
                            wifiidText.setText(sysData.sensor.wifiID.toString());
                            sysData.sensor.wifiReadFlag = false;
                        }
                        if(sysData.sensor.dataLogReadFlag) {
                            filenameText.setText(sysData.sensor.dataLogName.toString());
                            dateText.setText(sysData.sensor.dataStartDate.toString());
                            memoryTimeText.setText(Integer.toString(sysData.sensor.dataInterval)); 
                            // Only the value 1 checks the box and any other value unchecks it; the
                            // sensor checkboxes below follow the same rule.
                            if(sysData.sensor.dataStartFlag == 1) {
                                memoryCheck.setSelected(true);
                            } else {
                                memoryCheck.setSelected(false);
                            }
                            sysData.sensor.dataLogReadFlag = false;
                        }
                        // Maps the stored 1/0 flags back onto the checkboxes, the reverse of the
                        // write handler. wifiCheck and loraCheck have no checkbox here and are not
                        // shown.
                        if(sysData.sensor.sensorReadFlag) {
                            if(sysData.sensor.tempCheck == 1) {
                                tempCheck.setSelected(true);
                            } else {
                                tempCheck.setSelected(false);
                            }
                            if(sysData.sensor.humiCheck == 1) {
                                humiCheck.setSelected(true);
                            } else {
                                humiCheck.setSelected(false);
                            }
                            if(sysData.sensor.tvocCheck == 1) {
                                tvocCheck.setSelected(true);
                            } else {
                                tvocCheck.setSelected(false);
                            }
                            if(sysData.sensor.lightCheck == 1) {
                                lightCheck.setSelected(true);
                            } else {
                                lightCheck.setSelected(false);
                            }
                            if(sysData.sensor.coCheck == 1) {
                                coCheck.setSelected(true);
                            } else {
                                coCheck.setSelected(false);
                            }
                            if(sysData.sensor.o3Check == 1) {
                                o3Check.setSelected(true);
                            } else {
                                o3Check.setSelected(false);
                            }
                            if(sysData.sensor.co2Check == 1) {
                                co2Check.setSelected(true);
                            } else {
                                co2Check.setSelected(false);
                            }
                            if(sysData.sensor.noiseCheck == 1) {
                                noiseCheck.setSelected(true);
                            } else {
                                noiseCheck.setSelected(false);
                            }
                            if(sysData.sensor.dust25Check == 1) {
                                dust25Check.setSelected(true);
                            } else {
                                dust25Check.setSelected(false);
                            }
                            if(sysData.sensor.dust10Check == 1) {
                                dust10Check.setSelected(true);
                            } else {
                                dust10Check.setSelected(false);
                            }
                            if(sysData.sensor.no2Check == 1) {
                                no2Check.setSelected(true);
                            } else {
                                no2Check.setSelected(false);
                            }
                            if(sysData.sensor.motionCheck == 1) {
                                motionCheck.setSelected(true);
                            } else {
                                motionCheck.setSelected(false);
                            }
                            if(sysData.sensor.hchoCheck == 1) {
                                hchoCheck.setSelected(true);
                            } else {
                                hchoCheck.setSelected(false);
                            }
                            
                            
                            if(sysData.sensor.nh3Check == 1) {
                                nh3Check.setSelected(true);
                            } else {
                                nh3Check.setSelected(false);
                            }
                            if(sysData.sensor.dust01Check == 1) {
                                dust01Check.setSelected(true);
                            } else {
                                dust01Check.setSelected(false);
                            }
                            if(sysData.sensor.h2sCheck == 1) {
                                H2SCheck.setSelected(true);
                            } else {
                                H2SCheck.setSelected(false);
                            }
                            if(sysData.sensor.so2Check == 1) {
                                SO2Check.setSelected(true);
                            } else {
                                SO2Check.setSelected(false);
                            }
                            if(sysData.sensor.ch4Check == 1) {
                                CH4Check.setSelected(true);
                            } else {
                                CH4Check.setSelected(false);
                            }

                                                      
                            sysData.sensor.sensorReadFlag = false;
                        }
                    }
                });
            }
        }).start();   
    }   

    /**
     * Required by EventBusListener. The body is empty, so events delivered while the controller is
     * registered have no effect.
     */
    @Override
    public void onEvent(String id, String event) {

    }
}
