/*
 * Turns a Challenge and its stored progress into screen texts, banner and trophy drawables and
 * counts, as stateless top-level functions. getHasProgressBar splits every challenge into the
 * target-hit types and the highest types, and getActivityTarget, getRanking, ownProgressText and
 * getTrophyIcon each branch on that split. Unit names come from getDataTypeLabelMins or
 * getDataTypeLabelMVPA, which both fall through to getDataTypeLabel, and every grouped number goes
 * through formatNumber. Date spans use a fresh ChallengeDataManager on each call. Only
 * getTrophyList reads shared state: the cached user and the local database through the DAOs.
 */
package com.ixsanex.ixsanex.view.challenges.shared

import android.content.Context
import com.ixsanex.ixsanex.IxsanexCache
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.util.GeneralUtil
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.TrophyData
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager
import ixsanex.app.base.dao.IndividualChallengeProgressDAO
import ixsanex.app.base.dao.IndividualDAO
import ixsanex.app.base.dao.TeamChallengeProgressDAO
import ixsanex.app.base.model.challenge.Challenge
import ixsanex.app.base.model.challenge.IndividualChallengeProgress
import ixsanex.app.base.model.challenge.TeamChallengeProgress
import ixsanex.app.base.model.enummodel.ActivityType
import ixsanex.app.base.model.enummodel.ChallengeDataType
import ixsanex.app.base.model.enummodel.ChallengeStatus
import ixsanex.app.base.model.enummodel.ChallengeType
import ixsanex.app.base.model.enummodel.ParticipantType
import ixsanex.app.base.model.enummodel.PictureType
import ixsanex.app.base.model.enummodel.TargetInterval
import java.text.MessageFormat
import java.text.NumberFormat
import java.util.Locale

/*
 * Texts, images and numbers the challenge screens show for a challenge, shared by the Kotlin list
 * controllers and (as ChallengeDataHelperKt) by the Java progress, details and leaderboard screens.
 * Challenge dates are stored as "yyyy-MM-dd'T'HH:mm:ss". Texts that the screens pass through
 * fromHtml may hold <b> tags. A null context gives an empty text, as there is no resource to read.
 */

/** Date arithmetic only: this manager is made without DAOs or server manager. */
private fun dateManager(): ChallengeDataManager = ChallengeDataManager(0)

// region dates

/**
 * Period of one challenge, e.g. "01 Mar - 31 Mar 2020" (in Chinese locale with the localized
 * year and day characters).
 */
fun createDateRange(challenge: Challenge, activity: Context?): String {
    // Runs the same span computation as a campaign, using a list of one. The context passed here
    // lets the Chinese format apply.
    return formatDateRange(dateManager().finalizeDate(listOf(challenge)), activity)
}

/**
 * Period spanned by several challenges (a campaign and its challenges): the earliest start to the
 * latest end, e.g. "01 Mar - 30 Jun 2020".
 */
fun createDateRange(challengeList: List<Challenge>): String {
    // The null context means this variant always gives the English-style range, whatever the
    // locale.
    return formatDateRange(dateManager().finalizeDate(challengeList), null)
}

/**
 * [dates] as finalizeDate gives them: start and end as "dd MMM", then start and end as
 * "yyyy-MM-dd".
 */
private fun formatDateRange(dates: List<String>, context: Context?): String {
    // Entries 2 and 3 are the full start and end days. Entries 0 and 1 are used only for the
    // English-style output.
    val startDay = dates[2]
    val endDay = dates[3]
    // The length check keeps substring(0, 4) in range. An empty start or a short end yields ""
    // rather than a partial range.
    if (startDay.isEmpty() || endDay.length < 4) {
        return ""
    }
    if (context != null && GeneralUtil.isChineseLocale()) {
        val pattern = "yyyy" + context.getString(R.string.year) + "MMMdd" + context.getString(R.string.day)
        return GeneralUtil.convertDateFormat(startDay, "yyyy-MM-dd", pattern, Locale.CHINESE) +
                " - " + GeneralUtil.convertDateFormat(endDay, "yyyy-MM-dd", pattern, Locale.CHINESE)
    }
    // The year comes from the end day only, so a span from "2019-12-20" to "2020-01-10" reads "20
    // Dec - 10 Jan 2020".
    return dates[0] + " - " + dates[1] + " " + endDay.substring(0, 4)
}

/**
 * Days-left text of a challenge: "STARTING IN n DAYS" before it starts (the joined list looks for
 * "STARTING"), "LAST DAY" on its last day (compared with lbl_last_day by the screens), otherwise
 * the days left; completed and terminated challenges give their status.
 */
