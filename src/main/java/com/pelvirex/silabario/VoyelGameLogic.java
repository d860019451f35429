package com.pelvirex.silabario;

import android.content.Context;
import android.util.Log;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Game round: a voyel is played and the player picks its image from a small deck. The learning
 * voyel comes back every learningVoyelOutOfFrequency plays.
 */
public class VoyelGameLogic {
    SingletonApp app;

    int playedVoyelsMax = 20;

    /**
     * Starts at 2. It rises by one after every two first-try successes on the learning voyel and
     * drops by one on each miss of it, never below 2.
     */
    int learningVoyelOutOfFrequency = 2; // Number of plays between two plays of the learning voyel
    int learningVoyelNextCount = learningVoyelOutOfFrequency; // Count the next play of the learning voyel
    int learningVoyelTmpNbSuccess = 0;

    float learningNbSuccess = 0;
    float learningNbFailures = 0;
    int playedVoyels = 0;

    List<String> soundListVoyel = new ArrayList<>();
    List<String> soundListImage = new ArrayList<>();
    List<String> soundListWord = new ArrayList<>();
    List<String> soundListVoyelSound = new ArrayList<>();
    int voyelIndex = 0;

    List<String> playingSounds = new ArrayList<>();
    int playingSoundsNumber = 5;

    List<String> playingVoyels = new ArrayList<>();
    float playingScore = 0;

    List<String> playingNonLearningVoyels = new ArrayList<>();
    int playingNonLearningVoyelsIndex = 0;

    String learningVoyel = "";
    int learningLevel = 0;
    String currentPlayVoyel = "";

    String currentRightImage = "";

    List<String> potentialPlayingSounds = new ArrayList<>();
    int tentativesCurrentPlayVoyel = 0;

    String TAG = "VoyelGameLogic";

    public VoyelGameLogic(Context context) {
        app = (SingletonApp) context.getApplicationContext();

        learningLevel = app.levelToLearn;
        learningVoyel = app.syllableTitleToLearn;

        // Read the CSV file with voyel and image names
        List<String[]> soundList = new ArrayList<String[]>();
        int soundListResourcesId = context.getResources().getIdentifier(app.p.VoyelGame_ListCsvFile, "raw", context.getPackageName());

        try (CSVReader reader = new CSVReader(new InputStreamReader(context.getResources().openRawResource(soundListResourcesId)))) {
            soundList = reader.readAll();
        } catch (IOException e) {
            // On a read failure soundList stays empty, every list below stays empty and voyelIndex
            // becomes -1.
            Log.i(TAG, "ERROR: Could not read file with exception: " + e.getStackTrace());
        }

        // Load soundList
        for (int i = 1; i <  soundList.size(); i++) { // Skip the header line
            // Row 0 is the header. Each data row needs at least four columns, and rows with an
            // empty first column are skipped.
            if (soundList.get(i)[0].toString().length() > 0) {
                soundListVoyel.add(soundList.get(i)[0]);
                soundListImage.add(soundList.get(i)[1]);
                soundListWord.add(soundList.get(i)[2]);
                soundListVoyelSound.add(soundList.get(i)[3]);
            }
        }

        // Build the list of potential sounds
        voyelIndex = soundListVoyel.indexOf(learningVoyel);
        // Images from rows 0..voyelIndex with duplicates dropped, since several voyels can share
        // one image. Nothing is added when voyelIndex is -1.
        for (int i = 0 ; i <= voyelIndex ; i++)
            if (potentialPlayingSounds.indexOf(soundListImage.get(i)) < 0)
                potentialPlayingSounds.add(soundListImage.get(i)); // Build potential sound list of all loop sound images

        // Add the learned sound
        Log.i(TAG, "voyelIndex: " + voyelIndex);
        if(voyelIndex >= 0) {
            playingSounds.add(soundListImage.get(voyelIndex));
            // Taken out of the candidates so the learning image cannot be added to the deck twice.
            potentialPlayingSounds.remove(potentialPlayingSounds.indexOf(soundListImage.get(voyelIndex))); // Remove the sound already added
        }

        // Add the other sounds
        potentialPlayingSounds = randomizeList(potentialPlayingSounds); // Randomize the potential array
        // Decks are all or nothing: up to voyelIndex 3, the learning image plus 2 others; after
        // that, the learning image plus 4 (playingSoundsNumber - 1). If there are too few
        // candidates, no others are added.
        if(voyelIndex <= 3) { // First voyels: only two other sounds
            if (potentialPlayingSounds.size() >= 2)
                playingSounds.addAll(potentialPlayingSounds.subList(0, 2)); // Add the first two elements to the list
        } else if (potentialPlayingSounds.size() >= playingSoundsNumber-1)
            playingSounds.addAll(potentialPlayingSounds.subList(0, playingSoundsNumber-1)); // Add the first playingSoundsNumber-1 elements to the list

        // Randomize the played array one more time
        playingSounds = randomizeList(playingSounds);
        Log.i(TAG, "playingSounds : : " + playingSounds.toString());

        // Build the playable voyels according to the image deck
        for (int i = 0 ; i <= voyelIndex ; i++)
            if (playingSounds.indexOf(soundListImage.get(i)) >= 0)
                playingVoyels.add(soundListVoyel.get(i));

        // Build the playable voyels according to the image deck, without the learning voyel as priority
        playingNonLearningVoyels.addAll(playingVoyels);
        if (playingNonLearningVoyels.indexOf(learningVoyel) >= 0)
            playingNonLearningVoyels.remove(playingNonLearningVoyels.indexOf(learningVoyel)); // Remove learning voyel if it is in the deck
        playingNonLearningVoyels = randomizeList(playingNonLearningVoyels);

        // For the first voyel, use the one in learning
        currentPlayVoyel = learningVoyel;
        if(soundListVoyel.indexOf(currentPlayVoyel) >= 0) // Image matching the current voyel
            currentRightImage = soundListImage.get(soundListVoyel.indexOf(currentPlayVoyel));

        Log.i(TAG, "playingVoyels: " + playingVoyels.toString());
        Log.i(TAG, "playingNonLearningVoyels: " + playingNonLearningVoyels.toString());


    }

