/*
 * Form asking for a name and email, prefilled from the score store's "::"-separated meta string.
 * OK with a non-empty name records the race score, name and email and returns to the main screen
 * with state 60. Cancel returns with state 2. insertScore places the race score into the
 * descending high-score table.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ScoreSubmitForm extends Form implements CommandListener
{
    private TextField nameField;
    private TextField emailField;
    private Command okCommand;
    private Command cancelCommand;

    private String savedScoreData;
    /**
     * Holds up to four parsed fields; a meta string with more than four "::" separators would run
     * past its end.
     */
    private String[] savedFields = new String[4];
    boolean submitted;
    int score; 
    String country;
    String email;
    String submittedName;    
    FormulaFirestorm game;
    
    ScoreSubmitForm(FormulaFirestorm game)
    {
        super("Submit your score");

        this.game = game;
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);

        if (game.scoreStore.meta != null && game.scoreStore.meta != "")
        {
            // saved data is a list of "::"-terminated fields: name, email, ...
            savedScoreData = game.scoreStore.meta;
            int index = 0;
            while (savedScoreData.indexOf("::") != -1)
            {
                savedFields[index]= savedScoreData.substring(0, savedScoreData.indexOf("::"));
                savedScoreData = savedScoreData.substring(savedScoreData.indexOf("::") + 2);
                index++;
            }
            nameField.setString(savedFields[0]);
            emailField.setString(savedFields[1]);
            email = savedFields[1];
        }
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.append(nameField);
        this.append(emailField);
            
        this.setCommandListener(this);
        // Without stored meta, both values stay null.
        submittedName = savedFields[0];
        email = savedFields[1];        
    }
    /**
     * Finds the first entry lower than the race score, shifts the rest down one by rotating them
     * through slot i, and drops the last; [50,40,30] with 45 becomes [50,45,40]. A tie goes below
     * the existing entry.
     */
    final void insertScore()
    {
        //put the score in the correct position in the table
        for (int i = 0; i < game.scoreStore.scores.length; i++)
        {
            if (game.scoreStore.scores[i] < game.raceScreen.score)
            {
                //the score has been beaten!
                for (int j = i; j < game.scoreStore.scores.length - 1; j++)
                {
                    //move all other scores down
                    int swapValue = game.scoreStore.scores[j+1];
                    String nameSwapValue = game.scoreStore.names[j+1];
                    game.scoreStore.scores[j+1] = game.scoreStore.scores[i];
                    game.scoreStore.names[j+1] = game.scoreStore.names[i];
                    game.scoreStore.scores[i]= swapValue;
                    game.scoreStore.names[i] = nameSwapValue;
                }
                game.scoreStore.scores[i] = game.raceScreen.score;
                game.scoreStore.names[i] = submittedName;
                break;
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            // An empty name leaves the form open and changes nothing.
            if (nameField.getString().length() != 0)
            {
                score = game.raceScreen.score;
                submittedName = nameField.getString();
                email = emailField.getString();
                game.mainScreen.menuIndex = 0;
                game.mainScreen.state = 60;
                // Resets the ticker phase so the main screen begins its new state at phase 0.
                game.ticker.phase = 0;
                game.display.setCurrent(game.mainScreen);
            }
        }
        else if (command == cancelCommand)
        {
            //Go back without altering the highscore list
            game.mainScreen.state = 2;
            game.display.setCurrent(game.mainScreen);            
        }
    }
}
