package com.pelvirex.silabario;

import android.content.Context;
import android.util.Log;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Holds one round of the word game for the syllable level stored in SingletonApp. It loads the
 * level rows from a CSV raw resource, shuffles the level's words and scores progress as a
 * percentage of the level's syllables.
 */
public class WordGameLogic {

    String TAG = "WordGameLogic";

    // variables to display / compute score
    public int playingTwordsRemaining; //nb of words remaining to complete to reach 100%
    /**
     * Each entry is {CSV row number, syllable, recommended words}. Because empty rows are skipped,
     * the row number can differ from the list position.
     */
    List<String[]> wordGameLevels = new ArrayList<String[]>();
    List<String> wordGameSyllables = new ArrayList<String>();
    String learningSyllableTitle;
    int learningLevel;
    List<String> playingTsyllables= new ArrayList<String>();
    List<String> levelTwords= new ArrayList<String>();
    /**
     * Counts reshuffles of levelTwords and bounds them at 100.
     */
    int safeIndex = 0;
    int wordGameLevelIndex;
    int playingTwordIndex = 0;
    public String playingTword;
    int tentativesCurrentPlayingWord = 0;
    double learningNbSuccess = 0;
    int totalLevelTsyllables;
    float playingScore = 0;

    SingletonApp app;

    public WordGameLogic (Context context) {

        //fetch the app data
        app = (SingletonApp)context.getApplicationContext();
        learningLevel = app.levelToLearn;
        learningSyllableTitle = app.syllableTitleToLearn;

        // open and initialize the wordGameLevels from CSV file
        List<String[]> myWordLevels = new ArrayList<String[]>();
        //
        // load wordGameList file
        int wordGameList_id = context.getResources().getIdentifier(app.p.WordGame_ListCsvFile, "raw", context.getPackageName());
        try (CSVReader reader = new CSVReader(new InputStreamReader(context.getResources().openRawResource(wordGameList_id)))) {
            myWordLevels = reader.readAll();
        } catch (IOException ex) {
            // handler when the wordGameList file could not be read
            Log.i(TAG, "ERROR: Could not read file with exception: " + ex.getStackTrace());
        }
        // Starts at 1 to skip the CSV header. Rows with an empty first cell are dropped, and each
        // kept row must have a second cell. If the file cannot be read the level lists stay empty.
        for (int j = 1; j < myWordLevels.size(); j++) {
            // Keep only lines containing data
            if (myWordLevels.get(j)[0].toString().length() > 0) {
                // add row[0]="syllable" and row[1]="recommendedWords" to table wordGameLevels and list wordGameSyllables
                String[] wordGameLevel = {String.valueOf(j), myWordLevels.get(j)[0], myWordLevels.get(j)[1]};
                wordGameLevels.add(wordGameLevel);
                wordGameSyllables.add(myWordLevels.get(j)[0]);
            }
        }

        // get wordGameLevelIndex from learningSyllableTitle title (example "PA")
        wordGameLevelIndex = wordGameSyllables.indexOf(learningSyllableTitle);
        Log.d(TAG, "wordGameLevelIndex: " + wordGameLevelIndex);
        // indexOf gives -1 for a title that is not found. Both lists are filled together, so index
        // 0 then falls back to the first level.
        if (wordGameLevelIndex < 0 || wordGameLevelIndex >= wordGameLevels.size()) {
            // SAFEGUARD 1: syllable title not found, fall back to the first level
            wordGameLevelIndex = 0;
            Log.i(TAG, "new wordGameLevelIndex: "  + wordGameLevelIndex);
        }

        // SAFEGUARD 2: retrieve all tSyllables from level (without randomizing the list yet)
        // (examples: "PA" or "PE" or "MALA" or "MALO", etc..
        playingTsyllables = getTsyllablesFromLevel(wordGameLevelIndex);

        Log.d(TAG, "playingTsyllables: "  + playingTsyllables);
        // get randomized list of tSyllables from levelIndex
        playingTsyllables = randomizeList(getTsyllablesFromLevel(wordGameLevelIndex));
        // display results
        Log.d(TAG, "playingTsyllables after randomize: "  + playingTsyllables);
        // copy the size of playingTsyllables to lock the number of total tSyllables in the level
        totalLevelTsyllables = playingTsyllables.size();
        Log.d(TAG, "totalLevelTsyllables: "  + totalLevelTsyllables);

        // Initialize the levelTwords
        // get randomized list of tWords from levelIndex (example: PA[pha] | PE[ph] | PI[fi] | PO[fao] )
        levelTwords = randomizeList(getTwordsFromLevel(wordGameLevelIndex));

        // If the last two tWords start with the same tSyllable, re-randomize the list of tWords (up to 100 times)
        if (levelTwords.size() >= 2) {
            // Reshuffles while the last two words start with the same syllable. safeIndex caps
            // this at 100 reshuffles, so the loop ends even when every order keeps them equal, for
            // example when every word starts with "PA". The last order is then kept.
            while (getTsyllablesFromTword(levelTwords.get(levelTwords.size() - 1)).get(0).equals(getTsyllablesFromTword(levelTwords.get(levelTwords.size() - 2)).get(0)) && safeIndex < 100) {
                safeIndex += 1;
                levelTwords = randomizeList(getTwordsFromLevel(wordGameLevelIndex));
            }
        }

        // display results
        Log.d(TAG, "levelTwords: "  + levelTwords.toString());

        // initialize other data
        playingTwordsRemaining = levelTwords.size();
        // playingTwordIndex is still 0 here, so the level needs at least one word.
        playingTword = levelTwords.get(playingTwordIndex);
        Log.d(TAG, "playingTword: "  + playingTword);
    }


