/*
 * Ranks episodes by adding six sub-scores, each picked from a few buckets and multiplied by a
 * fixed weight: series popularity, average length, series image, recency, series publishing
 * interval and a title check. assignEpisodeScore runs them, logs the parts, and both stores the
 * total on episode.score and returns it. From the bounds in each method's comment, totals range
 * from -6500 to 10000. Four checks read episode.series without a null test, so it must be set.
 */
package fm.player.onboarding;

import android.text.TextUtils;

import fm.player.data.io.models.Episode;
import fm.player.utils.Alog;
import fm.player.utils.NumberUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpisodesScore {

    private static final String TAG = "EpisodesScore";

    public static int assignEpisodeScore(Episode episode) {

        int popularityScore = seriesPopularity(episode);
        int lengthScore = length(episode);
        int imageQualityScore = imageQuality(episode);
        int recencyScore = recency(episode);
        int seriesFrequencyScore = seriesFrequency(episode);
        int titleOrDescriptionScore = title(episode);

        // Example: 500 subscribers (1200), a 7-day interval (1000), a usable image (1500),
        // published 2 days ago (1125), length in the 1140-2459 bucket (2000) and a plain title
        // (1000) sum to 7825.
        int totalScore = popularityScore + lengthScore + imageQualityScore + recencyScore + seriesFrequencyScore + titleOrDescriptionScore;

        Alog.v(TAG, "SCORE: " + totalScore + " episode: " + episode.title + " Series Popularity : " + popularityScore + " Length: " + lengthScore + " Image Quality: " + imageQualityScore + " Recency: " + recencyScore + " Series Frequency: " + seriesFrequencyScore + " Title: " + titleOrDescriptionScore);

        episode.score = totalScore;

        return totalScore;
    }

    /**
     * Contains Date
     *
     * @param title title property
     *
     * @return true or false
     */
    private static boolean containsDate(String title) {

        // Patterns are tried in turn and the first find returns true; a match anywhere counts, so
        // "Episode 3/12" hits the one-digit/two-digit form and "10/3" hits the reverse.
        Pattern datePattern0 = Pattern.compile("\\d\\d\\d\\d_\\d\\d_\\d\\d");
        Matcher matcherDate0 = datePattern0.matcher(title);
        if (matcherDate0.find()) {
            return true;
        }

        Pattern datePattern = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d");
        Matcher matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }

        datePattern = Pattern.compile("\\d\\d_\\d\\d_\\d\\d\\d\\d");
        matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }

        datePattern = Pattern.compile("\\d\\d-\\d\\d-\\d\\d\\d\\d");
        matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }

        datePattern = Pattern.compile("\\d\\d/\\d\\d");
        matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }

        datePattern = Pattern.compile("\\d/\\d\\d");
        matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }

        datePattern = Pattern.compile("\\d\\d/\\d");
        matcherDate = datePattern.matcher(title);
        if (matcherDate.find()) {
            return true;
        }


        // Month names are case-sensitive, so "May" matches but "may" does not; the word boundaries
        // stop "March" matching as "Mar", and the full-name pattern below catches it instead.
        Pattern monthsPatter = Pattern.compile("\\b(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\b");
        Matcher matcherMonth = monthsPatter.matcher(title);
        if (matcherMonth.find()) {
            return true;
        }

        monthsPatter = Pattern.compile("\\b(Jan\\.|Feb\\.|Mar\\.|Apr\\.|May\\.|Jun\\.|Jul\\.|Aug\\.|Sep\\.|Oct\\.|Nov\\.|Dec\\.)");
        matcherMonth = monthsPatter.matcher(title);
        if (matcherMonth.find()) {
            return true;
        }

        monthsPatter = Pattern.compile("\\b(January|February|March|April|May|June|July|August|September|October|November|December)\\b");
        matcherMonth = monthsPatter.matcher(title);
        return matcherMonth.find();
    }




    /**
     * Optimistic: 1500
     * Pesimistic: -3000
     *
     * @param episode episode
     *
     * @return score
     */
    private static int imageQuality(Episode episode) {
        String imagesBase = null;
        if (episode.series != null) {
            imagesBase = episode.series.imageUrlBase();
        }

        // A null series, a null or empty base, or one starting with "missing" keeps -200, giving
        // -3000; otherwise 100 gives 1500.
        int score = -200;
        if (!TextUtils.isEmpty(imagesBase) && !imagesBase.startsWith("missing")) {
            score = 100;
        }
        return 15 * score;
    }

    /**
     * Optimistic: 2000
     * Pesimistic: 0
     *
     * @param episode episode
     *
     * @return score
     */
    private static int length(Episode episode) {

        String averageDurationString = "0";
        if (episode.series.stats != null) {
            averageDurationString = episode.series.stats.averageDuration;
        }

        // Missing stats parse from "0" and land in the lowest bucket. Under 240 or 5460 and over
        // score 0, 240-1139 and 2460-5459 score 50, and 1140-2459 scores 100; for example, 1800
        // gives 100 * 20 = 2000.
        int averageDuration = NumberUtils.parseInt(averageDurationString);
        int score = 0;
        if (averageDuration >= 240) {
            if (averageDuration < 1140) {
                score = 50;
            } else if (averageDuration < 2460) {
                score = 100;
            } else if (averageDuration < 5460) {
                score = 50;
            }
        }

        return 20 * score;
    }

    /**
     * Optimistic: 1500
     * Pesimistic: -1500
     *
     * @param episode episode
     *
     * @return score
     */
    private static int recency(Episode episode) {

        long publishedAt = NumberUtils.parseLong(episode.publishedAt);
        // publishedAt is compared with the current time in whole seconds, so it is read as seconds
        // since the epoch; 2 days ago is 172800, under the 3-day limit, giving 75 * 15 = 1125. A
        // future date gives a negative diff and the top score.
        long diff = (System.currentTimeMillis() / 1000) - publishedAt;

        // Buckets: [1 day], [3 days], [7 days], [28 days], [90 days], older
        int score = -100;
        if (diff < 24 * 60 * 60) {
            score = 100;
        } else if (diff < 3 * 24 * 60 * 60) {
            score = 75;
        } else if (diff < 7 * 24 * 60 * 60 ) {
            score = 50;
        } else if (diff < 28 * 24 * 60 * 60) {
            score = 25;
        } else if (diff < 3 * 30 * 24 * 60 * 60){
            score = 0;
        }

        return 15 * score;
    }

    /**
     * Optimistic: 1000
     * Pesimistic: 0
     *
     * @param episode episode
     *
     * @return score
     */
    private static int seriesFrequency(Episode episode) {

        String averageIntervalString = "0";
        if (episode.series.stats != null) {
            averageIntervalString = episode.series.stats.averageInterval;
        }

        int averageInterval = NumberUtils.parseInt(averageIntervalString);
        int score = 0;
        // Later limits are whole days in seconds: under 6 days scores 50, 6 to under 8 days scores
        // 100, 8 to under 28 days scores 50, and 28 days or more scores 0, as does anything under
        // 69120. For example, 604800 (7 days) gives 1000.
        if (averageInterval < 69120) {
            score = 0;
        } else if (averageInterval < 6 * 24 * 60 * 60) {
            score = 50;
        } else if (averageInterval < 8 * 24 * 60 * 60) {
            score = 100;
        } else if (averageInterval < 28 * 24 * 60 * 60) {
            score = 50;
        }

        return 10 * score;
    }

    /**
     * Optimistic: 3000
     * Pesimistic: 0
     *
     * @param episode episode
     *
     * @return score
     */
    private static int seriesPopularity(Episode episode) {

        int numberOfSubs = 0;
        if (episode.series.stats != null) {
            numberOfSubs = episode.series.stats.numberOfSubscriptions;
        }

        int score = 0;
        // For example, 500 subscribers falls in the 100-999 bucket, so 40 * 30 = 1200; 10000 or
        // more gives the full 3000, and missing stats count as 0 subscribers.
        if (numberOfSubs < 10) {
            score = 0;
        } else if (numberOfSubs < 100) {
            score = 25;
        } else if (numberOfSubs < 1000) {
            score = 40;
        } else if (numberOfSubs < 10000) {
            score = 50;
        } else {
            score = 100;
        }
        return 30 * score;
    }

    /**
     * Optimistic: 1000
     * Pesimistic: -2000
     *
     * @param episode episode
     *
     * @return score
     */
    private static int title(Episode episode) {
        String text = episode.title;


        boolean containsDate = containsDate(text);

        int score = 0;
        // Any date pattern costs -2000 at once and skips the word count.
        if (containsDate) {
            score = -200;
        } else {
            String title = episode.title;
            String seriesTitle = episode.series.title;
            // The series title is removed as literal text, then digits and hyphens, and the rest
            // is split on single spaces. With series "Daily Talk", the title "Daily Talk 42"
            // leaves one empty piece and scores 0, while "Daily Talk - Meeting the guests" leaves
            // three words and scores 1000.
            title = title.replaceAll(Pattern.quote(seriesTitle), "");
            title = title.replaceAll("\\d", "");

            title = title.replaceAll("-", "");
            title = title.trim();
            String[] words = title.split(" ");


            if (words.length < 2) {
                score = 0;
            } else {
                score = 100;
            }
        }

        return 10 * score;
    }


}