fun getDaysLeft(challenge: Challenge, activity: Context?): String {
    // Without a context even the completed and terminated texts can't be read, so nothing is
    // shown.
    if (activity == null) {
        return ""
    }
    // The else branch covers IN_PROGRESS and any other status, including a null one.
    return when (challenge.challengeStatus) {
        ChallengeStatus.COMPLETED -> activity.getString(R.string.lbl_completed)
        ChallengeStatus.TERMINATED -> activity.getString(R.string.lbl_terminated)
        ChallengeStatus.SCHEDULED -> {
            val startDate = challenge.startDate ?: return ""
            val days = dateManager().getDateDiffFromStart("", startDate)
            // Anything up to 1, including 0, uses the singular text. For example, 3 days gives
            // lbl_starting_in_days filled with 3.
            val text = if (days <= 1) R.string.lbl_starting_in_day else R.string.lbl_starting_in_days
            MessageFormat.format(activity.getString(text), days)
        }
        else -> {
            val endDate = challenge.endDate ?: return ""
            val days = dateManager().getDateDiffFromEnd("", endDate)
            when {
                // Zero or a negative count reads as the last day. A count of 1 gives the singular
                // text, and a count of 4 gives the plural text filled with 4.
                days <= 0 -> activity.getString(R.string.lbl_last_day)
                days == 1 -> MessageFormat.format(activity.getString(R.string.lbl_day_left), days)
                else -> MessageFormat.format(activity.getString(R.string.lbl_days_left), days)
            }
        }
    }
}

// endregion

// region descriptions

/** What the challenge asks for, by its activity type, e.g. "Highest total steps". */
fun getChallengeDescription(challenge: Challenge, activity: Context?): String {
    val activityType = challenge.activityType
    if (activity == null || activityType == null) {
        return ""
    }
    // The activity_type array is indexed by enum ordinal, so its entries must stay in the order
    // ActivityType declares them. An ordinal past the end of the array throws.
    return activity.resources.getStringArray(R.array.activity_type)[activityType.ordinal]
}

/** Description of a campaign by the number of challenges it holds, e.g. "Campaign of 3 challenges". */
fun getChallengeDescription(numberOfChallenges: Int, activity: Context?): String {
    if (activity == null) {
        return ""
    }
    // Only exactly 1 takes the singular; 0 challenges uses the plural text.
    val text = if (numberOfChallenges == 1) R.string.lbl_campaign_challenge else R.string.lbl_campaign_challenges
    return MessageFormat.format(activity.getString(text), numberOfChallenges)
}

/**
 * The target of a challenge: for the "hit the target multiple times" types the target, its
 * interval and how many times, e.g. "Target: 10,000 steps a day, 5 times"; for the "highest"
 * types what is ranked.
 */
fun getActivityTarget(challenge: Challenge, activity: Context?): String {
    if (activity == null) {
        return ""
    }
    if (getHasProgressBar(challenge)) {
        // A missing target or number of times prints as 0.
        val target = challenge.activityTarget ?: 0
        val times = challenge.numberOfTimes ?: 0
        // Only Weekly gives the per-week text; a daily or missing interval reads as per day.
        val interval = if (challenge.targetInterval == TargetInterval.Weekly)
            activity.getString(R.string.lbl_per_week) else activity.getString(R.string.lbl_per_day)
        // Zero or one time takes the singular label.
        val timesLabel = if (times <= 1) activity.getString(R.string.time) else activity.getString(R.string.times)
        // The arguments fill activity_target_times in this order: target, unit, interval, times,
        // times label. A weekly 10000 step target to hit 5 times gives "10,000", the steps label,
        // the per-week text, "5" and the plural times label.
        return MessageFormat.format(activity.getString(R.string.activity_target_times),
                formatNumber(target), getDataTypeLabelMins(challenge, activity, target.toFloat()),
                interval, formatNumber(times), timesLabel)
    }
    // the plural unit: what is ranked is a total, not one step or minute
    val unit = getDataTypeLabelMVPA(challenge, activity, Float.MAX_VALUE)
    // Only HighestAverageDailySteps gets the average wording; every other highest type uses
    // activity_target_highest.
    val text = if (challenge.activityType == ActivityType.HighestAverageDailySteps)
        R.string.activity_target_highest_average else R.string.activity_target_highest
    return MessageFormat.format(activity.getString(text), unit)
}

