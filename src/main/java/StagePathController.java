// moves a car along a fixed path of checkpoints across the track tiles
public final class StagePathController {
    /**
     * Owning game, read here only to print the race screen's clock when the fifth lap is
     * completed.
     */
    FormulaFirestorm    game;
    /**
     * posX and posY are the car's pixel position; subX and subY hold thousandths of a pixel left
     * over from diagonal moves; stepX and stepY are the whole pixels taken by the last diagonal
     * move; cellOffsetX and cellOffsetY give the position inside the current 128-pixel cell;
     * tileIndex counts columns in ones and rows in hundreds; stage is the next checkpoint, from 0
     * to 19; loopCount counts completed laps; direction chooses the turn sense, 0 for decreasing
     * heading and 1 for increasing.
     */
    int                 frameTick, targetHeading, direction, posX, posY, tileIndex, heading,
                        speed, subX, subY, stepX, stepY, subTick, stage, loopCount, team,
                        cellOffsetX, cellOffsetY;

    public StagePathController(FormulaFirestorm f) {
        super();
        game = f;
        // With targetHeading at -1, update does no steering until a checkpoint sets a heading;
        // fields not set here start at Java's default of zero, so heading starts at 0, which moves
        // the car up the screen.
        subTick = 0;
        targetHeading = -1;
        stage = 0;
        loopCount = 0;
        frameTick = 0;
    }