    /**
     * Called once per finished word. It credits the word by failure count, moves to the next word,
     * recomputes the score and resets the failure count.
     */
    public void setupNextWord() {

        // remove 1 from playingTwordsRemaining
        if (playingTwordsRemaining > 0) {
            playingTwordsRemaining -=1;
        }

        //update successes
        if (tentativesCurrentPlayingWord == 0) {
            // Credit per word depends on failures: 0 gives every syllable, 1 gives two thirds, 2
            // gives one third, 3 gives none. For example a 3-syllable word with one failure adds
            // 1.998.
            learningNbSuccess += getTsyllablesFromTword(playingTword).size();
            Log.i(TAG, "Word found successfully with 0 failure: " + playingTword);
        }
        if (tentativesCurrentPlayingWord == 1) {
            learningNbSuccess += getTsyllablesFromTword(playingTword).size() * 0.666;
            Log.i(TAG, "Word found successfully but 1 failure: " + playingTword);
        }
        if (tentativesCurrentPlayingWord == 2) {
            learningNbSuccess += getTsyllablesFromTword(playingTword).size() * 0.333;
            Log.i(TAG, "Word found successfully but 2 failures: " + playingTword);
        }
        if (tentativesCurrentPlayingWord == 3) {
            Log.i(TAG, "Word not found after 3 tentatives: " + playingTword);
        }

        // On the last word the index stays put, so playingTword keeps its value and only
        // playingTwordsRemaining reaches 0.
        if (playingTwordIndex < levelTwords.size()-1 ) {
            playingTwordIndex +=1;
            playingTword = levelTwords.get(playingTwordIndex);
            Log.i(TAG, "New playingTword: " + playingTword);
        }

        // recalculate playingScore
        playingScore = (float) (learningNbSuccess * 100 / totalLevelTsyllables);
        Log.d(TAG, "playingScore: " + playingScore);
        Log.d(TAG, "learningNbSuccess: " + learningNbSuccess);

        //reset the number of failures
        tentativesCurrentPlayingWord = 0;

    }



    public List<String> getTwordsFromLevel(int levelIndex) {
        // result: list of tWords for levelIndex

        // split recommended words into list
        String recommendedWords = wordGameLevels.get(levelIndex)[2]; //example: "PA[pha] | PE[ph] | PI[fi] | PO[fao]"
        return splitStringToList(recommendedWords,"|");
    }

    /**
     * Strips "[phonetic]" and then "#suffix" before splitting on "-", so "BA-TA-TA[x]" gives "BA",
     * "TA", "TA".
     */
    public List<String> getTsyllablesFromTword(String tWord) {
        // split word into list of syllables
        // example of tWord: "PA[pha]"
        // example of tSyllables returned: "PA"
        // example of tWordPhonetic: "pha"

        // create temporary tWord without [phonetic] and #suffix
        String words = splitStringToList(tWord,"[").get(0); //example: "PA[pha]" returns "PA"
        words = splitStringToList(words, "#").get(0); //example: MON#ST(tJ)RE returns "MON"
        List<String> tSyllables = splitStringToList(words,"-"); //example: BA-TA-TA returns "BA", "TA", "TA"
        return tSyllables;
    }

    public String getSyllableFromTsyllable(String tSyllable) {
        //example: "PË(pe)" returns "PË"
        return splitStringToList(tSyllable,"(").get(0);
    }

    public String getPhoneticFromTsyllable(String tSyllable) {
        //example: "PË(pe)" returns "pe"
        String phoneticString = tSyllable;
        // Without "(", the whole tSyllable is returned.
        if (tSyllable.contains("(")) {
            phoneticString = splitStringToList(tSyllable, "(").get(1).replace(")", "");
        }
        return phoneticString;
    }