/**
 * Position of the challenge shown for a campaign, e.g. "CHALLENGE 2 OF 4": [index] is 0 for the
 * campaign itself and 1 onwards for its challenges, which count after it. A plain challenge has
 * no position and gives an empty text.
 */
fun getCurrentChallengeLabel(campaign: Challenge, index: Int, activity: Context?): String {
    if (activity == null || campaign.challengeType != ChallengeType.CAMPAIGN_CHALLENGE) {
        return ""
    }
    // The campaign counts as one of the positions. A campaign with 3 challenges has a total of 4,
    // and index 1 reads as 2 of 4.
    val total = 1 + (campaign.cmpChallengeList?.size ?: 0)
    return MessageFormat.format(activity.getString(R.string.lbl_current_challenge), index + 1, total)
}

/**
 * Unit of the challenge's data type for [value] (singular for 1 or less), with intensity in
 * minutes, e.g. "steps" or "mins".
 */
fun getDataTypeLabelMins(challenge: Challenge, activity: Context?, value: Float): String {
    if (activity == null) {
        return ""
    }
    // For intensity, a value of 1 or less, including 0, takes the singular minute label.
    if (challenge.challengeDataType == ChallengeDataType.INTENSITY) {
        return activity.getString(if (value <= 1) R.string.lbl_min else R.string.lbl_mins)
    }
    return getDataTypeLabel(challenge, activity, value)
}

/**
 * Unit of the challenge's data type for [value] (singular for 1 or less), with intensity as MVPA
 * (moderate to vigorous physical activity) minutes, e.g. "steps" or "MVPA mins".
 */
fun getDataTypeLabelMVPA(challenge: Challenge, activity: Context?, value: Float): String {
    // Same as getDataTypeLabelMins except for the intensity wording. ownProgressText and the
    // highest-type target text use this one.
    if (activity == null) {
        return ""
    }
    if (challenge.challengeDataType == ChallengeDataType.INTENSITY) {
        return activity.getString(if (value <= 1) R.string.lbl_mvpa_min else R.string.lbl_mvpa_mins)
    }
    return getDataTypeLabel(challenge, activity, value)
}

private fun getDataTypeLabel(challenge: Challenge, activity: Context, value: Float): String {
    // Only steps changes with the value. Distance, active time, calories and intensity have one
    // label each, and a missing data type is counted as steps.
    return when (challenge.challengeDataType) {
        ChallengeDataType.DISTANCE -> activity.getString(R.string.type_distance)
        ChallengeDataType.ACTIVE_TIME -> activity.getString(R.string.type_active_minutes)
        ChallengeDataType.CALORIES -> activity.getString(R.string.type_calories)
        ChallengeDataType.INTENSITY -> activity.getString(R.string.type_intensity)
        else -> activity.getString(if (value <= 1) R.string.lbl_step else R.string.steps)
    }
}

// endregion

// region progress and ranking

/**
 * Whether the challenge is one of the "hit the target multiple times" types, whose progress is
 * shown as a bar of hits towards its number of times; the "highest" types show a rank instead.
 */
fun getHasProgressBar(challenge: Challenge): Boolean {
    // Any other activity type, or none, is treated as a highest type.
    return when (challenge.activityType) {
        ActivityType.HitStepsTargetMultipleTimes,
        ActivityType.HitAverageDailyStepsMultipleTimes,
        ActivityType.HitAverageDailyIntensityMultipleTimes,
        ActivityType.HitIntensityTargetMultipleTimes -> true
        else -> false
    }
}

/** How many times the target must be hit, 0 when the challenge sets none. */
fun getNumOfTimes(challenge: Challenge): Int {
    return challenge.numberOfTimes ?: 0
}

/** Times the user hit the target so far, rounded. */
fun getHitTargetTimes(progress: IndividualChallengeProgress?): Int {
    // Math.round rounds halves up, so 2.5 hits count as 3. A missing progress or value counts as
    // 0.
    return Math.round(progress?.value ?: 0f)
}

/** Times the user's team hit the target so far, rounded. */
fun getHitTargetTimes(progress: TeamChallengeProgress?): Int {
    return Math.round(progress?.value ?: 0f)
}

/**
 * Standing text of a joined challenge: for a progress bar challenge the hits still needed out of
 * its number of times ([value] being the hits so far), otherwise the [rank] ("NOT RANKED" for 0).
 */