    // moves along one of 16 headings; diagonal steps accumulate in thousandths
    private void advancePosition() {
        // Heading 0 moves up (y decreases), 4 right, 8 down and 12 left, and each step clockwise
        // between them shifts the split; the diagonal headings share out speed as thirds or halves
        // between the axes, so x plus y movement stays about equal to speed.
        switch(heading) {
            case 0:
            case 100:
                // Straight headings move in whole pixels and leave the thousandths remainders as
                // they were.
                posY -= speed;
                cellOffsetY -= speed;
                return;
            case 1:
            case 101:
                // Worked example for heading 1 at speed 5: subX gains 5000/3 = 1666 and subY loses
                // 1666*2 = 3332, so stepX is 1 and stepY is -3; the car moves one right and three
                // up, and 666 and -332 carry into the next frame.
                subX += ((speed * 1000) / 3);
                subY -= (((speed * 1000) / 3) * 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                // Java division truncates toward zero, so taking off the whole pixels leaves a
                // remainder with the same sign as the sum, between -999 and 999, and a negative
                // remainder builds up over frames in the same way as a positive one.
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                // The cell offsets move in step with the position, so update can tell from them
                // alone when the car has crossed into a neighbouring tile.
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 2:
            case 102:
                subX += ((speed * 1000) / 2);
                subY -= ((speed * 1000) / 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 3:
            case 103:
                subX += (((speed * 1000) / 3) * 2);
                subY -= ((speed * 1000) / 3);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 4:
            case 104:
                posX += speed;
                cellOffsetX += speed;
                return;
            case 5:
            case 105:
                subX += (((speed * 1000) / 3) * 2);
                subY += ((speed * 1000) / 3);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 6:
            case 106:
                subX += ((speed * 1000) / 2);
                subY += ((speed * 1000) / 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 7:
            case 107:
                subX += ((speed * 1000) / 3);
                subY += (((speed * 1000) / 3) * 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 8:
            case 108:
                posY += speed;
                cellOffsetY += speed;
                return;
            case 9:
            case 109:
                // From heading 9 on, the x share is subtracted, so subX goes negative and the same
                // truncation produces negative whole-pixel steps.
                subX -= ((speed * 1000) / 3);
                subY += (((speed * 1000) / 3) * 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 10:
            case 110:
                subX -= ((speed * 1000) / 2);
                subY += ((speed * 1000) / 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 11:
            case 111:
                subX -= (((speed * 1000) / 3) * 2);
                subY += ((speed * 1000) / 3);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 12:
            case 112:
                posX -= speed;
                cellOffsetX -= speed;
                return;
            case 13:
            case 113:
                subX -= (((speed * 1000) / 3) * 2);
                subY -= ((speed * 1000) / 3);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 14:
            case 114:
                subX -= ((speed * 1000) / 2);
                subY -= ((speed * 1000) / 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
                return;
            case 15:
            case 115:
                subX -= ((speed * 1000) / 3);
                subY -= (((speed * 1000) / 3) * 2);
                stepX = subX / 1000;
                stepY = subY / 1000;
                subX -= (stepX * 1000);
                subY -= (stepY * 1000);
                posX += stepX;
                posY += stepY;
                cellOffsetX += stepX;
                cellOffsetY += stepY;
        }
    }

    /**
     * Called with the tile index in force before this frame's tile change; each case holds the
     * checkpoint strips reachable from that tile. When the point (posX + 18, posY + 18) lies
     * inside a strip and stage equals that strip's number, stage advances by one and a new
     * targetHeading and turn direction are set, which update then steers toward a step at a time.
     */
    private void checkTrigger(int t) {
        switch (t) {
            case 4:
                // Each strip is a rectangle only 12 pixels wide on one axis, so the car is caught
                // inside it for about a frame or two at full speed.
                if ((posX + 18 >= 593) && (posX + 18 <= 699) && (posY + 18 >= 114) && (posY + 18 <= 126)) {
                    // The stage test means a strip fires only in its place in the sequence;
                    // crossing it out of order, or again in the same lap, leaves the state as it
                    // was.
                    if (stage == 6) {
                        stage = 7;
                        targetHeading = 8;
                        direction = 0;
                    }
                }
                return;
            case 5:
                // When several strips share a tile, the else-if chain acts only on the first
                // rectangle that holds the point.
                if ((posX + 18 >= 715) && (posX + 18 <= 822) && (posY + 18 >= 116) && (posY + 18 <= 128)) {
                    if (stage == 4) {
                        stage = 5;
                        targetHeading = 14;
                        direction = 0;
                    }
                } else if ((posX + 18 >= 703) && (posX + 18 <= 715) && (posY + 18 >= 18) && (posY + 18 <= 134)) {
                    if (stage == 5) {
                        stage = 6;
                        targetHeading = 10;
                        direction = 0;
                    }
                } else if ((posX + 18 >= 593) && (posX + 18 <= 699) && (posY + 18 >= 114) && (posY + 18 <= 126)) {
                    if (stage == 6) {
                        stage = 7;
                        targetHeading = 8;
                        direction = 0;
                    }
                }
                if ((posX + 18 >= 725) && (posX + 18 <= 812) && (posY + 18 >= 116) && (posY + 18 <= 128)) {
                    if (stage == 4) {
                        stage = 5;
                        targetHeading = 14;
                        direction = 0;
                    }
                }
                return;
            case 6:
                if ((posX + 18 >= 725) && (posX + 18 <= 812) && (posY + 18 >= 116) && (posY + 18 <= 128)) {
                    if (stage == 4) {
                        stage = 5;
                        targetHeading = 14;
                        direction = 0;
                    }
                }
                return;
            // Cases come in pairs such as 101 and 201 because one strip can span two tiles: y from
            // 187 to 300 covers row 1 (128 to 255) and row 2 (256 to 383), so the strip must be
            // found under either tile index.
            case 101:
                if ((posX + 18 >= 143) && (posX + 18 <= 155) && (posY + 18 >= 187) && (posY + 18 <= 300)) {
                    if (stage == 14) {
                        stage = 15;
                        targetHeading = 9;
                        direction = 0;
                        return;
                    }
                }
                return;
            case 102:
                if ((posX + 18 >= 362) && (posX + 18 <= 374) && (posY + 18 >= 219) && (posY + 18 <= 372)) {
                    if (stage == 10) {
                        stage = 11;
                        targetHeading = 9;
                        direction = 0;
                        return;
                    }
                }
                return;
            case 103:
            case 203:
                // direction 1 here makes update count heading upward toward 12.
                if ((posX + 18 >= 470) && (posX + 18 <= 482) && (posY + 18 >= 209) && (posY + 18 <= 304)) {
                    if (stage == 9) {
                        stage = 10;
                        targetHeading = 12;
                        direction = 1;
                        return;
                    }
                }
                return;
            case 104:
                if ((posX + 18 >= 580) && (posX + 18 <= 696) && (posY + 18 >= 194) && (posY + 18 <= 206)) {
                    if (stage == 7) {
                        stage = 8;
                        targetHeading = 10;
                        direction = 1;
                        return;
                    }
                } else if ((posX + 18 >= 574) && (posX + 18 <= 586) && (posY + 18 >= 207) && (posY + 18 <= 312)) {
                    if (stage == 8) {
                        stage = 9;
                        targetHeading = 12;
                        direction = 1;
                        return;
                    }
                }
                return;
            case 105:
                if ((posX + 18 >= 717) && (posX + 18 <= 822) && (posY + 18 >= 239) && (posY + 18 <= 251)) {
                    if (stage == 3) {
                        stage = 4;
                        targetHeading = 0;
                        direction = 0;
                    }
                } else if ((posX + 18 >= 580) && (posX + 18 <= 696) && (posY + 18 >= 194) && (posY + 18 <= 206)) {
                    if (stage == 7) {
                        stage = 8;
                        targetHeading = 10;
                        direction = 1;
                    }
                }
                if ((posX + 18 >= 717) && (posX + 18 <= 822) && (posY + 18 >= 239) && (posY + 18 <= 251)) {
                    if (stage == 3) {
                        stage = 4;
                        targetHeading = 0;
                        direction = 0;
                    }
                }
                return;
            case 106:
                if ((posX + 18 >= 717) && (posX + 18 <= 822) && (posY + 18 >= 239) && (posY + 18 <= 251)) {
                    if (stage == 3) {
                        stage = 4;
                        targetHeading = 0;
                        direction = 0;
                    }
                }
                return;
            case 200:
                if ((posX + 18 >= 26) && (posX + 18 <= 122) && (posY + 18 >= 305) && (posY + 18 <= 317)) {
                    if (stage == 15) {
                        stage = 16;
                        targetHeading = 8;
                        direction = 0;
                    }
                }
                return;
            case 201:
                if ((posX + 18 >= 149) && (posX + 18 <= 256) && (posY + 18 >= 323) && (posY + 18 <= 335)) {
                    if (stage == 13) {
                        stage = 14;
                        targetHeading = 15;
                        direction = 1;
                    }
                } else if ((posX + 18 >= 143) && (posX + 18 <= 155) && (posY + 18 >= 187) && (posY + 18 <= 300)) {
                    if (stage == 14) {
                        stage = 15;
                        targetHeading = 9;
                        direction = 0;
                    }
                }
                return;
            case 202:
                if ((posX + 18 >= 362) && (posX + 18 <= 374) && (posY + 18 >= 219) && (posY + 18 <= 372)) {
                    if (stage == 10) {
                        stage = 11;
                        targetHeading = 9;
                        direction = 0;
                    }
                } else if ((posX + 18 >= 274) && (posX + 18 <= 379) && (posY + 18 >= 346) && (posY + 18 <= 358)) {
                    if (stage == 11) {
                        stage = 12;
                        targetHeading = 10;
                        direction = 1;
                    }
                } else if ((posX + 18 >= 268) && (posX + 18 <= 280) && (posY + 18 >= 356) && (posY + 18 <= 490)) {
                    if (stage == 12) {
                        stage = 13;
                        targetHeading = 14;
                        direction = 1;
                    }
                }
                return;
            case 204:
                if ((posX + 18 >= 574) && (posX + 18 <= 586) && (posY + 18 >= 207) && (posY + 18 <= 312)) {
                    if (stage == 8) {
                        stage = 9;
                        targetHeading = 12;
                        direction = 1;
                    }
                }
                return;
            case 205:
            case 206:
                // One strip serves tiles 205 and 206 because its x range of 691 to 818 crosses the
                // column boundary at 768.
                if ((posX + 18 >= 691) && (posX + 18 <= 818) && (posY + 18 >= 367) && (posY + 18 <= 379)) {
                    if (stage == 2) {
                        stage = 3;
                        targetHeading = 0;
                        direction = 0;
                    }
                }
                return;
            case 300:
                if ((posX + 18 >= 44) && (posX + 18 <= 158) && (posY + 18 >= 418) && (posY + 18 <= 430)) {
                    if (stage == 16) {
                        stage = 17;
                        targetHeading = 6;
                        direction = 0;
                    }
                }
                return;
            case 301:
                if ((posX + 18 >= 44) && (posX + 18 <= 158) && (posY + 18 >= 418) && (posY + 18 <= 430)) {
                    if (stage == 16) {
                        stage = 17;
                        targetHeading = 6;
                        direction = 0;
                    }
                } else if ((posX + 18 >= 175) && (posX + 18 <= 187) && (posY + 18 >= 449) && (posY + 18 <= 566)) {
                    if (stage == 17) {
                        stage = 18;
                        targetHeading = 4;
                        direction = 0;
                    }
                }
                return;
            case 302:
                if ((posX + 18 >= 268) && (posX + 18 <= 280) && (posY + 18 >= 356) && (posY + 18 <= 490)) {
                    if (stage == 12) {
                        stage = 13;
                        targetHeading = 14;
                        direction = 1;
                    }
                } else if ((posX + 18 >= 282) && (posX + 18 <= 294) && (posY + 18 >= 480) && (posY + 18 <= 607)) {
                    if (stage == 18) {
                        stage = 19;
                        targetHeading = 4;
                        direction = 0;
                    }
                }
                return;
            case 303:
            case 403:
                if ((posX + 18 >= 494) && (posX + 18 <= 506) && (posY + 18 >= 481) && (posY + 18 <= 585)) {
                    // Stage 19 wraps to 0 and closes a lap; when loopCount reaches exactly 5, the
                    // race screen's minutes, seconds and hundredths are printed to standard output
                    // as m:s:h, and only once, since loopCount only grows.
                    if (stage == 19) {
                        stage = 0;
                        loopCount++;
                        if (loopCount == 5) {
                            System.out.println(new StringBuffer().append(game.raceScreen.minutes).append(":").append(game.raceScreen.seconds).append(":").append(game.raceScreen.hundredths).toString());
                        }
                        targetHeading = 4;
                        direction = 0;
                    }
                }
                return;
            case 304:
            case 404:
                // Same rectangle rule as the other cases, with the y range tested before x.
                if ((posY + 18 >= 472) && (posY + 18 <= 587) && (posX + 18 >= 618) && (posX + 18 <= 630)) {
                    if (stage == 0) {
                        stage = 1;
                        targetHeading = 3;
                        direction = 0;
                    }
                }
                return;
            case 305:
            case 405:
                if ((posY + 18 >= 405) && (posY + 18 <= 550) && (posX + 18 >= 703) && (posX + 18 <= 715)) {
                    if (stage == 1) {
                        stage = 2;
                        targetHeading = 1;
                        direction = 0;
                    }
                }
                return;
            case 401:
                if ((posX + 18 >= 175) && (posX + 18 <= 187) && (posY + 18 >= 449) && (posY + 18 <= 566)) {
                    if (stage == 17) {
                        stage = 18;
                        targetHeading = 4;
                        direction = 0;
                    }
                }
                return;
            case 402:
                if ((posX + 18 >= 282) && (posX + 18 <= 294) && (posY + 18 >= 480) && (posY + 18 <= 607)) {
                    if (stage == 18) {
                        stage = 19;
                        targetHeading = 4;
                        direction = 0;
                    }
                }
                return;
            // Tiles with no checkpoint strip leave the state unchanged.
            default:
                return;
        }
    }

    /**
     * One frame of motion, in a fixed order: ramp speed, move, test checkpoints against the old
     * tile index, move the tile index across any cell edge, flip the heading variant every third
     * frame, then turn one step toward targetHeading. Moving the tile update before checkTrigger
     * would change which case the new position is tested under.
     */
    final void update() {
        // Speed rises by 1 on every fourth call until it reaches 10; starting from 0 it takes 40
        // calls to reach full speed.
        if (speed < 10) {
            subTick++;
            if (subTick == 4) {
                speed++;
                subTick = 0;
            }
        }
        advancePosition();
        // tileIndex still names the cell the car was in at the start of this frame, even if the
        // move just took it across an edge.
        checkTrigger(tileIndex);
        // move to the neighbouring tile when the offset leaves the 128-pixel cell
        if (cellOffsetX >= 128) {
            // Example: an offset of 125 plus a step of 6 gives 131, which becomes 3 in the next
            // column; an offset of -4 becomes 124 in the previous column. Only one crossing per
            // axis per call is handled, which holds while a step is less than 128 pixels.
            cellOffsetX -= 128;
            tileIndex++;
        } else if (cellOffsetX < 0) {
            cellOffsetX = 128 + cellOffsetX;
            tileIndex--;
        }
        if (cellOffsetY >= 128) {
            cellOffsetY -= 128;
            // A row step is 100 in tileIndex, matching the hundreds in the checkpoint case
            // numbers.
            tileIndex += 100;
        } else if (cellOffsetY < 0) {
            cellOffsetY = 128 + cellOffsetY;
            tileIndex -= 100;
        }
        frameTick++;
        // every 3 frames toggle heading between its two variants (offset 100)
        if (frameTick == 3) {
            // heading is always either below 100 or 100 and above, so one of these branches runs
            // on every third frame.
            if (heading < 100) {
                heading += 100;
            } else if (heading >= 100) {
                heading -= 100;
            }
            frameTick = 0;
        }
        // The 100 offset is removed before comparing, so either variant counts as on target, and
        // once it matches the heading stays put until a checkpoint sets a new target.
        if (targetHeading != -1) {
            int k = heading;
            if (heading >= 100) {
                k = heading - 100;
            }
            if (k != targetHeading) {
                if (direction == 0) {
                    // Turning down wraps within the same variant: 0 goes to 15 and 100 goes to
                    // 115. Example: heading 102 with target 0 takes two calls, 102 to 101 to 100,
                    // and then stops.
                    heading--;
                    if (heading == -1) {
                        heading = 15;
                        return;
                    }
                    if (heading == 99) {
                        heading = 115;
                        return;
                    }
                } else {
                    // Turning up wraps 15 to 0 and 115 to 100; from heading 4 to target 12 takes
                    // eight calls, one step per frame.
                    heading++;
                    if (heading == 16) {
                        heading = 0;
                        return;
                    }
                    if (heading == 116) {
                        heading = 100;
                        return;
                    }
                }
            }
        }
    }
}
