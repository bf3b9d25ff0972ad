/*
 * Timer callback that, on each run, forwards one tick to the game's main screen, race screen or
 * upload form when phase is 0, 1 or 2; any other phase does nothing.
 */
import java.util.TimerTask;

public final class PhaseTask extends TimerTask {
    FormulaFirestorm    game;
    int                 phase;

    public PhaseTask(FormulaFirestorm f) {
        super();
        game = f;
    }

    public final void run() {
        switch (phase) {
            case 0:
                game.mainScreen.tick();
                return;
            case 1:
                game.raceScreen.update();
                return;
            case 2:
                game.uploadForm.tick();
                return;
        }
    }
}
