/*
 * JavaFX entry point: start() puts the primary stage and main controller in SystemData before
 * showing the window, so later windows can find both.
 */
package main;

import Data.SystemData;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Starts the program: the main window on the primary stage.
 */
public class Main extends Application {

    @Override
    public void start(Stage primaryStage) {
        SystemData sysData = SystemData.getInstance();
        sysData.primaryStage = primaryStage;
        MainFXMLController mainScreen = new MainFXMLController(primaryStage);
        sysData.mainScreen = mainScreen;
        mainScreen.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
