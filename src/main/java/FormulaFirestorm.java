import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FormulaFirestorm extends MIDlet {

    Display display;
    Timer timer;
    PhaseTask ticker;
    GameCanvas mainScreen;
    RaceCanvas secondaryScreen;
    BitmapFont assets;
    BluetoothServer highScoresScreen;
    DeviceScanner scanner;
    ScoreStore gameCanvas;
    CapturePhotoForm titleScreen;
    ScoreSubmitForm2 menuScreen;
    ScoreSubmitForm scoreForm;
    String playerName= "Rudolph";
    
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
        secondaryScreen = new RaceCanvas(this);
        secondaryScreen.setFullScreenMode(true);
        menuScreen = new ScoreSubmitForm2(this);
        assets = new BitmapFont();       
        BitmapFont.loadImages();        
        gameCanvas = new ScoreStore(this);
        scoreForm = new ScoreSubmitForm(this);
        }
    
    public void startApp() {   
        if (display.getCurrent() == null) { // a resume goes on with the ticker and screen it had
            timer.schedule(ticker, 0, 60);            
            display.setCurrent(mainScreen);
        }
    }
    
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