    public String getSuffixWordFromTword(String tWord) {
        //example: "PA#RAMÁS[pha]" returns "RAMÁS"
        // example with "*" : BA(ba)#*L(l)  ==> returns: "*L"
        String suffix="";

        tWord = splitStringToList(tWord,"[").get(0);
        // "[phonetic]" is removed first, so a "#" inside it is ignored. Without "#" the result is
        // "".
        if (tWord.contains("#")) {
            // this word has a suffix sign (#)
            tWord = splitStringToList(tWord, "#").get(1);
            suffix = splitStringToList(tWord, "(").get(0) ;
        }
        return suffix;
    }

    public String getSuffixPhoneticFromTword(String tWord) {
        //example: "PA#RAMÁS(TX)[pha]" returns "TX"
        // example with "*" : BA#*L(l)  ==> returns: "l"
        String suffixPhonetic="";

        // remove [phonetic]
        tWord = splitStringToList(tWord,"[").get(0);

        if (tWord.contains("#")) {
            // this word has a suffix sign (#)
            tWord = splitStringToList(tWord, "#").get(1);

            if (tWord.contains("(")) {
                suffixPhonetic = splitStringToList(tWord, "(").get(1).replace(")", "");
            } else {
                // Without "(", the whole suffix text is returned.
                suffixPhonetic = tWord;
            }
        }
        return suffixPhonetic;
    }


    /**
     * Syllables without their "(...)" parts, followed by the suffix. "BA-TA-TA" gives "BATATA".
     */
    public String getWordFromTword(String tWord) {
        // example for "PA[pha]": returns: "PA"
        String wordWithoutTsyllablesPhonetics = "";
        for (String s : getTsyllablesFromTword(tWord)) {
            wordWithoutTsyllablesPhonetics += getSyllableFromTsyllable(s);
        }

        // add the suffix word (if any)
        wordWithoutTsyllablesPhonetics += getSuffixWordFromTword(tWord);

        return wordWithoutTsyllablesPhonetics;
    }

    /**
     * Without "[", the plain word from getWordFromTword is used as the phonetic.
     */
    public String getPhoneticFromTword(String tWord) {
        // example for "PA[pha]": returns: "pha"
        // example for "MALA": returns: "MALA"

        String phonetic = tWord;
        if (tWord.contains("[")) {
            phonetic = splitStringToList(tWord,"[").get(1).replace("]", "");
        } else {
            phonetic = getWordFromTword(tWord);
        }
        return phonetic;
    }


    /**
     * Syllables of all words in word order, duplicates kept.
     */
    public List<String> getTsyllablesFromLevel(int levelIndex) {
        // available inputs: levelIndex (requested)
        // available outputs examples: "PA" / "PE" / "PA-PA" / "PA[pha]#RAMÁS / "PA(pha)#RAMÁS(TX)"

        List<String> tWords = getTwordsFromLevel(levelIndex);
        List<String> tSyllables=new ArrayList<String>();

        //iterate through all words to get the syllables
        for (String tWord : tWords) {
            for (String tSyllable : getTsyllablesFromTword(tWord)) {
                tSyllables.add(tSyllable);
            }
        }
        return tSyllables;

    }

    /**
     * The separator is escaped, so "|", "[", "(" are matched literally, and surrounding spaces are
     * absorbed. "PA[pha] | PE" on "|" gives ["PA[pha]", "PE"]. String.split drops trailing empty
     * strings, and the result is a mutable ArrayList.
     */
    List<String> splitStringToList(String originString, String separator) {
        return new ArrayList<String>(Arrays.asList(originString.split("\\s*\\"+ separator +"\\s*")));
    }

    /**
     * Each element is moved exactly once into the result in a random order, leaving the caller's
     * list empty.
     */
    public List<String> randomizeList(List<String> originalList) {
        // Step1: while originalList is not empty:
        // Step2: randomIndex= random(size of originalList)
        // Step3: remove originalList(randomIndex) and add it to randomResultList
        // Step4: exit and return randomResultList (originalList is left empty)
        int randomIndex;
        List<String> randomResultList = new ArrayList<String>();


        while (originalList.size()>0) {
            //Generate Random
            Random r = new Random();
            randomIndex = r.nextInt(originalList.size());

            // Save order
            randomResultList.add(originalList.get(randomIndex));

            // remove the item
            originalList.remove(randomIndex);
        }

        return randomResultList;
    }

    /**
     * Random.nextInt(0) throws IllegalArgumentException, so the list must not be empty.
     */
    public int randomIndexInList(List myList) {
        Random r = new Random();
        return r.nextInt(myList.size());
    }

}
