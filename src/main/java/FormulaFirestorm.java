/*
 * MIDlet entry point that builds the game's timer, phase ticker, full-screen canvases, forms and
 * score store, and loads the font images. On first start it schedules the ticker and shows the
 * main screen.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FormulaFirestorm extends MIDlet {

    Display display;
    Timer timer;
    PhaseTask ticker;
    GameCanvas mainScreen;
    RaceCanvas raceScreen;
    BitmapFont bitmapFont;
    BluetoothServer bluetoothServer;
    DeviceScanner scanner;
    ScoreStore scoreStore;
    CapturePhotoForm photoForm;
    ScoreSubmitForm2 uploadForm;
    ScoreSubmitForm scoreForm;
    String gameName= "Rudolph";
    
    int screenHeight= 160;
    int centerY= 80;
    int screenWidth= 128;
    int centerX= 64;
        
    public FormulaFirestorm() {
        display = Display.getDisplay(this);
        timer = new Timer();
        ticker = new PhaseTask(this);
        mainScreen = new GameCanvas(this);
        mainScreen.setFullScreenMode(true);
        raceScreen = new RaceCanvas(this);
        raceScreen.setFullScreenMode(true);
        uploadForm = new ScoreSubmitForm2(this);
        bitmapFont = new BitmapFont();       
        BitmapFont.loadImages();        
        // The score store is created before ScoreSubmitForm because that constructor reads
        // scoreStore.meta.
        scoreStore = new ScoreStore(this);
        scoreForm = new ScoreSubmitForm(this);
        }
    
    public void startApp() {   
        if (display.getCurrent() == null) { // a resume goes on with the ticker and screen it had
            // The ticker starts at once and runs every 60 ms, about 16 times a second.
            timer.schedule(ticker, 0, 60);            
            display.setCurrent(mainScreen);
        }
    }
    
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
