/*
 * Runs the front-end screens of the game on one canvas: a loading bar, the intro, the main and
 * pause menus, text pages, local and global score tables, the score-submission flow, mode and team
 * selection, Bluetooth host and join progress, and country selection. The int field state picks
 * what paint draws. keyPressed and onSelect change state, and some paint cases change it again
 * without drawing, so the screen after them only appears on a later repaint. tick animates team
 * selection and the connection bars, keeps the intro music going and asks for a repaint. Global
 * scores come over HTTP on their own thread and are split into the scores array for the scrolling
 * table.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One screen is live at a time, chosen by state; paint cases 10, 12, 16, 20 to 23, 61 and 62 draw
 * nothing of their own and only act, change state or hand the display to the race screen.
 */
public final class GameCanvas extends Canvas
{
    /**
     * Shared game object; the canvas reads screen size and centre, the race screen, the score
     * store and the score form from it, and switches the display through it.
     */
    FormulaFirestorm midlet;
    /**
     * MIDI player built in the constructor; if creating it fails the field stays null, and the
     * start and stop calls on it sit inside empty catch blocks.
     */
    Player introMusic;

    /**
     * Order is tied to onSelect, which sets state to 10 + menuIndex, giving 10 start, 11
     * instructions, 12 sound toggle, 13 top score, 14 global score, 15 about and 16 exit; entry 2
     * is rewritten by the sound toggle.
     */
    String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Score", "About Kestrel", "Exit"};
    /**
     * onSelect maps these to 20 + menuIndex: 20 continue, 21 new game, 22 main menu and 23 exit,
     * so reordering the labels changes what each one does.
     */
    String[] pauseMenuItems = {"Continue", "New Game", "Main menu", "Exit"};
    /**
     * Index 0 leads to team selection (state 31), index 1 to the create or join menu (state 32).
     */
    String[] modeItems = {"Single Player", "Multi Player"};
    /**
     * On the result screen index 0 opens the submit prompt (state 29) and index 1 goes back to
     * mode selection (state 30).
     */
    String[] submitItems = {"Submit Score", "Play again"};
    /**
     * Index 0 hosts through a new BluetoothServer (state 40); index 1 searches through a new
     * DeviceScanner (state 41).
     */
    String[] joinItems = {"create game", "join game"};

    /**
     * Each of these text arrays holds screen lines already broken to fit, drawn one entry per line
     * by drawCenteredLines; nothing wraps them at draw time.
     */
    String[] retrievalText = {"Retrieval of Global", "Scorecard will", "depend on", "carrier networks", "and handset", "compatibility."};
    String[] submitText = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    String[] aboutText = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding", "but yet deliciously", "prepared menu of", "games @", "www.kestrelgames.example.", "What r u waiting for?", "Get Hooked!"};
    String[] instructionText = {"Use 4&6 to control", "your sleigh.", "Acceleration is", "automatic and you", "need to complete", "5 laps in the", "shortest time to","set a high score."};


    /**
     * menuIndex is shared by the main menu, the pause menu and the two-item result menu, so it is
     * reset to 0 where the code moves between them.
     */
    int menuIndex, modeIndex, joinMenuIndex;
    /**
     * teamIndex runs 0 to 3 and picks the blue, green, red or yellow car on the team and ranking
     * screens; carOffset drives the team-selection slide, with 120 meaning the car is at rest.
     */
    int teamIndex, carOffset;
    /**
     * loadProgress grows by 5 per loading paint up to 100; frame counts ticks in states 40 and 41
     * and wraps from 34 back to 0.
     */
    int state, loadProgress, frame;
    /**
     * 0 while sound is on, 1 while it is off; tick only restarts the music when this is 0.
     */
    int soundOff;
    /**
     * Filled by parseScores with one display line per global entry and shown five at a time from
     * scrollOffset in state 28.
     */
    String[] scores;
    int scoreCount, scrollOffset;
    /**
     * Set to 1 by right and 2 by left on team selection; tick reads it when the car leaves the
     * screen to step teamIndex forward or back.
     */
    int scrollDir;
    /**
     * Index into peerNames, wrapped by up and down in state 41; peerNames is fetched again from
     * the scanner on every paint of that state.
     */
    int selectedPeer;
    String[] peerNames;
    /**
     * joinPending is set by fire in state 41 and cleared by the next paint after it asks for the
     * service; joinStarted makes the connected animation reset frame to 0 once; isHost picks the
     * car shown on the rankings screen.
     */
    boolean joinPending, joinStarted, isHost;
    GlyphFont font;
    /**
     * Two rows of three colours handed to GlyphFont.create; drawMenu switches the font between
     * setFrame(0) for the highlighted entry and setFrame(1) for the rest.
     */
    private static final int[][] fontColors =
    {
        {0x000000, 0xFFE2AB, 0x000000},
        {0x000000, 0xFFFFFF, 0x000000},
    };

    // soft key codes
    static final int KEY_SOFT1 = -6;
    /**
     * Raw key codes, compared with keyCode itself in the default branch of keyPressed, next to the
     * star and pound keys.
     */
    static final int KEY_SOFT2 = -7;

    /**
     * Holds the HTTP body read by fetchGlobalScores; parseScores then cuts it down entry by entry
     * as it splits it.
     */
    private String responseText;


    /**
     * Indexed by digit value, so digitImages[7] draws a 7 when the result score is laid out.
     */
    Image[] digitImages = new Image[10];

    /**
     * Frames and bar segments for the Bluetooth connection animation in states 40 and 41.
     */
    Image connectFrame1,
        connectFrame2,
        connectFrame3,
        connectBar,
        connectRed;

    Image teamBackground;

    Image btnSelected,
        btnNormal;

    Image introImage;

    Image menuBackground;

    Image logoImage,
        pressImage,
        carBlue,
        carGreen,
        carRed,
        carYellow,
        rankCarBlue,
        rankCarGreen,
        rankCarRed,
        rankCarYellow,
        scoreImage;


    /**
     * 26 letters, one for each row of countryNames, so countryRow indexes both the letter strip
     * and the list of countries in state 60.
     */
    String[] alphabet =
    {
        "a", "b", "c",
        "d", "e", "f",
        "g", "h", "i",
        "j", "k", "l",
        "m", "n", "o",
        "p", "q", "r",
        "s", "t", "u",
        "v", "w", "x",
        "y", "z"
    };

    /**
     * countryRow runs 0 to 25; countryCol indexes within the chosen row and is reset to 0 whenever
     * the row changes, because rows differ in length.
     */
    int countryRow, countryCol;
    String[][] countryNames;