    // Checks whether the chosen image matches the current voyel and updates the scores
    public boolean isVoyelInRightImage(String imgTag) {
        // currentPlayVoyel must be present in soundListVoyel; indexOf -1 would make get throw.
        int indexVoyel = soundListVoyel.indexOf(currentPlayVoyel);
        Log.i(TAG, "isVoyelInRightImage - imageName: '" + imgTag + "'  indexVoyel: " + indexVoyel + "  soundListImage.get(indexVoyel): '" + soundListImage.get(indexVoyel) + "'");
        if (imgTag.equals(soundListImage.get(indexVoyel))) { // Voyel is in the right file
            Log.i(TAG, "isVoyelInRightImage - Good image: " + imgTag + "  for voyel:" + currentPlayVoyel);
            // Scoring: a first-try hit adds 1 success. A later hit adds 0.5 success and 0.5
            // failure.
            if (tentativesCurrentPlayVoyel == 0) {
                learningNbSuccess++;

                if (currentPlayVoyel.equals(learningVoyel)) {
                    learningVoyelTmpNbSuccess++;
                }

                // Counts only first-try hits on the learning voyel; a miss on it resets the count.
                if (learningVoyelTmpNbSuccess == 2) {
                    learningVoyelOutOfFrequency++; // Frequency of learning voyel
                    learningVoyelTmpNbSuccess = 0;
                }
            } else {
                learningNbSuccess += 0.5;
                learningNbFailures += 0.5;
            }

            setupNextCurrentPlayVoyel();
            return true;
        } else {
            Log.i(TAG, "isVoyelInRightImage - Bad image: " + imgTag + "  for voyel: " + currentPlayVoyel);

            if (currentPlayVoyel.equals(learningVoyel)) {
                learningVoyelTmpNbSuccess = 0;
                if (learningVoyelOutOfFrequency > 2) // Frequency cannot be set to last less than 2 iterations
                    learningVoyelOutOfFrequency--;
            }

            // A voyel missed twice and then found scores 0.5 success and 1.5 failures. A third
            // miss adds nothing more.
            if (tentativesCurrentPlayVoyel == 1) // Counted once, on the second failure
                learningNbFailures++;

            tentativesCurrentPlayVoyel++;

            return false;
        }
    }

    public String correctImage() {
        int indexVoyel = soundListVoyel.indexOf(currentPlayVoyel);
        return soundListImage.get(indexVoyel);
    }

    public String wordImage(String imgTag) {
        // For an image shared by several voyels, the first CSV row with that image wins.
        return soundListWord.get(soundListImage.indexOf(imgTag));
    }

    public String soundVoyelImage(String imgTag) {
        return soundListVoyelSound.get(soundListImage.indexOf(imgTag));
    }

    /**
     * Order of choice: a deck of two voyels or fewer is picked at random. Otherwise the learning
     * voyel is picked when its countdown reaches 0. Otherwise the shuffled non-learning voyels are
     * played in turn and reshuffled after each full pass.
     */
    public void setupNextCurrentPlayVoyel() {
        tentativesCurrentPlayVoyel = 0;

        learningVoyelNextCount--;
        playedVoyels++;

        if(playingVoyels.size() <= 2)
            currentPlayVoyel = playingVoyels.get(randomIndexInList(playingVoyels));
        else if (learningVoyelNextCount == 0) { // Reinsert learning voyel
            currentPlayVoyel = learningVoyel;
            learningVoyelNextCount = learningVoyelOutOfFrequency;
        } else if(playingNonLearningVoyels.size() >= 2) {
            currentPlayVoyel = playingNonLearningVoyels.get(playingNonLearningVoyelsIndex);
            playingNonLearningVoyelsIndex++;
            if (playingNonLearningVoyelsIndex >= playingNonLearningVoyels.size()) {
                playingNonLearningVoyelsIndex = 0;
                playingNonLearningVoyels = randomizeList(playingNonLearningVoyels);
            }
        } else {
            // Reached with 0 or 1 non-learning voyels; randomIndexInList needs at least one.
            currentPlayVoyel = playingNonLearningVoyels.get(randomIndexInList(playingNonLearningVoyels));
        }

        currentRightImage = soundListImage.get(soundListVoyel.indexOf(currentPlayVoyel));

        // Scaled on playedVoyelsMax, not on plays made. Example: 15 successes gives 15 * 100 / 20
        // = 75.
        playingScore = learningNbSuccess * 100 / (playedVoyelsMax);
        Log.i(TAG, "playedVoyels: " + playedVoyels);
        Log.i(TAG, "playingScore: " + playingScore);
    }

    /**
     * Empties the list passed in, so callers must keep the returned list.
     */
    public List<String> randomizeList(List<String> original) {
        List<String> randomized = new ArrayList<>();
        Random random = new Random();
        int index = 0;

        while (original.size() > 0) {
            index = random.nextInt(original.size());
            randomized.add(original.get(index));
            original.remove(index);
        }

        return randomized;
    }

    public int randomIndexInList(List p) {
        // nextInt throws IllegalArgumentException for an empty list.
        return (new Random().nextInt(p.size()));
    }

}
