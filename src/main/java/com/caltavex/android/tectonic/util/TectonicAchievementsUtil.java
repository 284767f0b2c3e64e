/*
 * Turns an achievement id into a progress string of the form count/total, read from the stored
 * achievement data. Ids 25 to 48 each pick a total and a current count. These cover fixed solve
 * targets, solve targets within one day, level families, yes-or-no milestones mapped to 1 or 0,
 * time played, app starts and a count of completed achievements. Names and descriptions come from
 * string resources keyed on the achievement's description.
 */
package com.caltavex.android.tectonic.util;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.util.AchievementsUtil;

public class TectonicAchievementsUtil extends AchievementsUtil {

    @Override
    public String getAchievementProgress(int achievementId, boolean highestScoreInsteadOfProgress) {
        AchievementData data = App.getUserData().getAchievementData();

        // An id not matched by the switch keeps these defaults and reports 0/1.
        int totalCount = 1;
        int progressCount = 0;
        switch(achievementId) {
            case 25: {
                totalCount= 1;
                // Ids 25 to 28 share one helper, passing the same target that serves as the total.
                progressCount= getPuzzlesSolvedProgress(data, 1);
                break;
            }

            case 26: {
                totalCount= 10;
                progressCount= getPuzzlesSolvedProgress(data, 10);
                break;
            }

            case 27: {
                totalCount= 20;
                progressCount= getPuzzlesSolvedProgress(data, 20);
                break;
            }

            case 28: {
                totalCount= 50;
                progressCount= getPuzzlesSolvedProgress(data, 50);
                break;
            }

            case 29: {
                // The total is the number of level types in the family and progress is the size of
                // the solved-levels collection, e.g. 3 solved out of 8 types gives 3/8.
                totalCount= Helper.getTotalLevelTypes(Helper.FamilySmallString);
                progressCount= data.getSmallLevelsSolved().size();
                break;
            }

            case 30: {
                totalCount= Helper.getTotalLevelTypes(Helper.FamilyLargeString);
                progressCount= data.getLargeLevelsSolved().size();
                break;
            }

            case 31: {
                totalCount= 1;
                // Each yes-or-no milestone reports 1/1 once its flag is set and 0/1 before that.
                progressCount= data.hasSolvedPuzzleWithoutHints() ? 1 : 0;
                break;
            }

            case 32: {
                totalCount= 1;
                progressCount= data.hasSolvedPuzzleWithoutNotes() ? 1 : 0;
                break;
            }

            case 33: {
                totalCount= 5;
                // Ids 33 to 35 use the per-day helper with the target as argument, matching the
                // total.
                progressCount= getPuzzlesSolvedInOneDay(5);
                break;
            }

            case 34: {
                totalCount= 10;
                progressCount= getPuzzlesSolvedInOneDay(10);
                break;
            }

            case 35: {
                totalCount= 20;
                progressCount= getPuzzlesSolvedInOneDay(20);
                break;
            }

            case 36: {
                totalCount= 1;
                progressCount= data.hasCompletedHomeScreenTutorial() ? 1 : 0;
                break;
            }

            case 37: {
                totalCount= 1;
                progressCount= data.hasPurchasedCredits() ? 1 : 0;
                break;
            }

            case 38: {
                totalCount= 1;
                progressCount= data.hasSolvedWithoutCorrections() ? 1 : 0;
                break;
            }

            case 39: {
                totalCount= 1;
                progressCount= data.hasSharedResult() ? 1 : 0;
                break;
            }

            case 40: {
                totalCount= 1;
                // Progress here depends only on whether the user data holds an email, not on the
                // achievement data.
                progressCount= App.getUserData().getEmail() != null ? 1 : 0;
                break;
            }

            case 41: {
                totalCount= 3;
                // App starts and minutes played follow the same pattern, passing the total to the
                // helper.
                progressCount= getAppStartedCount(data, 3);
                break;
            }

            case 42: {
                totalCount= 60;
                progressCount= getTotalMinutesPlayed(data, 60);
                break;
            }

            case 43: {
                totalCount= 1;
                progressCount= data.hasSolvedWithin30Seconds() ? 1 : 0;
                break;
            }

            case 44: {
                totalCount= 1;
                progressCount= data.hasSolvedWithin2Minutes() ? 1 : 0;
                break;
            }

            case 45: {
                totalCount= 1;
                progressCount= data.hasSolvedWithin3Minutes() ? 1 : 0;
                break;
            }

            case 46: {
                totalCount= 1;
                progressCount= data.hasSolvedWithin555Minutes() ? 1 : 0;
                break;
            }

            case 47: {
                totalCount= 1;
                progressCount= data.hasFourStarPuzzleCompletedHardWay() ? 1 : 0;
                break;
            }

            case 48: {
                totalCount= App.getAchievements().size();
                // The total is the size of the whole achievement list, and progress is the number
                // completed so far.
                progressCount= getCompletedAchievements();
                break;
            }
        }

        // With highestScoreInsteadOfProgress set, the total is reported as progress, e.g. id 27
        // gives 20/20 regardless of how many puzzles have been solved.
        int progress = highestScoreInsteadOfProgress ? totalCount : progressCount;
        return progress +"/"+ totalCount;
    }

    @Override
    public String getAchievementName(Achievement achievement) {
        // A description d maps to the resource name tt_d_title, so the description acts as a key
        // stem rather than as shown text.
        String id = "tt_"+ achievement.getDescription() +"_title";
        return Helper.GetResourceString(App.context(), id);
    }

    @Override
    public String getAchievementDescription(Achievement achievement) {
        // Uses the same stem with the _desc suffix, so each achievement needs both resources.
        String id = "tt_"+ achievement.getDescription() +"_desc";
        return Helper.GetResourceString(App.context(), id);
    }
}
