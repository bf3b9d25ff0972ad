/*
 * Runs one race of a top-down racing game on a MIDP canvas. It loads track, tree and car images,
 * steers and moves the player's car over a tiled map, draws the scrolling view with its heads-up
 * panel, and keeps laps, checkpoints and the race clock. Each call to update does one tick of
 * logic: countdown, steering, speed, clock, movement, checkpoint checks, contact with opponents,
 * and in two-player mode an exchange of positions with the other phone over Bluetooth. Every
 * update call ends with repaint, so paint draws the state that tick left. Car coordinates are in
 * half-pixel units (carX*50/100 is the map pixel) while the camera is in map pixels, and
 * mapTileIds is a 4x4 window of tile ids (row*100+column) that slides whenever tileX or tileY
 * leaves 0..128. paint and update use the sprites and controllers that resetRace creates, so the
 * images have to be loaded and resetRace run before the first tick.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RaceCanvas extends Canvas
{
	/**
	 * suspended is set when the player leaves to the menu and cleared when the race ends or the
	 * wait gives up; paused makes update skip all logic; raceOver is raised on the fifth lap;
	 * countdownDone gates steering and movement; hitCooldown stops repeated slowdowns from one
	 * contact; connecting switches paint to the waiting screen and update to the wait counter.
	 */
	boolean suspended,paused,raceOver,countdownDone,hitCooldown,connecting;
 	/**
 	 * waitTicks counts ticks spent waiting after the link drops, and the race is abandoned when it
 	 * reaches 500; connectFrame drives the waiting animation and is advanced by paint, cycling
 	 * from 0 up to 32.
 	 */
 	int waitTicks,connectFrame;

    /**
     * Race clock shown on the panel. update adds 9 to hundredths each tick and carries into
     * seconds and minutes, so the clock advances in steps of 9 hundredths rather than by real
     * time.
     */
    int minutes, seconds,hundredths;
    /**
     * speedKmh mirrors speed for the panel display; collisionTimer counts the 5 cooldown ticks
     * after a contact; peerCountdown holds the last number parsed from the other phone's message
     * between the 'f' and 'g' markers.
     */
    int speedKmh,collisionTimer,peerCountdown;
 
    /**
     * lap runs 0..5 and checkpoint 0..19 within a lap. cameraX/cameraY are the map pixel at the
     * top-left of the screen, while carX/carY are in half-pixel units, so the car is drawn at
     * carX*50/100 - cameraX.
     */
    int lap, checkpoint, countdownTick,score, cameraX, cameraY, carX, carY;
 
    /**
     * speed is the number of car units moved per tick along the heading, rising to 12. fracX/fracY
     * hold thousandths of a unit that diagonal moves have not yet turned into whole steps.
     */
    int speed, fracX, fracY;
    /**
     * Whole units moved on each axis by the last diagonal step of moveCar; kept as fields only
     * because moveCar writes them.
     */
    int deltaX, deltaY;
    /**
     * Offset of the car inside the current 128-unit map cell. isOnTrack uses it to decide which
     * neighbouring tiles to test, and update slides the tile window when it leaves 0..128.
     */
    int tileX, tileY;
    /**
     * tickCounter toggles the alternate animation frames every 3 ticks; frameTick paces
     * acceleration; steerFrame is the heading 0..15 (clockwise from up) plus 100 while the
     * alternate frame shows; steerDir is 0 for no turn, 1 for right, 2 for left; steerTick paces
     * turning.
     */
    int tickCounter, frameTick, steerFrame, steerDir, steerTick;
  
    /**
     * Owner object giving access to screen size, centre, the main menu screen, the display, the
     * ticker and both Bluetooth endpoints.
     */
    FormulaFirestorm midlet;
    /**
     * Used to pick the opponents' colour in single-player and to add jitter to the displayed
     * speed.
     */
    Random random;
  
    Image connectImage1;//waiting screen 
    Image connectImage2;//waiting screen 
    Image connectImage3;//waiting screen 
    Image connectBar;//waiting screen 
    Image connectBlock;//waiting screen
    Image treeImage1;//trees 
    Image treeImage2;//trees
    Image blueCar;//car
    Image greenCar;//car
    Image redCar;//car 
    Image yellowCar;//car
    Image countdown1;//countdown s1  
    Image countdown2;//countdown s2
    Image countdown3;//countdown s3
    Image countdown4;//countdown s4
    Image panelBg; // panel background 
    Image startImage;// start finish line 
  
  /**
   * Track tiles loaded from /map1/0.png to /map1/29.png. drawMapTiles and collidesWithTile map the
   * same tile ids to the same indexes and map positions, so a change to one table must be made in
   * the other.
   */
  Image[] mapImages = new Image[30];

    // Array of map tile IDs 
    int[] mapTileIds = { 202, 203, 204, 205, 302, 303, 304, 305, 402, 403, 404, 405, 502, 503, 504, 505 };

    // Player car sprite 
    Sprite playerSprite;

    // Opponent sprites 
    Sprite opponentSprite1;
    /**
     * opponentSprite2 and opponentSprite3 are only created and drawn in single-player mode.
     */
    Sprite opponentSprite2;
    Sprite opponentSprite3;

    // Opponent path controllers 
    StagePathController opponentCar;
    /**
     * opponentA and opponentB exist only in single-player mode; opponentCar is used in both modes,
     * as an AI car or as the other phone's car.
     */
    StagePathController opponentA;
    StagePathController opponentB;

    // Constructor
    public RaceCanvas(FormulaFirestorm midlet)
    {
        // Only stores the owner and a random source; no images or sprites are created here, so
        // loadImages, the car loading and resetRace must all run before the canvas is shown.
        this.midlet = midlet;
        this.random = new Random();
    }

    // Load image assets  
    final void loadImages()
    {
        // All loads share one try block, so the first missing resource stops the rest silently and
        // every later image field stays null.
        try
        {
            // Tile files are numbered from 0 to 29 to match the indexes used by drawMapTiles and
            // collidesWithTile.
            for (int i = 0; i < 30; i++) {
                mapImages[i] = Image.createImage("/map1/" + i + ".png");
            }

            this.countdown1 = Image.createImage("/s1.png");
            this.countdown2 = Image.createImage("/s2.png");
            this.countdown3 = Image.createImage("/s3.png");
            this.countdown4 = Image.createImage("/s4.png");
            this.panelBg = Image.createImage("/panel/pbg.png");
            this.startImage = Image.createImage("/start.png");
            this.treeImage1 = Image.createImage("/tree1.png");
            this.treeImage2 = Image.createImage("/tree2.png");
            // Waiting screen images 
            connectImage1 = Image.createImage("/connecting/l1.png");
            connectImage2 = Image.createImage("/connecting/l2.png");
            connectImage3 = Image.createImage("/connecting/l3.png");
            connectBar = Image.createImage("/connecting/bar.png");
            connectBlock = Image.createImage("/connecting/red.png");

        }
        catch (Exception e)
        {
        }
    }

    // Release images after race 
    private void releaseImages()
    {
        // Drops the canvas's references to all image fields so their memory can be reclaimed
        // before the menu loads its own images. The sprites are not cleared, and all images must
        // be loaded again before another race is drawn.
        for (int i = 0; i < 30; i++) {
            mapImages[i] = null;
        }

        blueCar = null;
        greenCar = null;
        redCar = null;
        yellowCar = null;
        countdown1 = null;
        countdown2 = null;
        countdown3 = null;
        countdown4 = null;
        panelBg = null;
        startImage = null;
        treeImage1 = null;
        treeImage2 = null;
        connectImage1 = null;
        connectImage2 = null;
        connectImage3 = null;
        connectBar = null;
        connectBlock = null;
    }

    // Load car image based on player team selection
    final void loadCarImages()
    {
        // Single-player loads the player's colour and the opponents' colour; the second switch
        // reads opponentCar.team, so opponentCar must already exist, which only resetRace
        // arranges.
        if( midlet.mainScreen.modeIndex==0)
        {
            /*Load the player's car image*/
            switch(midlet.mainScreen.teamIndex)
            {
              // Team index maps to colour as 0 blue, 1 green, 2 red, 3 yellow, the same mapping
              // resetRace uses.
              case 0:
                 try {
                          blueCar= Image.createImage("/blue.png");
                      }
                      catch(Exception e) {
                      }
                 break;
             case 1:
                 try {
                          greenCar= Image.createImage("/green.png");
                      }
                      catch(Exception e) {
                       }
                 break;
             case 2:
                    try {
                         redCar= Image.createImage("/red.png");
                      }
                  catch(Exception e) {
                      }
                    break;
             case 3:
                   try {
                         yellowCar= Image.createImage("/yellow.png");
                       }
                   catch(Exception e) {
                       }
              }
               /*Load the opponent car image*/  
               switch(opponentCar.team)
               {
                // Opponent colour comes from the team value resetRace stored on opponentCar; a
                // team outside 0..3 loads nothing.
                case 0:
                     try {
                         blueCar= Image.createImage("/blue.png");
                      }
                      catch(Exception e) {
                       }
               break;
            case 1:
                try {
                    greenCar= Image.createImage("/green.png");
                   }
                 catch(Exception e) {
                    }
                  break;
               case 2:
                       try {
                             redCar= Image.createImage("/red.png");
                        }
                       catch(Exception e) {
                         }
                         break;
                     case 3:
                           try {
                                yellowCar= Image.createImage("/yellow.png");
                                }
                                catch(Exception e) {
                             }
         }
          
        }
        else
        {
            //two player
            try {

                // Two-player mode always needs exactly these two images, because the host drives
                // the blue car and the client drives the green one.
                blueCar= Image.createImage("/blue.png");
                greenCar= Image.createImage("/green.png");
                }catch(Exception e) {
                }
            
        }
    }

    // Reset race state
    public final void resetRace()
    {
        // Clears clock, lap, checkpoint, speed, motion accumulators and all race flags, then
        // places the cars by mode. waitTicks, steerDir and steerTick keep whatever values they had
        // before.
        this.connectFrame = 0;
        this.peerCountdown = 0;
        this.lap = 0;
        minutes = 0;
        seconds = 0;
        hundredths = 0;
        tickCounter = 0;
        raceOver = false;
        hitCooldown = false;
        collisionTimer = 0;
        speed = 0;
        // Copies the speed that was just zeroed, so the panel shows "0.0" until the car starts
        // moving.
        speedKmh = this.speed;
        fracX = 0;
        fracY = 0;
        deltaX = 0;
        deltaY = 0;
        frameTick = 0;
        checkpoint = 0;
        this.countdownTick = 0;
        paused = false;
        countdownDone = false;
        connecting = false;

        // Two-player mode: the host and the client start from swapped grid slots and each draws
        // itself with its own colour, so both phones show the same pair of cars.
        if (this.midlet.mainScreen.modeIndex == 1)
        {
            try {
                blueCar= Image.createImage("/blue.png");
                greenCar= Image.createImage("/green.png");
                }
            catch(Exception e) {
            }
            // Host takes the lower slot at y 534 and places the other phone's car one slot above
            // at y 496; the client does the reverse.
            if (midlet.mainScreen.isHost)
            {
                mapTileIds = new int[]
                    {
                        202, 203, 204, 205,
                        302, 303, 304, 305,
                        402, 403, 404, 405,
                        502, 503, 504, 505
                    };
                // The start values keep the car at a fixed screen point: 410*50/100 = 205 and 205
                // - 145 = 60, while 534*50/100 = 267 and 267 - 180 = 87, giving screen position
                // (60, 87). The client start and most checkpoint respawns produce the same point.
                cameraX = 145;
                cameraY = 180;
                // tileY 22 places the car 22 units into its cell; that is above the 20-unit edge
                // band, so isOnTrack tests only the current tile and its horizontal neighbours
                // here.
                tileX = 26;
                tileY = 22;
                carX = 410;
                carY = 534;
                steerFrame = 4;

                // In two-player mode this controller only holds the other phone's position,
                // heading, lap and checkpoint, which update overwrites from each received message.
                opponentCar = new StagePathController(midlet);
                opponentCar.posX =  410;
                opponentCar.posY = 496;
                opponentCar.cellOffsetX = 26;
                opponentCar.cellOffsetY = 112;
                opponentCar.tileIndex = 303;
                opponentCar.heading = 4;
                opponentCar.speed = 0;
                
                // Each sprite frame is 20x20 pixels cut from the colour image. MIDP's Sprite
                // constructor throws on a null image, so the image loads just above must succeed.
                this.playerSprite = new Sprite(this.blueCar, 20, 20);
                this.opponentSprite1 = new Sprite(this.greenCar, 20, 20);
            }
            else
            {
                // The client's window begins one row higher (ids from 102) because its car starts
                // at y 496 rather than 534; tileY 112 and cameraY 161 match that, since 496*50/100
                // = 248 and 248 - 161 = 87.
                mapTileIds = new int[]
                    {
                        102, 103, 104, 105,
                        202, 203, 204, 205,
                        302, 303, 304, 305,
                        402, 403, 404, 405
                    };
                cameraX = 145;
                cameraY = 161;
                carX = 410;
                carY = 496;
                tileX = 26;
                tileY = 112;
                steerFrame = 4;

                // The client sees the host's car in the lower slot, mirroring the host's view.
                opponentCar = new StagePathController(midlet);
                opponentCar.posX =  410;
                opponentCar.posY =  534;
                opponentCar.cellOffsetX = 26;
                opponentCar.cellOffsetY = 22;
                opponentCar.heading = 4;
                opponentCar.speed = 0;
                // Client drives green and sees the host in blue.
                this.playerSprite = new Sprite(this.greenCar, 20, 20);
                this.opponentSprite1 = new Sprite(this.blueCar, 20, 20);
            }
        }
        else if (this.midlet.mainScreen.modeIndex == 0)
        {
            // Single-player uses the same start window and car position as the host, plus three
            // computer cars.
            mapTileIds = new int[]
                {
                    202, 203, 204, 205,
                    302, 303, 304, 305,
                    402, 403, 404, 405,
                    502, 503, 504, 505
                };
            cameraX = 145;
            cameraY = 180;
            carX = 410;
            carY = 534;
            tileX = 26;
            tileY = 22;
            steerFrame = 4;
            // Three AI cars with their own positions, cells, tile ids and speed values; their
            // movement comes from StagePathController.update, which update calls each tick.
            this.opponentCar = new StagePathController(midlet);
            this.opponentA = new StagePathController(midlet);
            this.opponentB = new StagePathController(midlet);
            // opponentCar sits 25 units to the right of the player's x and in the upper row;
            // opponentA and opponentB follow with their own offsets.
            opponentCar.posX =  435;
            opponentCar.posY =  496;
            opponentCar.cellOffsetX = 51;
            opponentCar.cellOffsetY = 112;
            opponentCar.tileIndex = 303;
            opponentCar.heading = 4;
            opponentCar.speed = 5;
            opponentA.posX =  460;
            opponentA.posY =  530;
            opponentA.cellOffsetX = 76;
            opponentA.cellOffsetY = 18;
            opponentA.tileIndex = 403;
            opponentA.speed =  11;
            opponentA.heading = 4;
            opponentB.posX =  390;
            opponentB.posY =  496;
            opponentB.cellOffsetX = 6;
            opponentB.cellOffsetY = 112;
            opponentB.tileIndex = 303;
            opponentB.speed = 2;
            opponentB.heading = 4;

            // Player sprite uses the chosen team colour, and all three computer cars share one of
            // the other three colours picked at random.
            switch(this.midlet.mainScreen.teamIndex)
            {
              	case 0:
                    try {
                          blueCar= Image.createImage("/blue.png");
                        }
                   catch(Exception e) {
                        }
                    this.playerSprite = new Sprite(this.blueCar, 20, 20);
                    // Math.abs(nextInt() % 3) is 0..2, so the switch sees 1..3. For example
                    // nextInt() = -7 gives -7 % 3 = -1, abs 1, plus 1 gives 2, which for a blue
                    // player means red opponents. Each case list skips the player's own colour.
                    switch (Math.abs(this.random.nextInt() % 3) + 1)
                    {
                        case 1: 


                            try {
                                      greenCar= Image.createImage("/green.png");
                                  }
                            catch(Exception e) {
                                  }
                            // team holds the colour index with the same 0..3 mapping, which
                            // loadCarImages reads later to load the matching image.
                            opponentCar.team = 1;

                             
                            opponentSprite1 = new Sprite(this.greenCar, 20, 20);
                            opponentA.team = 1;
                            this.opponentSprite2 = new Sprite(this.greenCar, 20, 20);
                            opponentB.team = 1;
                            this.opponentSprite3 = new Sprite(this.greenCar, 20, 20);
                            break;

                        case 2: 


                            try {
                                      redCar= Image.createImage("/red.png");
                                  }
                            catch(Exception e) {
                                  }
                            opponentCar.team = 2;
  
                            this.opponentSprite1 = new Sprite(this.redCar, 20, 20);
                            opponentA.team = 2;
                            this.opponentSprite2 = new Sprite(this.redCar, 20, 20);
                            opponentB.team = 2;
                            this.opponentSprite3 = new Sprite(this.redCar, 20, 20);
                            break;

                        case 3: 

                            try {
                                  yellowCar= Image.createImage("/yellow.png");

                                }
                                  catch(Exception e) {
                                                       }
                            opponentCar.team = 3;

                               
                            this.opponentSprite1 = new Sprite(this.yellowCar, 20, 20);
                            opponentA.team = 3;
                            this.opponentSprite2 = new Sprite(this.yellowCar, 20, 20);
                            opponentB.team = 3;
                            this.opponentSprite3 = new Sprite(this.yellowCar, 20, 20);
                            break;
                            
                    }
                    break;
                // Green player: the random pick chooses among blue, red and yellow.
                case 1:

                try {
                          greenCar= Image.createImage("/green.png");
                      }
                catch(Exception e) {
                      }
                this.playerSprite = new Sprite(this.greenCar, 20, 20);
                switch (Math.abs(this.random.nextInt() % 3) + 1)
                {
                    case 1:

                        try {
                                  blueCar= Image.createImage("/blue.png");
                              }
                        catch(Exception e) {
                              }
                             
                        opponentCar.team = 0;
                        this.opponentSprite1 = new Sprite(this.blueCar, 20, 20);
                        opponentA.team = 0;
                        this.opponentSprite2 = new Sprite(this.blueCar, 20, 20);
                        opponentB.team = 0;
                        this.opponentSprite3 = new Sprite(this.blueCar, 20, 20);
                        break;

                    case 2: 

                     try {
                              redCar= Image.createImage("/red.png");
                          }
                   catch(Exception e) {
                          }
                              
                        opponentCar.team = 2;
                               
                        this.opponentSprite1 = new Sprite(this.redCar, 20, 20);
                        opponentA.team = 2;
                        this.opponentSprite2 = new Sprite(this.redCar, 20, 20);
                        opponentB.team = 2;
                        this.opponentSprite3 = new Sprite(this.redCar, 20, 20);
                        break;

                    case 3: 

                        try {
                                    yellowCar= Image.createImage("/yellow.png");
                            }
                        catch(Exception e) {
                                     }
                            
                        opponentCar.team = 3;
                               
                        this.opponentSprite1 = new Sprite(this.yellowCar, 20, 20);
                        opponentA.team = 3;
                        this.opponentSprite2 = new Sprite(this.yellowCar, 20, 20);
                        opponentB.team = 3;
                        this.opponentSprite3 = new Sprite(this.yellowCar, 20, 20);
                               
                        break;  
                    }
                    break;
                // Red player: the random pick chooses among blue, green and yellow.
                case 2:
                    try {
                            redCar= Image.createImage("/red.png");
                         }
                      catch(Exception e) {
                         }
                    this.playerSprite = new Sprite(this.redCar, 20, 20);
                    switch (Math.abs(this.random.nextInt() % 3) + 1)
                    {
                    	case 1:
                                try {
                                     blueCar= Image.createImage("/blue.png");
                                     }
                                 catch(Exception e) {
                                     }
                                opponentCar.team = 0;
                                           
                                this.opponentSprite1 = new Sprite(this.blueCar, 20, 20);
                                opponentA.team = 0;
                                this.opponentSprite2 = new Sprite(this.blueCar, 20, 20);
                                opponentB.team = 0;
                                this.opponentSprite3 = new Sprite(this.blueCar, 20, 20);
                                break;

                        case 2:

                                try {
                                    greenCar= Image.createImage("/green.png");
                                   }
                                catch(Exception e) {
                                                     }
                                opponentCar.team = 1;
                                           
                                this.opponentSprite1 = new Sprite(this.greenCar, 20, 20);
                                opponentA.team = 1;
                                this.opponentSprite2 = new Sprite(this.greenCar, 20, 20);
                                opponentB.team = 1;
                                this.opponentSprite3 = new Sprite(this.greenCar, 20, 20);
                                break;

                        case 3:
                                    try {
                                         yellowCar= Image.createImage("/yellow.png");
                                        }
                                    catch(Exception e) {
                                      }
                                opponentCar.team = 3;
                                          
                                this.opponentSprite1 = new Sprite(this.yellowCar, 20, 20);
                                opponentA.team = 3;
                                this.opponentSprite2 = new Sprite(this.yellowCar, 20, 20);
                                opponentB.team = 3;
                                this.opponentSprite3 = new Sprite(this.yellowCar, 20, 20);
                        }
                        break;
                // Yellow player: the random pick chooses among blue, green and red.
                case 3:
                        try {
                             yellowCar= Image.createImage("/yellow.png");
                                            }
                        catch(Exception e) {
                                           }
                        this.playerSprite = new Sprite(this.yellowCar, 20, 20);
                        switch (Math.abs(this.random.nextInt() % 3) + 1)
                        {
                                case 1: 
                                    try {
                                     blueCar= Image.createImage("/blue.png");
                                        }
                                 catch(Exception e) {
                                        }
                                    opponentCar.team = 0;
                                           
                                  this.opponentSprite1 = new Sprite(this.blueCar, 20, 20);
                                  opponentA.team = 0;
                                  this.opponentSprite2 = new Sprite(this.blueCar, 20, 20);
                                  opponentB.team = 0;
                                  this.opponentSprite3 = new Sprite(this.blueCar, 20, 20);
                                  break;

                                case 2: 

                                    try {
                                         greenCar= Image.createImage("/green.png");
                                        }
                                    catch(Exception e) {
                                         }
                                    opponentCar.team = 1;
                                           
                                    this.opponentSprite1 = new Sprite(this.greenCar, 20, 20);
                                    opponentA.team = 1;
                                    this.opponentSprite2 = new Sprite(this.greenCar, 20, 20);
                                    opponentB.team = 1;
                                    this.opponentSprite3 = new Sprite(this.greenCar, 20, 20);
                                    break;

                                case 3: 

                                try {
                                     redCar= Image.createImage("/red.png");
                                    }
                                catch(Exception e) {
                                         }
                                opponentCar.team = 2;
                                           
                                this.opponentSprite1 = new Sprite(this.redCar, 20, 20);
                                opponentA.team = 2;
                                this.opponentSprite2 = new Sprite(this.redCar, 20, 20);
                                opponentB.team = 2;
                                this.opponentSprite3 = new Sprite(this.redCar, 20, 20);
                                          
                                break;  
                        }
            }

        }
    }


    // Position a car sprite from its direction/frame code
    private void placeSprite(Sprite sprite, int code, int x, int y)
    {
        // Turns a heading code into a frame and a rotation and places the sprite on screen. The
        // frame is code % 4, plus 4 for codes of 100 and over, and the rotation is (code % 100) /
        // 4 quarter turns clockwise. For example code 106 gives frame 6 rotated 90 degrees. x and
        // y must already be map pixels, because only the camera is subtracted. A code outside
        // 0..15 and 100..115 leaves the sprite's frame, rotation and position unchanged.
        switch (code)
        {
            //Facing up
            case 0:
                // Frames 0..3 are the four headings drawn for the first quarter, and the other
                // three quarters reuse them by rotation.
                sprite.setFrame(0);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 1:
                sprite.setFrame(1);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 2:
                sprite.setFrame(2);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 3:
                sprite.setFrame(3);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            //Facing right
            case 4:
                // Codes 4..7 are codes 0..3 turned a quarter clockwise, so heading 4 points right.
                sprite.setFrame(0);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 5:
                sprite.setFrame(1);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            case 6:
                sprite.setFrame(2);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 7:
                sprite.setFrame(3);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            //Facing down
            case 8:
                sprite.setFrame(0);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 9:
                sprite.setFrame(1);
                sprite.setTransform(Sprite.TRANS_ROT180);

                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 10:
                sprite.setFrame(2);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            case 11:
                sprite.setFrame(3);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            //Facing left
            case 12:
                sprite.setFrame(0);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 13:
                sprite.setFrame(1);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 14:
                sprite.setFrame(2);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 15:
                sprite.setFrame(3);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            //Alternate animation frames (code + 100)
            //Facing up
            case 100:
                // Frames 4..7 are the alternate set for the same headings; update swaps a code
                // between n and n+100 every 3 ticks without changing the heading.
                sprite.setFrame(4);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 101:
                sprite.setFrame(5);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 102:
                sprite.setFrame(6);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 103:
                sprite.setFrame(7);
                sprite.setTransform(Sprite.TRANS_NONE);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            //Facing right
            case 104:
                sprite.setFrame(4);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 105:
                sprite.setFrame(5);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            case 106:
                sprite.setFrame(6);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 107:
                sprite.setFrame(7);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            //Facing down
            case 108:
                sprite.setFrame(4);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 109:
                sprite.setFrame(5);
                sprite.setTransform(Sprite.TRANS_ROT180);

                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 110:
                sprite.setFrame(6);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);

                break;
            case 111:
                sprite.setFrame(7);
                sprite.setTransform(Sprite.TRANS_ROT180);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            //Facing left
            case 112:
                sprite.setFrame(4);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 113:
                sprite.setFrame(5);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 114:
                sprite.setFrame(6);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
            case 115:
                sprite.setFrame(7);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.setPosition(x - this.cameraX, y - this.cameraY);
                break;
        }

    }

 
    
    
    
    // Draw the trees belonging to a map tile
    private void drawTrees(Graphics g, int i)
    {
 	{
        // Draws the trees that belong to one map tile id at fixed map pixel positions shifted by
        // the camera. Ids without a case draw nothing. paint calls this after the cars so the
        // trees cover them.
        switch (i)
        {
                	case 4:
                            // treeImage1 and treeImage2 are mixed freely; every position is in map
                            // pixels, like the tile positions in drawMapTiles.
                            g.drawImage(this.treeImage2, 300 - this.cameraX, 0 - this.cameraY, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,277 - this.cameraX,16 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,294 - this.cameraX,20 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,260 - this.cameraX,40 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,285 - this.cameraX,40 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                        break;
                    	case 5:

                            g.drawImage(this.treeImage2,321 - this.cameraX,5 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,338 - this.cameraX,0 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,356 - this.cameraX,10 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                        break;
                        case 6:

                            g.drawImage(this.treeImage1,392 - this.cameraX,19 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,406 - this.cameraX,46 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;

                        case 100:

                            g.drawImage(this.treeImage2,32 - this.cameraX,87 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,46 - this.cameraX,106 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,16 - this.cameraX,105 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;
                        case 101:

                            g.drawImage(this.treeImage1,68 - this.cameraX,98 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,105 - this.cameraX,87 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,91 - this.cameraX,105 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;
                        case 102:
                            g.drawImage(this.treeImage2,129 - this.cameraX,95 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,146 - this.cameraX,109 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,163 - this.cameraX,93 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;
                        case 103:
                            g.drawImage(this.treeImage1,215 - this.cameraX,69 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,196 - this.cameraX,86 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,238 - this.cameraX,86 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                         break;
                        case 104:
                            g.drawImage(this.treeImage2,257 - this.cameraX,66 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,280 - this.cameraX,65 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,261 - this.cameraX,83 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;

                        case 105:


                            g.drawImage(this.treeImage2,345 - this.cameraX,93 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                         break;
                        case 106:
                            g.drawImage(this.treeImage1,397 - this.cameraX,71 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage2,413 - this.cameraX,82 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.treeImage1,408 - this.cameraX,104 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                         break;

                 case 200:

                    g.drawImage(this.treeImage1,11 - this.cameraX,129 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,-1 - this.cameraX,151 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,1 - this.cameraX,180 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                 break;

                 case 201:
                     g.drawImage(this.treeImage1,106 - this.cameraX,129 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                 break;

                 case 202:

                      g.drawImage(this.treeImage2,132 - this.cameraX,132 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                 break;
                 case 203:

                  g.drawImage(this.treeImage2,230 - this.cameraX,153 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                  g.drawImage(this.treeImage1,192 - this.cameraX,159 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                 break;
                 case 204:

                     g.drawImage(this.treeImage1,271 - this.cameraX,165 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,303 - this.cameraX,149 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                 break;

                 case 205:

                     g.drawImage(this.treeImage2,343 - this.cameraX,165 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage1,334 - this.cameraX,132 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                 break;
                 case 206:

                     g.drawImage(this.treeImage2,409 - this.cameraX,134 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,412 - this.cameraX,154 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage1,424 - this.cameraX,148 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,406 - this.cameraX,171 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                    break;

                 case 300:
                      g.drawImage(this.treeImage2,3 - this.cameraX,208 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,17 - this.cameraX,229 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                     break;

                 case 302:

                      g.drawImage(this.treeImage2,152 - this.cameraX,212 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,134 - this.cameraX,228 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,170 - this.cameraX,223 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                 break;

                 case 303:

                      g.drawImage(this.treeImage1,216 - this.cameraX,192 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,232 - this.cameraX,222 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,199 - this.cameraX,214 - this.cameraY,Graphics.TOP | Graphics.LEFT);


                 break;
                 case 304:

                       g.drawImage(this.treeImage2,300 - this.cameraX,194 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage2,259 - this.cameraX,211 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage1,282 - this.cameraX,221 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                 break;

                 case 305:

                    g.drawImage(this.treeImage2,326 - this.cameraX,197 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                break;
                 case 306:

                       g.drawImage(this.treeImage2,414 - this.cameraX,194 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage2,395 - this.cameraX,205 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage1,384 - this.cameraX,226 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage2,409 - this.cameraX,235 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                 break;

                 case 400:

                       g.drawImage(this.treeImage2,20 - this.cameraX,258 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                       g.drawImage(this.treeImage2,45 - this.cameraX,258 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                 break;

                case 401:

                      g.drawImage(this.treeImage1,66 - this.cameraX,275 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,78 - this.cameraX,292 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,96 - this.cameraX,284 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                break;

                case 402:

                      g.drawImage(this.treeImage2,166 - this.cameraX,287 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,135 - this.cameraX,286 - this.cameraY,Graphics.TOP | Graphics.LEFT);
               break;

                case 403:

                      g.drawImage(this.treeImage1,194 - this.cameraX,294 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,215 - this.cameraX,285 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage1,234 - this.cameraX,289 - this.cameraY,Graphics.TOP | Graphics.LEFT);

               break;

                case 404:

                      g.drawImage(this.treeImage2,257 - this.cameraX,287 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,281 - this.cameraX,287 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,302 - this.cameraX,283 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                      g.drawImage(this.treeImage2,299 - this.cameraX,300 - this.cameraY,Graphics.TOP | Graphics.LEFT);

               break;

                case 405:

                     g.drawImage(this.treeImage1,321 - this.cameraX,275 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage1,339 - this.cameraX,265 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,364 - this.cameraX,260 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,342 - this.cameraX,289 - this.cameraY,Graphics.TOP | Graphics.LEFT);
                     g.drawImage(this.treeImage2,362 - this.cameraX,379 - this.cameraY,Graphics.TOP | Graphics.LEFT);

                        break;
                 case 406:

                      g.drawImage(this.treeImage1,389 - this.cameraX,256 - this.cameraY,Graphics.TOP | Graphics.LEFT);

               break;

        }
    }
    }

	// draw map
    private void drawMapTiles(Graphics g, int id)
    {
        // Draws one tile image for a map tile id at its map pixel position. Most ids follow
        // row*100+column with 64-pixel spacing, for example 202 at (128,128) and 302 at (128,192),
        // but some use offsets taken from their images. Ids with no case, such as 0, negatives or
        // the 500 row, draw nothing, which leaves the white background.
        switch (id)
        {
            case 4:

                // The first three tiles in the table belong to the top row (ids 4..6), which sits
                // above row 1 of the map.
                g.drawImage(mapImages[0], 298 - cameraX, 30 - cameraY, Graphics.TOP | Graphics.LEFT);


                break;
            case 5:

                g.drawImage(mapImages[1], 320 - cameraX, 18 - cameraY, Graphics.TOP | Graphics.LEFT);


                break;
            case 6:

                g.drawImage(mapImages[2],  384 - cameraX, 27 - cameraY, Graphics.TOP | Graphics.LEFT);


                break;
            case 100:

                g.drawImage(mapImages[3],  38- cameraX, 122 - cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 101:

                g.drawImage(mapImages[4],  64- cameraX, 114- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 102:

                g.drawImage(mapImages[5],  160- cameraX, 111-cameraY, Graphics.TOP | Graphics.LEFT);


                break;

            case 103:

                g.drawImage(mapImages[6],  192- cameraX, 103- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 104:

                g.drawImage(mapImages[7],  256- cameraX, 64- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 105:

                g.drawImage(mapImages[8],  320- cameraX, 64- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 106:

                g.drawImage(mapImages[9],  384- cameraX, 64- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 200:

                g.drawImage(mapImages[10],  14- cameraX, 128- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 201:

                g.drawImage(mapImages[11],  64- cameraX, 128- cameraY, Graphics.TOP | Graphics.LEFT);

                break;
            case 202:
                g.drawImage(mapImages[12],  128- cameraX, 128- cameraY, Graphics.TOP | Graphics.LEFT);

                break;
            case 203:

                g.drawImage(mapImages[13],  192- cameraX, 128- cameraY, Graphics.TOP | Graphics.LEFT);

                break;
            case 204:

                g.drawImage(mapImages[14],256-cameraX,128-cameraY, Graphics.TOP | Graphics.LEFT);


                break;
            case 205:

                g.drawImage(mapImages[15],320-cameraX,128-cameraY, Graphics.TOP | Graphics.LEFT);


                break;
            case 206:

                g.drawImage(mapImages[16],384- cameraX, 128-cameraY, Graphics.TOP | Graphics.LEFT);

                break;

           case 300:

                g.drawImage(mapImages[17], 19- cameraX, 192-cameraY, Graphics.TOP | Graphics.LEFT);


                break;

            case 301:

                g.drawImage(mapImages[18],  64- cameraX, 192-cameraY, Graphics.TOP | Graphics.LEFT);



                break;

            case 302:

                g.drawImage(mapImages[19], 128-cameraX,192-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

            case 303:

                // Tile 303 is drawn at y 243 instead of the 192 the row pattern would give, and
                // collidesWithTile uses the same 243, so drawing and collision stay aligned.
                g.drawImage(mapImages[20],192-cameraX,243-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

            case 304:

                g.drawImage(mapImages[21],256-cameraX,232-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

            case 305:

                g.drawImage(mapImages[22],320-cameraX,192-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

            case 306:
                g.drawImage(mapImages[23],384-cameraX,192-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

             case 400:

                g.drawImage(mapImages[24],51- cameraX, 256- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 401:

                g.drawImage(mapImages[25],64- cameraX, 256-cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 402:

                g.drawImage(mapImages[26],128- cameraX, 256- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 403:

                g.drawImage(mapImages[27],192- cameraX, 256- cameraY, Graphics.TOP | Graphics.LEFT);

                break;

            case 404:

                g.drawImage(mapImages[28],256-cameraX,256-cameraY,Graphics.TOP | Graphics.LEFT);

                break;

            case 405:

                g.drawImage(mapImages[29],320-cameraX,256-cameraY, Graphics.TOP | Graphics.LEFT);

                break;
         }
    }

    // Paint game screen 
	
    public final void paint(Graphics g)
    {
        //Pause label

        if ((this.paused))
        {
            // Paused frames draw only this grey bar with the label and nothing of the race.
            g.setColor(158, 158, 158);
            g.fillRect(5, 60, 118, 20);
            BitmapFont.drawSmallText(g, "PAUSE", this.midlet.centerX, 66, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage2);
        }
        //Waiting for the other player
        else if (this.connecting)
        {
            //Animation frame counter
            this.connectFrame++;

            //Panel background
            g.setColor(255, 0, 0);
            // Waiting screen: red panel with a white border, an animated title, a moving bar and
            // two lines of text.
            g.fillRect(2, 48, 124, 78);
            g.setColor(255, 255, 255);
            g.drawRect(2, 48, 124, 78);
            //Animated title image
            if (this.connectFrame < 10)
            {
                // Title image changes by connectFrame: 0..9 first image, 10..19 second, 20..31
                // third. The count rises once per paint, so the speed of the animation follows the
                // repaint rate.
                g.drawImage(this.connectImage1, this.midlet.centerX, 50, Graphics.TOP | Graphics.HCENTER);

            }
            else if (this.connectFrame >= 10 && this.connectFrame < 20)
            {
                g.drawImage(this.connectImage2, this.midlet.centerX, 50, Graphics.TOP | Graphics.HCENTER);

            }
            else if (this.connectFrame >= 20 && this.connectFrame < 32)
            {
                g.drawImage(this.connectImage3, this.midlet.centerX, 50, Graphics.TOP | Graphics.HCENTER);

            }

            //Progress bar
            g.drawImage(this.connectBar, 20, 80, Graphics.TOP | Graphics.LEFT);

            //Moving progress blocks (8 stages)
            if (this.connectFrame < 4)
            {
                // Three blocks 8 pixels apart shift right by 8 pixels every 4 frames, running
                // through eight stages from x 25 up to x 97.
                g.drawImage(this.connectBlock, 25, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 33, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 41, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 4 && this.connectFrame < 8)
            {
                g.drawImage(this.connectBlock, 33, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 41, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 49, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 8 && this.connectFrame < 12)
            {
                g.drawImage(this.connectBlock, 41, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 49, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 57, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 12 && this.connectFrame < 16)
            {
                g.drawImage(this.connectBlock, 49, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 57, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 65, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 16 && this.connectFrame < 20)
            {
                g.drawImage(this.connectBlock, 57, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 65, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 73, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 20 && this.connectFrame < 24)
            {
                g.drawImage(this.connectBlock, 65, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 73, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 81, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 24 && this.connectFrame < 28)
            {
                g.drawImage(this.connectBlock, 73, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 81, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 89, 83, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.connectFrame >= 28 && this.connectFrame < 32)
            {
                g.drawImage(this.connectBlock, 81, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 89, 83, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.connectBlock, 97, 83, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // At 32 the counter restarts. That one frame draws neither a title nor blocks, and
                // the next paint shows frame 1.
                connectFrame = 0;

            }


            // Text is drawn at centerX with a left anchor, so it starts at the screen centre.
            BitmapFont.drawSmallText(g, "Players getting ready,", this.midlet.centerX, 100, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage2);
            BitmapFont.drawSmallText(g, "please wait.....", this.midlet.centerX, 113, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage2);
        }
        else
        {
           //combine all the game elements running in game
            g.setColor(255, 255, 255);
            // White fill under the tiles, so cells with no tile image show as white.
            g.fillRect(0, 0, this.midlet.screenWidth, midlet.screenHeight);

            // Draws all 16 ids in the current window; ids without an image are skipped inside
            // drawMapTiles.
            for (int i = 0; i < this.mapTileIds.length; i++)
            {
                this.drawMapTiles(g, this.mapTileIds[i]);
            }

          
    		// Start and finish line at map pixel (250, 237).
    		g.drawImage(this.startImage, 250 - this.cameraX, 237 - this.cameraY, Graphics.TOP | Graphics.LEFT);

            // Opponent positions are in the same half-pixel units as the player, so they are
            // halved before being passed to placeSprite.
            if (this.midlet.mainScreen.modeIndex == 1)
            {
                //Other player's car
                this.placeSprite(opponentSprite1, this.opponentCar.heading, this.opponentCar.posX * 50 / 100, this.opponentCar.posY * 50 / 100);
                this.opponentSprite1.paint(g);
            }
            else if (this.midlet.mainScreen.modeIndex == 0)
            {
            	// Single-player draws the three computer cars, each with the heading its
            	// controller holds.
            	this.placeSprite(opponentSprite1, this.opponentCar.heading, this.opponentCar.posX * 50 / 100, this.opponentCar.posY * 50 / 100);
                this.opponentSprite1.paint(g);
                this.placeSprite(opponentSprite2, this.opponentA.heading, this.opponentA.posX * 50 / 100, this.opponentA.posY * 50 / 100);
                this.opponentSprite2.paint(g);
                this.placeSprite(opponentSprite3, this.opponentB.heading, this.opponentB.posX * 50 / 100, this.opponentB.posY * 50 / 100);
                this.opponentSprite3.paint(g);
            }
    		// Player is drawn with steerFrame, which may be in the alternate range of 100 and
    		// over.
    		this.placeSprite(playerSprite, this.steerFrame,this.carX  * 50 / 100, this.carY  * 50 / 100);
            this.playerSprite.paint(g);//Paint player car
            //Trees are drawn over the cars
    		for (int i = 0; i < this.mapTileIds.length; i++)
            {
                // Trees are drawn after all cars so a car driving under a tree is hidden by it.
                this.drawTrees(g, this.mapTileIds[i]);


            }
            

            // The panel image is drawn over the map at the top-left, and the clock, speed and lap
            // text go on top of it.
            g.drawImage(this.panelBg, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (countdownDone == false)
            {
                // Countdown images show for ticks 0..9, 13..21, 25..33 and 37..45, with blank gaps
                // between them; from tick 46 update decides when the race starts.
                if (this.countdownTick < 10)
                {
                    g.drawImage(this.countdown1, this.midlet.centerX, 60, Graphics.TOP | Graphics.HCENTER);
                }
                else if (this.countdownTick > 12 && this.countdownTick < 22)
                {
                    g.drawImage(this.countdown2, this.midlet.centerX, 60, Graphics.TOP | Graphics.HCENTER);
                }
                else if (this.countdownTick > 24 && this.countdownTick < 34)
                {
                    g.drawImage(this.countdown3, this.midlet.centerX, 60, Graphics.TOP | Graphics.HCENTER);
                }
                else if (this.countdownTick > 36 && this.countdownTick < 46)
                {
                    g.drawImage(this.countdown4, this.midlet.centerX, 60, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // Builds mm:ss:hh with zero padding on every field, for example minutes 1, seconds 5
            // and hundredths 7 give "01:05:07".
            String text;
            if (this.minutes < 10)
            {
                text = "0" + this.minutes;
            }
            else
            {
                text = "" + this.minutes;
            }
            if (this.seconds < 10)
            {
                text += ":0" + this.seconds;
            }
            else
            {
                text += ":" + this.seconds;
            }
            if (this.hundredths < 10)
            {
                text += ":0" + this.hundredths;
            }
            else
            {
                text += ":" + this.hundredths;
            }
            BitmapFont.drawSmallText(g, text, 2, 3, 0, BitmapFont.fontImage2);
            // Speed is shown with one decimal place; zero is written directly as "0.0".
            if (this.speedKmh == 0)
            {
                BitmapFont.drawSmallText(g, "0.0", 56, 3, 0, BitmapFont.fontImage2);
            }
            else
            {
                // Displayed value is speedKmh*20 plus a random 0..19, so the last digit jitters.
                // For example speedKmh 12 with jitter 7 gives 247.
                int speedValue = (this.speedKmh * 20) + Math.abs((this.random.nextInt() % 20));
                if (speedValue < 10)
                {
                    // Single-digit values get a "0." prefix, so 7 shows as "0.7".
                    BitmapFont.drawSmallText(g, "0." + speedValue, 56, 3, 0, BitmapFont.fontImage2);
                }
                else if (speedValue >= 10 && speedValue < 100)
                {
                    text = "" + speedValue;
                    // Two digits become digit, point, digit: 45 shows as "4.5".
                    BitmapFont.drawSmallText(g, "" + Integer.parseInt(text.substring(0, 1)) + "." + Integer.parseInt(text.substring(1)), 56, 3, 0, BitmapFont.fontImage2);
                }
                else if (speedValue >= 100 && speedValue < 1000)
                {
                    text = "" + speedValue;
                    // Three digits keep two before the point: 247 shows as "24.7". The highest
                    // value update can produce is 12*20+19 = 259, which stays in this range.
                    BitmapFont.drawSmallText(g, "" + Integer.parseInt(text.substring(0, 2)) + "." + Integer.parseInt(text.substring(2)), 56, 3, 0, BitmapFont.fontImage2);
                }
            }
            BitmapFont.drawSmallText(g, "KMH", 76, 3, 0, BitmapFont.fontImage2);
            // lap counts completed laps from 0, so the panel shows the lap being driven, for
            // example lap 0 as "1/5".
            BitmapFont.drawSmallText(g, "" + (this.lap + 1) + "/5", 104, 3, 0, BitmapFont.fontImage2);
    		
           
        }

        // Fill the area outside the game view
        g.setColor(255, 0, 0);
        // Red bands below and to the right of the game area are drawn in every state, including
        // pause and waiting.
        g.fillRect(0, this.midlet.screenHeight, this.midlet.screenWidth, 100);
        g.fillRect(this.midlet.screenWidth, 0, 60, 320);
   
       }

 
 
    /**
     * Moves the player car one tick along heading steerFrame (the alternate codes 100..115 behave
     * like 0..15). Straight headings move the full speed on one axis. The other headings split
     * speed into thousandths per axis, 1/3 and 2/3 or 1/2 and 1/2, and add it to fracX/fracY so
     * slow diagonal motion is not lost to truncation. A step is applied only when isOnTrack
     * accepts the target, halved to map pixels; otherwise the car stays put for that tick. The
     * camera moves by half the car's step so the car keeps its screen place, and tileX/tileY move
     * by the full step. Each step is divided by smoothing, which update passes as 1.
     */
    private void moveCar(int steerFrame, int smoothing)
    {
        int currentX, currentY, newX, newY;
 
        // Position before the move, used to build the target that isOnTrack checks.
        currentX = this.carX;
        currentY = this.carY;
 
        // Tentative accumulators: the target for the test is worked out from these copies so a
        // rejected move leaves fracX/fracY untouched.
        newX = this.fracX;
        newY = this.fracY;
 
        switch (steerFrame) {
        case 12:
        case 112:
            // Heading 12 points left: the target is speed units to the left, and the camera
            // follows with half the step.
            if (this.isOnTrack((currentX - (this.speed / smoothing)) * 50 / 100, (currentY) * 50 / 100)) {
                this.cameraX -= (((this.speed / smoothing) * 50 / 100));
                this.carX -= (this.speed / smoothing);
                this.tileX -= (this.speed / smoothing);
            }
            break;
 
        case 4:
        case 104:
 
            // Heading 4 points right; cameraX gains half the step, for example speed 12 gives carX
            // +12 and cameraX +6, so the car's screen x stays the same.
            if (this.isOnTrack((currentX + (this.speed / smoothing)) * 50 / 100, (currentY) * 50 / 100)) {
                this.carX += (this.speed / smoothing);
                this.tileX += (this.speed / smoothing);
                this.cameraX += (((this.speed / smoothing) * 50) / 100);
            }
            break;
 
        case 0:
        case 100:
 
            if (this.isOnTrack((currentX) * 50 / 100, (currentY - (this.speed / smoothing)) * 50 / 100)) {
                this.carY -= (this.speed / smoothing);
                this.tileY -= (this.speed / smoothing);
                this.cameraY -= (((this.speed / smoothing) * 50) / 100);
            }
            break;
        case 8:
        case 108:
            if (this.isOnTrack((currentX) * 50 / 100, (currentY + (this.speed / smoothing)) * 50 / 100)) {
                this.cameraY += (((this.speed / smoothing) * 50) / 100);
                this.carY += (this.speed / smoothing);
                this.tileY += (this.speed / smoothing);
            }
            break;
 
        case 9:
        case 109:
 
            // Heading 9 is down and a little left: x loses 1/3 and y gains 2/3 of speed. With
            // speed 12 and empty accumulators, 12000/3 = 4000, so the tentative step is x -4 and y
            // +8.
            newX = (newX - ((this.speed * 1000) / 3));
            newY = (newY + ((((this.speed * 1000) / 3)) * 2));
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            // The track test runs on the tentative step; only when it passes are the accumulators
            // updated for real.
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50 / 100), ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                // Restarts from the stored accumulators and commits the same step, then keeps the
                // leftover thousandths for the next tick.
                newX = this.fracX;
                newY = this.fracY;
 
                newX -= ((this.speed * 1000) / 3);
                newY += (((this.speed * 1000) / 3) * 2);
 
                this.deltaX = newX / 1000;
                this.deltaY = newY / 1000;
                this.fracX = newX;
                this.fracY = newY;
 
                // Removes the whole units just used. Java division truncates toward zero, so a
                // negative accumulator keeps a negative remainder, for example -2666 gives a step
                // of -2 and leaves -666.
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                // Camera moves half the car's step in each axis, as with the straight headings.
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 5:
        case 105:
            // Heading 5 is right and a little down: x gains 2/3 and y 1/3 of speed.
            newX = (newX + (((this.speed * 1000) / 3)) * 2);
            newY = (newY + ((this.speed * 1000) / 3));
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX += (((this.speed * 1000) / 3)) * 2;
                this.fracY += (this.speed * 1000) / 3;
 
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
 
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 1:
        case 101:
        	// Heading 1 is up and a little right. With speed 4, 4000/3 = 1333: the first tick
        	// moves x +1 and y -2, leaving 333 and -666; the second reaches 1666 and -3332, moves
        	// +1 and -3, and leaves 666 and -332, so over time x tracks 1/3 and y 2/3 of speed.
        	newX = (newX + ((this.speed * 1000) / 3));
            newY = (newY - ((this.speed * 1000) / 3) * 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, (currentY + (this.deltaY / smoothing)) * 50 / 100)) {
                this.fracX += (this.speed * 1000) / 3;
                this.fracY -= ((this.speed * 1000) / 3) * 2;
 
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
 
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += ((this.deltaY / smoothing) * 50) / 100;
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
 
            }
 
            break;
 
        case 7:
        case 107:
        	// Heading 7 is down and a little right: x gains 1/3 and y 2/3 of speed.
        	newX = (newX + (this.speed * 1000) / 3);
            newY = (newY + (((this.speed * 1000) / 3)) * 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX += (this.speed * 1000) / 3;
                this.fracY += ((this.speed * 1000) / 3) * 2;
 
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += ((this.deltaY / smoothing));
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 3:
        case 103:
        	// Heading 3 is right and a little up: x gains 2/3 and y loses 1/3 of speed.
        	newX = (newX + (((this.speed * 1000) / 3)) * 2);
        	newY = (newY - ((this.speed * 1000) / 3));
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX += ((this.speed * 1000) / 3) * 2;
                this.fracY -= (this.speed * 1000) / 3;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
 
            break;
 
        case 11:
        case 111:
        	// Heading 11 is left and a little down: x loses 2/3 and y gains 1/3 of speed.
        	newX = (newX - (((this.speed * 1000) / 3)) * 2);
        	newY = (newY + (this.speed * 1000) / 3);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX -= ((this.speed * 1000) / 3) * 2;
                this.fracY += (this.speed * 1000) / 3;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 2:
        case 102:
        	// Heading 2 is up and right in equal parts. With speed 12 each axis gets 6000, which
        	// is exactly 6 units, so the accumulators stay at zero.
        	newX = (newX + (this.speed * 1000) / 2);
        	newY = (newY - (this.speed * 1000) / 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX += (this.speed * 1000) / 2;
                this.fracY -= (this.speed * 1000) / 2;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 6:
        case 106:
 
        	// Heading 6 is down and right in equal parts.
        	newX = (newX + (this.speed * 1000) / 2);
        	newY = (newY + (this.speed * 1000) / 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX += (this.speed * 1000) / 2;
                this.fracY += (this.speed * 1000) / 2;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 10:
        case 110:
        	// Heading 10 is down and left in equal parts.
        	newX = (newX - (this.speed * 1000) / 2);
        	newY = (newY + (this.speed * 1000) / 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX -= (this.speed * 1000) / 2;
                this.fracY += (this.speed * 1000) / 2;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 13:
        case 113:
        	// Heading 13 is left and a little up: x loses 2/3 and y 1/3 of speed.
        	newX = (newX - ((this.speed * 1000) / 3) * 2);
        	newY = (newY - (this.speed * 1000) / 3);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX -= ((this.speed * 1000) / 3) * 2;
                this.fracY -= (this.speed * 1000) / 3;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
 
            break;
        case 14:
        case 114:
        	// Heading 14 is up and left in equal parts.
        	newX = (newX - (this.speed * 1000) / 2);
        	newY = (newY - (this.speed * 1000) / 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX -= (this.speed * 1000) / 2;
                this.fracY -= (this.speed * 1000) / 2;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
 
        case 15:
        case 115:
        	// Heading 15 is up and a little left: x loses 1/3 and y 2/3 of speed.
        	newX = (newX - (this.speed * 1000) / 3);
        	newY = (newY - ((this.speed * 1000) / 3) * 2);
 
            this.deltaX = newX / 1000;
            this.deltaY = newY / 1000;
 
            if (this.isOnTrack(((currentX + (this.deltaX / smoothing)) * 50) / 100, ((currentY + (this.deltaY / smoothing)) * 50) / 100)) {
                this.fracX -= (this.speed * 1000) / 3;
                this.fracY -= ((this.speed * 1000) / 3) * 2;
                this.deltaX = this.fracX / 1000;
                this.deltaY = this.fracY / 1000;
                this.fracX -= (this.deltaX) * 1000;
                this.fracY -= (this.deltaY) * 1000;
                this.cameraX += (((this.deltaX / smoothing) * 50) / 100);
                this.carX += (this.deltaX / smoothing);
                this.cameraY += (((this.deltaY / smoothing) * 50) / 100);
                this.carY += (this.deltaY / smoothing);
                this.tileX += (this.deltaX / smoothing);
                this.tileY += (this.deltaY / smoothing);
            }
            break;
        }
    }
 
 
    
    /**
     * Turns key presses into steering, leaving the race, or pausing. Steering only sets steerDir,
     * and update turns that into heading changes; speed has no key, since update accelerates on
     * its own.
     */
    public final void keyPressed(int keyCode)
    {
        // Keys are matched first by game action. Any key whose game action is not one of these
        // cases is then matched by its raw key code in the default branch.
        switch (this.getGameAction(keyCode))
        {
            case Canvas.UP:

            case Canvas.KEY_NUM2:
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:

                // Steering is ignored until the countdown has finished. steerTick is reset so the
                // first heading step comes 2 ticks after the press.
                if (this.countdownDone)
                {
                    this.steerDir = 1;
                    this.steerTick = 0;
                }
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (this.countdownDone)
                {
                    this.steerDir = 2;
                    this.steerTick = 0;
                }
                break;
            default:
                    switch (keyCode)
                    {
                        case Canvas.KEY_STAR:
                        case GameCanvas.KEY_SOFT1:
                            //Leave the race and go back to the menu
                            suspended = true;
                            // Leaving to the menu pauses the race so update stops its logic, frees
                            // the race images before the menu loads its own, renames the first
                            // menu item to "Continue Game", and puts the main screen in state 3 on
                            // the display.
                            paused = true;
                            this.releaseImages();
                            System.gc();
                            this.midlet.mainScreen.loadImages();
                            this.midlet.mainScreen.mainMenuItems[0] = "Continue Game";
                            this.midlet.mainScreen.menuIndex = 0;
                            this.midlet.mainScreen.state = 3;
                            this.midlet.ticker.phase = 0;
                            this.midlet.display.setCurrent(this.midlet.mainScreen);
                            break;
                        case Canvas.KEY_POUND:
                        case GameCanvas.KEY_SOFT2:
                            // In two-player mode this key does not toggle pause; elsewhere each
                            // press flips it.
                            if (midlet.mainScreen.modeIndex != 1)
                            {
                                paused = !paused;
                            }
                            break;
                    }
          
        }
    }
 
    /**
     * Releasing either steering key stops turning; the heading stays at whatever steerFrame has
     * reached.
     */
    public final void keyReleased(int keyCode)
    {
        switch (getGameAction(keyCode))
        {
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                steerDir = 0;
                steerTick = 0;
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                steerDir = 0;
                steerTick = 0;
                break;
         
        }
    }
 
    /**
     * Decides whether the player car may be at map pixel (worldX, worldY) by testing its sprite
     * against tile images. It always tests mapTileIds[9], row 2 and column 1 of the window, which
     * is the cell the car is in. When tileX or tileY is within 20 units of a cell edge (below 20
     * or above 102) it also tests the neighbours on that side: -1 left, +1 right, -100 above, +100
     * below, and the diagonal id when both apply. It returns true when any tested tile reports a
     * collision, and moveCar applies the move only in that case.
     */
    private boolean isOnTrack(int worldX, int worldY)
    {
        boolean blocked;

 
        // Example: tileX 10, tileY 110 and id 303 fall in the left and bottom bands, so tiles 303,
        // 403, 302 and 402 are tested.
        if (this.tileX < 20)
        {
            if (this.tileY < 20)
            {
                blocked = collidesWithTile(this.mapTileIds[9], worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 100, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 1, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 101, worldX, worldY);
            }
            else if (this.tileY > 102)
            {
                blocked = collidesWithTile(this.mapTileIds[9], worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 100, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 1, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 99, worldX, worldY);
            }
            else
            {
                blocked = collidesWithTile(this.mapTileIds[9], worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 1, worldX, worldY);
            }
        }
        else if (this.tileX > 102)
        {
            // Near the right edge the right-hand neighbour (+1) is added, with +101 or -99 when
            // the car is also near the bottom or top.
            if (this.tileY < 20)
            {
                blocked = collidesWithTile(this.mapTileIds[9], worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 100, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 1, worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 99, worldX, worldY);
            }
            else if (this.tileY > 102)
            {
                blocked = collidesWithTile(this.mapTileIds[9],
                                          worldX,
                                          worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 100,
                                          worldX,
                                          worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 1,
                                          worldX,
                                          worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 101,
                                          worldX,
                                          worldY);
            }
            else
            {
                blocked = collidesWithTile(this.mapTileIds[9],
                                          worldX,
                                          worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 1,
                                          worldX,
                                          worldY);
            }
        }
        else
        {
            // Away from both side bands only the vertical neighbour is added, and only when tileY
            // is in an edge band.
            if (this.tileY < 20)
            {
                blocked = collidesWithTile(this.mapTileIds[9],
                                          worldX,
                                          worldY) ||
                          collidesWithTile(this.mapTileIds[9] - 100,
                                          worldX, worldY);
            }
            else if (this.tileY > 102)
            {
                blocked = collidesWithTile(this.mapTileIds[9],
                                          worldX, worldY) ||
                          collidesWithTile(this.mapTileIds[9] + 100,
                                          worldX,
                                          worldY);
            }
            else
            {
                // Car well inside its cell: only the current tile is tested.
                blocked = collidesWithTile(this.mapTileIds[9], worldX, worldY);
            }
        }

        return blocked;
    }
 
    /**
     * Looks up the map position and image index of a tile id (same table as drawMapTiles) and runs
     * a pixel-level test of the player sprite against that tile image. Ids with no entry return
     * false. Afterwards the sprite is left at the screen position of the tested point, and paint
     * puts it back at the car's real spot through placeSprite before drawing.
     */
    private boolean collidesWithTile(int tileId, int worldX, int worldY)
    {
        boolean collided = false;
        int imageIndex = -1;
        int spriteX = 0;
        int spriteY = 0;
        // Ids missing from this table, such as 0, 306's neighbour 406, negatives and the 500 row,
        // never collide.
        switch (tileId)
        {
             case 4:

                 spriteX = 298;
                 spriteY = 30;
                 imageIndex = 0;

                 break;

             case 5:

                spriteX = 320;
                spriteY = 18;
                imageIndex = 1;

                 break;

             case 6:

                 spriteX = 384;
                 spriteY = 27;
                 imageIndex = 2;

                 break;

             case 100:

                spriteX = 38;
                spriteY = 122;
                imageIndex = 3;

                break;

            case 101:

                spriteX = 64;
                spriteY = 114;
                imageIndex = 4;

                break;

            case 102:

                spriteX = 160;
                spriteY = 111;
                imageIndex = 5;

                break;

            case 103:

                spriteX = 192;
                spriteY = 103;
                imageIndex = 6;

                break;

            case 104:

                spriteX = 256;
                spriteY = 64;
                imageIndex = 7;

                break;

            case 105:

                spriteX = 320;
                spriteY = 64;
                imageIndex = 8;

                break;

            case 106:

                spriteX = 384;
                spriteY = 64;
                imageIndex = 9;

                break;

            case 200:

                spriteX = 14;
                spriteY = 128;
                imageIndex = 10;

                break;

            case 201:

                spriteX = 64;
                spriteY = 128;
                imageIndex = 11;

                break;
            case 202:
                spriteX = 128;
                spriteY = 128;
                imageIndex = 12;

                break;
            case 203:

                spriteX = 192;
                spriteY = 128;
                imageIndex = 13;

                break;
            case 204:

                spriteX = 256;
                spriteY = 128;
                imageIndex = 14;

                break;
            case 205:

                spriteX = 320;
                spriteY = 128;
                imageIndex = 15;


                break;
            case 206:

                spriteX = 384;
                spriteY = 128;
                imageIndex = 16;

                break;

           case 300:

                spriteX = 19;
                spriteY = 192;
                imageIndex = 17;

                break;

            case 301:

                spriteX = 64;
                spriteY = 192;
                imageIndex = 18;

                break;

            case 302:

                spriteX = 128;
                spriteY = 192;
                imageIndex = 19;
                break;

            case 303:

                spriteX = 192;
                spriteY = 243;
                imageIndex = 20;
                break;

            case 304:

                spriteX = 256;
                spriteY = 232;
                imageIndex = 21;
                break;

            case 305:

                spriteX = 320;
                spriteY = 192;
                imageIndex = 22;
                break;

            case 306:

                spriteX = 384;
                spriteY = 192;
                imageIndex = 23;
            break;

            case 400:

                spriteX = 51;
                spriteY = 256;
                imageIndex = 24;

                break;

            case 401:

                spriteX = 64;
                spriteY = 256;
                imageIndex = 25;

                break;

            case 402:

                spriteX = 128;
                spriteY = 256;
                imageIndex = 26;

                break;

            case 403:

                spriteX = 192;
                spriteY = 256;
                imageIndex = 27;

                break;

            case 404:

                spriteX = 256;
                spriteY = 256;
                imageIndex = 28;

                break;

            case 405:

                spriteX = 320;
                spriteY = 256;
                imageIndex = 29;

                break;

        }
        // Only known tiles are tested; unknown ids still reset the sprite to screen coordinates.
        if (imageIndex != -1)
        {

            // The sprite is moved to map coordinates for the test because the tile image is given
            // at its map position. The frame and rotation used are the ones the last placeSprite
            // set.
            this.playerSprite.setPosition(worldX, worldY);
            // Pixel-level test: only opaque pixels of both the car frame and the tile image count.
            if (this.playerSprite.collidesWith(mapImages[imageIndex], spriteX, spriteY, true))
            {
                collided = true;
                // Restores a screen position, since paint and the opponent contact checks work in
                // screen coordinates.
                this.playerSprite.setPosition(worldX - this.cameraX, worldY - this.cameraY);
            }
            else
            {
                collided = false;
                this.playerSprite.setPosition(worldX - this.cameraX, worldY - this.cameraY);
            }
        }
        else
        {
            // Unknown tile: no test, just the same position restore.
            this.playerSprite.setPosition(worldX - this.cameraX, worldY - this.cameraY);
        }
        return collided;
    }
    
    /**
     * Advances the lap's checkpoint counter when the car crosses a gate. Gates are thin strips 12
     * units across, tested with carX+15 and carY+15, and are chosen by the tile id at window index
     * 9. The same gate is listed under every tile the car can be in while crossing it. Crossing
     * the gate whose number equals checkpoint advances by one; crossing a later gate while
     * checkpoint is lower sends the car back to the last gate it passed; crossing an earlier gate
     * changes nothing. The gates run 0 to 19 and then the finish line.
     */
    private void checkCheckpoint(int tileId)
    {
        // Order of gates: 0 to 1 on tiles 304/404, then 305/405, 205/206, 105/106, the top row (4,
        // 5, 6), 104/105, 104/204, 103/203, 102/202, 202/302, 201, 201/101, 200, 300/301, 301/401,
        // 302/402, and finally the line on 303/403.
        switch(tileId)
        {
            case 200:

                // Gate 15 to 16: a horizontal strip where carX+15 is in 26..122 and carY+15 in
                // 305..317. Example: carX 60 and carY 295 give 75 and 310, inside the strip.
                if (this.carX + 15 >= 26 && this.carX + 15 <= 122 && this.carY + 15 >= 305 && this.carY + 15 <= 317)
                {
                    if (this.checkpoint == 15)
                    {
                        this.checkpoint = 16;
                    }
                    else if (this.checkpoint < 15)
                    {
                        // Reaching this gate with checkpoint below 15 means at least one gate was
                        // skipped, so the car is sent back to the last gate it passed.
                        returnToCheckpoint(this.checkpoint);
                    }
                }
                break;

            case 201:

                // Tile 201 contains two gates: 13 to 14 on a horizontal strip and 14 to 15 on a
                // vertical one; else-if means only one can fire per tick.
                if (this.carX + 15 >= 149 && this.carX + 15 <= 256 && this.carY + 15 >= 323 && this.carY + 15 <= 335)
                {
                    if (this.checkpoint == 13)
                    {
                        this.checkpoint = 14;
                    }
                    else if (this.checkpoint < 13)
                    {
                        returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 143 && this.carX + 15 <= 155 && this.carY + 15 >= 187 && this.carY + 15 <= 300)
                {
                    if (this.checkpoint == 14)
                    {
                        this.checkpoint = 15;
                    }
                    else if (this.checkpoint < 14)
                    {
                        returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 101:

                // Same vertical gate 14 to 15 as on tile 201, listed again because the car may be
                // in tile 101 while crossing it.
                if (this.carX + 15 >= 143 && this.carX + 15 <= 155 && this.carY + 15 >= 187 && this.carY + 15 <= 300)
                {
                    if (this.checkpoint == 14)
                    {
                        this.checkpoint = 15;
                    }
                    else if (this.checkpoint < 14)
                    {
                        returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 102:

                if (this.carX + 15 >= 362 && this.carX + 15 <= 374 && this.carY + 15 >= 219 && this.carY + 15 <= 372)
                {
                    if (this.checkpoint == 10)
                    {
                        this.checkpoint = 11;
                    }
                    else if (this.checkpoint < 10)
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 202:

                // Tile 202 holds gate 10 to 11 (vertical), 11 to 12 (horizontal) and 12 to 13
                // (vertical).
                if (this.carX + 15 >= 362 && this.carX + 15 <= 374 && this.carY + 15 >= 219 && this.carY + 15 <= 372)
                {
                    if (this.checkpoint == 10)
                    {
                        this.checkpoint = 11;
                    }
                    else if (this.checkpoint < 10)
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 274 && this.carX + 15 <= 379 && this.carY + 15 >= 346 && this.carY + 15 <= 358)
                {
                    if (this.checkpoint == 11) 
                    {
                        this.checkpoint = 12;
                    }
                    else if (this.checkpoint < 11) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 268 && this.carX + 15 <= 280 && this.carY + 15 >= 356 && this.carY + 15 <= 490) 
                {
                    if (this.checkpoint == 12) 
                    {
                        this.checkpoint = 13;
                    }
                    else if (this.checkpoint < 12) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 203:
            case 103:
            
                // Gate 9 to 10 is shared by tiles 103 and 203 through the stacked case labels.
                if (this.carX + 15 >= 470 && this.carX + 15 <= 482 && this.carY + 15 >= 209 && this.carY + 15 <= 304) 
                {
                    if (this.checkpoint == 9) 
                    {
                        this.checkpoint = 10;
                    }
                    else if (this.checkpoint < 9) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 104:
                if (this.carX + 15 >= 580 && this.carX + 15 <= 696 && this.carY + 15 >= 194 && this.carY + 15 <= 206) 
                {
                    if (this.checkpoint == 7) 
                    {
                        this.checkpoint = 8;
                    }
                    else if (this.checkpoint < 7) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 574 && this.carX + 15 <= 586 && this.carY + 15 >= 207 && this.carY + 15 <= 312) 
                {
                    if (this.checkpoint == 8) 
                    {
                        this.checkpoint = 9;
                    }
                    else if (this.checkpoint < 8) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 204:
                if (this.carX + 15 >= 574 && this.carX + 15 <= 586 && this.carY + 15 >= 207 && this.carY + 15 <= 312) 
                {
                    if (this.checkpoint == 8) 
                    {
                        this.checkpoint = 9;
                    }
                    else if (this.checkpoint < 8) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 205:
            case 206:
            
                // Gate 2 to 3, shared by tiles 205 and 206.
                if (this.carX + 15 >= 691 && this.carX + 15 <= 818 && this.carY + 15 >= 367 && this.carY + 15 <= 379) 
                {
                    if (this.checkpoint == 2) 
                    {
                        this.checkpoint = 3;
                    }
                    else if (this.checkpoint < 2)
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 105:
            
                // Tile 105 checks gate 3 to 4 and gate 7 to 8, then carries on into the 106 block
                // without a break.
                if (this.carX + 15 >= 717 && this.carX + 15 <= 822 && this.carY + 15 >= 239 && this.carY + 15 <= 251) 
                {
                    if (this.checkpoint == 3) 
                    {
                        this.checkpoint = 4;
                    }
                    else if (this.checkpoint < 3) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 580 && this.carX + 15 <= 696 && this.carY + 15 >= 194 && this.carY + 15 <= 206) 
                {
                    if (this.checkpoint == 7) 
                    {
                        this.checkpoint = 8;
                    }
                    else if (this.checkpoint < 7) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                // continues with the tile 106 check

            case 106:

                // The fall-through repeats gate 3 to 4. If the 105 block has just set checkpoint
                // to 4, this block sees neither 3 nor a lower value and does nothing.
                if (this.carX + 15 >= 717 && this.carX + 15 <= 822 && this.carY + 15 >= 239 && this.carY + 15 <= 251) 
                {
                    if (this.checkpoint == 3) 
                    {
                        this.checkpoint = 4;
                    }
                    else if (this.checkpoint < 3) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 4:
            
                // Gate 6 to 7 on the top row.
                if (this.carX + 15 >= 593 && this.carX + 15 <= 699 && this.carY + 15 >= 114 && this.carY + 15 <= 126) 
                {
                    if (this.checkpoint == 6) 
                    {
                        this.checkpoint = 7;
                    }
                    else if (this.checkpoint < 6) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 5:
            
                // Tile 5 checks gates 4 to 5, 5 to 6 and 6 to 7, then carries on into the tile 6
                // block.
                if (this.carX + 15 >= 715 && this.carX + 15 <= 822 && this.carY + 15 >= 116 && this.carY + 15 <= 128) 
                {
                    if (this.checkpoint == 4) 
                    {
                        this.checkpoint = 5;
                    }
                    else if (this.checkpoint < 4) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 703 && this.carX + 15 <= 715 && this.carY + 15 >= 18 && this.carY + 15 <= 134) 
                {
                    if (this.checkpoint == 5) 
                    {
                        this.checkpoint = 6;
                    }
                    else if (this.checkpoint < 5) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if (this.carX + 15 >= 593 && this.carX + 15 <= 699 && this.carY + 15 >= 114 && this.carY + 15 <= 126) 
                {
                    if (this.checkpoint == 6) 
                    {
                        this.checkpoint = 7;
                    }
                    else if (this.checkpoint < 6) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                // continues with the tile 6 check

            case 6:
            
                // A slightly narrower strip of gate 4 to 5. After a fall-through that has just
                // advanced checkpoint, this test does nothing.
                if (this.carX + 15 >= 725 && this.carX + 15 <= 812 && this.carY + 15 >= 116 && this.carY + 15 <= 128) 
                {
                    if (this.checkpoint == 4) 
                    {
                        this.checkpoint = 5;
                    }
                    else if (this.checkpoint < 4) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 404:
            case 304:
            
                // First gate after the line: only a counter of exactly 0 moves to 1, and there is
                // no send-back from here.
                if ((this.carY + 15) >= 472 
				 && (this.carY + 15) <= 587
				 && (this.carX + 15) >= 618
				 && (this.carX + 15) <= 630
				 && this.checkpoint == 0) 
                {
                    this.checkpoint = 1;
                }
            break;

            case 303:
            case 403:
                // Finish line, a vertical strip with carX+15 in 494..506, on tiles 303 and 403.
                if ((this.carX + 15) >= 494 
				    && (this.carX + 15) <= 506
                    && (this.carY + 15) >= 481
				    && (this.carY + 15) <= 585) 
                {
                    // A full lap needs checkpoint 19: the counter returns to 0 and lap rises.
                    // Example: lap 4 with checkpoint 19 becomes lap 5, raceOver is set, and the
                    // next update ends the race.
                    if (this.checkpoint == 19)
                    {
                        this.checkpoint = 0;
                        this.lap++;
                        if (lap == 5)
                        {
                            this.raceOver = true;
                        }

                    }
                    else if (this.checkpoint > 0 && this.checkpoint < 19)
                    {
                        // Checkpoint 0 is excluded, so crossing the line at the start of a lap
                        // changes nothing, while arriving with 1..18 sends the car back.
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 302:
            
                if ((this.carX + 15) >= 268
				 && (this.carX + 15) <= 280
				 && (this.carY + 15) >= 356
				 && (this.carY + 15) <= 490) 
                {
                    if (this.checkpoint == 12) 
                    {
                        this.checkpoint = 13;
                    }
                    else if (this.checkpoint < 12) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
                else if ((this.carX + 15) >= 282
				       && (this.carX + 15) <= 294
				       && (this.carY + 15) >= 480
				       && (this.carY + 15) <= 607)
                {
                    // Gate 18 to 19, the last one before the line, shared with tile 402.
                    if (this.checkpoint == 18) 
                    {
                        this.checkpoint = 19;
                    }
                    else if (this.checkpoint < 18) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

            case 401:
            
                if ((this.carX + 15) >= 175
                    && (this.carX + 15) <= 187
                    && (this.carY + 15) >= 449
                    && (this.carY + 15) <= 566) 
                {
                    if (this.checkpoint == 17) 
                    {
                        this.checkpoint = 18;
                    }
                    else if (this.checkpoint < 17) 
                    {
                        this.returnToCheckpoint(this.checkpoint);
                    }
                }
            break;

           case 402:
            
                if (carX + 15 >= 282
                    && carX + 15 <= 294
                    && carY + 15 >= 480
                    && carY + 15 <= 607)
                {
                    if (checkpoint == 18) {
                        checkpoint = 19;
                    } else if (checkpoint < 18) {
                        returnToCheckpoint(checkpoint);
                    }
                }

            break;

            case 405:
            case 305:
                // Gate 1 to 2, shared by tiles 305 and 405. A counter of 0 here sends the car back
                // to the start grid through returnToCheckpoint(0).
                if ((this.carY + 15) >= 405
                    && (this.carY + 15) <= 550
                    && (this.carX + 15) >= 703
                    && (this.carX + 15) <= 715) {

                    if (this.checkpoint == 1) {

                        this.checkpoint = 2;

                    } else if (this.checkpoint < 1) {

                        this.returnToCheckpoint(this.checkpoint);
                    }
                }

            break;

            case 300:

                // Gate 16 to 17; tile 301 repeats it together with gate 17 to 18.
                if ((this.carX + 15) >= 44
                    && (this.carX + 15) <= 158
                    && (this.carY + 15) >= 418
                    && (this.carY + 15) <= 430) {
                    if (this.checkpoint == 16) {
                        this.checkpoint = 17;

                    } else if (this.checkpoint < 16) {
                        this.returnToCheckpoint(this.checkpoint);

                    }
                }

            break;

            case 301:
                if ((this.carX + 15) >= 44
			       && (this.carX + 15) <= 158
                   && (this.carY + 15) >= 418
				   && (this.carY + 15) <= 430) {
                    if (this.checkpoint == 16) {

                        this.checkpoint = 17;

                    } else if (this.checkpoint < 16) {

                        this.returnToCheckpoint(this.checkpoint);

                    }

                } else if ((this.carX + 15) >= 175
                           && (this.carX + 15) <= 187
                           && (this.carY + 15) >= 449
                           && (this.carY + 15) <= 566) {

                    if (this.checkpoint == 17) {

                        this.checkpoint = 18;

                    } else if (this.checkpoint < 17) {

                        this.returnToCheckpoint(this.checkpoint);

                    }
                }

            break;

            // Any other tile id has no gate.
            default:
            break;
        }
    }
 
    /**
     * Puts the car back at the respawn point of the given gate: it replaces the whole tile window
     * and sets camera, car position, cell offsets and heading to match. Speed, fracX/fracY, lap
     * and checkpoint are left as they are, so the car keeps moving from its new spot at the same
     * speed. Values outside 0..19 change nothing.
     */
    private void returnToCheckpoint(int lastCheckpoint)
    {
        // Each window is built so that index 9 is the cell containing the respawn point; ids with
        // no tile image, such as negatives or 0..3, just draw nothing and never collide.
        switch (lastCheckpoint)
        {
            case 19:
                // Respawn for gate 19: 260*50/100 = 130 and 130 - 70 = 60, while 515*50/100 = 257
                // and 257 - 170 = 87, the same screen point as the start.
                this.mapTileIds = new int[]
                {
                    201, 202, 203, 204,
                    301, 302, 303, 304,
                    401, 402, 403, 404,
                    501, 502, 503, 504
                };

                // Camera values are chosen so the car appears at the usual screen position instead
                // of jumping on screen.
                this.cameraX = 70;
                this.cameraY = 170;

                this.carX = 260;
                this.carY = 515;
                this.tileX = 4;
                this.tileY = 3;
                this.steerFrame = 4;
                break;

            case 18:
                this.mapTileIds = new int[]
                {
                    100, 101, 102, 103,
                    200, 201, 202, 203,
                    300, 301, 302, 303,
                    400, 401, 402, 403
                };

                this.cameraX = 10;
                this.cameraY = 143;
                this.carX = 140;
                this.carY = 460;
                this.tileX = 12;
                this.tileY = 76;
                this.steerFrame = 5;
                break;

            case 17:
                this.mapTileIds = new int[]
                {
                    99, 100, 101, 102,
                    199, 200, 201, 202,
                    299, 300, 301, 302,
                    399, 400, 401, 402
                };

                // A negative camera is allowed; the view then shows space left of map x 0, which
                // stays white.
                this.cameraX = -17;
                this.cameraY = 110;
                this.carX = 85;
                this.carY = 395;
                this.tileX = 85;
                this.tileY = 11;
                this.steerFrame = 6;
                break;

            case 16:
                // Row -1..2: the window reaches above the top of the map, which has no tiles.
                this.mapTileIds = new int[]
                {
                    -1, 0, 1, 2,
                    99, 100, 101, 102,
                    199, 200, 201, 202,
                    299, 300, 301, 302
                };

                this.cameraX = -17;
                this.cameraY = 50;
                this.carX = 85;
                this.carY = 275;
                this.tileX = 85;
                this.tileY = 19;
                this.steerFrame = 8;
                break;

            case 15:
                this.mapTileIds = new int[]
                {
                    -100, -99, -98, -97,
                    0, 1, 2, 3,
                    100, 101, 102, 103,
                    200, 201, 202, 203
                };

                this.cameraX = 12;
                this.cameraY = 27;
                this.carX = 145;
                this.carY = 228;
                this.tileX = 17;
                this.tileY = 100;
                this.steerFrame = 11;
                break;

            case 14:
                this.mapTileIds = new int[]
                {
                    0, 1, 2, 3,
                    100, 101, 102, 103,
                    200, 201, 202, 203,
                    300, 301, 302, 303
                };

                this.cameraX = 35;
                this.cameraY = 79;
                this.carX = 190;
                this.carY = 332;
                this.tileX = 62;
                this.tileY = 76;
                this.steerFrame = 15;
                break;

            case 13:
                this.mapTileIds = new int[]
                {
                    101, 102, 103, 104,
                    201, 202, 203, 204,
                    301, 302, 303, 304,
                    401, 402, 403, 404
                };

                this.cameraX = 74;
                this.cameraY = 112;
                this.carX = 268;
                this.carY = 398;
                this.tileX = 12;
                this.tileY = 14;
                this.steerFrame = 14;
                break;

            case 12:
                this.mapTileIds = new int[]
                {
                    1, 2, 3, 4,
                    101, 102, 103, 104,
                    201, 202, 203, 204,
                    301, 302, 303, 304
                };

                this.cameraX = 100;
                this.cameraY = 68;
                this.carX = 320;
                this.carY = 310;
                this.tileX = 64;
                this.tileY = 54;
                this.steerFrame = 10;
                break;

            case 11:
                this.mapTileIds = new int[]
                {
                    1, 2, 3, 4,
                    101, 102, 103, 104,
                    201, 202, 203, 204,
                    301, 302, 303, 304
                };

                this.cameraX = 130;
                this.cameraY = 43;
                this.carX = 380;
                this.carY = 260;
                this.tileX = 124;
                this.tileY = 4;
                this.steerFrame = 10;
                break;

            case 10:
                this.mapTileIds = new int[]
                {
                    -98, -97, -96, -95,
                    2, 3, 4, 5,
                    102, 103, 104, 105,
                    202, 203, 204, 205
                };

                this.cameraX = 180;
                this.cameraY = 33;
                this.carX = 480;
                this.carY = 240;
                this.tileX = 96;
                this.tileY = 112;
                this.steerFrame = 12;
                break;

            case 9:
                this.mapTileIds = new int[]
                {
                    -97, -96, -95, -94,
                    3, 4, 5, 6,
                    103, 104, 105, 106,
                    203, 204, 205, 206
                };

                this.cameraX = 232;
                this.cameraY = 28;
                this.carX = 585;
                this.carY = 230;
                this.tileX = 73;
                this.tileY = 102;
                this.steerFrame = 12;
                break;

            case 8:
                this.mapTileIds = new int[]
                {
                    -96, -95, -94, -93,
                    4, 5, 6, 7,
                    104, 105, 106, 107,
                    204, 205, 206, 207
                };

                // Negative cameraY shows space above the map's top row.
                this.cameraX = 265;
                this.cameraY = -4;
                this.carX = 650;
                this.carY = 165;
                this.tileX = 10;
                this.tileY = 37;
                this.steerFrame = 10;
                break;

            case 7:
                this.mapTileIds = new int[]
                {
                    -196, -195, -194, -193,
                    -96, -95, -94, -93,
                    4, 5, 6, 7,
                    104, 105, 106, 107
                };

                this.cameraX = 270;
                this.cameraY = -43;
                this.carX = 660;
                this.carY = 88;
                this.tileX = 20;
                this.tileY = 88;
                this.steerFrame = 9;
                break;

            case 6:
                this.mapTileIds = new int[]
                {
                    -196, -195, -194, -193,
                    -96, -95, -94, -93,
                    4, 5, 6, 7,
                    104, 105, 106, 107
                };

                this.cameraX = 295;
                this.cameraY = -52;
                this.carX = 710;
                this.carY = 70;
                this.tileX = 70;
                this.tileY = 70;
                this.steerFrame = 11;
                break;

            case 5:
                this.mapTileIds = new int[]
                {
                    -196, -195, -194, -193,
                    -96, -95, -94, -93,
                    4, 5, 6, 7,
                    104, 105, 106, 107
                };

                this.cameraX = 307;
                this.cameraY = -27;
                this.carX = 735;
                this.carY = 120;
                this.tileX = 95;
                this.tileY = 120;
                this.steerFrame = 14;
                break;

            case 4:
                this.mapTileIds = new int[]
                {
                    -96, -95, -94, -93,
                    4, 5, 6, 7,
                    104, 105, 106, 107,
                    204, 205, 206, 207
                };

                this.cameraX = 307;
                this.cameraY = 38;
                this.carX = 735;
                this.carY = 250;
                this.tileX = 95;
                this.tileY = 122;
                this.steerFrame = 0;
                break;

            case 3:
                this.mapTileIds = new int[]
                {
                    4, 5, 6, 7,
                    104, 105, 106, 107,
                    204, 205, 206, 207,
                    304, 305, 306, 307
                };

                this.cameraX = 315;
                this.cameraY = 100;
                this.carX = 750;
                this.carY = 375;
                this.tileX = 110;
                this.tileY = 119;
                this.steerFrame = 0;
                break;

            case 2:
                this.mapTileIds = new int[]
                {
                    104, 105, 106, 107,
                    204, 205, 206, 207,
                    304, 305, 306, 307,
                    404, 405, 406, 407
                };
    			
                this.cameraX = 270;
                this.cameraY = 143;
                this.carX = 660;
                this.carY = 460;
                this.tileX = 20;
                this.tileY = 76;
                this.steerFrame = 2;
                break;

            case 1:
                this.mapTileIds = new int[]
                {
                    203, 204, 205, 206,
                    303, 304, 305, 306,
                    403, 404, 405, 406,
                    503, 504, 505, 506
                };

                this.cameraX = 230;
                this.cameraY = 173;
                this.carX = 580;
                this.carY = 520;
                this.tileX = 68;
                this.tileY = 8;
                this.steerFrame = 3;

                break;

            // Gate 0 uses the single-player and host start grid, the same values resetRace sets.
            case 0:
                this.mapTileIds = new int[]
                {
                    202, 203, 204, 205,
                    302, 303, 304, 305,
                    402, 403, 404, 405,
                    502, 503, 504, 505
                };

                this.cameraX = 145;
                this.cameraY = 180;
                this.carX = 410;
                this.carY = 534;
                this.tileX = 26;
                this.tileY = 22;
                this.steerFrame = 4;
                break;
        }
    }
	
 
 
    /**
     * One game tick. When not paused it does exactly one of four things: end the race, run the
     * countdown and start handshake, wait for a lost link, or drive. Driving means animating,
     * steering, accelerating, advancing the clock, moving, checking gates, sliding the tile
     * window, handling opponent contact, and then either exchanging positions or stepping the AI
     * cars. repaint is requested on every call, paused or not.
     */
    public final void update()
    {

        // While paused nothing changes, but the repaint at the end still runs, so the pause bar is
        // drawn.
        if (!paused)
        {
            if (raceOver)
            {
                // Score starts at 4500 and loses 600 per minute, 10 per second and 1 per
                // hundredth. For example 1:30:50 gives 4500 - 600 - 300 - 50 = 3550; times past
                // 7:30:00 give a negative value, which is raised to 0.
                score = 4500 - (this.minutes * 600) - (this.seconds * 10) - this.hundredths;
                if (score < 0)
                {
                    score = 0;
                }
                // Two-player and single-player results go to different main screen states.
                if (this.midlet.mainScreen.modeIndex == 1)
                {
                    this.midlet.mainScreen.state = 24;
                }
                else
                {
                    this.midlet.mainScreen.state = 26;
                }

                // Race images are released before the menu images are loaded, and the first menu
                // item goes back to "Start Game" since there is no race left to continue.
                this.releaseImages();
                this.midlet.mainScreen.loadImages();
                suspended = false;
                this.midlet.mainScreen.menuIndex = 0;
                this.midlet.mainScreen.mainMenuItems[0] = "Start Game";
                this.midlet.ticker.phase = 0;
                this.midlet.display.setCurrent(this.midlet.mainScreen);
            }

            //Countdown before the race starts
            else if (countdownDone == false)
            {
                // countdownTick rises once per tick until countdownDone is set, including every
                // tick spent in the handshake wait below.
                this.countdownTick++;

                //Countdown complete
                if (this.countdownTick >= 46)
                {
                    //Two player: wait until the other player is ready
                    if (this.midlet.mainScreen.modeIndex == 1)
                    {
                        // Setting connecting makes paint show the waiting screen while the two
                        // phones agree to start.
                        connecting = true;
                        
                        // The host talks through bluetoothServer and the client through
                        // scanner.channel; otherwise the two branches are the same.
                        if (this.midlet.mainScreen.isHost)
                        {
                            try
                            {
                                // The countdown message keeps the same letter-separated layout as
                                // the race message, so the receiver reads the number between 'f'
                                // and 'g' either way; here that number is this phone's
                                // countdownTick.
                                String message = "0a0b5c0d0e0f" + this.countdownTick + "g";
                                byte[] data = message.getBytes();
                                this.midlet.bluetoothServer.send(data);

                                // buffer holds the last data received from the other phone and is
                                // null until something arrives; a missing or malformed reply
                                // throws, the exception is printed, and peerCountdown keeps its
                                // old value.
                                data = this.midlet.bluetoothServer.buffer;//if user is server
                                if (data != null)
                                {
                                    String reply = new String(data);
                                    // Parses the text between the first 'f' and the following 'g'.
                                    this.peerCountdown = Integer.parseInt(reply.substring(reply.indexOf('f') + 1, reply.indexOf('g')));
                                }
                                // Starts the race when the other phone reports 300..1000. 1000 is
                                // the value the race message carries, meaning the other phone is
                                // already driving. A value of 300 or more means the other phone's
                                // own countdown and wait have run that many ticks.
                                if ((this.peerCountdown >= 300 && this.peerCountdown < 1000) || this.peerCountdown == 1000)
                                {
                                    countdownDone = true;
                                    connecting = false;
                                }
                                else
                                {
                                    connecting = true;
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                String message = "0a0b5c0d0e0f" + this.countdownTick + "g";
                                byte[] data = message.getBytes();

                                // Client branch: same exchange over scanner.channel, reading its
                                // inBuffer.
                                this.midlet.scanner.channel.send(data);
                                data = this.midlet.scanner.channel.inBuffer;//If user is client
                                if (data != null)
                                {
                                    String reply = new String(data);
                                    this.peerCountdown = Integer.parseInt(reply.substring(reply.indexOf('f') + 1, reply.indexOf('g')));
                                }
                        
                                if ((this.peerCountdown >= 300 && this.peerCountdown < 1000) || this.peerCountdown == 1000)
                                {
                                    countdownDone = true;
                                    connecting = false;
                                }
                                else
                                {
                                    
                                    connecting = true;
                                }
                            } catch (Exception e) { 
                            	e.printStackTrace();
                            }
                        }
                    }

                    //Single player starts right away
                    else if (this.midlet.mainScreen.modeIndex == 0)
                    {
                        // Single-player starts as soon as the countdown images end at tick 46.
                        countdownDone = true;
                    }
                }
            }

            //Waiting for the other player; give up after 500 ticks
            else if (this.connecting)
            {
                // This branch is reached only after countdownDone, that is when the link dropped
                // during the race and update set connecting with waitTicks at 0.
                waitTicks++;
                
                // After 500 ticks of waiting the race is abandoned and the main screen is shown in
                // state 2; the exact comparison means this runs once.
                if (waitTicks == 500)
                {
                    this.releaseImages();
                    
                    this.midlet.mainScreen.loadImages();
                    this.midlet.mainScreen.state = 2;
                    
                    suspended = false;

                    this.midlet.mainScreen.menuIndex = 0;
                    this.midlet.mainScreen.mainMenuItems[0] = "Start Game";
                    this.midlet.ticker.phase = 0;
                    this.midlet.display.setCurrent(this.midlet.mainScreen);
                }
            }
            else
            {
                // Every third tick steerFrame switches between n and n+100, changing only the
                // animation frame; moveCar and placeSprite treat both codes as the same heading.
                this.tickCounter++;
                if (this.tickCounter == 3)
                {
                    if (this.steerFrame < 100)
                    {
                        this.steerFrame += 100;
                    }
                    else if (this.steerFrame >= 100)
                    {
                        this.steerFrame -= 100;
                    }
                    this.tickCounter = 0;
                }
                // While a steering key is held the heading moves one step every 2 ticks, so a full
                // turn of 16 steps takes 32 ticks.
                switch (this.steerDir)
                {
                    case 1:
                        this.steerTick++;
                        if (this.steerTick == 2)
                        {
                            this.steerFrame++;
                            // Wraps within whichever frame set is active: 15 to 0, or 115 to 100.
                            if (this.steerFrame == 16)
                            {
                                this.steerFrame = 0;
                            }
                            else if (this.steerFrame == 116)
                            {
                                this.steerFrame = 100;
                            }
                            this.steerTick = 0;
                        }
                        break;
                    case 2:
                        this.steerTick++;
                        if (this.steerTick == 2)
                        {
                            this.steerFrame--;
                            // Same wrap turning left: 0 to 15, or 100 to 115.
                            if (this.steerFrame == -1)
                            {
                                this.steerFrame = 15;
                            }
                            else if (this.steerFrame == 99)
                            {
                                this.steerFrame = 115;
                            }
                            this.steerTick = 0;
                        }
                        break;
                }
                // Accelerates by 1 every 4 ticks up to 12, so a standing start needs 48 ticks to
                // reach full speed; after a contact slowdown the same rate applies.
                if (this.speed < 12)
                {
                    this.frameTick++;
                    if (this.frameTick == 4)
                    {
                        this.frameTick = 0;
                        this.speed++;
                    }
                }
                // Example: hundredths 95 plus 9 is 104, which becomes 4 with seconds increased by
                // one.
                this.hundredths += 9;
                if (this.hundredths >= 100)
                {
                    this.hundredths -= 100;
                    this.seconds++;
                    if (this.seconds == 60)
                    {
                        this.seconds = 0;
                        this.minutes++;
                    }
                }
 
                // The panel reads speedKmh, so it follows speed every tick.
                this.speedKmh = this.speed;
               

                // The car moves before the gate check, so gates are tested at the new position.
                this.moveCar(this.steerFrame, 1);

                // Gates are looked up with the tile at window index 9 before the window slides
                // this tick.
                this.checkCheckpoint(this.mapTileIds[9]);
                // Leaving the cell to the right wraps tileX and shifts every id by +1, moving the
                // window one column. Example: tileX 125 plus a step of 6 gives 131, which becomes
                // 3, and id 202 becomes 203. Steps never exceed 12, so one shift per axis per tick
                // is enough.
                if (this.tileX >= 128)
                {
                    this.tileX -= 128;
                    for (int i = 0; i < this.mapTileIds.length; i++)
                    {
                        this.mapTileIds[i]++;
                    }
                }
                else if (this.tileX <= 0)
                {
                    // Leaving to the left adds 128 back and shifts every id by -1. For example
                    // tileX -4 becomes 124.
                    this.tileX = 128 + this.tileX;
                    for (int i = 0; i < this.mapTileIds.length; i++)
                    {
                        this.mapTileIds[i]--;
                    }
                }
                // Vertical moves shift the window a whole row, ±100 in every id.
                if (this.tileY >= 128)
                {
                    this.tileY -= 128;
                    for (int i = 0; i < this.mapTileIds.length; i++)
                    {
                        this.mapTileIds[i] += 100;
                    }
                }
                else if (this.tileY <= 0)
                {
                    this.tileY = 128 + this.tileY;
                    for (int i = 0; i < this.mapTileIds.length; i++)
                    {
                        this.mapTileIds[i] -= 100;
                    }
                }

                // Two-player: slow down on contact with the other phone's car, then send this
                // car's state and read the other's.
                if (this.midlet.mainScreen.modeIndex == 1)
                {
                    if (!hitCooldown)
                    {
                        // Pixel-level test between the sprites at the screen positions they had
                        // after the last paint and track tests.
                        if (playerSprite.collidesWith(opponentSprite1, true))
                        {
                            // Speed drops to two thirds, rounded down before multiplying: 12
                            // becomes 8, 4 becomes 2, 1 becomes 0.
                            speed = (speed / 3) * 2;
                            speedKmh = speed;
                            hitCooldown = true;
                            collisionTimer = 0;
                        }
                    }
                    else
                    {
                        // Contact is ignored for 5 ticks after a hit so a single touch does not
                        // slow the car every tick.
                        collisionTimer++;
                        if (collisionTimer == 5) {
                            hitCooldown = false;
                            collisionTimer = 0;
                        }
                    }
					// Host side: a flagged disconnect switches to the waiting branch on the next
					// tick with waitTicks starting from 0.
					if (this.midlet.mainScreen.isHost)
                    {
                        if (midlet.bluetoothServer.disconnected)
                        {
                            connecting = true;
                            waitTicks = 0;
                        }
                        else
                        {
                            // Race message layout is carX a carY b steerFrame c lap d speed e
                            // checkpoint f 1000 g, for example "410a534b4c0d12e3f1000g"; the
                            // receiver cuts each field out between its two letters.
                            try
                            {
                               
                                //Send own position and read the other player's
                                String message = "" + this.carX + "a" + this.carY + "b" + this.steerFrame + "c" + this.lap + "d" + this.speed + "e" + this.checkpoint + "f1000g";
                                byte[] data = message.getBytes();
                                this.midlet.bluetoothServer.send(data);
                                // Reads the last received message, which may be from an earlier
                                // tick or still null.
                                data = this.midlet.bluetoothServer.buffer;//if user is server
                                if (data != null)
                                {

                                    String reply = new String(data);
                                    // Only messages carrying 1000 are race messages; leftover
                                    // countdown messages are ignored here.
                                    int value = Integer.parseInt(reply.substring(reply.indexOf('f') + 1, reply.indexOf('g')));
                                    if (value == 1000)
                                    {

                                        // The other phone's coordinates are in the same half-pixel
                                        // units, so paint halves them just as it does the
                                        // player's.
                                        this.opponentCar.posX = Integer.parseInt(reply.substring(0, reply.indexOf('a')));
                                        this.opponentCar.posY = Integer.parseInt(reply.substring(reply.indexOf('a') + 1, reply.indexOf('b')));
                                        this.opponentCar.heading = Integer.parseInt(reply.substring(reply.indexOf('b') + 1, reply.indexOf('c')));
                                        // loopCount and stage take the other phone's lap and
                                        // checkpoint fields in the same order they were written.
                                        this.opponentCar.loopCount = Integer.parseInt(reply.substring(reply.indexOf('c') + 1, reply.indexOf('d')));
                                        this.opponentCar.speed = Integer.parseInt(reply.substring(reply.indexOf('d') + 1, reply.indexOf('e')));
                                        this.opponentCar.stage = Integer.parseInt(reply.substring(reply.indexOf('e') + 1, reply.indexOf('f')));
                                    }

                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // Client side: the channel's closed flag plays the same role as the host's
                        // disconnect flag.
                        if (this.midlet.scanner.channel.closed)
                        {
                            connecting = true;
                            waitTicks = 0;
                        }
                        else
                        {
                            try
                            {
                                // Same message layout as the host's, so both phones parse each
                                // other identically.
                                String message = "" + this.carX + "a" + this.carY + "b" + this.steerFrame + "c" + this.lap + "d" + this.speed + "e" + this.checkpoint + "f1000g";
                                byte[] data = message.getBytes();
                                
                                this.midlet.scanner.channel.send(data);

                               
                                // inBuffer is the client's last received message, null until the
                                // host has sent something.
                                data = this.midlet.scanner.channel.inBuffer;//If user is client
                                if (data != null)
                                {
                                    String reply = new String(data);
                                    int value = Integer.parseInt(reply.substring(reply.indexOf('f') + 1, reply.indexOf('g')));

                                    if (value == 1000)
                                    {

                                        this.opponentCar.posX = Integer.parseInt(reply.substring(0, reply.indexOf('a')));
                                        this.opponentCar.posY = Integer.parseInt(reply.substring(reply.indexOf('a') + 1, reply.indexOf('b')));
                                        this.opponentCar.heading = Integer.parseInt(reply.substring(reply.indexOf('b') + 1, reply.indexOf('c')));
                                        this.opponentCar.loopCount = Integer.parseInt(reply.substring(reply.indexOf('c') + 1, reply.indexOf('d')));
                                        this.opponentCar.speed = Integer.parseInt(reply.substring(reply.indexOf('d') + 1, reply.indexOf('e')));
                                        this.opponentCar.stage = Integer.parseInt(reply.substring(reply.indexOf('e') + 1, reply.indexOf('f')));
                                    }

                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //Single player

                else if (this.midlet.mainScreen.modeIndex == 0)
                {
                    // Single-player: contact with any of the three computer cars slows the player
                    // in the same way, with the same 5-tick cooldown.
                    if (!hitCooldown)
                    {
                        // Any one of the three pixel tests is enough; the later ones are skipped
                        // once one hits.
                        if (playerSprite.collidesWith(opponentSprite1, true) || playerSprite.collidesWith(opponentSprite2, true) || playerSprite.collidesWith(opponentSprite3, true))
                        {
                            speed = (speed / 3) * 2;
                            speedKmh = speed;
                            hitCooldown = true;
                            collisionTimer = 0;
                        }
                    }
                    else
                    {
                        collisionTimer++;
                        if (collisionTimer == 5)
                        {
                            hitCooldown = false;
                            collisionTimer = 0;
                        }
                    }

                    // Computer cars move after the player, and paint shows all four at their new
                    // positions.
                    this.opponentCar.update();
                    this.opponentA.update();
                    this.opponentB.update();
                }
               
            }
        }
        // Requested on every call, paused or not, so paint always reflects the state this tick
        // left.
        this.repaint();
    }
}