fun getRanking(challenge: Challenge, rank: Int, value: Int, activity: Context?): String {
    if (activity == null) {
        return ""
    }
    if (getHasProgressBar(challenge)) {
        // With 5 times and 3 hits, 2 are left and total_hits_left shows 2. Five or more hits give
        // target_achieved.
        val left = getNumOfTimes(challenge) - value
        return when {
            left <= 0 -> activity.getString(R.string.target_achieved)
            left == 1 -> activity.getString(R.string.last_hit_left)
            else -> MessageFormat.format(activity.getString(R.string.total_hits_left), left)
        }
    }
    // A negative rank also reads as not ranked.
    return if (rank <= 0) activity.getString(R.string.lbl_not_ranked)
    else MessageFormat.format(activity.getString(R.string.lbl_rank), rank)
}

/** The user's own standing in the challenge, as shown above its leaderboard. */
fun getOwnProgress(challenge: Challenge, progress: IndividualChallengeProgress?, activity: Context?): String {
    if (activity == null) {
        return ""
    }
    // Having no progress row at all gives the none text. A row without a rank gets the unranked
    // text instead.
    if (progress == null) {
        return activity.getString(R.string.own_progress_none)
    }
    // A null value or rank becomes 0, so a progress without a rank falls to the unranked text.
    return ownProgressText(challenge, progress.value ?: 0f, progress.individualRank ?: 0, activity,
            R.string.own_progress_times, R.string.own_progress_rank,
            R.string.own_progress_rank_average, R.string.own_progress_unranked)
}

/** The standing of the user's team in the challenge, as shown above its leaderboard. */
fun getOwnProgress(challenge: Challenge, progress: TeamChallengeProgress?, activity: Context?): String {
    if (activity == null) {
        return ""
    }
    if (progress == null) {
        return activity.getString(R.string.own_team_progress_none)
    }
    // The team's rank field is rank rather than individualRank. The text IDs are the team wordings
    // of the same four cases.
    return ownProgressText(challenge, progress.value ?: 0f, progress.rank ?: 0, activity,
            R.string.own_team_progress_times, R.string.own_team_progress_rank,
            R.string.own_team_progress_rank_average, R.string.own_team_progress_unranked)
}

/**
 * The four IDs are the patterns for the hits, ranked, ranked-by-average and unranked cases, so one
 * body serves both the individual and the team standing.
 */
private fun ownProgressText(challenge: Challenge, value: Float, rank: Int, activity: Context,
                            timesText: Int, rankText: Int, rankAverageText: Int, unrankedText: Int): String {
    if (getHasProgressBar(challenge)) {
        // Hits are rounded half up before formatting, so 2.5 hits with 5 times fill "3" and "5".
        return MessageFormat.format(activity.getString(timesText),
                formatNumber(Math.round(value)), formatNumber(getNumOfTimes(challenge)))
    }
    // The unit follows the value, so a total of 1 takes the singular.
    val unit = getDataTypeLabelMVPA(challenge, activity, value)
    if (rank <= 0) {
        // The unranked pattern takes only the value and unit. formatNumber drops fractions, so
        // 1234.4 prints as "1,234".
        return MessageFormat.format(activity.getString(unrankedText), formatNumber(value), unit)
    }
    val text = if (challenge.activityType == ActivityType.HighestAverageDailySteps) rankAverageText else rankText
    // The ranked patterns take the rank first, then the value and unit. Rank 2 with 8000 steps
    // fills "2", "8,000" and the steps label.
    return MessageFormat.format(activity.getString(text), rank, formatNumber(value), unit)
}

// endregion

// region images

/** Banner of the challenge, by the picture type its image names (a trophy when it names none). */
fun getChallengeImage(challenge: Challenge): Int {
    // Uses the same picture type switch as getJoinedChallengeImage, so a challenge's banner and
    // list background always match in kind.
    return when (getPictureType(challenge)) {
        PictureType.LOCATION -> R.drawable.challenge_banner_location
        PictureType.TIME -> R.drawable.challenge_banner_time
        PictureType.STEP -> R.drawable.challenge_banner_step
        else -> R.drawable.challenge_banner_trophy
    }
}

/** Background of the challenge's row in the joined and completed lists, by its picture type. */
fun getJoinedChallengeImage(challenge: Challenge): Int {
    return when (getPictureType(challenge)) {
        PictureType.LOCATION -> R.drawable.challenge_joined_location
        PictureType.TIME -> R.drawable.challenge_joined_time
        PictureType.STEP -> R.drawable.challenge_joined_step
        else -> R.drawable.challenge_joined_trophy
    }
}

