/*
 * Builds a window-modal popup from InfoSFXML.fxml with itself as controller, and joins the event
 * bus once loading succeeds. It leaves the bus on each of three paths: a title-bar close, the OK
 * button, or a "receive" event. That event arrives on the posting thread and is passed to the FX
 * thread before the OK handler runs. show() installs the title-bar cleanup, so it belongs after
 * construction.
 */
package main;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Request popup: shown after a request is sent, it closes itself when the board's answer posts
 * the "receive" event.
 */
public class InfoSFXMLController implements Initializable, EventBusListener {

    private Stage myStage;
    private Scene myScene;
    InfoSFXMLController me;

    @FXML private Button okBtn;

    public InfoSFXMLController(Stage parent) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("InfoSFXML.fxml"));
            // use this instance as the FXML controller
            loader.setControllerFactory((Class<?> type) -> {
                if (type == InfoSFXMLController.class) {
                    return this;
                } else {
                    // Any other controller type named in the FXML is built by its no-arg
                    // constructor. Checked failures are rethrown unchecked because the factory
                    // callback declares none.
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e) {
                        throw e;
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
            myStage.setTitle("Information");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/setting32_orange.png"));
            me = this;
            // Reached only when loading succeeded, so a popup whose FXML failed never joins the
            // bus.
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("InfoSFXML Windows Load Error");
        }
    }

    /**
     * Does not block: the caller goes on while the popup waits for the answer.
     */
    public void show() {
        myStage.setOnCloseRequest(we -> EventBusHandler.removeListener(me));
        myStage.show();
    }

    /**
     * Keeps the popup until the board answers.
     */
    public void btnDisable() {
        okBtn.setDisable(true);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void onEvent(String id, String event) {
        // Every registered popup gets the same event, so one "receive" closes all open popups; the
        // event text is not read.
        if (id.equals("receive")) {
            // onEvent runs on whichever thread posted, so the close is posted to the FX thread;
            // null is passed because the handler never reads its event.
            Platform.runLater(() -> okBtnOnAction(null));
        }
    }

    @FXML
    void okBtnOnAction(ActionEvent event) {
        // Stage.close() fires no close-request event, so the listener must be removed here as well
        // as in show()'s handler.
        EventBusHandler.removeListener(me);
        myStage.close();
    }
}