    /**
     * Images are loaded before anything else, then the country table is built, then the intro
     * music player is created; a failure in the music step is printed and construction still
     * completes.
     */
    public GameCanvas(FormulaFirestorm midlet)
    {
        this.midlet = midlet;
        loadImages();

        // Rows follow alphabet order and every row ends with "other", so each letter, including w
        // and x whose rows hold only "other", has at least one entry and countryCol 0 is always
        // valid.
        countryNames = new String[][] {
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"},
            {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
            {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"},
            {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"},
            {"other"},
            {"other"},
            {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"}
        };

        try{

            // The MIDI data is read from a bundled resource; IOException and MediaException are
            // each reported and leave introMusic as whatever was assigned before the failure.
            introMusic = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            introMusic.prefetch();
            introMusic.realize();

        } catch (IOException e){
            System.out.println(e+"");
        } catch (MediaException e){
            e.printStackTrace();
        }
    }

    /**
     * All loading sits in one try block whose catch is empty, so the first resource that fails
     * stops every later assignment and leaves those fields null.
     */
    final void loadImages()
    {
        try{

            // Files 0.png to 9.png under /sbg become digitImages[0] to digitImages[9], matching
            // each digit to its index.
            for(int i = 0; i < 10; ++i){
                digitImages[i] = Image.createImage("/sbg/"+i+".png");
            }
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
            menuBackground = Image.createImage("/menubg.png");
            pressImage = Image.createImage("/pess.png");
            carBlue = Image.createImage("/carB.png");
            carGreen = Image.createImage("/carG.png");
            carRed = Image.createImage("/carR.png");
            carYellow = Image.createImage("/carY.png");
            rankCarBlue = Image.createImage("/ranking/carB.png");
            rankCarGreen = Image.createImage("/ranking/carG.png");
            rankCarRed = Image.createImage("/ranking/carR.png");
            rankCarYellow = Image.createImage("/ranking/carY.png");
            btnSelected = Image.createImage("/btn0.png");
            btnNormal = Image.createImage("/btn.png");
            scoreImage = Image.createImage("/score.png");
            teamBackground = Image.createImage("/teambg.png");

            // The font is built halfway through the list; if an earlier image fails, font stays
            // null and any menu that calls font.setFrame will throw.
            font = GlyphFont.create("/a_font.fnt", fontColors);
            connectFrame1 = Image.createImage("/connecting/l1.png");
            connectFrame2 = Image.createImage("/connecting/l2.png");
            connectFrame3 = Image.createImage("/connecting/l3.png");
            connectBar = Image.createImage("/connecting/bar.png");
            connectRed = Image.createImage("/connecting/red.png");

        } catch(Exception e){

        }
    }

    /**
     * Called by paint in states 61 and 62 just before System.gc(), so these references can be
     * collected before the race screen loads its own images.
     */
    private void unloadImages(){
        // null-out all image references to free memory
        for(int i = 0; i < 10; ++i){
            digitImages[i] = null;
        }
        logoImage = null;
        introImage = null;
        menuBackground = null;
        pressImage = null;
        carBlue = null;
        carGreen = null;
        carRed = null;
        carYellow = null;
        rankCarBlue = null;
        rankCarGreen = null;
        rankCarRed = null;
        rankCarYellow = null;
        btnSelected = null;
        btnNormal = null;
        scoreImage = null;
        teamBackground = null;
        font = null;
        connectFrame1 = null;
        connectFrame2 = null;
        connectFrame3 = null;
        connectBar = null;
        connectRed = null;
    }

    /**
     * Lines are spaced by lineHeight from y; with y 58 and lineHeight 11, as on the instructions
     * page, the fourth line (index 3) lands at 91. The x value and the TOP|LEFT anchor go to
     * BitmapFont unchanged.
     */
    private void drawCenteredLines(Graphics g, String[] lines, int x, int y, int lineHeight){
        for(int i = 0; i < lines.length; ++i){
            BitmapFont.drawSmallText(g, lines[i], x, y+i*lineHeight, g.TOP|g.LEFT, BitmapFont.fontImage2);
        }
    }

    /**
     * Rows are 16 pixels apart from y; with y 50 the entry at index 2 has its button at 82, its
     * text one pixel lower at 83, and, if highlighted, the selection marker at x 110, y 79.
     */
    private void drawMenu(Graphics g, String[] items, int index, int y){
        for(int i = 0; i < items.length; ++i){
            // The highlighted entry draws the same button as the others, uses font frame 0 instead
            // of 1 and gets the extra marker image drawn over it.
            if(i == index){
                g.drawImage(btnNormal, midlet.centerX, y+i*16, g.HCENTER|g.TOP);
                font.setFrame(0);
                font.drawText(g, items[i].toUpperCase(), midlet.centerX, y+i*16+1, g.HCENTER|g.TOP,
                    0xFFFFFFFF);
                g.drawImage(btnSelected, 110, y+i*16-3, g.HCENTER|g.TOP);
            } else {
                g.drawImage(btnNormal, midlet.centerX, y+i*16, g.HCENTER|g.TOP);
                font.setFrame(1);
                font.drawText(g, items[i].toUpperCase(), midlet.centerX, y+i*16+1, g.HCENTER|g.TOP,
                    0xFFFFFFFF);
            }
        }
    }

    /**
     * Shows at most four rows; once index reaches 4 the window starts at index - 3, keeping the
     * highlight on the last visible row. With six names and index 5, offset is 2, names 2 to 5 are
     * drawn and row 3 is highlighted.
     */
    private void drawScrollingMenu(Graphics g, String[] items, int index, int y){
        int shown = 4;
        int offset = 0;
        // Lists shorter than four draw only as many rows as they have, so items[i + offset] never
        // runs past the end.
        if((items.length)<4) shown = items.length;
        if(index>=4) offset = index-3;
        for(int i = 0; i<shown; ++i){
            if(i==index-offset){
                g.drawImage(btnNormal, midlet.centerX, y+i*16, g.HCENTER|g.TOP);
                font.setFrame(0);
                font.drawText(g, items[i+offset].toUpperCase(), midlet.centerX, y+i*16+1, g.HCENTER|g.TOP,
                    0xFFFFFFFF);
                g.drawImage(btnSelected, 110, y+i*16-3, g.HCENTER|g.TOP);
            } else {
                g.drawImage(btnNormal, midlet.centerX, y+i*16, g.HCENTER|g.TOP);
                font.setFrame(1);
                font.drawText(g, items[i+offset].toUpperCase(), midlet.centerX, y+i*16+1, g.HCENTER|g.TOP,
                    0xFFFFFFFF);
            }
        }
    }

    /**
     * Draws the screen for the current state, then always paints red over the area beyond
     * midlet.screenWidth and midlet.screenHeight.
     */
    public final void paint(Graphics g)
    {
        switch(state){
            case 0:
                // loading
                g.setColor(0xFFFFFF);
                // The loading screen fills the canvas in white before the logo and the progress
                // bar are drawn.
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                // Progress grows on each paint, not on a timer, so the bar moves as fast as
                // repaints arrive; 20 paints take it from 0 to 100.
                loadProgress+=5;
                g.drawImage(logoImage, midlet.centerX, midlet.centerY, g.HCENTER|g.VCENTER);
                g.setColor(0xFF0000);
                // The red track is 100 pixels wide at x 14, so loadProgress doubles as the black
                // fill width in pixels.
                g.fillRect(14, 140, 100, 8);
                g.setColor(0x000000);
                g.fillRect(14, 140, loadProgress, 8);
                // The equality test works because loadProgress starts at 0 and grows in steps of
                // 5, so it hits exactly 100 and moves on to the intro.
                if(loadProgress==100){
                    state = 1;
                    loadProgress = 0;
                }
                break;
            case 1:
                // intro
                g.drawImage(introImage, 0, 0, g.TOP|g.LEFT);
                break;
            case 2:
                // main menu
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                drawMenu(g, mainMenuItems, menuIndex, 50);
                break;
            case 3:
                // paused
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                drawMenu(g, pauseMenuItems, menuIndex, 50);
                break;
            case 10:
                // A race left through the pause menu (suspended still set) resumes directly in
                // state 61; otherwise the player picks a mode in state 30. Nothing is drawn here,
                // so the new screen appears on the next repaint.
                if(midlet.raceScreen.suspended){
                    // go straight to the race screen
                    state = 61;
                } else {
                    // otherwise choose a mode first
                    state = 30;
                }
                break;
            case 11:
                // instructions
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                g.setColor(0x04508b);
                g.fillRect(14, 50, 100, 100);

                // The instruction lines start at y 58 with 11 pixels between them, inside the
                // 100-pixel blue panel drawn just above.
                drawCenteredLines(g, instructionText, midlet.centerX, 58, 11);

                g.setColor(0x000000);
                // Black strip along the bottom that carries the back hint for this screen.
                g.fillRect(0, 146, 176, 14);
                BitmapFont.drawSmallText(g, "BACK(#)", 80, 149, 0, BitmapFont.fontImage2);
                break;
            // Toggles the music, swaps the label at mainMenuItems[2], goes back to the main menu
            // and asks for a repaint at once, so the menu shows the new label without waiting for
            // tick.
            case 12:
                // sound
                if(soundOff==0){
                    try{
                        introMusic.stop();
                    } catch(Exception e){}
                    soundOff = 1;
                    mainMenuItems[2] = "Sound OFF";
                    state = 2;
                    repaint();
                }
                else{
                    try{
                        introMusic.start();
                    } catch(Exception e){}
                    soundOff = 0;
                    mainMenuItems[2] = "Sound ON";
                    state = 2;
                    repaint();
                }
                break;
            case 13:
            {
                // top score
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                // Alternating dark bands behind the six rows of the top-five table, with a white
                // 2-pixel divider at x 50 between the rank and score columns.
                g.setColor(0x000000);
                g.fillRect(14, 50, 100, 20);
                g.setColor(0x3E3E3E);
                g.fillRect(14, 66, 100, 20);
                g.fillRect(14, 98, 100, 20);
                g.fillRect(14, 130, 100, 20);
                g.setColor(0x2A2A2A);
                g.fillRect(14, 82, 100, 20);
                g.fillRect(14, 114, 100, 20);

                g.setColor(0xFFFFFF);
                g.fillRect(50, 50, 2, 120);


                // Six rows 16 pixels apart from y 56: the header row, then ranks 1 to 5 beside the
                // five values read from midlet.scoreStore.scores.
                String[] bar = {"Top5", "1", "2", "3", "4", "5"};
                // This local array only holds the text for this table; it hides the field of the
                // same name, which holds the global list.
                String[] scores = {"Score", ""+midlet.scoreStore.scores[0], ""+midlet.scoreStore.scores[1],
                ""+midlet.scoreStore.scores[2], ""+midlet.scoreStore.scores[3], ""+midlet.scoreStore.scores[4]};
                for(int i = 0; i < bar.length; ++i){
                    BitmapFont.drawSmallText(g, bar[i], 30, 56+i*16, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, scores[i], 80, 56+i*16, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }

                g.setColor(0x000000);
                g.fillRect(0, 146, 176, 14);
                BitmapFont.drawSmallText(g, "BACK(#)", 80, 149, 0, BitmapFont.fontImage2);

                break;
            }
            case 14:
                // retrieval of
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                g.setColor(0x04508b);
                g.fillRect(14, 50, 100, 100);

                // The retrieval notice starts at y 70 with 12-pixel spacing; the star key or left
                // soft key starts the global fetch from this screen.
                drawCenteredLines(g, retrievalText, midlet.centerX, 70, 12);

                g.setColor(0x000000);
                g.fillRect(0, 146, 176, 14);
                BitmapFont.drawSmallText(g, "BACK(#)", 84, 149, 0, BitmapFont.fontImage2);

                BitmapFont.drawSmallText(g, "(*)CONTINUE", 2, 149, 0, BitmapFont.fontImage2);
                break;
            case 15:
                // about
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                g.setColor(0x04508b);
                g.fillRect(5, 50, 118, 110);

                // The about text starts at y 52 with 11-pixel spacing inside a 118 by 110 panel;
                // this screen draws no key hint.
                drawCenteredLines(g, aboutText, midlet.centerX, 52, 11);


                break;
            case 16:
                // exit
                midlet.destroyApp(false);
                // destroyApp is called with false before notifyDestroyed, so the midlet can clean
                // up before the platform is told it has ended.
                midlet.notifyDestroyed();
                break;
            case 20:
                // continue
                state = 10;
                break;
            case 21:
                // new game
                midlet.raceScreen.suspended = false;
                // New game clears the suspended flag so state 10 sends the player to mode
                // selection rather than back into the old race.
                state = 10;
                menuIndex = 0;
                break;
            case 22:
                // return to main menu
                menuIndex = 0;
                // Leaving through the pause menu resets menuIndex so the main menu opens on its
                // first entry.
                state = 2;
                break;
            case 23:
                // quit game
                state = 16;
                break;
            case 24:
				// Rankings
				g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);

				// On the rankings screen the host is shown in the blue car and a joining player in
				// the green one.
				if (isHost) {
					g.drawImage(rankCarBlue, midlet.centerX, 70, g.HCENTER|g.TOP);
				} else {
					g.drawImage(rankCarGreen, midlet.centerX, 70, g.HCENTER|g.TOP);
				}

				// Time box
				g.setColor(0x000000);
				g.fillRect(27, 110, 72, 18);
				g.setColor(0x353535);
				g.drawRect(27, 110, 72, 18);
				// The race time is drawn as minutes, seconds and hundredths with a fixed leading
				// zero before the minutes; twoDigits pads the other two fields, so 1 min 5 s 7
				// reads 01:05:07.
				BitmapFont.drawSmallText(g, "0"+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds)+":"+twoDigits(midlet.raceScreen.hundredths),
					midlet.centerX, 116, g.TOP|g.LEFT, BitmapFont.fontImage2);

				// Menu
				g.drawImage(btnNormal, midlet.centerX, 140, g.HCENTER|g.TOP);
				font.setFrame(1);
				font.drawText(g, "Enter".toUpperCase(), midlet.centerX, 141, g.HCENTER|g.TOP,
					0xFFFFFFFF);
				break;
			case 25:
                // new race or submit
				g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
								// The result score is drawn as four digit images at x 22, 43, 64
								// and 85, padded with leading zeros.
								g.drawImage(scoreImage, midlet.centerX, 60, g.HCENTER|g.TOP);

                // Each branch takes one digit count within 0 to 9999 and fills the missing leading
                // places with zero images; for 357 the digits drawn are 0, 3, 5 and 7.
                if(midlet.raceScreen.score<10){
                    // only 1 digit
                    g.drawImage(digitImages[0], 84-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[0], 105-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[0], 126-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[midlet.raceScreen.score], 147-62, 85, g.TOP|g.LEFT);
                }
                else if(midlet.raceScreen.score>=10 && midlet.raceScreen.score<100){
                    // 2 digits
                    String score = ""+midlet.raceScreen.score;
                    g.drawImage(digitImages[0], 84-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[0], 105-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(0,1))], 126-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(1))], 147-62, 85, g.TOP|g.LEFT);
                }
                else if(midlet.raceScreen.score>=100 && midlet.raceScreen.score<1000){
                    // 3 digits
                    String score = ""+midlet.raceScreen.score;
                    g.drawImage(digitImages[0], 84-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(0,1))], 105-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(1,2))], 126-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(2))], 147-62, 85, g.TOP|g.LEFT);
                }
                else if(midlet.raceScreen.score>=1000 && midlet.raceScreen.score<10000){
                    // 4 digits
                    String score = ""+midlet.raceScreen.score;
                    g.drawImage(digitImages[Integer.parseInt(score.substring(0,1))], 84-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(1,2))], 105-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(2,3))], 126-62, 85, g.TOP|g.LEFT);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(3))], 147-62, 85, g.TOP|g.LEFT);
                }
				// The two-entry result menu sits below the digits at y 120, with menuIndex
				// choosing between submitting and playing again.
				drawMenu(g, submitItems, menuIndex, 120);
                break;
            case 26:
                // individual stats
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);

                // rank the player's time against the fixed times
                int position=0;
                // Ranks the player's time against three fixed times, 1:48.63, 1:56.01 and 1:58.80;
                // position is 0 for first and 3 for last, and any time under 1:48 keeps the
                // initial 0.
                if(midlet.raceScreen.minutes>=2){
                    position = 3;
                } else if(midlet.raceScreen.minutes==1&&midlet.raceScreen.seconds>=48){
                    // At exactly 1:48 the hundredths decide: 1:48.63 itself still counts as first,
                    // 1:48.64 as second; ties at 1:56.01 and 1:58.80 likewise go to the player.
                    if(midlet.raceScreen.seconds==48){
                        if(midlet.raceScreen.hundredths>63){
                            position = 1;
                        } else {
                            position = 0;
                        }
                    }
                    else if(midlet.raceScreen.seconds<56){
                        position = 1;
                    }
                    else if(midlet.raceScreen.seconds==56){
                        if(midlet.raceScreen.hundredths<=1){
                            position = 1;
                        } else {
                            position = 2;
                        }
                    }
                    else if(midlet.raceScreen.seconds<58){
                        // Example: 1:57.20 has minutes 1 and seconds 57, so it misses the 48 and
                        // 56 checks and falls here, landing third (position 2).
                        position = 2;
                    }
                    else if(midlet.raceScreen.seconds==58){
                        if(midlet.raceScreen.hundredths<=80){
                            position = 2;
                        } else {
                            position = 3;
                        }
                    }
                    else{
                        position = 3;
                    }
                }
                // Four podium slots, in rank order, sit at (23,52), (70,72), (23,95) and (70,115);
                // p1 is the player's car and p2 to p4 are the opponents' cars.
                int p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;

                // The player takes the slot matching position and the three opponent cars fill the
                // remaining slots in rank order; for position 2 the player sits at (23,95) and the
                // opponents at (23,52), (70,72) and (70,115).
                if(position==0){
                    p1x = 23;
                    p1y = 52;
                    p2x = 70;
                    p2y = 72;
                    p3x = 23;
                    p3y = 95;
                    p4x = 70;
                    p4y = 115;
                }
                else if(position==1){
                    p1x = 70;
                    p1y = 72;
                    p2x = 23;
                    p2y = 52;
                    p3x = 23;
                    p3y = 95;
                    p4x = 70;
                    p4y = 115;
                }
                else if(position==2){
                    p1x = 23;
                    p1y = 95;
                    p2x = 23;
                    p2y = 52;
                    p3x = 70;
                    p3y = 72;
                    p4x = 70;
                    p4y = 115;
                }
                else{
                    p1x = 70;
                    p1y = 115;
                    p2x = 23;
                    p2y = 52;
                    p3x = 70;
                    p3y = 72;
                    p4x = 23;
                    p4y = 95;
                }

                g.setColor(0x04508b);
                g.fillRect(4, 50, 120, 110);

                // draw cars
                switch(teamIndex){
                    // The player's car colour comes from teamIndex, chosen on the team selection
                    // screen.
                    case 0:
                        g.drawImage(rankCarBlue, p1x, p1y, g.TOP|g.LEFT);
                        break;
                    case 1:
                        g.drawImage(rankCarGreen, p1x, p1y, g.TOP|g.LEFT);
                        break;
                    case 2:
                        g.drawImage(rankCarRed, p1x, p1y, g.TOP|g.LEFT);
                        break;
                    case 3:
                        g.drawImage(rankCarYellow, p1x, p1y, g.TOP|g.LEFT);
                        break;
                }

                // All three reference cars share the opponent car's team colour and differ only in
                // slot.
                switch(midlet.raceScreen.opponentCar.team){
                    case 0:
                        g.drawImage(rankCarBlue, p3x, p3y, g.TOP|g.LEFT);
                        g.drawImage(rankCarBlue, p2x, p2y, g.TOP|g.LEFT);
                        g.drawImage(rankCarBlue, p4x, p4y, g.TOP|g.LEFT);
                        break;
                    case 1:
                        g.drawImage(rankCarGreen, p3x, p3y, g.TOP|g.LEFT);
                        g.drawImage(rankCarGreen, p2x, p2y, g.TOP|g.LEFT);
                        g.drawImage(rankCarGreen, p4x, p4y, g.TOP|g.LEFT);
                        break;
                    case 2:
                        g.drawImage(rankCarRed, p3x, p3y, g.TOP|g.LEFT);
                        g.drawImage(rankCarRed, p2x, p2y, g.TOP|g.LEFT);
                        g.drawImage(rankCarRed, p4x, p4y, g.TOP|g.LEFT);
                        break;
                    case 3:
                        g.drawImage(rankCarYellow, p3x, p3y, g.TOP|g.LEFT);
                        g.drawImage(rankCarYellow, p2x, p2y, g.TOP|g.LEFT);
                        g.drawImage(rankCarYellow, p4x, p4y, g.TOP|g.LEFT);
                        break;
                }

                // lap times
                if(position==0){
                    // Time labels sit beside the slots at (40,82), (90,102), (40,125) and
                    // (90,145), and the player's own time takes the label matching position.
                    BitmapFont.drawSmallText(g, "0"+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds) + ":" + twoDigits(midlet.raceScreen.hundredths), 40, 82, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:48:63", 90, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:56:01", 40, 125, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:58:80", 90, 145, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }
                else if(position==1){
                    BitmapFont.drawSmallText(g, "01:48:63", 40, 82, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "0"+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds) + ":" + twoDigits(midlet.raceScreen.hundredths), 90, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:56:01", 40, 125, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:58:80", 90, 145, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }
                else if(position==2){
                    BitmapFont.drawSmallText(g, "01:48:63", 40, 82, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:56:01", 90, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "0"+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds) + ":" + twoDigits(midlet.raceScreen.hundredths), 40, 125, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:58:80", 90, 145, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }
                else{
                    BitmapFont.drawSmallText(g, "01:48:63", 40, 82, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:56:01", 90, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    BitmapFont.drawSmallText(g, "01:58:80", 40, 125, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    // Only in the last-place branch are minutes of 10 or more drawn without the
                    // extra leading zero.
                    if(midlet.raceScreen.minutes<10){
                        BitmapFont.drawSmallText(g, "0"+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds) + ":" + twoDigits(midlet.raceScreen.hundredths), 90, 145, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    } else {
                        BitmapFont.drawSmallText(g, ""+midlet.raceScreen.minutes+":"+twoDigits(midlet.raceScreen.seconds) + ":" + twoDigits(midlet.raceScreen.hundredths), 90, 145, g.TOP|g.LEFT, BitmapFont.fontImage2);
                    }
                }

                break;
            case 28:
                // global score
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                g.setColor(0x04508b);
                g.fillRect(4, 50, 120, 100);

                g.setColor(0x2a2a2a);
                g.fillRect(10, 60, 108, 15);
                g.fillRect(10, 90, 108, 15);
                g.fillRect(10, 120, 108, 15);
                g.setColor(0x3e3e3e);
                g.fillRect(10, 75, 108, 15);
                g.fillRect(10, 105, 108, 15);

                // Shows up to five entries starting at scrollOffset, 15 pixels apart on
                // alternating bands, and stops early when fewer entries remain.
                for(int i = 0; i < 5 && i+scrollOffset < scores.length; ++i){
                    BitmapFont.drawSmallText(g, scores[i+scrollOffset], midlet.centerX, 63+i*15, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }

                // The two symbol characters act as scroll hints: one when entries lie above the
                // window, the other when more than five remain below it.
                if(scrollOffset>0){
                    BitmapFont.drawSmallText(g, "}", midlet.centerX, 136+6, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }
                if(scrollOffset<scores.length-5){
                    BitmapFont.drawSmallText(g, "{", midlet.centerX, 136, g.TOP|g.LEFT, BitmapFont.fontImage2);
                }

                g.setColor(0x000000);
                g.fillRect(0, 146, 176, 14);
                BitmapFont.drawSmallText(g, "BACK(#)", 80, 149, 0, BitmapFont.fontImage2);
                break;
            case 29:
                // submit score
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
                g.setColor(0x04508b);
                g.fillRect(5, 50, 118, 100);

                drawCenteredLines(g, submitText, midlet.centerX, 60, 11);

                g.setColor(0x000000);
                g.fillRect(0, 146, 176, 14);
                BitmapFont.drawSmallText(g, "No(#)", 95, 149, 0, BitmapFont.fontImage2);
                BitmapFont.drawSmallText(g, "(*)Yes", 5, 149, 0, BitmapFont.fontImage2);
                break;
            case 30:
                // mode
                g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);

				// Mode selection shows a title, the two-entry mode menu from y 62, and a fixed
				// note in a black box about asking a friend to create the game.
				font.setFrame(1);
				font.drawText(g, "Select Mode".toUpperCase(), midlet.centerX, 50, g.HCENTER|g.TOP,
					0xFFFFFFFF);

				drawMenu(g, modeItems, modeIndex, 62);

				g.setColor(0x000000);
				g.fillRect(0, 100, 176, 60);
				BitmapFont.drawSmallText(g, "If your handset does not", midlet.centerX, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "permit you to create a", midlet.centerX, 113, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "game Ask your friend", midlet.centerX, 124, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "to create the game and", midlet.centerX, 135, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "then join in.", midlet.centerX, 146, g.TOP|g.LEFT, BitmapFont.fontImage2);
                break;
			case 31:
				// team selection
				g.drawImage(teamBackground, 0, 0, g.TOP|g.LEFT);

				// Only one car is drawn, chosen by teamIndex, along with its team name at y 143;
				// the frame is set once for both.
				font.setFrame(1);

				switch (teamIndex) {
					case 0:
						// The car's x is 180 - carOffset: 180 while entering, 60 at rest when
						// carOffset is 120, and -200 at 380, when tick resets the slide and moves
						// to the next team.
						g.drawImage(carBlue, 180-carOffset, 60, g.HCENTER|g.TOP);
						font.drawText(g, "Team Dasher".toUpperCase(), midlet.centerX, 143, g.HCENTER|g.TOP,
							0xFFFFFFFF);
					break;
					case 1:
						g.drawImage(carGreen, 180-carOffset, 60, g.HCENTER|g.TOP);
						font.drawText(g, "Team Comet".toUpperCase(), midlet.centerX, 143, g.HCENTER|g.TOP,
							0xFFFFFFFF);
					break;
					case 2:
						g.drawImage(carRed, 180-carOffset, 60, g.HCENTER|g.TOP);
						font.drawText(g, "Team Rudolph".toUpperCase(), midlet.centerX, 143, g.HCENTER|g.TOP,
							0xFFFFFFFF);
					break;
					case 3:
						g.drawImage(carYellow, 180-carOffset, 60, g.HCENTER|g.TOP);
						font.drawText(g, "Team Vixen".toUpperCase(), midlet.centerX, 143, g.HCENTER|g.TOP,
							0xFFFFFFFF);
					break;
				}
				break;
			case 32:
				// create/join game
				g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);

				drawMenu(g, joinItems, joinMenuIndex, 60);

				g.setColor(0x000000);
				g.fillRect(0, 100, 176, 60);
				BitmapFont.drawSmallText(g, "If your handset does not", midlet.centerX, 102, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "permit you to create a", midlet.centerX, 113, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "game Ask your friend", midlet.centerX, 124, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "to create the game and", midlet.centerX, 135, g.TOP|g.LEFT, BitmapFont.fontImage2);
				BitmapFont.drawSmallText(g, "then join in.", midlet.centerX, 146, g.TOP|g.LEFT, BitmapFont.fontImage2);
				break;
			case 40:
				g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);

				g.setColor(0xFF0000);
				g.fillRect(2,48,124,78);
				g.setColor(0xFFFFFF);
				g.drawRect(2,48,124,78);

				String peerMessage;
				// A non-null remote name means a player has joined the hosted game; until then the
				// waiting animation below is drawn.
				if((peerMessage=midlet.bluetoothServer.getRemoteName()) != null)
				{
					// The first paint after the join restarts frame at 0 so the progress bar fills
					// from empty; joinStarted stops later paints from resetting it again.
					if(!joinStarted){ frame = 0; }
					joinStarted = true;

					// Three connection frames cycle as frame passes 10 and 20; frame is wrapped by
					// tick, so the first frame returns after each wrap.
					if(frame<10){
						g.drawImage(connectFrame1, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=10 && frame<20){
						g.drawImage(connectFrame2, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=20 && frame<32){
						g.drawImage(connectFrame3, midlet.centerX, 50, g.HCENTER|g.TOP);
					}

					g.drawImage(connectBar, 20, 80, g.TOP|g.LEFT);

					// Lit segments are added left to right, 8 pixels apart from x 25 to 97,
					// roughly one more every three frames, so the bar reads as progress.
					if(frame>0){
						g.drawImage(connectRed, 25, 83, g.TOP|g.LEFT);
					}

					if(frame>3){
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}

					if(frame>6){
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}

					if(frame>9){
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
					}

					if(frame>12){
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
					}

					if(frame>15){
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
					}

					if(frame>18){
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
					}

					if(frame>21){
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
					}

					if(frame>24){
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
					}

					if(frame>27){
						g.drawImage(connectRed, 97, 83, g.TOP|g.LEFT);
					}

					// frame goes up by one per tick and tick wraps it only on reaching 34, so
					// reaching 31 is certain and the match starts about 31 ticks after the join.
					if(frame>=31) // progress bar full: start the match
					{
						state=62;
					}

					// The joined player's name is shown above a fixed message line.
					BitmapFont.drawSmallText(g, peerMessage,
						midlet.centerX, 100, g.TOP|g.LEFT, BitmapFont.fontImage2);
					BitmapFont.drawSmallText(g, "has joined the game.",
							midlet.centerX, 113, g.TOP|g.LEFT, BitmapFont.fontImage2);
				}
				else
				{
					// While waiting, a block of three lit segments slides right by 8 pixels every
					// 4 frames, from x 25 at frames 0 to 3 up to x 81 at frames 28 to 31.
					if(frame<10){
						g.drawImage(connectFrame1, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=10 && frame<20){
						g.drawImage(connectFrame2, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=20 && frame<32){
						g.drawImage(connectFrame3, midlet.centerX, 50, g.HCENTER|g.TOP);
					}

					g.drawImage(connectBar, 20, 80, g.TOP|g.LEFT);

					if(frame<4){
						g.drawImage(connectRed, 25, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}
					else if(frame>=4 && frame<8){
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
					}
					else if(frame>=8 && frame<12){
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
					}
					else if(frame>=12 && frame<16){
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
					}
					else if(frame>=16 && frame<20){
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
					}
					else if(frame>=20 && frame<24){
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
					}
					else if(frame>=24 && frame<28){
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
					}
					else if(frame>=28 && frame<32){
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 97, 83, g.TOP|g.LEFT);
					}

					BitmapFont.drawSmallText(g, "Waiting for opponent",
							midlet.centerX, 100, g.TOP|g.LEFT, BitmapFont.fontImage2);
					BitmapFont.drawSmallText(g, "player to join the game.",
							midlet.centerX, 113, g.TOP|g.LEFT, BitmapFont.fontImage2);
				}
				break;
			case 41:
				g.drawImage(menuBackground, 0, 0, g.TOP|g.LEFT);
				// The device list is fetched again on every paint, so names found during the scan
				// show up without any key press.
				peerNames = midlet.scanner.getDeviceNames();

				// The service search for the chosen device runs here, on the paint call that
				// follows the fire key, and joinPending is cleared so it is asked only once per
				// press.
				if(joinPending){
					midlet.scanner.findService(peerNames[selectedPeer]);
					joinPending = false;
				}

				// Once the scanner reports a connection, the same fill-up bar as on the host side
				// runs and moves on to state 62 when it is full.
				if(midlet.scanner.connected)
				{
					g.setColor(0xFF0000);
					g.fillRect(2,48,114,78);
					g.setColor(0xFFFFFF);
					g.drawRect(2,48,114,78);

					if(!joinStarted){ frame = 0; }
					joinStarted = true;

					if(frame<10){
						g.drawImage(connectFrame1, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=10 && frame<20){
						g.drawImage(connectFrame2, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=20 && frame<32){
						g.drawImage(connectFrame3, midlet.centerX, 50, g.HCENTER|g.TOP);
					}

					g.drawImage(connectBar, 20, 80, g.TOP|g.LEFT);

					if(frame>0){
						g.drawImage(connectRed, 25, 83, g.TOP|g.LEFT);
					}

					if(frame>3){
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}

					if(frame>6){
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}

					if(frame>9){
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
					}

					if(frame>12){
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
					}

					if(frame>15){
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
					}

					if(frame>18){
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
					}

					if(frame>21){
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
					}

					if(frame>24){
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
					}

					if(frame>27){
						g.drawImage(connectRed, 97, 83, g.TOP|g.LEFT);
					}

					if(frame>=31) // progress bar full: start the match
					{
						state=62;
					}

					BitmapFont.drawSmallText(g, "Connection sucessful!",
						midlet.centerX, 100, g.TOP|g.LEFT, BitmapFont.fontImage2);
					BitmapFont.drawSmallText(g, "Ready to Play.",
							midlet.centerX, 113, g.TOP|g.LEFT, BitmapFont.fontImage2);
				}
				else if(peerNames != null){
					// While devices are listed but none is connected, the names appear as a
					// scrolling menu from y 65 with selectedPeer highlighted.
					drawScrollingMenu(g, peerNames, selectedPeer, 65);
				}
				else
				{
					// Before any device list exists, the sliding waiting animation is shown with a
					// note that Bluetooth is connecting.
					g.setColor(0xFF0000);
					g.fillRect(2,48,124,78);
					g.setColor(0xFFFFFF);
					g.drawRect(2,48,124,78);

					if(frame<10){
						g.drawImage(connectFrame1, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=10 && frame<20){
						g.drawImage(connectFrame2, midlet.centerX, 50, g.HCENTER|g.TOP);
					}
					else if(frame>=20 && frame<32){
						g.drawImage(connectFrame3, midlet.centerX, 50, g.HCENTER|g.TOP);
					}

					g.drawImage(connectBar, 20, 80, g.TOP|g.LEFT);

					if(frame<4){
						g.drawImage(connectRed, 25, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
					}
					else if(frame>=4 && frame<8){
						g.drawImage(connectRed, 33, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
					}
					else if(frame>=8 && frame<12){
						g.drawImage(connectRed, 41, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
					}
					else if(frame>=12 && frame<16){
						g.drawImage(connectRed, 49, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
					}
					else if(frame>=16 && frame<20){
						g.drawImage(connectRed, 57, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
					}
					else if(frame>=20 && frame<24){
						g.drawImage(connectRed, 65, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
					}
					else if(frame>=24 && frame<28){
						g.drawImage(connectRed, 73, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
					}
					else if(frame>=28 && frame<32){
						g.drawImage(connectRed, 81, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 89, 83, g.TOP|g.LEFT);
						g.drawImage(connectRed, 97, 83, g.TOP|g.LEFT);
					}

					BitmapFont.drawSmallText(g, "Connecting through",
						midlet.centerX, 100, g.TOP|g.LEFT, BitmapFont.fontImage2);
					BitmapFont.drawSmallText(g, "Bluetooth, please wait...",
						midlet.centerX, 112, g.TOP|g.LEFT, BitmapFont.fontImage2);
				}
				break;
            case 60:
                // country selection
                g.setColor(0xE9E9E9);
                // Country selection clears a 240 by 320 area in light grey, larger than the screen
                // size the rest of this canvas uses.
                g.fillRect(0, 0, 240, 320);

                // A title, two arrow symbols on either side of the letter strip, then up to 11
                // letters 10 pixels apart starting at x 13.
                BitmapFont.drawText(g, "your country",midlet.centerX,5, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                BitmapFont.drawText(g, "{",5,17, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                BitmapFont.drawText(g, "}",124,17, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);

                for(int i = 0; i < 11; ++i){
                    // Up to row 10 the strip shows a to k with the current letter highlighted;
                    // past it the strip shifts so the current letter stays in slot 10. For
                    // countryRow 15, letters f to p are shown and p is highlighted.
                    if(countryRow<11){
                        if(i==countryRow){
                            // pink
                            BitmapFont.drawText(g, alphabet[i],13+i*10,17, g.TOP|g.LEFT, 0, BitmapFont.pinkCapsImage);
                        } else {
                            // green
                            BitmapFont.drawText(g, alphabet[i],13+i*10,17, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                        }
                    } else {
                        // offset
                        if(i==10){
                            // pink
                            BitmapFont.drawText(g, alphabet[i+(countryRow-10)],13+i*10,17, g.TOP|g.LEFT, 0, BitmapFont.pinkCapsImage);
                        } else {
                            // green
                            BitmapFont.drawText(g, alphabet[i+(countryRow-10)],13+i*10,17, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                        }
                    }
                }

                // Rows with up to five countries are listed whole, 10 pixels apart from y 37; in
                // this list the selected name uses the green image and the rest the pink one.
                if(countryNames[countryRow].length<=5){
                    for(int i = 0; i < countryNames[countryRow].length; ++i){
                        if(i==countryCol){
                            // green
                            BitmapFont.drawText(g, countryNames[countryRow][i], midlet.centerX, 37+i*10, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                        } else {
                            // pink
                            BitmapFont.drawText(g, countryNames[countryRow][i], midlet.centerX, 37+i*10, g.TOP|g.LEFT, 0, BitmapFont.pinkCapsImage);
                        }
                    }
                } else {
                    // Longer rows show a five-name window: while countryCol is under 5 it shows
                    // names 0 to 4, after that it starts at countryCol - 4 so the selection stays
                    // on the fifth line. In row 18 with countryCol 7, names 3 to 7 are shown.
                    for(int i = 0; i < 5; ++i){
                        if(countryCol<5){
                            if(i==countryCol){
                                BitmapFont.drawText(g, countryNames[countryRow][i],midlet.centerX,37+i*10, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                            } else {
                                BitmapFont.drawText(g, countryNames[countryRow][i],midlet.centerX,37+i*10, g.TOP|g.LEFT, 0, BitmapFont.pinkCapsImage);
                            }
                        } else {
                            if(i==4){
                                BitmapFont.drawText(g, countryNames[countryRow][i+(countryCol-4)],midlet.centerX,37+i*10, g.TOP|g.LEFT, 0, BitmapFont.greenCapsImage);
                            } else {
                                BitmapFont.drawText(g, countryNames[countryRow][i+(countryCol-4)],midlet.centerX,37+i*10, g.TOP|g.LEFT, 0, BitmapFont.pinkCapsImage);
                            }
                        }
                    }
                    // The arrow symbols above and below the list are drawn only for rows that need
                    // the scrolling window.
                    BitmapFont.drawSmallText(g, "{", midlet.centerX, 30, g.TOP|g.LEFT, BitmapFont.fontImage1);
                    BitmapFont.drawSmallText(g, "}", midlet.centerX, 85, g.TOP|g.LEFT, BitmapFont.fontImage1);
                }

                // The press prompt image below the list; fire confirms the highlighted country in
                // onSelect.
                g.drawImage(pressImage,midlet.centerX,114,g.HCENTER|g.TOP);
                break;
            // Resumes a suspended race: the menu images are dropped and collected first, the race
            // screen reloads its images and car images, both pause flags are cleared, the ticker
            // is set to phase 1 and the display switches.
            case 61:
                // the race
                unloadImages();
                System.gc();
                midlet.raceScreen.loadImages();
                midlet.raceScreen.loadCarImages();
                midlet.raceScreen.suspended = false;
                midlet.raceScreen.paused = false;
                midlet.ticker.phase = 1;
                midlet.display.setCurrent(midlet.raceScreen);
                break;
			// Starts a fresh match from team selection or from a finished Bluetooth connection:
			// the countdown is armed again, images are swapped as in state 61 (without the
			// separate car image load), and resetRace runs before the display switches.
			case 62:
				//Match is now starting
				midlet.raceScreen.countdownDone=false;
				unloadImages();
				System.gc();
				midlet.raceScreen.loadImages();
                midlet.raceScreen.suspended = false;
                midlet.raceScreen.resetRace();
				midlet.ticker.phase = 1;
				midlet.display.setCurrent(midlet.raceScreen);
				break;
            default:
                break;
        }

        // fill the area outside the 128x160 screen
        g.setColor(0xff0000);
        // Red covers everything below screenHeight and right of screenWidth, so a canvas larger
        // than the layout shows no leftovers of earlier screens there.
        g.fillRect(0,midlet.screenHeight,midlet.screenWidth,100);
        g.fillRect(midlet.screenWidth,0,60,320);
    }

    /**
     * Handles every key: game actions first, then raw soft, star and pound codes in the default
     * branch; any exception thrown while handling a key is caught and dropped.
     */
    public final void keyPressed(int keyCode)
    {
        try {
            // The switch runs on the game action mapped from the key code, so navigation keys and
            // their number-key equivalents share branches.
            int action = getGameAction(keyCode);
            switch (action)
            {
                case FIRE:
                case KEY_NUM5:
                    onSelect();
                    return;
                case UP:
                case KEY_NUM2:
                    if (state == 2) {
                        // Up wraps from the first entry to the last: in the seven-entry main menu,
                        // index 0 becomes 6 (the exit entry).
                        menuIndex = menuIndex <= 0 ? menuIndex + mainMenuItems.length - 1 : menuIndex - 1;
                        return;
                    }
                    if (state == 3) {
                        menuIndex = menuIndex <= 0 ? menuIndex + pauseMenuItems.length - 1 : menuIndex - 1;
                        return;
                    }
                    // Moving up past the first peer wraps to the last; with no device list yet the
                    // key does nothing.
                    if(state==41){
                        if(peerNames != null){
                            selectedPeer--;
                            if(selectedPeer==-1){
                                selectedPeer = peerNames.length-1;
                            }
                        }
                        break;
                    }
                    if (state == 32) {
                        joinMenuIndex = joinMenuIndex <= 0 ? joinMenuIndex + joinItems.length - 1 : joinMenuIndex - 1;
                        return;
                    }
                    // The two-entry mode and result menus move between 0 and 1 without wrapping.
                    if (state == 30 && modeIndex == 1) {
                        --modeIndex;
                        return;
                    }
                    if (state == 25 && menuIndex == 1) {
                        --menuIndex;
                        return;
                    }
                    // Scrolling up stops at offset 0, so the global table never starts before its
                    // first entry.
                    if(state==28){
                        //global score
                        if(scrollOffset>0){
                            scrollOffset--;
                        }
                        break;
                    }
                    // Up and down move within the current row of countries and wrap at both ends,
                    // using that row's own length.
                    if(state==60){
                        // country selection
                        countryCol = countryCol <= 0 ? countryCol + countryNames[countryRow].length - 1 : countryCol - 1;
                        return;
                    }
                    break;
                case DOWN:
                case KEY_NUM8:
                    if (state == 2) {
                        // Down wraps from the last entry back to the first.
                        menuIndex = menuIndex >= mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                        return;
                    }
                    if (state == 3) {
                        menuIndex = menuIndex >= pauseMenuItems.length - 1 ? 0 : menuIndex + 1;
                        return;
                    }
                    if(state==41){
                        if(peerNames != null){
                            selectedPeer++;
                            if(selectedPeer==peerNames.length){
                                selectedPeer = 0;
                            }
                        }
                        break;
                    }
                    if (state == 32) {
                        joinMenuIndex = joinMenuIndex >= joinItems.length - 1 ? 0 : joinMenuIndex + 1;
                        return;
                    }
                    if (state == 30 && modeIndex == 0) {
                        ++modeIndex;
                        return;
                    }
                    if (state == 25 && menuIndex == 0) {
                        ++menuIndex;
                        return;
                    }
                    // Scrolling down stops once five entries remain in view, the same limit paint
                    // uses for its lower scroll hint.
                    if(state==28){
                        //global score
                        if(scrollOffset<scores.length-5){
                            scrollOffset++;
                        }
                        break;
                    }
                    if(state==60){
                        // country selection
                        countryCol = countryCol >= countryNames[countryRow].length - 1 ? 0 : countryCol + 1;
                        return;
                    }
                    break;
                case LEFT:
                case KEY_NUM4:
                    // Left and right only act while the car is at rest (carOffset 120); stepping
                    // to 130 hands the slide back to tick, which drives the car off and switches
                    // team at 380.
                    if (state == 31 && carOffset == 120) {
                        carOffset += 10;
                        scrollDir = 2;
                        return;
                    }
                    // Left and right step through the 26 letter rows, wrapping from 0 to 25 and
                    // back, and reset countryCol because the new row may be shorter.
                    if(state==60){
                        // country selection
                        countryRow = countryRow <= 0 ? countryRow + 25 : countryRow - 1;
                        countryCol = 0;
                        return;
                    }
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if (state == 31 && carOffset == 120) {
                        carOffset += 10;
                        scrollDir = 1;
                        return;
                    }
                    if(state==60){
                        // country selection
                        countryRow = countryRow >= 25 ? 0 : countryRow + 1;
                        countryCol = 0;
                        return;
                    }
                    break;
                default:
                    // These state-specific checks must stay before the generic star and soft key
                    // check further down, or these screens would fall through to onSelect instead.
                    if (keyCode == KEY_SOFT1 && state == 14 || keyCode == KEY_STAR && state == 14) {
                        // the network is not for the key's thread
                        new Thread(){
                            public void run(){
                                // The global fetch runs on its own thread so the network call does
                                // not block the key handler.
                                fetchGlobalScores();
                            }
                        }.start();
                        return;
                    }
                    if (keyCode == KEY_SOFT2 && state == 14 || keyCode == KEY_POUND && state == 14) {
                        state = 2;
                        return;
                    }
                    // Submitting marks the score form as submitted and shows it; after country
                    // selection, onSelect reads this flag to go on to the photo form.
                    if (keyCode == KEY_SOFT1 && state == 29 || keyCode == KEY_STAR && state == 29) {
                        // submit score
                        midlet.scoreForm.submitted = true;
                        midlet.display.setCurrent(midlet.scoreForm);
                        return;
                    }
                    if ((keyCode == KEY_SOFT2 && state == 32) || (keyCode == KEY_POUND && state == 32)) {
                        state = 30;
                        return;
                    }
					// Back on the host screen closes the Bluetooth server and returns to the main
					// menu.
					if ((keyCode == KEY_SOFT2 && state == 40) || (keyCode == KEY_POUND && state == 40)) {
                        midlet.bluetoothServer.close();
                        state = 2;
                        return;
                    }
					// Back while joining closes the scanner's channel and returns to the main
					// menu.
					if ((keyCode == KEY_SOFT2 && state == 41) || (keyCode == KEY_POUND && state == 41)) {
                        midlet.scanner.channel.close();
                        state = 2;
                        return;
                    }
                    // Declining online submission still saves the score locally, but only if it
                    // beats at least one of the five stored scores; otherwise the menu shows again
                    // with nothing written.
                    if ((keyCode == KEY_SOFT2 && state == 29) || (keyCode == KEY_POUND && state == 29)) {
                        // save score locally
                    	if(
                    		midlet.scoreStore.scores[0]>=midlet.raceScreen.score&&
                    		midlet.scoreStore.scores[1]>=midlet.raceScreen.score&&
                    		midlet.scoreStore.scores[2]>=midlet.raceScreen.score&&
                    		midlet.scoreStore.scores[3]>=midlet.raceScreen.score&&
                    		midlet.scoreStore.scores[4]>=midlet.raceScreen.score)
                    	{
                    		state = 2;
                    	}else{
                            midlet.scoreForm.insertScore();
                            midlet.scoreStore.save();
                            state = 2;
                        }
                        return;
                    }
                    // Any other star or left soft key press acts as select on the current screen.
                    if (keyCode == KEY_SOFT1 || keyCode == KEY_STAR) {
                        onSelect();
                        return;
                    }
                    // Pound or the right soft key returns to the main menu from the text, score
                    // and mode screens listed here.
                    if ((keyCode == KEY_SOFT2 || keyCode == KEY_POUND) && (state == 11 || state == 13 || state == 15 || state == 28 || state == 30)) {
                        state = 2;
                        return;
                    }
            }
        } catch (Exception e){
        }
    }

    /**
     * Fetches the global list and leaves parsing to parseScores; being synchronized, a second
     * fetch started by another key press waits until the first ends. On any failure the main menu
     * comes back.
     */
    private synchronized void fetchGlobalScores(){
        try{
            responseText = "";


            // Game name, player name and email each go through urlEncode before being added as
            // query parameters.
            String url = new StringBuffer().append("http://www.kestrelgames.example/backend/globalhighscore1.asp?")
            .append("game=")
            .append(urlEncode(midlet.gameName))
            .append("&name=")
            .append(urlEncode(midlet.scoreForm.submittedName))
            .append("&email=")
            .append(urlEncode(midlet.scoreForm.email))
            .toString();

            HttpConnection c = (HttpConnection) Connector.open(url);
            InputStream is = c.openInputStream();

            c.getLength();
            c.getResponseCode();

            int ch;
            // Each byte read becomes one char, so the response is treated as single-byte text; the
            // body is read until end of stream.
            while ((ch = is.read()) != -1) {
                responseText += (char) ch;
            }
            is.close();
            c.close();
            parseScores();
        } catch (Exception e){
            // some error
            state = 2;
            // Any failure in connecting, reading or parsing setup returns to the main menu and
            // prints the stack trace.
            e.printStackTrace();
        }
    }

    /** A part of the race clock in two digits, as the reference times show it. */
    private static String twoDigits(int value){
        // Pads values under 10 with one zero: 7 gives "07", 42 gives "42".
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * Percent-encodes the UTF-8 bytes of the value, keeping letters, digits and - _ . ~ as they
     * are; a space becomes %20 and é, two bytes in UTF-8, becomes %C3%A9. String.valueOf turns a
     * null value into the text "null".
     */
    private static String urlEncode(String value) throws UnsupportedEncodingException {
        // percent-encode everything except unreserved characters
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns the signed Java byte into 0 to 255, so bytes above 127
            // encode correctly.
            int octet = bytes[i] & 0xFF;
            if ((octet >= 'a' && octet <= 'z') || (octet >= 'A' && octet <= 'Z') || (octet >= '0' && octet <= '9')
                    || octet == '-' || octet == '_' || octet == '.' || octet == '~') {
                out.append((char) octet);
            } else {
                // The high four bits pick the first hex digit and the low four bits the second:
                // byte 0x2F gives %2F.
                out.append('%').append("0123456789ABCDEF".charAt(octet >> 4)).append("0123456789ABCDEF".charAt(octet & 0xF));
            }
        }
        return out.toString();
    }

    /**
     * Expects entries each followed by "~~", and reads the text after the first '{' to the end as
     * the entry count. For "A~~B~~C~~{3" the count is 3, scores becomes A, B and C, and the screen
     * switches to the global table when the last slot (index 2) is reached.
     */
    private void parseScores(){
        try{
            // split scores into relevant strings
            scoreCount = Integer.parseInt(responseText.substring(responseText.indexOf('{')+1,responseText.length()));
            scores = new String[scoreCount];
            int j = 0;
            // Each pass stores the text before the next "~~" in scores[j] and drops it and the
            // separator from responseText, so the loop ends when no separators remain.
            while(responseText.indexOf("~~")!=-1){
                scores[j] = responseText.substring(0,responseText.indexOf("~~"));
                responseText = responseText.substring(responseText.indexOf("~~")+2, responseText.length());
                if(j<scoreCount-1){
                    ++j;
                    if(j==scoreCount-1){
                        // get ready to show
                        state = 28;
                        // The global table is shown as soon as j reaches the last index, and the
                        // display is set back to midlet.mainScreen.
                        midlet.display.setCurrent(midlet.mainScreen);
                    }
                }
            }
        } catch(Exception e){
            // A malformed response, such as a missing or non-numeric count, falls back to the main
            // menu.
            state = 2;
            e.printStackTrace();
        }
    }

    /**
     * Acts on fire, the 5 key or the generic star and soft key press, according to the current
     * state.
     */
    private void onSelect()
    {
        switch(state){
            case 1:
                // intro to main menu
                state = 2;
                break;
            case 2:
                // Menu entries map straight onto states 10 to 16; starting a game also resets
                // menuIndex so the result menu later opens on its first entry.
                state = 10+menuIndex;
                if(state==10){
                    menuIndex = 0;
                }
                break;
            case 3:
                // Pause menu entries map onto states 20 to 23, which paint then acts on.
                state = 20+menuIndex;
                break;
            case 11:
                // return to main from instructions
                state = 2;
                break;
            case 13:
                // return to main from top score
                state = 2;
                break;
            case 15:
                // return to main from about screen
                state = 2;
                break;
            case 24:
                // From the rankings screen, fire opens the result menu with its first entry
                // highlighted.
                state = 25;
                menuIndex = 0;
                break;
            case 25:
                // submit or play again
                if(menuIndex==0){
                    // Choosing submit shows the online prompt, whose star and pound keys are
                    // handled in keyPressed.
                    state = 29;
                    //Submit
                } else {
                    state = 30;
                    menuIndex = 0;
                }
                break;
            case 26:
                // individual stats
                state = 25;
                break;
            case 28:
                // return to main from global top score
                state = 2;
                break;
            case 30:
                // single player/multiplayer
                if(modeIndex==0){
                    // single player
                    state = 31;
                    // Both modes reset teamIndex and carOffset, so team selection starts with the
                    // first team driving in from offset 0.
                    teamIndex = 0;
                    carOffset = 0;
                } else {
                    // multiplayer
                    state = 32;
                    teamIndex = 0;
                    carOffset = 0;
                }
                break;
            case 31:
                // start game
                if(carOffset==120){
                    // The game only starts while the car is at rest; a press during the slide is
                    // ignored.
                    state = 62;
                }
                break;
			case 32:
				// Clearing frame and joinStarted makes each new host or join attempt start its
				// animation from the beginning.
				frame=0;
				joinStarted = false;
				if(joinMenuIndex==0){
					//create game
					isHost=true;
					// Hosting creates a new server each time and shows the waiting screen in state
					// 40.
					midlet.bluetoothServer = new BluetoothServer();
					state=40;
				}else{
					//join game
					joinPending = false;
                    isHost = false;
                    selectedPeer = 0;
					// Joining creates a new scanner, resets the selection and clears any pending
					// join before state 41 starts listing devices.
					midlet.scanner = new DeviceScanner();
					state=41;
				}
				break;
			case 41:
                if(peerNames != null){
    				// Fire only queues a join when a device list exists; paint in state 41 then
    				// calls findService for the selected name.
    				joinPending = true;
                }
				break;
            case 60:
                // complete submission
                midlet.scoreForm.country = countryNames[countryRow][countryCol];
                // The chosen country is stored on the form before insertScore runs, and the stored
                // meta text is written as name::email::country:: before saving.
                midlet.scoreForm.insertScore();
                midlet.scoreStore.meta = "" + midlet.scoreForm.submittedName + "::"  + midlet.scoreForm.email + "::" + midlet.scoreForm.country + "::";
                midlet.scoreStore.save();

                // After an online submission the photo capture form is built and shown; a
                // local-only entry returns to the main menu.
                if(midlet.scoreForm.submitted){
                    midlet.photoForm = new CapturePhotoForm(midlet);
                    midlet.display.setCurrent(midlet.photoForm);
                } else {
                    state = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Advances one animation step for team selection or the connection screens, keeps the intro
     * music going outside loading and country selection while sound is on, then requests a
     * repaint.
     */
    public final void tick()
    {
        if(state==31){
            // car selection
            if(carOffset>=0&&carOffset<120){
                // Entering: the car moves 10 pixels per tick from offset 0 until it rests at 120;
                // left and right push it to 130 to start the exit.
                carOffset+=10;
            } else if(carOffset>120&&carOffset<380){
                // car drives off; at 380 switch to the next team
                carOffset+=10;
                // At 380 the car has left the screen; the offset goes back to 0 and teamIndex
                // steps in scrollDir's direction, wrapping between 0 and 3, so the next car drives
                // in.
                if(carOffset==380){
                    carOffset=0;
                    if(scrollDir==1){
                        if(teamIndex<3){
                            teamIndex++;
                        } else {
                            teamIndex=0;
                        }
                    } else if(scrollDir==2){
                        if(teamIndex>0){
                            teamIndex--;
                        } else {
                            teamIndex=3;
                        }
                    }
                }
            }
        }
		else if(state==40 || state==41){
			// frame counts 0 to 33 and wraps, which drives both the sliding waiting bar and the
			// fill-up bar in states 40 and 41.
			frame++;
			if(frame==34){
				frame=0;
			}
		}
        // start is called on every such tick while sound is on; any exception, including one from
        // a missing player, is ignored.
        if(state!=0&&state!=60){
            if(soundOff==0){
                try{
                    introMusic.start();
                } catch(Exception e){}
            }
        }
        // Each tick ends with a repaint, which is also what shows the state changes that paint
        // makes without drawing.
        repaint();
    }
}