/** The picture type stored (by name) as the challenge's image, else its own picture type. */
private fun getPictureType(challenge: Challenge): PictureType? {
    val imageUrl = challenge.imageUrl
    // The match is case-insensitive on the enum name, so "step" gives STEP. A null image, or one
    // naming no type, falls back to pictureType. That may itself be null, which leads to the
    // trophy images.
    return PictureType.values().firstOrNull { it.name.equals(imageUrl, ignoreCase = true) }
            ?: challenge.pictureType
}

/** Icon next to the participant count: a team icon for team challenges. */
fun getParticipantIcon(challenge: Challenge): Int {
    // Any participant type other than TEAM, or none, gets the individual icon.
    return if (challenge.participantType == ParticipantType.TEAM) R.drawable.challenge_team
    else R.drawable.challenge_individual
}

/** Participant count shown on a challenge: joined teams for team challenges, else joined people. */
fun getParticipantNo(challenge: Challenge): Int {
    // A missing count is shown as 0.
    return if (challenge.participantType == ParticipantType.TEAM) challenge.joinedTeam ?: 0
    else challenge.joinedParticipant ?: 0
}

/**
 * Trophy for a result in the challenge: for the "hit the target multiple times" types, the target
 * trophy once [value] reaches its number of times; for the "highest" types gold, silver or bronze
 * for [rank] 1 to 3; otherwise the grey trophy not (yet) won.
 */
fun getTrophyIcon(challenge: Challenge, value: Float, rank: Int): Int {
    if (getHasProgressBar(challenge)) {
        val times = getNumOfTimes(challenge)
        // A challenge with no number of times never shows the target trophy. With 5 times, a value
        // of 4.6 rounds to 5 and wins it.
        return if (times > 0 && Math.round(value) >= times) R.drawable.trophy_target else R.drawable.trophy_none
    }
    // Ranks beyond 3, and 0 for unranked, give the grey trophy.
    return when (rank) {
        1 -> R.drawable.trophy_gold
        2 -> R.drawable.trophy_silver
        3 -> R.drawable.trophy_bronze
        else -> R.drawable.trophy_none
    }
}

/** Trophy the current user earned in the challenge, from the stored progress (own or team's). */
fun getTrophyList(challenge: Challenge): ArrayList<TrophyData> {
    return getTrophyList(listOf(challenge))
}

/** One trophy for each challenge of the list (a campaign and its challenges), in list order. */
fun getTrophyList(challengeList: List<Challenge>): ArrayList<TrophyData> {
    val trophies = ArrayList<TrophyData>()
    // without a stored individual (0) no progress is found, and every trophy is the grey one
    val userID = IxsanexCache.getInstance().ixsanexUser?.userID
    // The individual ID is looked up once for the whole list. The two progress DAOs below are also
    // created once and shared by every challenge.
    val individualID = if (userID != null) IndividualDAO().getIndividualByIxsanexID(userID) ?: 0 else 0
    val individualProgressDAO = IndividualChallengeProgressDAO()
    val teamProgressDAO = TeamChallengeProgressDAO()
    for (challenge in challengeList) {
        // A challenge without an ID adds no trophy, so the result can be shorter than the list.
        val challengeID = challenge.challengeID ?: continue
        // The individual progress is read even for team challenges, because it holds the user's
        // teamID.
        val progress = individualProgressDAO.getChallengeProgressByChallengeID(challengeID, individualID)
        var value = 0f
        var rank = 0
        if (challenge.participantType == ParticipantType.TEAM) {
            val teamID = progress?.teamID
            // Without a teamID or a team progress, value and rank stay 0, which yields the grey
            // trophy.
            val teamProgress = if (teamID != null) teamProgressDAO.getTeamChallengeProgress(challengeID, teamID) else null
            if (teamProgress != null) {
                value = teamProgress.value ?: 0f
                rank = teamProgress.rank ?: 0
            }
        } else if (progress != null) {
            value = progress.value ?: 0f
            rank = progress.individualRank ?: 0
        }
        trophies.add(TrophyData(getTrophyIcon(challenge, value, rank)))
    }
    return trophies
}

// endregion

/** Whole numbers with grouping, e.g. 12345.6 as "12,346". */
private fun formatNumber(value: Number): String {
    // Locale.US fixes the comma grouping whatever the device locale. Rounding follows
    // NumberFormat's default half-even mode, so 2.5 prints as "2", whereas Math.round would give
    // 3.
    val format = NumberFormat.getNumberInstance(Locale.US)
    format.maximumFractionDigits = 0
    return format.format(value)
}
