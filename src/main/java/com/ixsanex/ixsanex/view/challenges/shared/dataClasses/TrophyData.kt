package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

import androidx.annotation.DrawableRes

/**
 * One trophy shown on a completed challenge row: the drawable earned for one challenge (or one
 * challenge of a campaign), as chosen by getTrophyIcon.
 */
data class TrophyData(
    @DrawableRes val imageID: Int
)
